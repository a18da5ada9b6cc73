/*
 * Obtains an access token in the background through TokenStore.obterTokenNuvem, passing this
 * device's FCM registration id, after a connectivity check. It returns nothing, so success is
 * shown only by exception staying null. Unless the task is silent, a blocking progress dialog
 * covers the call. The public constructor is always silent, and the protected one lets subclasses
 * or this package choose.
 */
package br.gov.miterio.receita.comercioExterior.phonegap.ui.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import br.gov.miterio.receita.comercioExterior.phonegap.R;
import br.gov.miterio.receita.comercioExterior.phonegap.util.FCM;
import br.gov.miterio.receita.comercioExterior.phonegap.util.TokenStore;
import br.gov.miterio.receita.rfb.exception.NoNetworkException;
import br.gov.miterio.receita.rfb.util.HttpUtil;

public class ObterTokenTask extends AsyncTask<Void, Void, Void> {

    public Activity activity;
    public Exception exception;

    private ProgressDialog dialog;

    private boolean silent;

    public ObterTokenTask(Activity activity) {
        this.activity = activity;
        // The public form never shows a dialog.
        this.silent = true;
    }

    protected ObterTokenTask(Activity activity, boolean silent) {
        this.activity = activity;
        this.silent = silent;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        if (!silent) {
            // The dialog is shown on the UI thread before the request, and only when the task is
            // not silent.
            dialog = ProgressDialog.show(activity, activity.getString(R.string.alertDialogTitle), activity.getString(R.string.alertDialogProcessando), true);
        }
    }

    @Override
    protected void onPostExecute(Void v) {
        super.onPostExecute(v);

        if (!silent) {
            // The dialog is dismissed only when it was created. A subclass that overrides this
            // method must call super.
            dialog.dismiss();
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            if (!HttpUtil.isOnline(activity)) {
                throw new NoNetworkException();
            }
            TokenStore.obterTokenNuvem(FCM.getRegistrationId());

            return null;

        } catch (Exception e) {
            // The cause of a failure is kept in exception, since the Void result cannot signal it.
            exception = e;
            return null;
        }
    }

    /**
     * Returns null when the task is silent or before onPreExecute has run.
     */
    public ProgressDialog getDialog() {
        return dialog;
    }

}
