/*
 * Loads a dictionary text through Cache on a background thread into one String, then answers
 * lookups by searching that String. Each record sits on its own line as number|word|definition.
 * query finds the definition of a word, wordAt finds the word for a record number, and guess lists
 * words that begin with a prefix. initDataBase must have stored the text before query is called.
 */
package com.seldetix.dictionary;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.seldetix.dictionary.tools.Data.Cache;
import com.seldetix.dictionary.tools.View.CustomDialog;

import java.util.ArrayList;
import java.util.List;

public class EnglishDataBase {
	private static EnglishDataBase instance = null;
	private Context context;
	private String mDataBase = null;
	
	public static final String FILE_NAME = "English";
	public static final String CLOUD_FILE_NAME = "0981c1cd3f9e4308a40ddbee2c5ae1f9";
	public static final String[] FILE_PATH = {"database"} ;
	public static final int MAX_SUM = 15328;
	
	public EnglishDataBase(Context context) {
		this.context = context;
	}
	
	/**
	 * The first caller's context is kept; contexts passed in later calls are ignored.
	 */
	public static EnglishDataBase getInstance(Context context) {
		if (instance == null) {
			instance = new EnglishDataBase(context);
		}
		return instance;
	}
	
	/**
	 * SaveRead runs in the finally block, so it runs whether initRead returns true or false.
	 */
	public boolean checkDataBase() {
		Cache cache = Cache.getInstance(context);
		try {
			return cache.initRead(FILE_PATH, FILE_NAME);
		} finally {
			Log.d("checkDataBase", "SaveRead");
			cache.SaveRead();
		}
	}
	
	public void downloadDataBase() {
	}
	
	public void initDataBase() {
		Thread thread = new Thread() {
			@Override
			public void run() {
				Cache cache = Cache.getInstance(context);
				if(!cache.initRead(FILE_PATH, FILE_NAME)) {
					// error
					cache.SaveRead();
					((Activity) context).runOnUiThread(new Runnable() {

					    public void run() {
								new CustomDialog.Builder(context)
										.setTitle("英语词典") 
										.setMessage(context.getResources().getString(R.string.unknown_error)) 
										.setCancelable(false)
										.setNegativeButton(context.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int id) {
												dialog.cancel();
												MainActivity.getInstance().finish();
											}
										})
										.create().show();
					    }
					});
					return;
				}
				
				// readTXT may give null; the UI-thread step below shows an error toast in that
				// case but still starts initKeywordsFlow.
				mDataBase = cache.readTXT(null);
				cache.SaveRead();
				
				MainActivity.getInstance().runOnUiThread(new Runnable() {
				    public void run() {
						if (mDataBase == null) {
							Toast.makeText(context, context.getResources().getString(R.string.unknown_error), Toast.LENGTH_SHORT).show();
				        }
						
						MainActivity.getInstance().initKeywordsFlow();
				    }
				});
			}
		};
		thread.start();
	}
	
	public String query(String str) {	
		final String sep = "|";
		final String sep1 = "|" + str + "|";
		int index = mDataBase.indexOf(sep1);
		String r = null;
		
		if (index == -1) {
			r = "未找到该单词.";
		} else {
			// Walks back from the '|' to the character after the previous newline to read the
			// record number, e.g. "\n12|apple|a fruit\n13|..." gives t = 12, so the definition
			// ends where "13|" first appears after the match, or at the end of the text.
			int s = index - 1;
			while( s >= 1 &&
					mDataBase.charAt(s - 1) != '\n'){
				s--;
			}
			int t = Integer.parseInt(mDataBase.substring(s, index));
			int e = mDataBase.indexOf((t + 1) + sep, index);
			if (e == -1) {
				e = mDataBase.length();
			}
			r = mDataBase.substring(index+sep1.length(), e).trim();
			Log.d("index", index + "");
			Log.d("result", r + "");
		}
		return r;
	}
	
	public String wordAt(int index) {
		String r = null;
		
		// Only numbers from 2 through MAX_SUM are looked up; others give null.
		if (mDataBase == null ||
				index <= 1 ||
				index > MAX_SUM) {
			return r;
		}
		
		// The leading newline anchors the match to a line start, so index 2 cannot match inside
		// "12|".
		final String sep = "\n" + index + "|";
		int t = mDataBase.indexOf(sep);
		if (t == -1) {
			r = "未找到该单词.";
		} else {
			int s = mDataBase.indexOf("|", t);
			int e = mDataBase.indexOf("|", s + 1);
			r = mDataBase.substring(s + 1, e);
		}
		return r;
	}
	
	public String[] guess(String str) {
		if (mDataBase == null) {
			return null;
		}
		List<String> list = new ArrayList<String>();
		final String sep1 = "|" + str;
		String strGuess = null;
		int index = mDataBase.indexOf(sep1);
		
		while (index != -1) {
			int e = mDataBase.indexOf("|", index + 1);
			if (e == -1) {
				e = mDataBase.length();
			}
			// The candidate runs from just after the '|' up to the next '|'; the exact word and
			// any candidate containing '.' are left out, so the prefix "app" could give "apple"
			// and "apply".
			strGuess = mDataBase.substring(index + 1, e);
			
			if (!TextUtils.equals(str, strGuess) &&
					strGuess.indexOf('.') == -1) {
				list.add(strGuess);
			}		
			index = mDataBase.indexOf(sep1, index + 1);
		}
		
		String[] result = new String[list.size()];
		list.toArray(result);
		
		return result;
	}
}
