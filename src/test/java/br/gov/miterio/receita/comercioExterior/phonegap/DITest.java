/*
 * Runs the DI screens against the server: the details screen with channel icon, fields and history
 * tab, following and unfollowing with the star, sorting the followed list from a bottom sheet,
 * channel icon handling in recycled list rows, jumping from a DI to its cargo, and sharing as PNG.
 * pesquisar, textoDoAlerta and the other static helpers are also called from DIRegrasTest.
 * acompanhar follows a DI through the model with no screen, so list screens opened afterwards find
 * it already stored.
 */
package br.gov.miterio.receita.comercioExterior.phonegap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import br.gov.miterio.receita.comercioExterior.phonegap.model.Carga;
import br.gov.miterio.receita.comercioExterior.phonegap.model.DI;
import br.gov.miterio.receita.comercioExterior.phonegap.model.Historico;
import br.gov.miterio.receita.comercioExterior.phonegap.ui.ImportadorApplication;
import br.gov.miterio.receita.comercioExterior.phonegap.ui.activity.CargaActivity;
import br.gov.miterio.receita.comercioExterior.phonegap.ui.activity.DIActivity;
import br.gov.miterio.receita.comercioExterior.phonegap.ui.activity.HistoricoCargaActivity;
import br.gov.miterio.receita.comercioExterior.phonegap.ui.activity.HistoricoDIActivity;
import br.gov.miterio.receita.comercioExterior.phonegap.ui.widget.DIEditText;

@RunWith(RobolectricTestRunner.class)
public class DITest {

	/** Types the number, taps Pesquisar and returns the intent of the screen the search opens. */
	static Intent pesquisar(HistoricoDIActivity tela, String numero) {
		((DIEditText) tela.findViewById(R.id.edittext_di)).getEditText().setText(numero);
		tela.findViewById(R.id.button_pesquisar).performClick();
		// A one-element array lets the lambda keep the intent it takes, since a lambda cannot
		// assign a local; taking it inside the condition avoids a second getNext call.
		Intent[] aberta = new Intent[1];
		Anfitriao.esperar(() -> (aberta[0] = shadowOf(tela).getNextStartedActivity()) != null);
		return aberta[0];
	}

	static DIActivity abrirDI(String numero) {
		HistoricoDIActivity tela = Robolectric.buildActivity(HistoricoDIActivity.class).setup().get();
		// Each call opens a fresh search screen, so nothing from an earlier search is left in its
		// queue.
		return Robolectric.buildActivity(DIActivity.class, pesquisar(tela, numero)).setup().get();
	}

	static String texto(Activity tela, int id) {
		return ((TextView) tela.findViewById(id)).getText().toString();
	}

	static String textoDoAlerta() {
		// Runs queued main-thread work first so the dialog exists and holds its text before it is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
	}

	@Test
	public void consultaDI() {
		Anfitriao.registrarDispositivo();
		DIActivity tela = abrirDI("2401234569");
		assertEquals("24/0123456-9", texto(tela, R.id.tv_cabecalho_di));
		ImageView canal = tela.findViewById(R.id.imageviewCanal);
		assertEquals(View.VISIBLE, canal.getVisibility());
		// The channel drawable is checked by the resource it was made from: the yellow one.
		assertEquals(R.drawable.canal_amarelo, shadowOf(canal.getDrawable()).getCreatedFromResId());
		assertEquals("Brasília-DF", texto(tela, R.id.textview_restituicao_local));
		assertEquals("13/11/2024 10:22", texto(tela, R.id.textviewDataRegistro));
		assertEquals("Marítima", texto(tela, R.id.textviewViaTransporte));
		assertEquals("EM ANÁLISE FISCAL", texto(tela, R.id.textviewSituacaoDI));
		assertEquals("152405000123458", texto(tela, R.id.textviewConhecimentoCarga));
		assertEquals(View.VISIBLE, tela.findViewById(R.id.layoutConhecimentoCarga).getVisibility());

		TabLayout abas = tela.findViewById(R.id.tabbar);
		assertEquals(tela.getString(R.string.tab_historico), abas.getTabAt(1).getText());
		((ViewPager) tela.findViewById(R.id.viewpager)).setCurrentItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		ListView historico = tela.findViewById(R.id.listview_historico);
		assertEquals(3, historico.getAdapter().getCount());
		assertEquals("EM ANÁLISE FISCAL", ((Historico) historico.getAdapter().getItem(0)).situacao);
		assertEquals("REGISTRADA", ((Historico) historico.getAdapter().getItem(2)).situacao);
	}

