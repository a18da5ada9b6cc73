package br.gov.miterio.receita.rfb.util;

import com.alienlabz.activerecord.Model;

/**
 * Saving of tracked records and favorites, within the table's record limit.
 */
public class DatabaseUtil {

	/**
	 * Saves a tracked record: updates it when it already has an _id; without _id, inserts it if the
	 * table has fewer than max records. Past the limit the record is not saved.
	 */
	public static void gravarAcompanhamento(Model registro, int max) {
		gravar(registro, max);
	}

	/**
	 * Saves a favorite NCM. Returns false when there are already max favorites and it cannot be
	 * added.
	 */
	public static boolean gravarFavorito(Model ncm, int max) {
		return gravar(ncm, max);
	}

	private static boolean gravar(Model registro, int max) {
		if (registro._id == null && Model.where(registro.getClass(), " 1=1").size() >= max) {
			return false;
		}
		registro.save();
		return true;
	}
}
