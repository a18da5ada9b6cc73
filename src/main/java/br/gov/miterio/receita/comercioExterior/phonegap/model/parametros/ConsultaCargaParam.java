/*
 * Serializable ParametroPadrao subclass keyed by numConhecimento, whose public string fields
 * callers set directly and which all start as null.
 */
package br.gov.miterio.receita.comercioExterior.phonegap.model.parametros;

import br.gov.miterio.receita.rfb.model.ParametroPadrao;

import java.io.Serializable;

public class ConsultaCargaParam extends ParametroPadrao implements Serializable {

	public String numConhecimento;
	public String so;
	public String token;
	public String idDispositivo;
	public String resposta;

}
