/*
 * Runs in the background to register a Carga for follow-up under this device's FCM registration
 * id, with operacao passed unchanged to Carga.registrarAcompanhar. It checks connectivity first.
 * Any failure is stored in exception and the result becomes null, so the code that handles the
 * result must check exception. The constructor is protected, so instances come from subclasses or
 * from this package. setCarga and setOperacao are meant to be called before execute.
 */
package br.gov.miterio.receita.comercioExterior.phonegap.ui.task;

import android.app.Activity;
import android.os.AsyncTask;

import br.gov.miterio.receita.comercioExterior.phonegap.model.Carga;
import br.gov.miterio.receita.comercioExterior.phonegap.util.FCM;
import br.gov.miterio.receita.rfb.exception.NoNetworkException;
import br.gov.miterio.receita.rfb.util.HttpUtil;

public class AcompanharCargaTask extends AsyncTask<Void, Void, Boolean> {

    public Activity activity;

    private Carga carga;

    private int operacao;

    public Exception exception;

    protected AcompanharCargaTask(Activity activity) {
        this.activity = activity;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            if (!HttpUtil.isOnline(activity)) {
                throw new NoNetworkException();
            }
            // The registration id is read on the background thread at call time.
            return Carga.registrarAcompanhar(carga, operacao, FCM.getRegistrationId());
        } catch (Exception e) {
            exception = e;
            // A null result means failure and is distinct from a false answer. The cause is in
            // exception.
            return null;
        }
    }

    public void setCarga(Carga carga) {
        this.carga = carga;

    }

    public void setOperacao(int operacao) {
        this.operacao = operacao;
    }

    public int getOperacao() {
        return operacao;
    }
}
