package br.gov.miterio.receita.rfb.model;

/**
 * Body of the Util/obterToken service: the JWT token is delivered by push to the idNuvem device.
 */
public class JsonParam {

	public String idNuvem;
	public String aplicativo;
	public String so;
	public boolean fcm;

}
