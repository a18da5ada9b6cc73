/*
 * Pairs a name with a list of Anuente objects; NCM takes its list of these straight from the query
 * result.
 */
package br.gov.miterio.receita.comercioExterior.phonegap.model;

import java.io.Serializable;
import java.util.List;

public class TratamentoAdministrativo implements Serializable
{
    public String nome;
    public List<Anuente> listaAnuentes;
}
