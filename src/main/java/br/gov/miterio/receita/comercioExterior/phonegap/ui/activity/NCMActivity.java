/*
 * Shows one NCM query result passed in the "legislacao" extra. The screen has a header with the
 * formatted code and the description found through SubItens, the stored date, time and place, tabs
 * from NCMTabsPagerAdapter, and a star that adds the NCM to favorites. onCreate finds the views
 * before initLayout fills them and sets the star state. objNCM stays null when no NCM came in, and
 * every later use checks for that. The menu's simulate action opens HistoricoSimuladorActivity
 * with the code, so that screen queries at once.
 */
package br.gov.miterio.receita.comercioExterior.phonegap.ui.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import br.gov.miterio.receita.comercioExterior.phonegap.R;
import br.gov.miterio.receita.comercioExterior.phonegap.model.NCM;
import br.gov.miterio.receita.comercioExterior.phonegap.model.SubItens;
import br.gov.miterio.receita.comercioExterior.phonegap.ui.ImportadorApplication;
import br.gov.miterio.receita.comercioExterior.phonegap.ui.adapter.NCMTabsPagerAdapter;
import br.gov.miterio.receita.comercioExterior.phonegap.util.Analytics;
import br.gov.miterio.receita.rfb.util.Strings;
import br.gov.miterio.receita.rfb.util.Utils;

import com.google.android.material.tabs.TabLayout;

public class NCMActivity extends AppCompatActivity {

	protected Toolbar toolBar;
	private TabLayout tabLayout;
	private ViewPager viewPager;
	private NCMTabsPagerAdapter tabsPagerAdapter;

	private TextView textviewNCM;
	private RelativeLayout relativeLayoutDataHoraLocal;
	private TextView textviewData;
	private TextView textviewHora;
	private TextView textviewLocal;
	private ImageButton imageviewStar;
	private ImageButton imageviewStarMark;
	public ProgressDialog dialog;

