package br.gov.miterio.receita.rfb.model;

/**
 * Fields present in every response of the services.
 */
public class RetornoPadrao {

	/** One of the values of {@link CodigoRetorno}. */
	public String codigoRetorno;

	public String mensagemRetorno;

	/** dd/MM/yyyy */
	public String dataConsulta;

	/** HH:mm:ss */
	public String horaConsulta;

}
