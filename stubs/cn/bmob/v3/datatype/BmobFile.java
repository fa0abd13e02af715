// Stand-in for the Bmob cloud SDK's BmobFile, whose cloud is a folder on this machine (system property bmob.dir, default stubs/cloud).
package cn.bmob.v3.datatype;

public class BmobFile {
	private String filename;
	private String url;

	public BmobFile(String filename, String url) {
		this.filename = filename;
		this.url = url;
	}

	public String getFilename() {
		return filename;
	}

	public String getUrl() {
		return url;
	}
}
