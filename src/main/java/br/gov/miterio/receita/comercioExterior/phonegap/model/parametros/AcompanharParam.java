/*
 * Serializable parameter object built on ParametroPadrao; callers set its public fields directly,
 * all strings except favorito, a boolean that starts as false.
 */
package br.gov.miterio.receita.comercioExterior.phonegap.model.parametros;

import br.gov.miterio.receita.rfb.model.ParametroPadrao;

import java.io.Serializable;

public class AcompanharParam extends ParametroPadrao implements Serializable {

	public String chaveRegistro;
	public String so;
	public String token;
	public String codigoSituacao;
	public String dataSituacao;
	public String horaSituacao;
	public String tipoDespacho;
	public String tipoCarga;
	public boolean favorito;

}
