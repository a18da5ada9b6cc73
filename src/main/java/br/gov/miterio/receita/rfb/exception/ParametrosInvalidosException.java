package br.gov.miterio.receita.rfb.exception;

/**
 * O número ou código informado tem tamanho ou formato inválido.
 */
public class ParametrosInvalidosException extends RuntimeException {

	private static final long serialVersionUID = 1L;

}
