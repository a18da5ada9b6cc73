package br.gov.miterio.receita.rfb.util;

import android.os.Build;
import android.text.Html;

/**
 * Operations on texts.
 */
public class Strings {

	/**
	 * True when the text is neither null nor empty.
	 */
	public static boolean isNotEmpty(String texto) {
		return texto != null && texto.length() > 0;
	}

	/**
	 * True when the text has at least one character and only digits 0 to 9.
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
	 * Decodes the HTML entities of the text (&amp;amp;, &amp;lt;, &amp;#231; ...). flags are those
	 * of Html.fromHtml (0 = FROM_HTML_MODE_LEGACY). A null text gives "".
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
