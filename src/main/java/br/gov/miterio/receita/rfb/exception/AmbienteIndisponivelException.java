package br.gov.miterio.receita.rfb.exception;

/**
 * Servidor indisponível (código 99), falha de comunicação ou resposta vazia.
 */
public class AmbienteIndisponivelException extends RuntimeException {

	private static final long serialVersionUID = 1L;

}
