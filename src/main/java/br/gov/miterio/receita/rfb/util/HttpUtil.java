package br.gov.miterio.receita.rfb.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network connection state.
 */
public class HttpUtil {

	/**
	 * True when there is an active, connected network.
	 */
	@SuppressWarnings("deprecation")
	public static boolean isOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo rede = cm.getActiveNetworkInfo();
		return rede != null && rede.isConnected();
	}
}
