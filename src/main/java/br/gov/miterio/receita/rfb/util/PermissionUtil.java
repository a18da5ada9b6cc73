package br.gov.miterio.receita.rfb.util;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import java.util.List;

/**
 * Verificação das permissões concedidas ao aplicativo.
 */
public class PermissionUtil {

	/**
	 * Acrescenta a permissão à lista quando ela ainda não foi concedida.
	 */
	public static void addPermission(Activity activity, List<String> permissoes, String permissao) {
		if (ContextCompat.checkSelfPermission(activity, permissao) != PackageManager.PERMISSION_GRANTED) {
			permissoes.add(permissao);
		}
	}

	/**
	 * True quando todas as permissões foram concedidas.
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
