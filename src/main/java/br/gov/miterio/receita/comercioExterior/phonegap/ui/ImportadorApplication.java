/*
 * Application subclass that starts AlienDroid, keeps a static Context and LocaleManager for the
 * rest of the app, and seeds the local SQLite database when it is first created. attachBaseContext
 * builds the LocaleManager before any activity attaches, so each activity's attachBaseContext can
 * use the static localeManager. onCreate then stores the static context that getPreferences,
 * getContext and the seeding methods use. updateAcompanhado applies a push notification to a
 * followed Carga or DI record.
 */
package br.gov.miterio.receita.comercioExterior.phonegap.ui;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;

import br.gov.miterio.receita.comercioExterior.phonegap.model.Carga;
import br.gov.miterio.receita.comercioExterior.phonegap.model.DI;
import br.gov.miterio.receita.comercioExterior.phonegap.model.Estrutura;
import br.gov.miterio.receita.comercioExterior.phonegap.model.NotificacaoCarga;
import br.gov.miterio.receita.comercioExterior.phonegap.model.SubItens;
import br.gov.miterio.receita.rfb.util.LocaleManager;

import com.alienlabz.AlienDroid;
import com.alienlabz.activerecord.event.DatabaseCreated;
import com.alienlabz.activerecord.event.DatabaseUpgrade;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.text.SimpleDateFormat;
import java.util.Date;

import roboguice.event.Observes;

public class ImportadorApplication extends Application {

    /**
     * Values for updateAcompanhado's tipoNotificacao; any other value leaves both record types
     * untouched.
     */
    public static final int PUSH_CARGA = 0;
    public static final int PUSH_DI = 1;
    
    /**
     * Set in attachBaseContext; activities call setLocale on it when they attach, so it must exist
     * before the first activity starts.
     */
    public static LocaleManager localeManager;
	/**
	 * The Application itself, assigned in onCreate; getPreferences and getContext use it and fail
	 * on null if called before then.
	 */
	private static Context context;
	private static final String TAG = "ImportadorApplication";

    @Override
    public void onCreate() {
    	super.onCreate();
		AlienDroid.init(this);
		
		ImportadorApplication.context = this;

		FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
    }

