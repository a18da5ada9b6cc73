/*
 * Serializable ParametroPadrao subclass keyed by codigoNcm, with a moeda field; callers set its
 * public string fields directly, and they all start as null.
 */
package br.gov.miterio.receita.comercioExterior.phonegap.model.parametros;

import br.gov.miterio.receita.rfb.model.ParametroPadrao;

import java.io.Serializable;

public class ConsultaNCMParam extends ParametroPadrao implements Serializable {

	public String codigoNcm;
	public String so;
	public String token;
	public String idDispositivo;
	public String moeda;
	public String resposta;

}
