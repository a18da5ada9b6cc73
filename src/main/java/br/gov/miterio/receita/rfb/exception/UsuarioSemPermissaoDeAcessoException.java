package br.gov.miterio.receita.rfb.exception;

/**
 * User or device without permission to access the service (codes 02 and 91, or no token).
 */
public class UsuarioSemPermissaoDeAcessoException extends RuntimeException {

	private static final long serialVersionUID = 1L;

}
