package br.gov.miterio.receita.rfb.exception;

/**
 * The device has no network connection.
 */
public class NoNetworkException extends RuntimeException {

	private static final long serialVersionUID = 1L;

}
