// Stand-in for Play services' GoogleCloudMessaging (GCM, not obtainable): hands out and keeps a local registration id.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
	public static final String MESSAGE_TYPE_GCM = "gcm";

	private static GoogleCloudMessaging instance;
	private static String registrationId;

	public static synchronized GoogleCloudMessaging getInstance(Context context) {
		if (instance == null)
			instance = new GoogleCloudMessaging();
		return instance;
	}

	/** Returns the id already registered, or a new one. */
	public synchronized String register(String... senderIds) throws IOException {
		if (registrationId == null)
			registrationId = "APA91b" + UUID.randomUUID().toString().replace("-", "");
		return registrationId;
	}

	public synchronized void unregister() throws IOException {
		registrationId = null;
	}

	/** The intent's "message_type" extra; a plain message has none. */
	public String getMessageType(Intent intent) {
		String type = intent.getStringExtra("message_type");
		return type == null ? MESSAGE_TYPE_GCM : type;
	}
}
