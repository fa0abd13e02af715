// Stand-in for the GDT ad SDK's BannerView: serves no ads (see README).
package com.qq.e.ads.banner;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

/** An empty view: loadAD() finds no ad and tells the listener on the main thread. */
public class BannerView extends FrameLayout {

	public static final int NO_AD = 1;

	private AbstractBannerADListener listener;

	public BannerView(Activity activity, ADSize size, String appId, String posId) {
		super(activity);
	}

	/**
	 * Ignored here. The real banner rotates ads at this interval in seconds, where 0 means no
	 * rotation.
	 */
	public void setRefresh(int seconds) {
	}

	public void setADListener(AbstractBannerADListener listener) {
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

	/** A destroyed banner reports nothing more. */
	public void destroy() {
		listener = null;
	}
}
