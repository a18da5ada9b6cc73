/*
 * Unchecked exception that carries the Captcha data from a service reply up to the code that must
 * show it.
 */
package br.gov.miterio.receita.comercioExterior.phonegap.exception;

import br.gov.miterio.receita.comercioExterior.phonegap.model.Captcha;

public class ExibirCaptchaException extends RuntimeException {
	
	private static final long serialVersionUID = 1L;

	public Captcha captcha;
	
	public ExibirCaptchaException(Captcha c){
		super();
		this.captcha = c;
	}
	
}
