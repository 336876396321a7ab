package com.valmenix.mypillbox.util.io;

import java.io.File;
import java.io.IOException;

public class FileUtil {

	public static boolean isFileExist(String path) {
		return new File(path).exists();
	}

	/**
	 * Does nothing when the file is absent.
	 */
	public static void deleteFile(String path) {
		File file = new File(path);
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * Creates the file and any missing parent folders.
	 */
	public static void createFile(String path) throws IOException {
		File file = new File(path);
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		file.createNewFile();
	}
}