   @Override
    protected void attachBaseContext(Context baseContext) {
        // initialize the LocaleManager
    	localeManager = new LocaleManager(baseContext);
        // set the desired Locale
        Context context = localeManager.setLocale(baseContext);
        super.attachBaseContext(context);
    }
  
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the chosen locale after a configuration change, which could otherwise bring
        // back the system locale.
        localeManager.setLocale(this);
    }	
    
    /**
     * A private preferences file named by TAG; AvaliacaoActivity returns this same file from its
     * getPreferences.
     */
    public static SharedPreferences getPreferences() {
    	return ImportadorApplication.context.
    			getSharedPreferences(TAG, Context.MODE_PRIVATE);
    }	

	public static Context getContext() {
		return ImportadorApplication.context;
	}

	/**
	 * Runs only when the database is first created; databaseUpgrade is empty, so nothing here runs
	 * again on upgrade.
	 */
	public void databaseCreated(@Observes DatabaseCreated event) {
		this.insertAvaliacaoServico(event.getDatabase());
		this.atualizarEstrutura(event.getDatabase());
		this.atualizarSubitens(event.getDatabase());
	}

	/**
	 * Seeds one row for each of the six services, with ordem 1 to 6 and both ratings NULL until
	 * the user rates; a second call would add duplicate rows unless the table forbids them.
	 */
	public void insertAvaliacaoServico(SQLiteDatabase database) {
		database.execSQL("INSERT INTO AvaliacaoServico (servico, ratingClarezaInformacoes, ratingFacilidadeNavegacao, ordem) VALUES ('Consulta Carga', NULL, NULL, 1)");
		database.execSQL("INSERT INTO AvaliacaoServico (servico, ratingClarezaInformacoes, ratingFacilidadeNavegacao, ordem) VALUES ('Consulta DI', NULL, NULL, 2)");
		database.execSQL("INSERT INTO AvaliacaoServico (servico, ratingClarezaInformacoes, ratingFacilidadeNavegacao, ordem) VALUES ('Consulta NCM', NULL, NULL, 3)");
		database.execSQL("INSERT INTO AvaliacaoServico (servico, ratingClarezaInformacoes, ratingFacilidadeNavegacao, ordem) VALUES ('Simula Importação', NULL, NULL, 4)");		
		database.execSQL("INSERT INTO AvaliacaoServico (servico, ratingClarezaInformacoes, ratingFacilidadeNavegacao, ordem) VALUES ('Manual de Importação', NULL, NULL, 5)");		
		database.execSQL("INSERT INTO AvaliacaoServico (servico, ratingClarezaInformacoes, ratingFacilidadeNavegacao, ordem) VALUES ('Página da RFB', NULL, NULL, 6)");		
	}

	
	/**
	 * Drops and recreates the Estrutura table before inserting, so its contents are replaced
	 * rather than appended; insert is given the static context, which must already be set.
	 */
	public void atualizarEstrutura(SQLiteDatabase database) {
		database.execSQL(Estrutura.DROP_ESTRUTURA);
		database.execSQL(Estrutura.CREATE_VIRTUAL_ESTRUTURA);
		Estrutura.insert(database, context);
	}
	
	/**
	 * Uses the same drop, create and insert sequence for SubItens, replacing any earlier rows.
	 */
	public void atualizarSubitens(SQLiteDatabase database) {
		database.execSQL(SubItens.DROP_SUBITENS);
		database.execSQL(SubItens.CREATE_VIRTUAL_SUBITENS);
		SubItens.insert(database, context);
	}
	
	/**
	 * Upgrades leave the AvaliacaoServico, Estrutura and SubItens data as they were.
	 */
	public void databaseUpgrade(@Observes DatabaseUpgrade event) { }
	
	/**
	 * Marks the followed Carga or DI with key n.chaveRegistro as unread, copies the notification's
	 * situation into it, and saves it. A null notification or key, an unknown tipoNotificacao, or
	 * no followed record with that key makes it do nothing. An empty data or hora falls back to
	 * the device's current date (dd/MM/yyyy) or time (HH:mm:ss). n.data and n.hora must not be
	 * null, or equals throws.
	 */
	public static void updateAcompanhado(NotificacaoCarga n, int tipoNotificacao){
		// Taken once, so the date and time fallbacks come from the same instant.
		Date d = new Date();
		
		if (n!= null && n.chaveRegistro!= null){
			
			if(tipoNotificacao == PUSH_CARGA){
				Carga carga = Carga.obterAcompanhado(n.chaveRegistro);
				if (carga!= null){
					carga.naoLido = 1;
					carga.dataSituacao = n.getDataSituacao();
					carga.horaSituacao = n.getHoraSituacao();
		 			carga.nmSituacaoCarga = n.situacao;
		 			carga.cdSituacaoCarga = n.cdSituacao;
		 			
					if (!n.data.equals("")){
						carga.data = n.data;
					}else{
						carga.data = new SimpleDateFormat("dd/MM/yyyy").format(d); 
					}
					if (!n.hora.equals("")){
						carga.hora = n.hora;
					}else{
						carga.hora = new SimpleDateFormat("HH:mm:ss").format(d);
					}
					
					carga.save();
				}
			}else if (tipoNotificacao == PUSH_DI){
				DI di = DI.obterAcompanhado(n.chaveRegistro);
				if (di!= null){
					di.naoLido = 1;
					di.dataSituacao = n.getDataSituacao();
					di.horaSituacao = n.getHoraSituacao();
					di.codSituacao = n.cdSituacao;
					di.situacao = n.situacao;
					
					if (!n.data.equals("")){
						di.data = n.data;
					}else{
						di.data = new SimpleDateFormat("dd/MM/yyyy").format(d); 
					}
					if (!n.hora.equals("")){
						di.hora = n.hora;
					}else{
						di.hora = new SimpleDateFormat("HH:mm:ss").format(d);
					}
					
					di.save();
				}
			}
		}
	}
	
	public static String[] getStoragePermissions() {
		return new String[] {
				Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE
		};
	}

}
