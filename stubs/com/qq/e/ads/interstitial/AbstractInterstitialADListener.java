// Stand-in for the GDT ad SDK's AbstractInterstitialADListener: serves no ads (see README).
package com.qq.e.ads.interstitial;

public abstract class AbstractInterstitialADListener {

	public abstract void onNoAD(int code);

	public abstract void onADReceive();
}
