/*
 * Keeps a token string under the tokenJWT key in the application's SharedPreferences, and posts a
 * token request to the token service. getTokenId yields an empty string when nothing is stored.
 * obterTokenNuvem only logs that a response arrived. It neither parses nor stores the response,
 * and it prints and swallows any exception.
 */
package br.gov.miterio.receita.comercioExterior.phonegap.util;

import android.content.SharedPreferences;
import android.util.Log;

import br.gov.miterio.receita.comercioExterior.phonegap.ui.ImportadorApplication;
import br.gov.miterio.receita.rfb.model.HeaderPadrao;
import br.gov.miterio.receita.rfb.model.JsonParam;
import br.gov.miterio.receita.rfb.util.URLConnectionUtil;

public class TokenStore {

	private static final String TAG = "TokenStore";
	
	public final static String PROPERTY_TOKEN_ID = "tokenJWT";

	public static String getTokenId() {
		SharedPreferences preferences = ImportadorApplication.getPreferences();
		final String tokenId = preferences.getString(PROPERTY_TOKEN_ID, "");
		if (tokenId.isEmpty()) {
			return "";
		}
		return tokenId;
	}

	public static void storeTokenId(String tokenJWT) {
		SharedPreferences preferences = ImportadorApplication.getPreferences();
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(PROPERTY_TOKEN_ID, tokenJWT);
		// apply persists asynchronously, and a getTokenId called right afterwards already returns
		// the new value from memory.
		editor.apply();
	}

	public static void obterTokenNuvem(String idNuvem) {
		String jsonRetorno = null;
		try {

			JsonParam param = new JsonParam();
			param.idNuvem = idNuvem;
			param.aplicativo = Constantes.NOME_APP;
			param.so =  "Android";
			// The request carries idNuvem as given, NOME_APP, the fixed OS "Android" and fcm set
			// to true.
			param.fcm = true; 
			// busca o token
			jsonRetorno = URLConnectionUtil.doPost(Constantes.SERVICOS_RFB_REST_BASE_URL + Constantes.SERVICO_OBTER_TOKEN_JSON_REST,
					new HeaderPadrao(Constantes.NOME_APP, Constantes.VERSAO, Constantes.DISPOSITIVO,
							Constantes.SERVICO_OBTER_TOKEN_VERSAO), param ); 
		} catch (Exception e) {
			e.printStackTrace();
		}		 
		// jsonRetorno stays null when doPost throws, so only a returned body is logged.
		if(jsonRetorno != null){
			Log.i(TAG, "Retorno recebido");
		}
	}

}
