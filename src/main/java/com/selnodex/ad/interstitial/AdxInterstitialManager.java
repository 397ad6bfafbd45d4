package com.selnodex.ad.interstitial;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.selnodex.adcache.AnalyticsEvents;
import com.selnodex.adcache.CachedInterstitialAd;
import com.selnodex.remoteconfig.RemoteConfig;
import com.selnodex.remoteconfig.Utils;

import java.util.ArrayList;
import java.util.List;

public class AdxInterstitialManager {

	private static AdxInterstitialManager instance = null;

	SharedPreferences prefs;

	public static AdxInterstitialManager getInstance() {

		if (instance == null) {
			instance = new AdxInterstitialManager();
		}
		return instance;
	}

	private List<CachedInterstitialAd> matchCache = new ArrayList<>();//点击率高的缓存队列
	private List<CachedInterstitialAd> ecpmCache = new ArrayList<>();//ecpm高的缓存队列

	private List<CachedInterstitialAd> removeExpired(List<CachedInterstitialAd> list) {

		if (list != null && list.size() > 0) {
			List<CachedInterstitialAd> result = new ArrayList<>();
			for (CachedInterstitialAd item : list) {
				if (Math.abs(System.currentTimeMillis() - item.getTime()) <= 30 * 60 * 1000) {
					result.add(item);
				}
			}
			list = result;
		}

		return list;
	}

	private List<CachedInterstitialAd> removeShown(List<CachedInterstitialAd> list) {

		if (list != null && list.size() > 0) {
			List<CachedInterstitialAd> result = new ArrayList<>();
			for (CachedInterstitialAd item : list) {
				if (!item.isUsed()) {
					result.add(item);
				}
			}
			list = result;
		}

		return list;
	}

	public void preloadMatch(final Context context) {
		prefs = context.getSharedPreferences("minum_star", Context.MODE_PRIVATE);
		long last = prefs.getLong("loadadtime_adxinter_match",0);
		if(System.currentTimeMillis()-last<12*1000){
			return;
		}
		prefs.edit().putLong("loadadtime_adxinter_match",System.currentTimeMillis()).commit();

		String unitId = RemoteConfig.readAdxInterstitial( context );
		if(TextUtils.isEmpty(unitId)){
			return;
		}

		if (matchCache.size()<Integer.valueOf( RemoteConfig.getAdxInterstitialNum() )) {

			Log.v( "ad_inter_adx_1", "开始缓存adx 点击率高的插屏广告,已缓存的大小： " + matchCache.size());

			final InterstitialAd interstitialAd = new InterstitialAd( context );
			interstitialAd.setAdUnitId( unitId );
			interstitialAd.setAdListener( new AdListener() {
				@Override
				public void onAdFailedToLoad(int i) {
					super.onAdFailedToLoad( i );
					Log.v( "ad_inter_adx_n","缓存adx 点击率高的插屏广告失败："+i );

				}

				@Override
				public void onAdLoaded() {
					super.onAdLoaded();
					Log.v( "ad_inter_adx_n","缓存adx 点击率高的插屏广告成功" );
					if (interstitialAd != null && interstitialAd.isLoaded()) {
						CachedInterstitialAd cachedInterstitialAd = new CachedInterstitialAd();
						cachedInterstitialAd.setTime( System.currentTimeMillis() );
						cachedInterstitialAd.setUsed( false );
						cachedInterstitialAd.setAd( interstitialAd );
						matchCache.add( cachedInterstitialAd );

						matchCache = removeExpired( matchCache );
						matchCache = removeShown( matchCache );
					}
				}
			} );
			interstitialAd.loadAd( new AdRequest.Builder().build() );
		}
	}

	String adTag = AnalyticsEvents.A_INTER_ADX;

