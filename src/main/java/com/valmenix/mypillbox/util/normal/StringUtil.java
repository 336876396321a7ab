/*
 * Null-or-empty test; strings holding only whitespace count as non-empty.
 */
package com.valmenix.mypillbox.util.normal;

public class StringUtil {
	public static boolean isEmpty(String str) {
		boolean ret = false;
		if (str == null || str.length() <= 0) {
			ret = true;
		}
		return ret;
	}
}
