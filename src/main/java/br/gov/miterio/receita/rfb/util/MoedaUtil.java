package br.gov.miterio.receita.rfb.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

/**
 * Conversão entre valores e textos monetários no formato brasileiro ("1.234,56").
 */
public class MoedaUtil {

	private static final String CIFRAO = "R$ ";

	/**
	 * Converte um texto como "1.000,00", "R$ 14,00" ou "5,1234" em número. Os pontos são
	 * separadores de milhar e a vírgula é a decimal. Um texto vazio vale zero.
	 */
	public static BigDecimal converterMoney(String texto) {
		String numero = texto.replace(CIFRAO.trim(), "").replace(".", "").replace(",", ".").replaceAll("\\s", "").replace("\u00A0", "");
		if (numero.isEmpty()) {
			return BigDecimal.ZERO;
		}
		return new BigDecimal(numero);
	}

	/**
	 * Formata com o cifrão e duas casas: 1000 vira "R$ 1.000,00".
	 */
	public static String converterMoney(BigDecimal valor) {
		return CIFRAO + converterMoneySemCifrao(valor);
	}

	/**
	 * Formata com duas casas (arredondamento HALF_EVEN), sem cifrão: 717.276 vira "717,28".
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
