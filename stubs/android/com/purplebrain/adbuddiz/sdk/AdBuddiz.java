/* Stand-in for the AdBuddiz ad SDK: it caches and shows no ad. */
package com.purplebrain.adbuddiz.sdk;

import android.app.Activity;

public class AdBuddiz {
	private static final AdBuddiz instance = new AdBuddiz();

	public static AdBuddiz getInstance() {
		return instance;
	}

	public void cacheAds(Activity activity) {
	}

	public void onStart(Activity activity) {
	}

	public void showAd() {
	}
}
