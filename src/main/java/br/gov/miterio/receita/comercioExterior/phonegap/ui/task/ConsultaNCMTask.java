/*
 * Looks up NCM data in the background by code and optional currency, using the stored access token
 * plus a captcha token and answer. Unless the task is silent, a blocking progress dialog is shown
 * before the work and dismissed after it. doInBackground checks connectivity, requires a non-empty
 * token, and calls NCM.obterSituacaoNCM. Any exception is stored in exception with a null result.
 * setCodigoNCM, setMoeda and the captcha setters are meant to be called before execute.
 */
package br.gov.miterio.receita.comercioExterior.phonegap.ui.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import br.gov.miterio.receita.comercioExterior.phonegap.R;
import br.gov.miterio.receita.comercioExterior.phonegap.model.NCM;
import br.gov.miterio.receita.comercioExterior.phonegap.util.TokenStore;
import br.gov.miterio.receita.rfb.exception.NoNetworkException;
import br.gov.miterio.receita.rfb.exception.UsuarioSemPermissaoDeAcessoException;
import br.gov.miterio.receita.rfb.util.HttpUtil;

public class ConsultaNCMTask extends AsyncTask<Void, Void, NCM> {

    public Activity activity;
    public Exception exception;

    public ProgressDialog dialog;

    private boolean silent;

    public ConsultaNCMTask(Activity activity) {
        this.activity = activity;
        // The one-argument form is silent, so no dialog is shown.
        this.silent = true;
    }

    public ConsultaNCMTask(Activity activity, boolean silent) {
        this.activity = activity;
        this.silent = silent;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        if (!silent) {
            dialog = ProgressDialog.show(activity, activity.getString(R.string.alertDialogTitle), activity.getString(R.string.alertDialogProcessando), true);
        }
    }

    @Override
    protected void onPostExecute(NCM ncm) {
        super.onPostExecute(ncm);

        // The dialog exists only when the task is not silent. A subclass that overrides this
        // method must call super to dismiss it.
        if (!silent) {
           dialog.dismiss();
        }

    }

    private String codigoNCM;
    /**
     * Stays null unless setMoeda is called, and is passed as null in that case.
     */
    private String moeda = null;
    private String tokenCaptcha;
    private String resposta;

    @Override
    protected NCM doInBackground(Void... params) {
        try {

            if (!HttpUtil.isOnline(activity)) {
                throw new NoNetworkException();
            }

            String token = TokenStore.getTokenId();

            // An empty token is treated as no permission and is reported through exception.
            if (token.equals("")) {
                throw new UsuarioSemPermissaoDeAcessoException();
            }

            return NCM.obterSituacaoNCM(this.codigoNCM, moeda, token, tokenCaptcha, resposta);

        } catch (Exception e) {
            exception = e;
            // A null result means failure, and the cause is in exception.
            return null;
        }
    }

    public void setCodigoNCM(String codigoNCM) {

        this.codigoNCM = codigoNCM;
    }

    public void setMoeda(String moeda) {
        this.moeda = moeda;
    }

    public void setTokenCaptcha(String tokenCaptcha) {
        this.tokenCaptcha = tokenCaptcha;
    }

    public void setResposta(String resposta) {
        this.resposta = resposta;
    }
}
