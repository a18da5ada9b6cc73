/*
 * Serializable wrapper around a single public list of Historico entries; the list is null until a
 * caller assigns one.
 */
package br.gov.miterio.receita.comercioExterior.phonegap.model.parametros;

import br.gov.miterio.receita.comercioExterior.phonegap.model.Historico;

import java.io.Serializable;
import java.util.List;

public class ParamHistorico implements Serializable {
	
	public List<Historico> listHistorico;

}
