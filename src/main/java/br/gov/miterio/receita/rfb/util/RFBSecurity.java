package br.gov.miterio.receita.rfb.util;

import android.app.Activity;
import android.os.Build;
import android.widget.Toast;

import br.gov.miterio.receita.comercioExterior.phonegap.R;

/**
 * Security checks of the environment the app runs in.
 */
public class RFBSecurity {

	/**
	 * Finishes the screen when the device is an old emulator image (hardware "goldfish" with
	 * Android older than 5.0), on which secure access to the services does not work.
	 */
	public static void bloquearEmuladorProblematico(Activity activity) {
		if ("goldfish".equals(Build.HARDWARE) && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			Toast.makeText(activity, R.string.rfb_emulador_nao_suportado, Toast.LENGTH_LONG).show();
			activity.finish();
		}
	}
}
