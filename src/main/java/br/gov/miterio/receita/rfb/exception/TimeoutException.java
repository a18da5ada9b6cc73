package br.gov.miterio.receita.rfb.exception;

/**
 * The server did not respond within the request's time limit.
 */
public class TimeoutException extends RuntimeException {

	private static final long serialVersionUID = 1L;

}