	/**
	 * Null when the intent had no serialized NCM under "legislacao".
	 */
	public NCM objNCM;

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(ImportadorApplication.localeManager.setLocale(base));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ncm);

		initToolBar();
		loadScreenObjects();
		initLayout();
		initTabBar();
		initListeners();
		new Analytics(this).setScreenHint("Resultado de consulta NCM");
	}

	@Override
	protected void onDestroy() {
		// The hidden progress dialog is released with the screen.
		dialog.dismiss();
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_ncm, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);

		int id = item.getItemId();

		// The code goes in as an extra, so HistoricoSimuladorActivity runs the query itself when
		// it opens; with no NCM the screen opens with no extra and no query.
		if (id == R.id.action_simula) {
			Intent intent = new Intent(this, HistoricoSimuladorActivity.class);
			if (objNCM != null) intent.putExtra("codigoNCM", objNCM.codigoNCM);
			startActivity(intent);
		}

		// Returns true for every item.
		return true;
	}

	protected void initToolBar() {
		toolBar = findViewById(R.id.toolbar);

		setSupportActionBar(toolBar);

		toolBar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);

		toolBar.setNavigationOnClickListener(v -> onBackPressed());
	}

    protected void initTabBar() {
		tabLayout = findViewById(R.id.tabbar);
		viewPager = findViewById(R.id.viewpager);

		tabsPagerAdapter = new NCMTabsPagerAdapter(getSupportFragmentManager());

		viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
		viewPager.setBackgroundResource(R.color.background_white);
		viewPager.setAdapter(tabsPagerAdapter);

		tabLayout.setupWithViewPager(viewPager);

		// This reaches into the TabLayout's child views: child 0 holds the tab views, and child 1
		// of each one is cast to TextView and kept to one line. A different view layout would make
		// these casts fail.
		for (int i = 0; i < tabLayout.getTabCount(); i++) {
			ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);
			ViewGroup vgTab = (ViewGroup) vg.getChildAt(i);

			TextView tabViewChild = (TextView) vgTab.getChildAt(1);
			tabViewChild.setMaxLines(1);
			tabViewChild.setSingleLine(true);
			tabLayout.invalidate();
		}
	}


	private void loadScreenObjects() {
		imageviewStar = findViewById(R.id.image_star);
		imageviewStarMark = findViewById(R.id.image_star_mark);
		textviewNCM = findViewById(R.id.tv_cabecalho_ncm);

		textviewData = findViewById(R.id.textview_restituicao_data);
		textviewHora = findViewById(R.id.textview_restituicao_hora);
		textviewLocal = findViewById(R.id.textview_restituicao_local);
		relativeLayoutDataHoraLocal = findViewById(R.id.relativelayout_datahoralocal);
	}

	private void initLayout() {
		dialog = ProgressDialog.show(this, this.getString(R.string.alertDialogTitle),
				this.getString(R.string.textview_processando), true);
		// Created and hidden at once; onDestroy dismisses it.
		dialog.hide();

		objNCM = (NCM) getIntent().getSerializableExtra("legislacao");

		if (objNCM != null) {
			// A missing extra also gives 0, and 0 is stored as null, so the NCM has a null id
			// unless a nonzero one was passed.
			objNCM._id = getIntent().getIntExtra("legislacao_id", 0);

			if (objNCM._id == 0) {
				objNCM._id = null;
			}

			// With no SubItens match, the description and the header text stay as they were.
			SubItens subitem = SubItens.buscarNCMPorCodigo(objNCM.codigoNCM);

			if (subitem != null) {
				objNCM.descricao = subitem.DS_SUB_ITEM;

				String cdSubItemFormatado = NCM.formatar(subitem.CD_SUB_ITEM);
				String dsSubItemCorrigido = Strings.desconverterElementosHTMLEspeciais(subitem.DS_SUB_ITEM, 0);

				// The header joins the formatted code and the description, with HTML entities
				// decoded, as code - description.
				textviewNCM.setText(cdSubItemFormatado + " - " + dsSubItemCorrigido);
			}

			textviewData.setText(objNCM.data);
			textviewHora.setText(objNCM.hora);
			textviewLocal.setText(objNCM.local);

			// The date, time and place row is shown only when an NCM came in.
			relativeLayoutDataHoraLocal.setVisibility(View.VISIBLE);
		}

		// This runs after objNCM is set, since the star state depends on it.
		marcarFavorito();
	}

	private void initListeners() {
		imageviewStar.setClickable(true);
		imageviewStarMark.setClickable(true);

		imageviewStar.setOnClickListener(v -> setFavorito());
		imageviewStarMark.setOnClickListener(v -> setFavorito());
	}

	private void marcarFavorito() {
		// Exactly one of the two stars is visible: the marked one when the code is stored as a
		// favorite, and the plain one otherwise, including when objNCM is null.
		imageviewStar.setBackgroundColor(Color.TRANSPARENT);
		imageviewStarMark.setBackgroundColor(Color.TRANSPARENT);

		if (objNCM != null && NCM.isFavorito(objNCM.codigoNCM)) {
			imageviewStar.setVisibility(View.GONE);
			imageviewStarMark.setVisibility(View.VISIBLE);
		} else {
			imageviewStar.setVisibility(View.VISIBLE);
			imageviewStarMark.setVisibility(View.GONE);
		}
	}

	public void setFavorito() {
		// Both stars call this. A false return shows the limit message, and the stars stay as they
		// were. Opened with no NCM, there is nothing to store.
		if (objNCM == null) return;
		if (NCM.setFavorito(objNCM)) {
			marcarFavorito();
		} else {
			// The limit from NCM.MAX_HISTORICO_CONSULTA_NCM is filled into the message text.
			Utils.mensagemDeAlerta(
					this.getString(R.string.alertDialogTitle),
					this.getString(R.string.alertDialogButtonPositive),
					this,
					String.format(
							this.getResources().getString(R.string.favoritoLimiteExcedido),
							NCM.MAX_HISTORICO_CONSULTA_NCM
					)
			);
		}
	}
}
