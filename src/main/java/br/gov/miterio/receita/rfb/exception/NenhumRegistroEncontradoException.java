package br.gov.miterio.receita.rfb.exception;

/**
 * No record found for the queried key (code 03).
 */
public class NenhumRegistroEncontradoException extends RuntimeException {

	private static final long serialVersionUID = 1L;

}
