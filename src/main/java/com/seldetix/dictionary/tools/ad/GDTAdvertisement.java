/*
 * Wraps the ad SDK's banner, interstitial and app-wall ads, and keeps a persisted "remove_ad" flag
 * in Cache. One instance holds a single banner view and a single interstitial that later calls
 * reuse. The Delayed variants only post the same call 200 ms later on a Handler. A screen calls
 * initBannerAd to place the banner in its banner_ad_layout, and onDestroy or removeBannerAd to
 * release it. The ad methods never read the remove_ad flag, so callers check isRemoveAd first.
 */
package com.seldetix.dictionary.tools.ad;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.qq.e.ads.appwall.APPWall;
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.qq.e.ads.interstitial.AbstractInterstitialADListener;
import com.qq.e.ads.interstitial.InterstitialAD;
import com.seldetix.dictionary.R;
import com.seldetix.dictionary.tools.Data.Cache;

public class GDTAdvertisement {

	private static final int DELAY = 200;
	private InterstitialAD interAd;
	private APPWall wallAd;
	private BannerView adView;
	private static final String APPID = "YOUR_GDT_APP_ID";//appID	
	private static final String SplashPosID = "YOUR_SPLASH_POS_ID";
	private static final String BannerPosID = "YOUR_BANNER_POS_ID";
	private static final String InterstitialPosID = "YOUR_INTERSTITIAL_POS_ID";
	private static final String APPWallPosID = "YOUR_APPWALL_POS_ID";
	
	/**
	 * Chance that a show call requests an interstitial: Math.random() below 0.5 passes, so about
	 * half of the calls do nothing.
	 */
	private static final double interAdRate = 0.5; 
	private RelativeLayout banner_ad_layout;
	
	public GDTAdvertisement()
	{
		
	}
	
	public static GDTAdvertisement newInstance()
	{
		return new GDTAdvertisement();
	}
	
	/**
	 * Reads false until removeAd has stored true; nothing here sets it back.
	 */
	public static boolean isRemoveAd(Context context)
	{
		Cache cache = Cache.getInstance(context);
		boolean remove_ad = cache.read_Boolean("remove_ad", false);
		return remove_ad;
	}
	
	public static void removeAd(Context context)
	{
		Cache cache = Cache.getInstance(context);
		cache.write_Boolean("remove_ad",true);
	}
	
	public void initBannerAdDelayed(final Activity context)
	{
		// new Handler() binds to the calling thread's Looper, so these methods must be called from
		// a thread that has one, normally the UI thread.
		new Handler().postDelayed(new Runnable() {
	    public void run() {
	    	
	    	initBannerAd(context);
	    }
	    }, DELAY);
	}
	public void initBannerAdDelayed(final Activity context,final View view)
	{
		new Handler().postDelayed(new Runnable() {
	    public void run() {
	    	
	    	initBannerAd(context,view);
	    }
	    }, DELAY);
	}
	public void showInterstitialAdDelayed(final Activity context)
	{
		new Handler().postDelayed(new Runnable() {
	    public void run() {
	    	showInterstitialAd(context);
	    }
	    }, DELAY);
	}
	public void showInterstitialAdAsPopupDelayed(final Activity context)
	{
		new Handler().postDelayed(new Runnable() {
	    public void run() {
	    	showInterstitialAdAsPopup(context);
	    }
	    }, DELAY);
	}
	
