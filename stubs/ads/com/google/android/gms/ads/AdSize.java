// Stand-in for the ad library's AdSize: only the banner size that the app names.
package com.google.android.gms.ads;

public final class AdSize {

	/**
	 * Has no width or height, unlike the real banner size.
	 */
	public static final AdSize BANNER = new AdSize();
}
