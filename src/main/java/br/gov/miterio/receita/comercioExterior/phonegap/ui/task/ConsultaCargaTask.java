/*
 * Looks up a Carga's status by numConhecimento in the background, using the stored access token
 * plus a captcha token and answer. Unless the task is silent, onPreExecute shows a blocking
 * progress dialog and onPostExecute dismisses it. doInBackground checks connectivity, requires a
 * non-empty token, and then calls Carga.obterSituacaoCarga. Any exception is stored in exception
 * and null is returned. The three setters supply the query and are meant to be called before
 * execute.
 */
package br.gov.miterio.receita.comercioExterior.phonegap.ui.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import br.gov.miterio.receita.comercioExterior.phonegap.R;
import br.gov.miterio.receita.comercioExterior.phonegap.model.Carga;
import br.gov.miterio.receita.comercioExterior.phonegap.util.TokenStore;
import br.gov.miterio.receita.rfb.exception.NoNetworkException;
import br.gov.miterio.receita.rfb.exception.UsuarioSemPermissaoDeAcessoException;
import br.gov.miterio.receita.rfb.util.HttpUtil;

public class ConsultaCargaTask extends AsyncTask<Void, Void, Carga> {

    public Activity activity;
    public Exception exception;

    public ProgressDialog dialog;

    private boolean silent;

    public ConsultaCargaTask(Activity activity) {
        this.activity = activity;
        // The one-argument form is silent, so no dialog is shown.
        this.silent = true;
    }

    public ConsultaCargaTask(Activity activity, boolean silent) {
        this.activity = activity;
        this.silent = silent;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        if (!silent) {
            // The dialog is shown on the UI thread before the background work starts. It is
            // indeterminate and is not assigned when the task is silent.
            dialog = ProgressDialog.show(activity, activity.getString(R.string.alertDialogTitle), activity.getString(R.string.alertDialogProcessando), true);
        }
    }

    @Override
    protected void onPostExecute(Carga carga) {
        super.onPostExecute(carga);

        // The dialog exists only when the task is not silent. A subclass that overrides this
        // method must call super, or the dialog stays on screen.
        if (!silent)
            dialog.dismiss();
    }

    private String numConhecimento;
    private String tokenCaptcha;
    private String resposta;

    @Override
    protected Carga doInBackground(Void... params) {
        try {

            if (!HttpUtil.isOnline(activity)) {
                throw new NoNetworkException();
            }

            String token = TokenStore.getTokenId();

            // An empty token is treated as no permission. The exception is caught below and
            // reported through exception like any other failure.
            if (token.equals("")) {
                throw new UsuarioSemPermissaoDeAcessoException();
            }

            return Carga.obterSituacaoCarga(this.numConhecimento, token, tokenCaptcha, resposta);

        } catch (Exception e) {
            exception = e;
            // A null result means failure, and exception holds the cause, including the no-network
            // and no-permission cases.
            return null;
        }
    }

    public void setNumConhecimento(String numConhecimento) {

        this.numConhecimento = numConhecimento;
    }

    public void setTokenCaptcha(String tokenCaptcha) {
        this.tokenCaptcha = tokenCaptcha;
    }

    public void setResposta(String resposta) {
        this.resposta = resposta;
    }
}
