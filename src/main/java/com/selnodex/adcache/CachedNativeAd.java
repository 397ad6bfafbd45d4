/*
 * Wraps one native express ad view together with the time it loaded and a flag for whether it was
 * shown. NativeAdManager uses these two values to drop entries older than thirty minutes or
 * already displayed.
 */
package com.selnodex.adcache;

import com.google.android.gms.ads.NativeExpressAdView;

public class CachedNativeAd
{
	private NativeExpressAdView adView;

	private boolean shown;
	private Long loadTime;

	public NativeExpressAdView getAdView()
	{
		return adView;
	}
	public void setAdView(NativeExpressAdView adView)
	{
		this.adView = adView;
	}
	public void setLoadTime(Long loadTime)
	{
		this.loadTime = loadTime;
	}
	public void setShown(boolean shown)
	{
		this.shown = shown;
	}
	public Long getLoadTime()
	{
		return loadTime;
	}
	public boolean isShown()
	{
		return shown;
	}
}
