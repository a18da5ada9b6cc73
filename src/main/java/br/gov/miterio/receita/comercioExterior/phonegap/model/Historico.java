/*
 * Holds one status entry of a DI history: the status text and its date and time strings.
 */
package br.gov.miterio.receita.comercioExterior.phonegap.model;

import java.io.Serializable;

public class Historico implements Serializable {

	private static final long serialVersionUID = 1L;

	public String situacao;
	
	public String dataSituacao;
	
	public String horaSituacao;
	
	public Historico() {
		super();
	}

}
