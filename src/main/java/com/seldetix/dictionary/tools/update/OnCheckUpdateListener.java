/*
 * Callback that receives the CloudFile an update check produced.
 */
package com.seldetix.dictionary.tools.update;

public interface OnCheckUpdateListener {
	public void OnCheckUpdate(CloudFile cloudFile);
}
