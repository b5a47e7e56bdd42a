/* Stand-in for the Amazon Mobile Ads SDK (no ad network here): only the members the app calls. */
package com.amazon.device.ads;

public interface AdListener {
	void onAdLoaded(Ad ad, AdProperties adProperties);

	void onAdFailedToLoad(Ad ad, AdError error);

	void onAdExpanded(Ad ad);

	void onAdDismissed(Ad ad);

	void onAdCollapsed(Ad ad);
}
