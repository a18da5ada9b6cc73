/*
 * Result of a cargo query, extending RetornoPadrao with public string fields for situation code,
 * dates and times, together with DocumentoDespacho and Historico lists. No logic runs here, so any
 * field, lists included, may be null for callers to handle.
 */
package br.gov.miterio.receita.comercioExterior.phonegap.model.resultado;

import br.gov.miterio.receita.comercioExterior.phonegap.model.DocumentoDespacho;
import br.gov.miterio.receita.comercioExterior.phonegap.model.Historico;
import br.gov.miterio.receita.rfb.model.RetornoPadrao;

import java.util.List;

public class ConsultaCargaResult extends RetornoPadrao {

	public String cdSituacao;
	public String conhecimento;
	public String dataEmissao;
	public String dataSituacao;
	public String horaSituacao;
	public String situacao;
	public List<DocumentoDespacho> documentoDespacho;
	public String tipoCarga;
	public String di;
	public String inBloqueio;
	public String token;
	public String captcha;
	public String letras;
	public List<Historico> historico;

}
