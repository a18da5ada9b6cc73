package br.gov.miterio.receita.rfb.exception;

/**
 * O servidor não respondeu dentro do tempo limite da requisição.
 */
public class TimeoutException extends RuntimeException {

	private static final long serialVersionUID = 1L;

}
