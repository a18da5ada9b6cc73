/*
 * Posts an empty JSON body to the captcha service in the background and turns an OK answer that
 * carries a captcha into a smaller JSON string holding only the captcha, token and letras fields.
 * Failures are not thrown out of the task: doInBackground stores a TimeoutException as it came,
 * and any other failure or non-OK answer as AmbienteIndisponivelException, in the public exception
 * field and returns null. Callers read the String result and that field together.
 */
package br.gov.miterio.receita.captcha.ui.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Build;

import br.gov.miterio.receita.comercioExterior.phonegap.R;
import br.gov.miterio.receita.rfb.exception.AmbienteIndisponivelException;
import br.gov.miterio.receita.rfb.exception.TimeoutException;
import br.gov.miterio.receita.rfb.model.CodigoRetorno;
import br.gov.miterio.receita.rfb.model.HeaderPadrao;
import br.gov.miterio.receita.rfb.util.URLConnectionUtil;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;


/**
 * Fetches a new captcha from the server. The result is the JSON {captcha, token, letras} that
 * CaptchaBaseActivity reads from its "result" extra, or null with {@link #exception} set.
 */
public class CaptchaTask extends AsyncTask<Void, Void, String> {

	private static final String URL_OBTER_CAPTCHA = "https://movel02.receita.miterio.gov.br:443/servicos-rfb/v2/Util/obterCaptcha";

	public Activity activity;

	public Exception exception;

	private final boolean silent;

	private ProgressDialog progressDialog;

	/**
	 * Silent: no progress dialog, since a subclass may not call super.onPostExecute.
	 */
	public CaptchaTask(Activity activity) {
		this(activity, true);
	}

	public CaptchaTask(Activity activity, boolean silent) {
		this.activity = activity;
		this.silent = silent;
	}

	@Override
	protected void onPreExecute() {
		if (!silent) {
			progressDialog = ProgressDialog.show(activity, activity.getString(R.string.captcha_titulo),
					activity.getString(R.string.captcha_carregando), true);
		}
	}

	@Override
	protected String doInBackground(Void... params) {
		try {
			// The header is built from the device: the app's label, the Android release and the
			// device model, with service version "1.0".
			HeaderPadrao header = new HeaderPadrao(String.valueOf(activity.getApplicationInfo().loadLabel(activity.getPackageManager())),
					Build.VERSION.RELEASE, Build.MODEL, "1.0");
			JsonObject resposta = JsonParser.parseString(URLConnectionUtil.doPost(URL_OBTER_CAPTCHA, header, "{}")).getAsJsonObject();
			JsonElement codigo = resposta.get("codigoRetorno");
			// A missing code, any code other than "00", or an OK answer without a captcha field
			// all count as unavailable; for example code "99" ends here.
			if (codigo == null || !CodigoRetorno.OK.getValue().equals(codigo.getAsString()) || !resposta.has("captcha")) {
				exception = new AmbienteIndisponivelException();
				return null;
			}

			JsonObject captcha = new JsonObject();
			captcha.add("captcha", resposta.get("captcha"));
			// A missing token or letras is added as JSON null, so the result always has these
			// three keys.
			captcha.add("token", resposta.get("token"));
			captcha.add("letras", resposta.get("letras"));
			return captcha.toString();
		} catch (TimeoutException e) {
			// Kept as it came so callers can tell a timeout from other failures.
			exception = e;
		} catch (Exception e) {
			exception = new AmbienteIndisponivelException();
		}
		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		// progressDialog stays null in silent mode, hence the null check.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

}
