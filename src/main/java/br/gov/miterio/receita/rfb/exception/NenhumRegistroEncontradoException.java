package br.gov.miterio.receita.rfb.exception;

/**
 * Nenhum registro encontrado para a chave consultada (código 03).
 */
public class NenhumRegistroEncontradoException extends RuntimeException {

	private static final long serialVersionUID = 1L;

}
