package br.gov.miterio.receita.rfb.util;

import android.app.Activity;
import android.os.Build;
import android.widget.Toast;

import br.gov.miterio.receita.comercioExterior.phonegap.R;

/**
 * Verificações de segurança do ambiente em que o aplicativo roda.
 */
public class RFBSecurity {

	/**
	 * Encerra a tela quando o aparelho é uma imagem antiga do emulador (hardware "goldfish" com
	 * Android anterior ao 5.0), em que o acesso seguro aos serviços não funciona.
	 */
	public static void bloquearEmuladorProblematico(Activity activity) {
		if ("goldfish".equals(Build.HARDWARE) && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			Toast.makeText(activity, R.string.rfb_emulador_nao_suportado, Toast.LENGTH_LONG).show();
			activity.finish();
		}
	}
}
