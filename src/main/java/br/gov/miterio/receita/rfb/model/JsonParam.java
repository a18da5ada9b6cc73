package br.gov.miterio.receita.rfb.model;

/**
 * Corpo do serviço Util/obterToken: o token JWT é entregue por push ao dispositivo idNuvem.
 */
public class JsonParam {

	public String idNuvem;
	public String aplicativo;
	public String so;
	public boolean fcm;

}
