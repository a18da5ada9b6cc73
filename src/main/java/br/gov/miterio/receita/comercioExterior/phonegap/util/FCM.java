/*
 * Caches the Firebase registration token in private SharedPreferences together with the app
 * versionCode it was saved under. getRegistrationId returns the cached token only when it is
 * non-empty and its stored version equals the current versionCode. Otherwise it returns
 * FirebaseInstanceId's token without writing it back, so caching needs an explicit
 * storeRegistrationId call. The overloads without a Context take it from
 * ImportadorApplication.getContext().
 */
package br.gov.miterio.receita.comercioExterior.phonegap.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import br.gov.miterio.receita.comercioExterior.phonegap.ui.ImportadorApplication;

import com.google.firebase.iid.FirebaseInstanceId;

public class FCM {

    /**
     * Used as the preferences file name, so the file is named after ImportadorApplication rather
     * than this class.
     */
    static final String TAG = ImportadorApplication.class.getSimpleName();

    private final static String PROPERTY_REG_ID = "registration_id";

    private static final String PROPERTY_APP_VERSION = "appVersion";

    public static String getRegistrationId(Context context) {
        final SharedPreferences prefs = getPreferences(context);
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        if (registrationId.isEmpty()) {
            return FirebaseInstanceId.getInstance().getToken();
        }
        // With Integer.MIN_VALUE as the default, a token saved without a version does not match a
        // real versionCode and falls through to Firebase.
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);
        if (registeredVersion != currentVersion) {
            return FirebaseInstanceId.getInstance().getToken();
        }
        return registrationId;
    }

    public static String getRegistrationId() {
        Context context = ImportadorApplication.getContext();
        return getRegistrationId(context);
    }

    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(FCM.TAG, Context.MODE_PRIVATE);
    }

    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Rethrown unchecked, so callers of getRegistrationId and storeRegistrationId need no
            // try block.
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    public static void storeRegistrationId(Context context, String regId) {
        final SharedPreferences preferences = getPreferences(context);
        int appVersion = getAppVersion(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(PROPERTY_REG_ID, regId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        // apply writes to disk asynchronously, but an immediate getRegistrationId still reads the
        // new token and version from memory.
        editor.apply();
    }

    public static void storeRegistrationId(String registrationId) {
        Context context = ImportadorApplication.getContext();
        storeRegistrationId(context, registrationId);
    }

}
