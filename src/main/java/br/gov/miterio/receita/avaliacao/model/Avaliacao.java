package br.gov.miterio.receita.avaliacao.model;

import com.alienlabz.activerecord.Model;
import com.alienlabz.annotation.Transient;

/**
 * A rating of the app as sent to the server. The stored rows record which app version was rated.
 */
public class Avaliacao extends Model {

	public String email;

	public String comentario;

	public String modeloDispositivo;

	public String versao;

	public String aplicativo;

	public String versao_app;

	public Integer versao_code;

	/**
	 * Server the rating is posted to, e.g. "https://host"; not stored.
	 */
	@Transient
	public String SERVICO_AVALIACAO_URL;

	@Transient
	public int SERVICO_AVALIACAO_PORTA;

}
