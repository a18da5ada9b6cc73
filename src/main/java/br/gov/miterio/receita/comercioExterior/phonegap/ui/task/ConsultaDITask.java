/*
 * Looks up a DI's status by numDI in the background, using the stored access token plus a captcha
 * token and answer. Unless the task is silent, a blocking progress dialog is shown in onPreExecute
 * and dismissed in onPostExecute. doInBackground checks connectivity, rejects an empty token, and
 * calls DI.obterSituacaoDI. Any exception is stored in exception and null is returned. The setters
 * are meant to be called before execute.
 */
package br.gov.miterio.receita.comercioExterior.phonegap.ui.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import br.gov.miterio.receita.comercioExterior.phonegap.R;
import br.gov.miterio.receita.comercioExterior.phonegap.model.DI;
import br.gov.miterio.receita.comercioExterior.phonegap.util.TokenStore;
import br.gov.miterio.receita.rfb.exception.NoNetworkException;
import br.gov.miterio.receita.rfb.exception.UsuarioSemPermissaoDeAcessoException;
import br.gov.miterio.receita.rfb.util.HttpUtil;

public class ConsultaDITask extends AsyncTask<Void, Void, DI> {

    public Activity activity;
    public Exception exception;

    public ProgressDialog dialog;

    private boolean silent;

    public ConsultaDITask(Activity activity) {
        this.activity = activity;
        // The one-argument form is silent, so no progress dialog is shown.
        this.silent = true;
    }

    public ConsultaDITask(Activity activity, boolean silent) {
        this.activity = activity;
        this.silent = silent;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        if (!silent) {
            // The dialog is shown on the UI thread before the background work. It stays null when
            // the task is silent.
            dialog = ProgressDialog.show(activity, activity.getString(R.string.alertDialogTitle), activity.getString(R.string.alertDialogProcessando), true);
        }
    }

    @Override
    protected void onPostExecute(DI di) {
        super.onPostExecute(di);

        // The dialog exists only when the task is not silent. An overriding subclass must call
        // super so the dialog is dismissed.
        if (!silent) {
            dialog.dismiss();
        }

    }

    private String numDI;
    private String tokenCaptcha;
    private String resposta;

    @Override
    protected DI doInBackground(Void... params) {
        try {

            if (!HttpUtil.isOnline(activity)) {
                throw new NoNetworkException();
            }

            String token = TokenStore.getTokenId();

            // An empty token is treated as no permission and ends up in exception through the
            // catch below.
            if (token.equals("")) {
                throw new UsuarioSemPermissaoDeAcessoException();
            }

            return DI.obterSituacaoDI(this.numDI, token, tokenCaptcha, resposta);

        } catch (Exception e) {
            exception = e;
            // A null result means failure, and the cause is in exception.
            return null;
        }
    }

    public void setNumDI(String numDI) {

        this.numDI = numDI;
    }

    public void setTokenCaptcha(String tokenCaptcha) {
        this.tokenCaptcha = tokenCaptcha;
    }

    public void setResposta(String resposta) {
        this.resposta = resposta;
    }
}
