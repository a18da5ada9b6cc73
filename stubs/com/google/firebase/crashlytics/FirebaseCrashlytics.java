/*
 * Stand-in for Firebase Crashlytics (com.google.firebase:firebase-crashlytics), which can't be had
 * here (no registry serves it, and it needs a Firebase project): nothing is sent anywhere; the
 * collection setting is kept and written to the Android log (tag "FirebaseCrashlytics").
 */
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {

	private static final String TAG = "FirebaseCrashlytics";

	private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

	private boolean collectionEnabled;

	public static FirebaseCrashlytics getInstance() {
		return INSTANCE;
	}

	public void setCrashlyticsCollectionEnabled(boolean enabled) {
		collectionEnabled = enabled;
		Log.i(TAG, "crash report collection " + (collectionEnabled ? "enabled" : "disabled"));
	}
}
