/*
 * Serializable carrier for a list of SubItens, filled only through the constructor.
 */
package br.gov.miterio.receita.comercioExterior.phonegap.model.parametros;

import br.gov.miterio.receita.comercioExterior.phonegap.model.SubItens;

import java.io.Serializable;
import java.util.List;

public class TransporteSubItens implements Serializable {

	public List<SubItens> list;
	
    /**
     * Keeps the caller's list reference as is, so later changes to that list show through here.
     */
    public TransporteSubItens(List<SubItens> list) { 
    	this.list = list;
    }
}
