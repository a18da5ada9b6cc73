package br.gov.miterio.receita.rfb.util;

import br.gov.miterio.receita.rfb.exception.TimeoutException;
import br.gov.miterio.receita.rfb.model.HeaderPadrao;
import br.gov.miterio.receita.rfb.model.JsonParam;
import br.gov.miterio.receita.rfb.model.ParametroPadrao;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * JSON POST to the services. The parameter goes in the body (Gson, field names as keys) and the
 * HeaderPadrao in four HTTP headers. A SocketTimeoutException becomes a TimeoutException.
 */
public class URLConnectionUtil {

	private static final int TIMEOUT_CONEXAO = 15000;
	private static final int TIMEOUT_LEITURA = 30000;

	/**
	 * Sends the parameter and converts the JSON response to the given class.
	 */
	public static <T> T doPost(String url, HeaderPadrao header, ParametroPadrao parametro, Class<T> classeRetorno) throws IOException {
		Gson gson = new Gson();
		String resposta = doPost(url, header, gson.toJson(parametro));
		return gson.fromJson(resposta, classeRetorno);
	}

	/**
	 * Sends the parameter and returns the response body as it came.
	 */
	public static String doPost(String url, HeaderPadrao header, JsonParam parametro) throws IOException {
		return doPost(url, header, new Gson().toJson(parametro));
	}

	/**
	 * Sends the given JSON and returns the response body as it came.
	 */
	public static String doPost(String url, HeaderPadrao header, String json) throws IOException {
		// For https addresses the connection is an HttpsURLConnection.
		HttpURLConnection conexao = (HttpURLConnection) new URL(url).openConnection();
		try {
			conexao.setConnectTimeout(TIMEOUT_CONEXAO);
			conexao.setReadTimeout(TIMEOUT_LEITURA);
			conexao.setRequestMethod("POST");
			conexao.setDoOutput(true);
			conexao.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			conexao.setRequestProperty("Accept", "application/json");
			conexao.setRequestProperty("aplicativo", header.aplicativo);
			conexao.setRequestProperty("versaoSO", header.versaoSO);
			conexao.setRequestProperty("dispositivo", header.dispositivo);
			conexao.setRequestProperty("versaoServico", header.versaoServico);

			byte[] corpo = json.getBytes(StandardCharsets.UTF_8);
			conexao.setFixedLengthStreamingMode(corpo.length);
			try (OutputStream saida = conexao.getOutputStream()) {
				saida.write(corpo);
			}

			// An HTTP error response makes getInputStream throw IOException.
			try (InputStream entrada = conexao.getInputStream()) {
				ByteArrayOutputStream resposta = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int lidos;
				while ((lidos = entrada.read(buffer)) != -1) {
					resposta.write(buffer, 0, lidos);
				}
				return new String(resposta.toByteArray(), StandardCharsets.UTF_8);
			}
		} catch (SocketTimeoutException e) {
			throw new TimeoutException();
		} finally {
			conexao.disconnect();
		}
	}
}
