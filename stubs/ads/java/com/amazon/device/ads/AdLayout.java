/* Stand-in for the Amazon Mobile Ads SDK (no ad network here): only the members the app calls. */
package com.amazon.device.ads;

import android.content.Context;
import android.widget.FrameLayout;

/** An ad banner. There is no ad network to ask, so every load fails at once. */
public class AdLayout extends FrameLayout implements Ad {
	private AdListener listener;

	public AdLayout(Context context) {
		super(context);
	}

	public void setListener(AdListener listener) {
		this.listener = listener;
	}

	public boolean loadAd(AdTargetingOptions options) {
		if (listener != null)
			listener.onAdFailedToLoad(this, new AdError(1, "No ad network"));
		return false;
	}
}
