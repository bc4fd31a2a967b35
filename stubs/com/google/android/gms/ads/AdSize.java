// Stand-in for the ad service's banner sizes (no ad service is reached here).
package com.google.android.gms.ads;

public final class AdSize {

	/** Full width, height chosen by the device; the stand-in never fills it. */
	public static final AdSize SMART_BANNER = new AdSize();

	private AdSize() {
	}
}
