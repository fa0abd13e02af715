// Stand-in for the GDT ad SDK's AbstractBannerADListener: serves no ads (see README).
package com.qq.e.ads.banner;

public abstract class AbstractBannerADListener {

	public abstract void onNoAD(int code);

	public abstract void onADReceiv();
}
