package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

/**
 * Stand-in for Google Cloud Messaging, a push service that cannot be reached here: registration
 * hands out a new registration id for this app and sender. Pushes reach the app's receiver as
 * "com.google.android.c2dm.intent.RECEIVE" broadcasts.
 */
public class GoogleCloudMessaging {

	private final Context context;

	private GoogleCloudMessaging(Context context) {
		this.context = context;
	}

	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging(context);
	}

	public String register(String... senderIds) throws IOException {
		if (senderIds == null || senderIds.length == 0) {
			throw new IOException("No sender id");
		}
		// Built locally from the first sender only; the real call asks the GCM servers.
		return context.getPackageName() + ":" + senderIds[0] + ":" + UUID.randomUUID();
	}
}
