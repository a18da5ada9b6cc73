package br.gov.miterio.receita.rfb.util;

import com.alienlabz.activerecord.Model;

/**
 * Gravação de registros acompanhados e favoritos, respeitando o limite de registros da tabela.
 */
public class DatabaseUtil {

	/**
	 * Grava um registro acompanhado: atualiza quando já tem _id; sem _id, insere se a tabela tiver
	 * menos de max registros. Acima do limite o registro não é gravado.
	 */
	public static void gravarAcompanhamento(Model registro, int max) {
		gravar(registro, max);
	}

	/**
	 * Grava uma NCM favorita. Devolve false quando já há max favoritas e ela não pode ser
	 * incluída.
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
