/*
 * Rating screen built on AvaliacaoBaseActivity. It fills an Avaliacao with the user's email and
 * comment, device and app version data, and the rating service URL and port. It decides whether
 * the user may rate again and records analytics for three rating events. Preferences come from the
 * Application's shared private file, and the locale comes from the shared LocaleManager.
 */
package br.gov.miterio.receita.comercioExterior.phonegap.ui.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import br.gov.miterio.receita.avaliacao.model.Avaliacao;
import br.gov.miterio.receita.avaliacao.ui.activity.AvaliacaoBaseActivity;
import br.gov.miterio.receita.comercioExterior.phonegap.BuildConfig;
import br.gov.miterio.receita.comercioExterior.phonegap.R;
import br.gov.miterio.receita.comercioExterior.phonegap.ui.ImportadorApplication;
import br.gov.miterio.receita.comercioExterior.phonegap.util.Analytics;
import br.gov.miterio.receita.comercioExterior.phonegap.util.Constantes;

public class AvaliacaoActivity extends AvaliacaoBaseActivity{

	@Override
	public void setContext() {
		context = this;
	};

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ImportadorApplication.localeManager.setLocale(newBase));
    }	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setTitle(R.string.actionbar_title_avaliacao);
	}
	
	@Override
	protected void preencheAvaliacao(Avaliacao avaliacao){
		// Text is taken as typed, so empty fields give empty strings, not null.
		avaliacao.email = editTextEmail.getText().toString();
		avaliacao.comentario = editTextComentarios.getText().toString();		
		avaliacao.modeloDispositivo = Constantes.DISPOSITIVO;
		avaliacao.versao = Constantes.VERSAO;
		avaliacao.aplicativo = "Importador";
		// podeAvaliar compares a stored rating with these same two values.
		avaliacao.versao_app = BuildConfig.VERSION_NAME;
		avaliacao.versao_code = BuildConfig.VERSION_CODE;
		avaliacao.SERVICO_AVALIACAO_URL = BuildConfig.SERVICO_AVALIACAO_URL;
		avaliacao.SERVICO_AVALIACAO_PORTA = BuildConfig.SERVICO_AVALIACAO_PORTA;
	}
	
	/**
	 * Returns true only when a stored rating exists from a different build. A null item gives
	 * false, and so does a match on both version code and name, with the name compared ignoring
	 * case. For example, stored code 5 against current code 6 gives true.
	 */
	@Override
	public boolean podeAvaliar(Avaliacao item) {

		if (item != null){
			// already rated in this app version
			if (item.versao_code == BuildConfig.VERSION_CODE && BuildConfig.VERSION_NAME.equalsIgnoreCase(item.versao_app)){
				return false;
			}
			return true;
    	}
		return false;  	
    }
        
	@Override
	public  SharedPreferences getPreferences(){
    	return ImportadorApplication.getPreferences();
    }

	/**
	 * Maps tipo 1, 2 and 3 to a screen hint and reports it; any other tipo leaves the hint empty
	 * and nothing is reported.
	 */
	@Override
	public void registrarAvalytics(int tipo) {
		String screenHint = "";
		
		switch (tipo){
		case 1:
			screenHint = "Acionou Avaliação";
			break;
		case 2:
			screenHint = "Pedido de Avaliação";
			break;
		case 3:
			screenHint = "Resultado de Avaliação";
			break;
		}
			
		if (!screenHint.equals("")){
	        Analytics analytics = new Analytics(this);
			analytics.setScreenHint(screenHint);	
		}
	}
		
}
