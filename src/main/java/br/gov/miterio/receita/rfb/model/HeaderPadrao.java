package br.gov.miterio.receita.rfb.model;

/**
 * Identification sent with every request, as four HTTP headers with the field names.
 */
public class HeaderPadrao {

	public final String aplicativo;
	public final String versaoSO;
	public final String dispositivo;
	public final String versaoServico;

	public HeaderPadrao(String aplicativo, String versaoSO, String dispositivo, String versaoServico) {
		this.aplicativo = aplicativo;
		this.versaoSO = versaoSO;
		this.dispositivo = dispositivo;
		this.versaoServico = versaoServico;
	}
}
