package br.gov.miterio.receita.comercioExterior.phonegap.model;

import br.gov.miterio.receita.comercioExterior.phonegap.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Servico.
 * 
 * Estrutura dos servicos existentes
 */
public class Servico implements Serializable {
	
	/**
	 * Kinds of service. In obterServicosOutros, WEB entries carry link and OUTRO_APP entries carry
	 * packageApp and activityApp.
	 */
	public static final int APP = 1;
	public static final int WEB = 2;
	public static final int OUTRO_APP = 3;
	
	/**
	 * Kept fixed so serialized instances stay readable across compatible class changes.
	 */
	private static final long serialVersionUID = 1L;
	
	public String link;
	public String nome;
	public String descricao;
	public int icone;
	public int tipo;
	public String extraField;
	public String extraValue;
	public Class<?> cls;
	public String activityApp;
	public String packageApp;
	
	/**
	 * Servico.
	 * 
	 * @param icone Id do icone.
	 * @param nome Nome.
	 * @param descricao Descrição.
	 * @param tipo Tipo (APP/WEB/OUTRO_APP).
	 */
	public Servico(int icone, String nome, String descricao, int tipo) {
		this.icone = icone;
		this.nome = nome;
		this.descricao = descricao;
		this.tipo = tipo;
	}
	
	/**
	 * Servico.
	 * 
	 * @param icone Icone.
	 * @param nome Nome.
	 * @param descricao Descrição
	 * @param tipo Tipo.
	 * @param link Link.
	 */
	public Servico(int icone, String nome, String descricao, int tipo, String link) {
		this(icone, nome, descricao, tipo);
		this.link = link;
	}
	
	/**
	 * Servico.
	 * 
	 * @param nome Nome
	 * @param tipo Tipo.
	 * @param link Link
	 */
	public Servico(String nome, int tipo, String link) {
		// Leaves icone at 0 and descricao null.
		this(0, nome, null, tipo, link);
	}
	
	/**
	 * Servico.
	 * 
	 * @param icone Icone.
	 * @param nome Nome.
	 * @param descricao Descrição.
	 * @param tipo Tipo.
	 * @param cls Classe alvo.
	 */
	public Servico(int icone, String nome, String descricao, int tipo, Class<?> cls) {
		
		// A bare null as fifth argument would not compile here, since it fits both this and the
		// String link constructor.
		this(icone, nome, descricao, tipo);
		
		this.cls = cls;
	}
	
	/**
	 * Servico.
	 * 
	 * @param icone Icone.
	 * @param nome Nome.
	 * @param descricao Descrição.
	 * @param cls Classe do Serviço.
	 * @param tipo Tipo.
	 */
	public Servico(int icone, String nome, String descricao, int tipo, Class<?> cls, String extraField, String extraValue) {
		
		this(icone, nome, descricao, tipo, cls);
		
		this.extraField = extraField;
		this.extraValue = extraValue;
	}
	
	/**
	 * Servico.
	 * 
	 * @param icone Icone.
	 * @param nome Nome.
	 * @param descricao Descrição.
	 * @param tipo Tipo.
	 * @param packageApp Package do APP.
	 * @param activityApp Activity do APP.
	 */
	public Servico(int icone, String nome, String descricao, int tipo, String packageApp, String activityApp) {
		
		this(icone, nome, descricao, tipo);
		
		this.packageApp = packageApp;
		this.activityApp = activityApp;
	}
	
	/**
	 * Obter lista de serviços.
	 * 
	 * @return
	 */
	public static List<Servico> obterServicosOutros() {
		
		// A new list on every call, so callers may change it freely.
		List<Servico> lista = new ArrayList<Servico>();
		
		lista.add(new Servico(R.drawable.dashboard_siscomex, "Notícias Siscomex", null, Servico.WEB, "http://portal.siscomex.gov.br/informativos/noticias"));
		lista.add(new Servico(R.drawable.dashboard_manual, "Manual de Importação", null, Servico.WEB, "http://receita.economia.gov.br/orientacao/aduaneira/manuais/despacho-de-importacao"));
		// Only the package is given; activityApp stays null.
		lista.add(new Servico(R.drawable.dashboard_normas, "Normas Legais", "Consulte todos oa atos legais", Servico.OUTRO_APP, "br.gov.serpro.sijut", null));
		lista.add(new Servico(R.drawable.dashboard_consulta_cnpj, "Consulta CNPJ", "Consulte e gere comprovante de inscrição", Servico.OUTRO_APP, "br.gov.miterio.receita.pessoajuridica", "ui.activity.HistoricoCNPJActivity"));
		lista.add(new Servico(R.drawable.dashboard_cpf, "Consulta e 2ª via CPF", "Consulte e gere seu cartão CPF", Servico.OUTRO_APP, "br.gov.miterio.receita.pessoafisica", "ui.activity.HistoricoCPFActivity"));
		lista.add(new Servico(R.drawable.dashboard_pagrfb, "Página da RFB", "Acesse a página RFB na internet", Servico.WEB, "http://receita.economia.gov.br/"));
		
		return lista;
	}
}
