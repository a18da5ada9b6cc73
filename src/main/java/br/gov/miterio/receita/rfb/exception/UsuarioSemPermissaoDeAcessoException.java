package br.gov.miterio.receita.rfb.exception;

/**
 * Usuário ou dispositivo sem permissão de acesso ao serviço (códigos 02 e 91, ou sem token).
 */
public class UsuarioSemPermissaoDeAcessoException extends RuntimeException {

	private static final long serialVersionUID = 1L;

}