	public void showAd(Context context,final int current,final String position){

		 if (! Utils.isNetworkConnected( context)) {
			 return;
		 }

		//证明未加载adx 改走次序后退
		if("0".equals( RemoteConfig.readIsLoadAdx( context ))){
			if(current<RemoteConfig.readInterstitialOrder(context).split(",").length-1){
				AdRouter.getInstance().showInterstitial( context,
						current+1,position );
			}
			return;
		}

		ecpmCache = removeExpired( ecpmCache );
		ecpmCache = removeShown( ecpmCache );

		matchCache = removeExpired( matchCache );
		matchCache = removeShown( matchCache );

		 if(ecpmCache != null && ecpmCache.size()>0 && ecpmCache.get( 0 ) != null  ){
			 InterstitialAd ad = ecpmCache.get( 0 ).getAd();
			 ad.show();


			 long loctime = context.getSharedPreferences( "minum_star", Context.MODE_PRIVATE ).getLong( "locc_tim",System.currentTimeMillis() );
			 long hours = System.currentTimeMillis()-loctime;
			 if(position.equals( AnalyticsEvents.ABOUT_IN ) || position.equals( AnalyticsEvents.ABOUT_OUT ) || position.equals( AnalyticsEvents.WEB_IN ) || position.equals( AnalyticsEvents.WEB_OUT ) || position.equals( AnalyticsEvents.FROM_NOTIFY ) || position.equals( AnalyticsEvents.FROM_FREEAPP ) || position.equals( AnalyticsEvents.FROM_SHORTCUT ) || position.equals( AnalyticsEvents.SHOP ) || position.equals( AnalyticsEvents.POSTER ) || position.equals( AnalyticsEvents.DOWNLOAD )|| position.equals( AnalyticsEvents.STICKER ) ){
				 if((int)(hours/(1000l*60*60))<=1){
					 adTag =AnalyticsEvents.INTER_ADX +"_"+(int)(hours/(1000l*60*60));

				 }else if((int)(hours/(1000l*60*60))>=1){

					 adTag = AnalyticsEvents.INTER_ADX+"_more_one_hour";
				 }
			 }else{
				 adTag = AnalyticsEvents.A_INTER_ADX;

			 }


			 AnalyticsEvents.logEvent( context, adTag, position,"show" );

			 ad.setAdListener( new AdListener() {
				 @Override
				 public void onAdClicked() {
					 super.onAdClicked();

					 //广告被点击
					 AnalyticsEvents.logEvent(context, adTag, position, "click" );
				 }

				 @Override
				 public void onAdClosed() {
					 super.onAdClosed();
					 //广告被关闭
					 AnalyticsEvents.logEvent(context, adTag, position, "close" );
				 }

				 @Override
				 public void onAdImpression() {
					 super.onAdImpression();
					 //广告可见
					 AnalyticsEvents.logEvent(context, adTag, position, "impression" );
				 }

				 @Override
				 public void onAdLeftApplication() {
					 super.onAdLeftApplication();
					 //离开了应用
					 AnalyticsEvents.logEvent(context, adTag, position, "left" );
				 }

				 @Override
				 public void onAdOpened() {
					 super.onAdOpened();
					 //广告被打开
					 AnalyticsEvents.logEvent(context, adTag, position, "open" );
				 }
			 } );

			 ecpmCache.get( 0 ).setUsed( true );
			 ecpmCache.remove( 0 );
			 SharedPreferences.Editor editor = context.getSharedPreferences("interstitialAd", Context.MODE_PRIVATE).edit();
			 editor.putLong("show_time", System.currentTimeMillis());
			 editor.apply();

		 }else if(matchCache != null && matchCache.size()>0 && matchCache.get( 0 ) != null  ){
			 InterstitialAd ad = matchCache.get( 0 ).getAd();
			 ad.show();

			 long loctime = context.getSharedPreferences( "minum_star", Context.MODE_PRIVATE ).getLong( "locc_tim",System.currentTimeMillis() );
			 long hours = System.currentTimeMillis()-loctime;
			 if(position.equals( AnalyticsEvents.ABOUT_IN ) || position.equals( AnalyticsEvents.ABOUT_OUT ) || position.equals( AnalyticsEvents.WEB_IN ) || position.equals( AnalyticsEvents.WEB_OUT ) || position.equals( AnalyticsEvents.FROM_NOTIFY ) || position.equals( AnalyticsEvents.FROM_FREEAPP ) || position.equals( AnalyticsEvents.FROM_SHORTCUT ) || position.equals( AnalyticsEvents.SHOP ) || position.equals( AnalyticsEvents.POSTER ) || position.equals( AnalyticsEvents.DOWNLOAD )|| position.equals( AnalyticsEvents.STICKER ) ){
				 if((int)(hours/(1000l*60*60))<=1){
					 adTag =AnalyticsEvents.INTER_ADX +"_"+(int)(hours/(1000l*60*60));

				 }else if((int)(hours/(1000l*60*60))>=1){

					 adTag = AnalyticsEvents.INTER_ADX+"_more_one_hour";
				 }
			 }else{
				 adTag = AnalyticsEvents.A_INTER_ADX;

			 }

			 AnalyticsEvents.logEvent( context, adTag, position,"show" );

			 ad.setAdListener( new AdListener() {
				 @Override
				 public void onAdClicked() {
					 super.onAdClicked();

					 //广告被点击
					 AnalyticsEvents.logEvent(context, adTag, position, "click" );
				 }

				 @Override
				 public void onAdClosed() {
					 super.onAdClosed();
					 //广告被关闭
					 AnalyticsEvents.logEvent(context, adTag, position, "close" );
				 }

				 @Override
				 public void onAdImpression() {
					 super.onAdImpression();
					 //广告可见
					 AnalyticsEvents.logEvent(context, adTag, position, "impression" );
				 }

				 @Override
				 public void onAdLeftApplication() {
					 super.onAdLeftApplication();
					 //离开了应用
					 AnalyticsEvents.logEvent(context, adTag, position, "left" );
				 }

				 @Override
				 public void onAdOpened() {
					 super.onAdOpened();
					 //广告被打开
					 AnalyticsEvents.logEvent(context, adTag, position, "open" );
				 }
			 } );

			 matchCache.get( 0 ).setUsed( true );
			 matchCache.remove( 0 );
			 SharedPreferences.Editor editor = context.getSharedPreferences("interstitialAd", Context.MODE_PRIVATE).edit();
			 editor.putLong("show_time", System.currentTimeMillis());
			 editor.apply();

		}else{
			//按次序尝试下一个
			if(current<RemoteConfig.readInterstitialOrder(context).split(",").length-1){
				AdRouter.getInstance().showInterstitial( context,
						current+1,position );
			}
		}


	}

