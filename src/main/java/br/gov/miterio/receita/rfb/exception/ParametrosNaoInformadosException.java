package br.gov.miterio.receita.rfb.exception;

/**
 * O número ou código a consultar não foi informado.
 */
public class ParametrosNaoInformadosException extends RuntimeException {

	private static final long serialVersionUID = 1L;

}
