/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package com.valmenix.mypillbox;

public final class Manifest
{
	public static final class permission 
	{
		public static final java.lang.String C2D_MESSAGE = "com.valmenix.mypillbox.permission.C2D_MESSAGE";
	}
}
