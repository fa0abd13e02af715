/*
 * A single static, non-final setting; any code can change it.
 */
package com.seldetix.dictionary.tools.Data;

public class Data {
	/** The app's folder name under external storage. */
	public static String path = "EnglishDictionary";
}
