package br.gov.miterio.receita.rfb.util;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import java.util.List;

/**
 * Checking of the permissions granted to the app.
 */
public class PermissionUtil {

	/**
	 * Adds the permission to the list when it has not been granted yet.
	 */
	public static void addPermission(Activity activity, List<String> permissoes, String permissao) {
		if (ContextCompat.checkSelfPermission(activity, permissao) != PackageManager.PERMISSION_GRANTED) {
			permissoes.add(permissao);
		}
	}

	/**
	 * True when all the permissions have been granted.
	 */
	public static boolean hasPermissions(Activity activity, String... permissoes) {
		for (String permissao : permissoes) {
			if (ContextCompat.checkSelfPermission(activity, permissao) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}
}
