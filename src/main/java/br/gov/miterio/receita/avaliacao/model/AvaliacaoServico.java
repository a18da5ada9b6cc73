package br.gov.miterio.receita.avaliacao.model;

import com.alienlabz.activerecord.Model;

/**
 * One rated service of the app, with the last ratings the user sent (null until then).
 */
public class AvaliacaoServico extends Model {

	public String servico;

	public Integer ratingClarezaInformacoes;

	public Integer ratingFacilidadeNavegacao;

	public Integer ordem;

}
