package br.gov.miterio.receita.rfb.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Estado da conexão de rede.
 */
public class HttpUtil {

	/**
	 * True quando há uma rede ativa e conectada.
	 */
	@SuppressWarnings("deprecation")
	public static boolean isOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo rede = cm.getActiveNetworkInfo();
		return rede != null && rede.isConnected();
	}
}
