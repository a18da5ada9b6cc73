/*
 * Reports screen names to the Firebase Analytics instance obtained for one Activity, replacing
 * spaces with underscores.
 */
package br.gov.miterio.receita.comercioExterior.phonegap.util;

import android.app.Activity;

import com.google.firebase.analytics.FirebaseAnalytics;

public class Analytics {

    private FirebaseAnalytics mFirebaseAnalytics;
    private Activity context;

    public Analytics(Activity activity){
        context = activity;
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    public void setScreenHint(String tela) {
        // For example "Consulta DI" is reported as "Consulta_DI"; a null tela throws
        // NullPointerException here.
        this.mFirebaseAnalytics.setCurrentScreen(this.context, tela.replace(" ", "_"), null);
    }

}