	public int getCachedCount(){

		ecpmCache = removeExpired( ecpmCache );
		ecpmCache = removeShown( ecpmCache );

		matchCache = removeExpired( matchCache );
		matchCache = removeShown( matchCache );

		return matchCache.size()+ecpmCache.size();
	}

	public void preloadEcpm(final Context context) {

		prefs = context.getSharedPreferences("minum_star", Context.MODE_PRIVATE);
		long last = prefs.getLong("loadadtime_adxinter_ecpm",0);

		if(System.currentTimeMillis()-last<12*1000){
			return;
		}
		prefs.edit().putLong("loadadtime_adxinter_ecpm",System.currentTimeMillis()).commit();

		String unitId = RemoteConfig.readAdxInterstitialEcpm( context );
		if(TextUtils.isEmpty(unitId)){
			return;
		}

		if (ecpmCache.size() < Integer.valueOf( RemoteConfig.getAdxInterstitialEcpmNum() )) {
			Log.v( "ad_inter_adx_e", "开始缓存adx ecpm高的插屏广告,已缓存的大小： " + ecpmCache.size() );

			final InterstitialAd interstitialAd = new InterstitialAd( context );
			interstitialAd.setAdUnitId( unitId );
			interstitialAd.setAdListener( new AdListener() {
				@Override
				public void onAdFailedToLoad(int i) {
					super.onAdFailedToLoad( i );
					Log.v( "ad_inter_adx_e", "缓存adx ecpm高的插屏广告失败：" + i );
				}

				@Override
				public void onAdLoaded() {
					super.onAdLoaded();
					if (interstitialAd != null && interstitialAd.isLoaded()) {
						Log.v( "ad_inter_adx_e", "缓存adx ecpm高的插屏广告成功" );
						CachedInterstitialAd cachedInterstitialAd = new CachedInterstitialAd();
						cachedInterstitialAd.setTime( System.currentTimeMillis() );
						cachedInterstitialAd.setUsed( false );
						cachedInterstitialAd.setAd( interstitialAd );
						ecpmCache.add( cachedInterstitialAd );

						ecpmCache = removeExpired( ecpmCache );
						ecpmCache = removeShown( ecpmCache );
					}
				}
			} );
			interstitialAd.loadAd( new AdRequest.Builder().build() );
		}
	}

}
