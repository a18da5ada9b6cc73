package br.gov.miterio.receita.rfb.model;

/**
 * Base dos parâmetros das consultas; enviado como JSON com os nomes dos campos.
 */
public class ParametroPadrao {

	/** Token JWT recebido do serviço Util/obterToken. */
	public String tokenAuth;

}
