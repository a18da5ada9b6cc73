package br.gov.miterio.receita.captcha.ui.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import br.gov.miterio.receita.comercioExterior.phonegap.R;
import br.gov.miterio.receita.rfb.exception.AmbienteIndisponivelException;
import br.gov.miterio.receita.rfb.exception.TimeoutException;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Fetches a new captcha from the server. The result is the JSON {captcha, token, letras} that
 * CaptchaBaseActivity reads from its "result" extra, or null with {@link #exception} set.
 */
public class CaptchaTask extends AsyncTask<Void, Void, String> {

	private static final String URL_OBTER_CAPTCHA = "https://movel02.receita.miterio.gov.br:443/servicos-rfb/v2/Util/obterCaptcha";

	private static final String CODIGO_OK = "00";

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
			JsonObject resposta = JsonParser.parseString(post(URL_OBTER_CAPTCHA, "{}")).getAsJsonObject();
			JsonElement codigo = resposta.get("codigoRetorno");
			if (codigo == null || !CODIGO_OK.equals(codigo.getAsString()) || !resposta.has("captcha")) {
				exception = new AmbienteIndisponivelException();
				return null;
			}

			JsonObject captcha = new JsonObject();
			captcha.add("captcha", resposta.get("captcha"));
			captcha.add("token", resposta.get("token"));
			captcha.add("letras", resposta.get("letras"));
			return captcha.toString();
		} catch (SocketTimeoutException e) {
			exception = new TimeoutException();
		} catch (Exception e) {
			exception = new AmbienteIndisponivelException();
		}
		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	private static String post(String endereco, String json) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(endereco).openConnection();
		try {
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");

			OutputStream out = connection.getOutputStream();
			out.write(json.getBytes(StandardCharsets.UTF_8));
			out.close();

			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new AmbienteIndisponivelException();
			}

			InputStream in = connection.getInputStream();
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			byte[] bytes = new byte[4096];
			int lidos;
			while ((lidos = in.read(bytes)) != -1) {
				buffer.write(bytes, 0, lidos);
			}
			in.close();
			return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
		} finally {
			connection.disconnect();
		}
	}

}