	@Test
	public void acompanharEDesacompanharDI() {
		String id = Anfitriao.registrarDispositivo();
		DIActivity tela = abrirDI("2401234569");
		View estrela = tela.findViewById(R.id.image_star), marcada = tela.findViewById(R.id.image_star_mark);
		estrela.performClick();
		// The wait ends when the marked star shows, and only then are the server set and the
		// stored row checked.
		Anfitriao.esperar(() -> marcada.getVisibility() == View.VISIBLE);
		assertEquals(Collections.singleton("2401234569"), Anfitriao.servidor().acompanhados(id));
		assertEquals(Integer.valueOf(1), DI.obterAcompanhado("2401234569").acompanhamento);

		// Tapping the marked star unfollows: the server set empties and the local row is removed.
		marcada.performClick();
		Anfitriao.esperar(() -> estrela.getVisibility() == View.VISIBLE);
		assertTrue(Anfitriao.servidor().acompanhados(id).isEmpty());
		assertNull(DI.obterAcompanhado("2401234569"));

		// A6 is a final situation: refused before any call
		DIActivity entregue = abrirDI("2418765430");
		entregue.findViewById(R.id.image_star).performClick();
		// Only part of the text is checked: the situation name in parentheses.
		assertTrue(textoDoAlerta().contains("situação final (ENTREGA AUTORIZADA)"));
		assertTrue(Anfitriao.servidor().acompanhados(id).isEmpty());
		assertNull(DI.obterAcompanhado("2418765430"));
	}

	static void acompanhar(String id, String numero, String canal, String situacao, String data) {
		DI di = new DI();
		di.numDI = numero;
		di.canal = canal;
		di.situacao = situacao;
		// A4 is not a final code, so the model accepts this DI for following.
		di.codSituacao = "A4";
		di.dataSituacao = data;
		di.horaSituacao = "10:00";
		di.data = data;
		di.hora = "10:00:00";
		di.acompanhamento = 0;
		di.naoLido = 0;
		assertTrue(DI.registrarAcompanhar(di, DI.OPERACAO_ACOMPANHAR, id));
	}

	static List<String> lista(HistoricoDIActivity tela) {
		ListView lista = tela.findViewById(R.id.listview_historico_di);
		List<String> numeros = new ArrayList<>();
		for (int i = 0; i < lista.getAdapter().getCount(); i++) {
			// Collects the adapter's DI numbers in display order for comparing with an expected
			// list.
			numeros.add(((DI) lista.getAdapter().getItem(i)).numDI);
		}
		return numeros;
	}

	/** Opens the sort bottom sheet and taps the item with this id. */
	static void ordenar(HistoricoDIActivity tela, int item, List<String> esperada) {
		shadowOf(tela).clickMenuItem(R.id.action_sort);
		shadowOf(Looper.getMainLooper()).idle();
		Dialog folha = ShadowDialog.getLatestDialog();
		// The sheet's grid comes from the bottom sheet library's layout, so its id is taken from
		// that library's R class.
		GridView grade = folha.findViewById(com.cocosw.bottomsheet.R.id.bottom_sheet_gridview);
		for (int i = 0; i < grade.getAdapter().getCount(); i++) {
			// Matches by menu item id rather than position, so the order of items in the sheet
			// does not matter.
			if (((MenuItem) grade.getAdapter().getItem(i)).getItemId() == item) {
				grade.performItemClick(null, i, i);
			}
		}
		// The list re-sorts after the click; the wait ends when the numbers are in the expected
		// order.
		Anfitriao.esperar(() -> esperada.equals(lista(tela)));
	}

