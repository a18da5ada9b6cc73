package br.gov.miterio.receita.rfb.model;

/**
 * Identificação enviada em toda requisição, como quatro cabeçalhos HTTP com os nomes dos campos.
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
