// Stand-in for the GDT ad SDK's APPWall: serves no ads, so the wall shows nothing (see README).
package com.qq.e.ads.appwall;

import android.content.Context;

public class APPWall {

	public APPWall(Context context, String appId, String posId) {
	}

	public void setScreenOrientation(int orientation) {
	}

	public void doShowAppWall() {
	}
}
