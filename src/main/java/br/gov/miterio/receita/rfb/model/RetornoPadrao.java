package br.gov.miterio.receita.rfb.model;

/**
 * Campos presentes em toda resposta dos serviços.
 */
public class RetornoPadrao {

	/** Um dos valores de {@link CodigoRetorno}. */
	public String codigoRetorno;

	public String mensagemRetorno;

	/** dd/MM/yyyy */
	public String dataConsulta;

	/** HH:mm:ss */
	public String horaConsulta;

}
