package br.gov.miterio.receita.rfb.exception;

/**
 * Server unavailable (code 99), communication failure or empty response.
 */
public class AmbienteIndisponivelException extends RuntimeException {

	private static final long serialVersionUID = 1L;

}
