package br.gov.miterio.receita.rfb.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

/**
 * Conversion between values and money texts in the Brazilian format ("1.234,56").
 */
public class MoedaUtil {

	private static final String CIFRAO = "R$ ";

	/**
	 * Converts a text such as "1.000,00", "R$ 14,00" or "5,1234" to a number. The dots are
	 * thousands separators and the comma is the decimal separator. An empty text counts as zero.
	 */
	public static BigDecimal converterMoney(String texto) {
		String numero = texto.replace(CIFRAO.trim(), "").replace(".", "").replace(",", ".").replaceAll("\\s", "").replace("\u00A0", "");
		if (numero.isEmpty()) {
			return BigDecimal.ZERO;
		}
		return new BigDecimal(numero);
	}

	/**
	 * Formats with the currency sign and two decimals: 1000 becomes "R$ 1.000,00".
	 */
	public static String converterMoney(BigDecimal valor) {
		return CIFRAO + converterMoneySemCifrao(valor);
	}

	/**
	 * Formats with two decimals (HALF_EVEN rounding), no currency sign: 717.276 becomes "717,28".
	 */
	public static String converterMoneySemCifrao(BigDecimal valor) {
		DecimalFormatSymbols simbolos = new DecimalFormatSymbols();
		simbolos.setDecimalSeparator(',');
		simbolos.setGroupingSeparator('.');
		simbolos.setMinusSign('-');
		DecimalFormat formato = new DecimalFormat("#,##0.00", simbolos);
		formato.setRoundingMode(RoundingMode.HALF_EVEN);
		return formato.format(valor);
	}
}
