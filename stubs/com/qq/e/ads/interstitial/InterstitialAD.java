// Stand-in for the GDT ad SDK's InterstitialAD: serves no ads (see README).
package com.qq.e.ads.interstitial;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/** loadAD() finds no ad and tells the listener on the main thread; there is never one to show. */
public class InterstitialAD {

	public static final int NO_AD = 1;

	private AbstractInterstitialADListener listener;

	public InterstitialAD(Activity activity, String appId, String posId) {
	}

	public void setADListener(AbstractInterstitialADListener listener) {
		this.listener = listener;
	}

	public void loadAD() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener != null)
					listener.onNoAD(NO_AD);
			}
		});
	}

	public void show() {
	}

	public void showAsPopupWindow() {
	}

	/** Spelt as the caller spells it. A destroyed ad reports nothing more. */
	public void destory() {
		listener = null;
	}
}
