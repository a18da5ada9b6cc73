/*
 * Result of a DI query, extending RetornoPadrao with a Historico list and public string fields for
 * situation, registration date and time, canal and transport. It has no logic, so callers must
 * allow for null fields.
 */
package br.gov.miterio.receita.comercioExterior.phonegap.model.resultado;

import br.gov.miterio.receita.comercioExterior.phonegap.model.Historico;
import br.gov.miterio.receita.rfb.model.RetornoPadrao;

import java.util.List;

public class ConsultaDIResult extends RetornoPadrao {

	public List<Historico> historico;
	public String viaTransporte;
    public String codSituacao;
	public String situacao;
	public String dataSituacao;
	public String horaSituacao;
	public String conhecimento;
	public String dataRegistro;
	public String horaRegistro;
	public String canal;
	public String token;
	public String captcha;
	public String letras;
	
}
