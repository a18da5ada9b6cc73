/*
 * Stand-in for Google Analytics for Firebase (com.google.firebase:firebase-analytics), which can't
 * be had here (no registry serves it, and it needs Google Play services and a Firebase project):
 * the screens the app reports are written to the Android log (tag "FirebaseAnalytics").
 */
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class FirebaseAnalytics {

	private static final String TAG = "FirebaseAnalytics";

	private static FirebaseAnalytics instance;

	public static synchronized FirebaseAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new FirebaseAnalytics();
		}
		return instance;
	}

	public void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
		String classe = screenClassOverride != null ? screenClassOverride : activity.getClass().getSimpleName();
		Log.i(TAG, "screen_view: " + screenName + " (" + classe + ")");
	}
}
