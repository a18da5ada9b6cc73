/*
 * Serializable holder for captcha, letras and token strings.
 */
package br.gov.miterio.receita.comercioExterior.phonegap.model;

import java.io.Serializable;

public class Captcha implements Serializable {
	
	public String captcha;
	public String letras;
	public String token;
	
}
