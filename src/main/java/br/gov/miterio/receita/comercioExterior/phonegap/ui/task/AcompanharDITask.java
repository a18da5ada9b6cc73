/*
 * Runs in the background to register a DI for follow-up under this device's FCM registration id,
 * with operacao passed unchanged to DI.registrarAcompanhar. It checks connectivity first. Failures
 * are stored in exception and the result is null, so whatever handles the result must check that
 * field. The constructor is protected, so instances come from subclasses or from this package.
 * setDI and setOperacao are meant to be called before execute.
 */
package br.gov.miterio.receita.comercioExterior.phonegap.ui.task;

import android.app.Activity;
import android.os.AsyncTask;

import br.gov.miterio.receita.comercioExterior.phonegap.model.DI;
import br.gov.miterio.receita.comercioExterior.phonegap.util.FCM;
import br.gov.miterio.receita.rfb.exception.NoNetworkException;
import br.gov.miterio.receita.rfb.util.HttpUtil;

public class AcompanharDITask extends AsyncTask<Void, Void, Boolean> {

    public Activity activity;

    private DI di;

    private int operacao;

    public Exception exception;

    protected AcompanharDITask(Activity activity) {
        this.activity = activity;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            if (!HttpUtil.isOnline(activity)) {
                throw new NoNetworkException();
            }
            return DI.registrarAcompanhar(di, operacao, FCM.getRegistrationId());
        } catch (Exception e) {
            exception = e;
            // A null result means failure and is distinct from a false answer. The cause is in
            // exception.
            return null;
        }
    }

    public void setDI(DI di) {
        this.di = di;
    }

    public void setOperacao(int operacao) {
        this.operacao = operacao;
    }

    public int getOperacao() {
        return operacao;
    }

}
