package br.gov.miterio.receita.comercioExterior.phonegap.util;

public class Validador
{
	/**
	 * Null is invalid; lengths 11 to 22 inclusive pass, e.g. 15 characters valid, 10 invalid.
	 */
	public static boolean isNumeroCargaValido(String numeroCarga)
	{
		// 22 tamanho da carga maritima, 11 tamanho da carga aerea
		return numeroCarga != null && numeroCarga.length() >= 11 && numeroCarga.length() <= 22;
	}

}
