/*
 * Serializable holder for a single anuente string.
 */
package br.gov.miterio.receita.comercioExterior.phonegap.model;

import java.io.Serializable;

public class Anuente implements Serializable {

	public String anuente;
	
}