	@Test
	public void ordenarDIsAcompanhadas() {
		String id = Anfitriao.registrarDispositivo();
		// text order of the dates differs from their time order
		acompanhar(id, "2401234569", "Amarelo", "EM ANÁLISE FISCAL", "20/01/2025");
		acompanhar(id, "2504567897", "Vermelho", "PARAMETRIZADA", "05/03/2025");
		acompanhar(id, "2509871233", "Cinza", "EM ANÁLISE FISCAL", "01/12/2024");
		assertEquals(3, Anfitriao.servidor().acompanhados(id).size());

		HistoricoDIActivity tela = Robolectric.buildActivity(HistoricoDIActivity.class).setup().get();
		// Default order is newest first by real date: 2504567897, 2401234569, 2509871233;
		// comparing the date strings as text would put 2401234569 first instead.
		Anfitriao.esperar(() -> Arrays.asList("2504567897", "2401234569", "2509871233").equals(lista(tela)));
		// Sorting by channel gives Amarelo, Cinza, Vermelho, here alphabetical, and saves choice 1
		// under orderBy_di.
		ordenar(tela, R.id.action_sort_canal, Arrays.asList("2401234569", "2509871233", "2504567897"));
		assertEquals(1, ImportadorApplication.getPreferences().getInt("orderBy_di", -1));
		// Sorting by situation puts the two EM ANÁLISE FISCAL rows before PARAMETRIZADA, here
		// 2509871233 ahead of 2401234569, and saves choice 2.
		ordenar(tela, R.id.action_sort_situacao, Arrays.asList("2509871233", "2401234569", "2504567897"));
		assertEquals(2, ImportadorApplication.getPreferences().getInt("orderBy_di", -1));
		// Going back to date order restores the default sequence and saves choice 0.
		ordenar(tela, R.id.action_sort_data, Arrays.asList("2504567897", "2401234569", "2509871233"));
		assertEquals(0, ImportadorApplication.getPreferences().getInt("orderBy_di", -1));
	}

	@Test
	public void linhaReusadaSoMostraOCanalDaPropriaDI() {
		String id = Anfitriao.registrarDispositivo();
		acompanhar(id, "2401234569", "Amarelo", "EM ANÁLISE FISCAL", "20/01/2025");
		acompanhar(id, "2504567897", "Indefinido", "PARAMETRIZADA", "05/03/2025");
		HistoricoDIActivity tela = Robolectric.buildActivity(HistoricoDIActivity.class).setup().get();
		Anfitriao.esperar(() -> lista(tela).size() == 2);
		ListView lista = tela.findViewById(R.id.listview_historico_di);
		int amarela = lista(tela).indexOf("2401234569");
		// Builds the yellow DI's row with no view to reuse; its channel icon shows.
		View linha = lista.getAdapter().getView(amarela, null, lista);
		assertEquals(View.VISIBLE, linha.findViewById(R.id.imageviewCanal).getVisibility());
		// 1 - amarela is the other of the two positions; passing the yellow row as convertView
		// makes the adapter reuse it for the Indefinido DI, whose icon must then be hidden rather
		// than left over.
		linha = lista.getAdapter().getView(1 - amarela, linha, lista);
		assertEquals(View.GONE, linha.findViewById(R.id.imageviewCanal).getVisibility());
	}

	@Test
	public void conhecimentoDaDIAbreConsultaCarga() {
		Anfitriao.registrarDispositivo();
		DIActivity tela = abrirDI("2401234569");
		// Tapping the cargo number opens the cargo search with that number, which runs the query
		// by itself and opens the cargo details.
		tela.findViewById(R.id.textviewConhecimentoCarga).performClick();
		Intent intent = shadowOf(tela).getNextStartedActivity();
		assertEquals(HistoricoCargaActivity.class.getName(), intent.getComponent().getClassName());
		HistoricoCargaActivity carga = Robolectric.buildActivity(HistoricoCargaActivity.class, intent).setup().get();
		Intent[] aberta = new Intent[1];
		Anfitriao.esperar(() -> (aberta[0] = shadowOf(carga).getNextStartedActivity()) != null);
		assertEquals(CargaActivity.class.getName(), aberta[0].getComponent().getClassName());
		assertEquals("152405000123458", ((Carga) aberta[0].getSerializableExtra("carga")).numConhecimento);
	}

	@Test
	public void compartilharDI() throws Exception {
		Anfitriao.esquecerPastasDoFileProvider();
		Anfitriao.registrarDispositivo();
		DIActivity tela = abrirDI("2401234569");
		shadowOf(tela).clickMenuItem(R.id.action_share);
		CargaTest.verificarPngCompartilhado(tela);
	}
}
