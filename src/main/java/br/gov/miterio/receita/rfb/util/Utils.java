package br.gov.miterio.receita.rfb.util;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import java.text.Normalizer;

/**
 * General utilities.
 */
public class Utils {

	/**
	 * Removes the accents: "ação" becomes "acao". A null text returns null.
	 */
	public static String removerAcentos(String texto) {
		if (texto == null) {
			return null;
		}
		return Normalizer.normalize(texto, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
	}

	/**
	 * Shows an alert with a title, a message and a single button that closes it.
	 */
	public static void mensagemDeAlerta(String titulo, String textoBotao, Context context, String mensagem) {
		new AlertDialog.Builder(context)
				.setTitle(titulo)
				.setMessage(mensagem)
				.setPositiveButton(textoBotao, null)
				.show();
	}
}
