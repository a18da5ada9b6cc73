/*
 * Serializable holder of two public string fields with no behavior of its own.
 */
package br.gov.miterio.receita.comercioExterior.phonegap.model;

import java.io.Serializable;

public class DocumentoDespacho implements Serializable {

	private static final long serialVersionUID = 1L;

	public String nmTpDocDespacho;
	
	public String nrDocDespacho;
	
	public DocumentoDespacho() {
		super();
	}

}
