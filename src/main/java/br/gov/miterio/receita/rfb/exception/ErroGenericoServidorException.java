package br.gov.miterio.receita.rfb.exception;

/**
 * Error reported by the server with an unexpected code; the message is the server's own and is
 * shown as it came.
 */
public class ErroGenericoServidorException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public ErroGenericoServidorException(String mensagem) {
		super(mensagem);
	}

}
