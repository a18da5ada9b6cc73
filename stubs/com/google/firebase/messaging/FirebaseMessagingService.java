/*
 * Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (com.google.firebase:
 * firebase-messaging), which can't be had here (no registry serves it, and it needs Google Play
 * services and a Firebase project): a plain Service with the two hooks the app overrides. Nothing
 * here receives pushes; whoever plays the push service's part (the tests, the start command)
 * calls onNewToken and onMessageReceived on the running service.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Called with this install's new registration token.
	 */
	public void onNewToken(String token) {
	}

	/**
	 * Called with each push message delivered to the app.
	 */
	public void onMessageReceived(RemoteMessage message) {
	}
}
