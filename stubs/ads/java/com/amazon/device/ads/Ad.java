/* Stand-in for the Amazon Mobile Ads SDK (no ad network here): only the members the app calls. */
package com.amazon.device.ads;

public interface Ad {
}
