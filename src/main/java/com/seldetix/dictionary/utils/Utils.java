/*
 * Stores notebook data through Cache: each word in its own "<n>.dict" file and the count in a
 * named file, all in the note folder, which every call recreates if it is missing. Reads and
 * writes open the Cache, act only if the open succeeds, and always close it, so a failed open
 * gives 0 or "" and writes nothing. Phonetic symbols are kept in Cache's key-value store under
 * "phonogram_" plus the word, and loadPhonogramFromCloud fetches them from the online dictionary
 * page.
 */
package com.seldetix.dictionary.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.seldetix.dictionary.tools.Data.Cache;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The notebook (words saved as files "<n>.dict" and their count in "sum.dict", in one folder
 * under Cache.rootName), the network state and the phonetic symbols.
 */
public class Utils {
	/** Number of words saved in the notebook. */
	public static int sum;
	/** Main screen background: 0 bg01, 1 bg02. */
	public static int background;
	/** Online dictionary page of a word: this address followed by wordToString(word). */
	public static String phonogramUrl = "http://m.youdao.com/dict?q=";

	/** The notebook's folder, created if missing. */
	public static String createDir() {
		Cache.createDir("note");
		return Cache.getRealFilePath("note");
	}

	/** Reads the int stored in the notebook file name, 0 when there is none. */
	public static int read(Context context, String name) {
		Cache cache = Cache.getInstance(context);
		// A missing or unreadable file reads as 0.
		int value = cache.initRead(createDir() + "/" + name) ? cache.readInt(0) : 0;
		cache.SaveRead();
		return value;
	}

	/** Reads the word saved as number n, "" when there is none. */
	public static String read(Context context, int n) {
		Cache cache = Cache.getInstance(context);
		String word = cache.initRead(createDir() + "/" + n + ".dict") ? cache.readString() : null;
		cache.SaveRead();
		// Null and empty both become "", so callers never get null.
		return TextUtils.isEmpty(word) ? "" : word;
	}

	public static void write(Context context, int n, String word) {
		Cache cache = Cache.getInstance(context);
		if (cache.initWrite(createDir() + "/" + n + ".dict", false))
			cache.writeString(word);
		cache.SaveWrite();
	}

	public static void write(Context context, String name, int value) {
		Cache cache = Cache.getInstance(context);
		if (cache.initWrite(createDir() + "/" + name, false))
			cache.writeInt(value);
		cache.SaveWrite();
	}

	public static boolean isConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// With no active network the info is null, which counts as disconnected.
		return info != null && info.isConnected();
	}

	/** The word as it goes into the online dictionary's query string. */
	public static String wordToString(String word) {
		// Only spaces are escaped: "ice cream" becomes "ice%20cream", and other characters go into
		// the URL unchanged.
		return word.replace(" ", "%20");
	}

	public static String readPhonogram(Context context, String word) {
		// null when the word has no saved symbol.
		return Cache.getInstance(context).read_String("phonogram_" + word, null);
	}

	public static void savePhonogram(Context context, String word, String phonogram) {
		Cache.getInstance(context).write_String("phonogram_" + word, phonogram);
	}

	/**
	 * Fetches the online dictionary's page for the word and returns the text of its first element
	 * of class "phonetic", or null on any failure. Blocks: call it off the UI thread.
	 */
	public static String loadPhonogramFromCloud(String word) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(phonogramUrl + wordToString(word)).openConnection();
			// Connecting and reading each give up after 5 seconds, which ends in the catch and
			// returns null.
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			// The \A delimiter makes next() return the whole stream as one token; an empty body
			// gives "".
			Scanner scanner = new Scanner(conn.getInputStream(), "UTF-8").useDelimiter("\\A");
			String page = scanner.hasNext() ? scanner.next() : "";
			scanner.close();
			conn.disconnect();
			// Accepts double or single quotes and takes the text up to the next tag: for <span
			// class="phonetic">/haʊs/</span> the result is /haʊs/.
			Matcher m = Pattern.compile("class=[\"']phonetic[\"'][^>]*>([^<]*)<").matcher(page);
			return m.find() ? m.group(1).trim() : null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
