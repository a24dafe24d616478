package com.google.android.gms.common;

import android.content.Context;

/**
 * Stand-in for Google Play Services (not served by any registry): this build always has the
 * stand-in services of this folder, so they are reported as available.
 */
public class GooglePlayServicesUtil {

	public static final int SUCCESS = 0;

	public static int isGooglePlayServicesAvailable(Context context) {
		// Always SUCCESS here; the real check can report missing or outdated services.
		return SUCCESS;
	}
}
