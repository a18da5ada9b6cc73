/*
 * Hosts the main menu screen: the dashboard fragment reports a tapped option through
 * OnDashboardOptionClickedListener, and onDashboardOptionClicked maps that view id to the screen
 * it opens. A progress dialog is created hidden at startup and released in onDestroy. A tap
 * anywhere on the toolbar opens the about screen. The base context is passed through the
 * application's locale manager first, so resources load in the chosen language.
 */
package br.gov.miterio.receita.comercioExterior.phonegap.ui.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import br.gov.miterio.receita.comercioExterior.phonegap.R;
import br.gov.miterio.receita.comercioExterior.phonegap.ui.ImportadorApplication;
import br.gov.miterio.receita.comercioExterior.phonegap.ui.fragment.DashboardFragment;

public class DashboardActivity extends AppCompatActivity implements DashboardFragment.OnDashboardOptionClickedListener {

    /**
     * Public; created in onCreate and only hidden there, so it stays non-null until onDestroy
     * dismisses it.
     */
    public ProgressDialog dialog;
	protected Toolbar toolBar;

	@Override
	protected void attachBaseContext(Context context) {
		// Runs before onCreate, so every string and layout this screen loads comes through the
		// context returned by setLocale.
		super.attachBaseContext(ImportadorApplication.localeManager.setLocale(context));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dashboard);
		initToolBar();

        // ProgressDialog.show displays the dialog at once, so hide keeps the instance ready
        // without it appearing on launch.
        dialog = ProgressDialog.show(this, getString(R.string.alertDialogTitle), getString(R.string.textview_processando), true);
        dialog.hide();
    }

	@Override
	protected void onDestroy() {
		// The hidden progress dialog is released with the screen.
		dialog.dismiss();
		super.onDestroy();
	}

	private void initToolBar() {
		toolBar = this.findViewById(R.id.myToolBar);
		this.setSupportActionBar(toolBar);

		// The listener covers the whole toolbar view, not a single menu item.
		toolBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DashboardActivity.this.startActivity(new Intent(DashboardActivity.this, AboutActivity.class));

			}
		});
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_versao_homologacao, menu);
		return true;
	}

	@Override
	public void onDashboardOptionClicked(int optionId) {
		// optionId must name a Button in this activity's layout, because the result is used
		// without a null check; its background is reset before the next screen starts.
		Button btn = findViewById(optionId);
		btn.setBackgroundResource(R.drawable.background_border_light_transparent);

		Intent intent;
		// Each known id starts exactly one screen; an unknown id only resets the button
		// background.
		switch (optionId) {
			case R.id.dashboard_consulta_didsi:
				intent = new Intent(this, HistoricoDIActivity.class);
				startActivity(intent);
				break;
			case R.id.dashboard_consulta_carga:
				intent = new Intent(this, HistoricoCargaActivity.class);
				startActivity(intent);
				break;
			case R.id.dashboard_consulta_ncm:
				intent = new Intent(this, HistoricoNCMActivity.class);
				startActivity(intent);
				break;
			case R.id.dashboard_outros_servicos:
				intent = new Intent(this, OutrosServicosActivity.class);
				startActivity(intent);
				break;
			case R.id.dashboard_avaliacao:
				intent = new Intent(this, AvaliacaoActivity.class);
				startActivity(intent);
				break;
			case R.id.dashboard_simula_importacao:
				intent = new Intent(this, HistoricoSimuladorActivity.class);
				startActivity(intent);
				break;

			default:
				break;
		}
	}
}
