/*
 * Result of an NCM query, extending RetornoPadrao. It holds five groups of public string fields,
 * one for each suffix _II, _IPI, _PIS, _COF and _MSUL. Each group has a start and end of validity
 * and an aliquota, and _IPI also has a tributacao indicator.
 */
package br.gov.miterio.receita.comercioExterior.phonegap.model.resultado;

import br.gov.miterio.receita.comercioExterior.phonegap.model.TratamentoAdministrativo;
import br.gov.miterio.receita.rfb.model.RetornoPadrao;

import java.util.List;

public class ConsultaNCMResult extends RetornoPadrao {

	public String taxaConversao;
	public String inicioVigencia_II;
	public String fimVigencia_II;
	public String aliquota_II;
	public String inicioVigencia_IPI;
	public String fimVigencia_IPI;
	public String indicadorTributacao_IPI;
	public String aliquota_IPI;
	public String inicioVigencia_PIS;
	public String fimVigencia_PIS;
	public String aliquota_PIS;
	public String inicioVigencia_COF;
	public String fimVigencia_COF;
	public String aliquota_COF;
	public String inicioVigencia_MSUL;
	public String fimVigencia_MSUL;
	public String aliquota_MSUL;
	public String token;
	public List<TratamentoAdministrativo> listaTratamentoAdministrativo;
	/**
	 * The existe flags are strings, not booleans, so callers must compare their text.
	 */
	public String existeAliquotaAntiDumping;
	public String existeAliquotaSalvaguarda;
	public String existeAliquotaCide;
	public String captcha;
	public String letras;

}
