package br.gov.miterio.receita.rfb.util;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import java.text.Normalizer;

/**
 * Utilidades gerais.
 */
public class Utils {

	/**
	 * Remove os acentos: "ação" vira "acao". Um texto nulo volta nulo.
	 */
	public static String removerAcentos(String texto) {
		if (texto == null) {
			return null;
		}
		return Normalizer.normalize(texto, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
	}

	/**
	 * Mostra um alerta com título, mensagem e um único botão que o fecha.
	 */
	public static void mensagemDeAlerta(String titulo, String textoBotao, Context context, String mensagem) {
		new AlertDialog.Builder(context)
				.setTitle(titulo)
				.setMessage(mensagem)
				.setPositiveButton(textoBotao, null)
				.show();
	}
}
