/*
 * Describes a file record in the cloud: a version code, a description, the uploaded file and its
 * name in the cloud. The three-argument constructor prepares a local file for publishing; its path
 * is transient and stays on the device, while the BmobFile and its name are set after
 * construction.
 */
package com.seldetix.dictionary.tools.update;

import cn.bmob.v3.BmobObject;
import cn.bmob.v3.datatype.BmobFile;

/**
 * A file published in the cloud with its version code and description. The local path of the
 * file to publish is not stored in the cloud.
 */
public class CloudFile extends BmobObject {
	private int versionCode;
	private String info;
	private String bmobFileName;
	private BmobFile bmobFile;
	private transient String realFilePath;

	public CloudFile() {
	}

	public CloudFile(String realFilePath, int versionCode, String info) {
		this.realFilePath = realFilePath;
		this.versionCode = versionCode;
		this.info = info;
	}

	public String getRealFilePath() {
		return realFilePath;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public String getInfo() {
		return info;
	}

	public String getBmobFileName() {
		return bmobFileName;
	}

	public void setBmobFileName(String bmobFileName) {
		this.bmobFileName = bmobFileName;
	}

	public void setBmobFile(BmobFile bmobFile) {
		this.bmobFile = bmobFile;
	}
}