	public void initBannerAd(final Activity context)
	{
		// 传入Activity
		// 传入appID
		// 传入广告位ID
		// 广告尺寸
		// 刷新时间
		if(adView == null)
		{
			// Built once and kept across calls, so moving to another screen reuses the same
			// banner; the refresh interval and listener are set only here.
			adView = new BannerView(context, ADSize.BANNER, APPID, BannerPosID);
			// 设置广告轮播时间，为0或30~120之间的数字，单位为s,0标识不自动轮播
			adView.setRefresh(30);
			adView.setADListener(new AbstractBannerADListener() {
	
				@Override
				public void onNoAD(int errorCode) {
					Log.i("GDTAdvertisement", "BannerNoAD，eCode=" + errorCode);				
				}
	
				@Override
				public void onADReceiv() {
					Log.i("GDTAdvertisement", "ONBannerReceive");			
				}
			});
		}
		
		// 将adView添加到父控件中(注：该父控件不一定为您的根控件，只要该控件能通过addView添加广告视图即可)
		banner_ad_layout = (RelativeLayout) context.findViewById(R.id.banner_ad_layout);
		// Emptying the target layout first keeps a single ad view in it, even when this is called
		// again on the same screen.
		banner_ad_layout.removeAllViews();
		
		// A banner still in an earlier layout leaves it first.
		if (adView.getParent() != null)
			((ViewGroup) adView.getParent()).removeView(adView);
		RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		banner_ad_layout.addView(adView, rllp);
		// 发送广告请求，正常情况下该调用不会阻塞线程 
		adView.loadAD();
	}
	
	
	/**
	 * Same as the Activity overload, but it looks up banner_ad_layout inside the given view, for
	 * layouts that are not the activity content.
	 */
	public void initBannerAd(final Activity context, View view)
	{
		// 传入Activity
		// 传入appID
		// 传入广告位ID
		// 广告尺寸
		// 刷新时间
		if(adView == null)
		{
			adView = new BannerView(context, ADSize.BANNER, APPID, BannerPosID);
			// 设置广告轮播时间，为0或30~120之间的数字，单位为s,0标识不自动轮播
			adView.setRefresh(30);
			adView.setADListener(new AbstractBannerADListener() {
	
				@Override
				public void onNoAD(int errorCode) {
					Log.i("GDTAdvertisement", "BannerNoAD，eCode=" + errorCode);				
				}
	
				@Override
				public void onADReceiv() {
					Log.i("GDTAdvertisement", "ONBannerReceive");			
				}
			});
		}
		
		// 将adView添加到父控件中(注：该父控件不一定为您的根控件，只要该控件能通过addView添加广告视图即可)
		banner_ad_layout = (RelativeLayout) view.findViewById(R.id.banner_ad_layout);
		banner_ad_layout.removeAllViews();
		
		// A banner still in an earlier layout leaves it first.
		if (adView.getParent() != null)
			((ViewGroup) adView.getParent()).removeView(adView);
		RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		banner_ad_layout.addView(adView, rllp);
		// 发送广告请求，正常情况下该调用不会阻塞线程 
		adView.loadAD();
	}
	
	public void showInterstitialAd(final Activity context)
	{
		double rand = Math.random();
		Log.d("Inters", ""+rand);
		if(rand < GDTAdvertisement.interAdRate)
		{
		
		// The interstitial keeps the Activity it was first built with; later calls pass a new
		// listener but reuse that object.
		if(interAd == null)
		{
			interAd = new InterstitialAD(context, APPID, InterstitialPosID);
		}
		// The listener is replaced on every call, and onADReceive shows the ad as soon as loadAD
		// delivers it, so loading and showing are one step.
		interAd.setADListener(new AbstractInterstitialADListener() {
	
			@Override
			public void onNoAD(int errorCode) {
				Log.i("AD_DEMO", "LoadInterstitialAd :" + errorCode);
			}
	
			@Override
			public void onADReceive() {
				interAd.show();
			};
		});
	
		interAd.loadAD();
		}
	}
	
	/**
	 * Same rate and reuse as showInterstitialAd, but the received ad opens as a popup window
	 * instead.
	 */
	public void showInterstitialAdAsPopup(final Activity context)
	{
		double rand = Math.random();
		Log.d("Inters", ""+rand);
		if(rand < GDTAdvertisement.interAdRate)
		{
		
		if(interAd == null)
		{
			interAd = new InterstitialAD(context, APPID, InterstitialPosID);
		}
		interAd.setADListener(new AbstractInterstitialADListener() {
	
			@Override
			public void onNoAD(int errorCode) {
				Log.i("AD_DEMO", "LoadInterstitialAd :" + errorCode);
			}
	
			@Override
			public void onADReceive() {
				interAd.showAsPopupWindow();
			};
		});
	
		interAd.loadAD();
		}
	}
	
	/**
	 * The app wall is created once, fixed to portrait and shown on each call; onDestroy does not
	 * release it.
	 */
	public void showRecommendAd(Context context)
	{
		if (wallAd == null) {
			wallAd = new APPWall(context, APPID, APPWallPosID);
            // 设置为竖屏模式
            wallAd.setScreenOrientation(Configuration.ORIENTATION_PORTRAIT);
        }
		// 调用该接口显示广告墙，正常情况下不会阻塞线程
		wallAd.doShowAppWall();
	}
	
	/**
	 * Relies on banner_ad_layout from the last initBannerAd call; afterwards adView is null, so
	 * the next initBannerAd builds a fresh banner.
	 */
	public void removeBannerAd()
	{
		if(adView != null)
		{
			banner_ad_layout.removeAllViews();
			adView.destroy();
			adView = null;
		}
	}
	
	/**
	 * Releases the banner and the interstitial and nulls them, so a later init call on this
	 * instance starts from scratch.
	 */
	public void onDestroy()
	{
		if (adView != null) {
            adView.destroy();
            adView = null;
        }
		
		if (interAd != null) {
            interAd.destory();
            interAd = null;
        }
	}
}
