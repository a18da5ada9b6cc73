package br.gov.miterio.receita.rfb.model;

/**
 * Base of the query parameters; sent as JSON under the field names.
 */
public class ParametroPadrao {

	/** JWT token received from the Util/obterToken service. */
	public String tokenAuth;

}
