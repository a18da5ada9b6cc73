package br.gov.miterio.receita.rfb.exception;

/**
 * The number or code given has an invalid length or format.
 */
public class ParametrosInvalidosException extends RuntimeException {

	private static final long serialVersionUID = 1L;

}
