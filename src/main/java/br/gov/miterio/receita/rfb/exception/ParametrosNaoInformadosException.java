package br.gov.miterio.receita.rfb.exception;

/**
 * The number or code to query was not given.
 */
public class ParametrosNaoInformadosException extends RuntimeException {

	private static final long serialVersionUID = 1L;

}
