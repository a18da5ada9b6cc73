package br.gov.miterio.receita.comercioExterior.phonegap.ui.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import br.gov.miterio.receita.avaliacao.model.Avaliacao;
import br.gov.miterio.receita.avaliacao.ui.activity.AvaliacaoBaseActivity;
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
		avaliacao.email = editTextEmail.getText().toString();
		avaliacao.comentario = editTextComentarios.getText().toString();		
		avaliacao.modeloDispositivo = Constantes.DISPOSITIVO;
		avaliacao.versao = Constantes.VERSAO;
		avaliacao.aplicativo = "Importador";
		// versao_app and versao_code must match the literals in podeAvaliar, or the already-rated
		// check never triggers.
		avaliacao.versao_app = "2.1.1";
		avaliacao.versao_code = 2010102;
		avaliacao.SERVICO_AVALIACAO_URL = "https://movel02.receita.miterio.gov.br";
		avaliacao.SERVICO_AVALIACAO_PORTA = 443;
	}
	
	@Override
	public boolean podeAvaliar(Avaliacao item) {

		// A null item cannot rate. Any other version may rate again.
		if (item != null){
			// already rated in this app version
			if (item.versao_code == 2010102 && "2.1.1".equalsIgnoreCase(item.versao_app)){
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

	@Override
	public void registrarAvalytics(int tipo) {
		String screenHint = "";
		
		// An unknown tipo leaves screenHint empty, so nothing is recorded.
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
