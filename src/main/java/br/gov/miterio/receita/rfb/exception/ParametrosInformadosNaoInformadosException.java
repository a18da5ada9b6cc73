package br.gov.miterio.receita.rfb.exception;

/**
 * Required parameters of the query not given.
 */
public class ParametrosInformadosNaoInformadosException extends RuntimeException {

	private static final long serialVersionUID = 1L;

}
