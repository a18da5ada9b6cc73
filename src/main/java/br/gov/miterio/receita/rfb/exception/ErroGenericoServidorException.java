package br.gov.miterio.receita.rfb.exception;

/**
 * Erro informado pelo servidor com código não previsto; a mensagem é a do próprio servidor e é
 * exibida como veio.
 */
public class ErroGenericoServidorException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public ErroGenericoServidorException(String mensagem) {
		super(mensagem);
	}

}
