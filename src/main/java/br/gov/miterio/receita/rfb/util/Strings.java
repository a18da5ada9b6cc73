package br.gov.miterio.receita.rfb.util;

import android.os.Build;
import android.text.Html;

/**
 * Operações com textos.
 */
public class Strings {

	/**
	 * True quando o texto não é nulo nem vazio.
	 */
	public static boolean isNotEmpty(String texto) {
		return texto != null && texto.length() > 0;
	}

	/**
	 * True quando o texto tem ao menos um caractere e só dígitos de 0 a 9.
	 */
	public static boolean isNumeric(String texto) {
		if (texto == null || texto.isEmpty()) {
			return false;
		}
		for (int i = 0; i < texto.length(); i++) {
			char c = texto.charAt(i);
			if (c < '0' || c > '9') {
				return false;
			}
		}
		return true;
	}

	/**
	 * Decodifica as entidades HTML do texto (&amp;amp;, &amp;lt;, &amp;#231; ...). flags são as
	 * de Html.fromHtml (0 = FROM_HTML_MODE_LEGACY). Um texto nulo resulta em "".
	 */
	@SuppressWarnings("deprecation")
	public static String desconverterElementosHTMLEspeciais(String texto, int flags) {
		if (texto == null) {
			return "";
		}
		CharSequence convertido = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
				? Html.fromHtml(texto, flags)
				: Html.fromHtml(texto);
		return convertido.toString();
	}
}
