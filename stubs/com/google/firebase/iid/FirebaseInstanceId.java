/*
 * Stand-in for Firebase Instance ID (com.google.firebase:firebase-iid), which can't work here (it
 * needs Google Play services and a Firebase project's credentials): getToken() returns this
 * install's token, made once from a random UUID and kept on the device in the SharedPreferences
 * file "firebase_iid" of the application.
 * The app never hands Firebase a Context (the real library gets it from a ContentProvider that the
 * Firebase build plugin merges into the manifest), so this stand-in takes the running process's
 * Application from android.app.ActivityThread.currentApplication(), a hidden framework method that
 * exists on devices and that Robolectric sets to the Application of the running test.
 */
package com.google.firebase.iid;

import android.app.ActivityThread;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class FirebaseInstanceId {

	private static final String PREFERENCES = "firebase_iid";

	private static final String TOKEN = "token";

	private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

	public static FirebaseInstanceId getInstance() {
		return INSTANCE;
	}

	public String getToken() {
		Application application = ActivityThread.currentApplication();
		if (application == null) {
			return null;
		}
		synchronized (this) {
			SharedPreferences preferences = application.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
			String token = preferences.getString(TOKEN, null);
			if (token == null) {
				token = UUID.randomUUID().toString();
				preferences.edit().putString(TOKEN, token).commit();
			}
			return token;
		}
	}
}
