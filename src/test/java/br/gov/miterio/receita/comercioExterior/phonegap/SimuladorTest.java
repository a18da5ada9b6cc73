/*
 * Robolectric tests for the import-tax simulator screens. One test opens the simulator from an NCM
 * search, checks the calculated taxes, stars the NCM, and recalculates with an edited II rate.
 * Another test deletes a favourite from the history list, and a third shares a calculated
 * simulation. The tests use NCMTest's helpers to open activities, follow to the next one and read
 * view text, and use Anfitriao.esperar to wait on a condition.
 */
package br.gov.miterio.receita.comercioExterior.phonegap;

import static br.gov.miterio.receita.comercioExterior.phonegap.NCMTest.abrir;
import static br.gov.miterio.receita.comercioExterior.phonegap.NCMTest.proxima;
import static br.gov.miterio.receita.comercioExterior.phonegap.NCMTest.texto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import br.gov.miterio.receita.comercioExterior.phonegap.model.NCM;
import br.gov.miterio.receita.comercioExterior.phonegap.ui.activity.HistoricoSimuladorActivity;
import br.gov.miterio.receita.comercioExterior.phonegap.ui.activity.SimuladorActivity;
import br.gov.miterio.receita.comercioExterior.phonegap.ui.widget.NCMEditText;

@RunWith(RobolectricTestRunner.class)
public class SimuladorTest {

	/**
	 * Picks the currency by spinner index, types the value as digits whose last two are cents, and
	 * taps calculate. It then waits for layout_bloco2 to become visible, which marks that the
	 * results are filled in.
	 */
	static void calcular(SimuladorActivity s, int moeda, String digitos) {
		((Spinner) s.findViewById(R.id.sp_moeda)).setSelection(moeda);
		((EditText) s.findViewById(R.id.et_valor_aduaneiro)).setText(digitos);
		s.findViewById(R.id.bt_calcular).performClick();
		Anfitriao.esperar(() -> s.findViewById(R.id.layout_bloco2).getVisibility() == View.VISIBLE);
	}

	@Test
	public void simularERecalcular() {
		Anfitriao.registrarDispositivo();
		HistoricoSimuladorActivity historico = abrir(HistoricoSimuladorActivity.class, null);
		((NCMEditText) historico.findViewById(R.id.edittext_ncm)).getEditText().setText("85171300");
		historico.findViewById(R.id.button_pesquisar).performClick();
		// Tapping search on the history screen starts the simulator for the typed code.
		SimuladorActivity s = proxima(historico, SimuladorActivity.class);
		assertEquals("85.17.1.3.0.0 - Telefones inteligentes", texto(s, R.id.tv_cabecalho_ncm));

		// US$ 1.000,00 at 5,4870
		calcular(s, 0, "100000");
		assertEquals("US$ 1.000,00", texto(s, R.id.valorSimulado));
		assertEquals("R$ 5,4870", texto(s, R.id.taxaCambio));
		assertEquals("R$ 5.487,00", texto(s, R.id.valorAduaneiro));
		assertEquals("16 %", texto(s, R.id.percII));
		// 877,92 is 16% of 5.487,00.
		assertEquals("877,92", texto(s, R.id.valorII));
		// 954,74 is 15% of 5.487,00 plus 877,92, so this value moves when II changes.
		assertEquals("954,74", texto(s, R.id.valorIPI));
		assertEquals("115,23", texto(s, R.id.valorPIS));
		assertEquals("529,50", texto(s, R.id.valorCOFINS));
		// starred after the calculation, the favourite keeps the local description
		s.findViewById(R.id.image_star).performClick();
		// The favourite is read back from storage, not from the screen.
		assertEquals("Telefones inteligentes", NCM.consultarFavoritos().get(0).descricao);

		// II edited to 10,00: recomputed at once from the stored answer, no query
		ViewPager pager = s.findViewById(R.id.viewpager);
		pager.setCurrentItem(1);
		((EditText) s.findViewById(R.id.et_imposto_importacao)).setText("1000");
		s.findViewById(R.id.bt_recalcular).performClick();
		// Recalculating brings the pager back to the results page.
		assertEquals(0, pager.getCurrentItem());
		assertEquals("10 %", texto(s, R.id.percII));
		assertEquals("548,70", texto(s, R.id.valorII));
		// 905,36 is 15% of 5.487,00 plus the new II of 548,70, while the exchange rate stays as
		// before.
		assertEquals("905,36", texto(s, R.id.valorIPI));
		assertEquals("R$ 5,4870", texto(s, R.id.taxaCambio));
	}

	@Test
	public void excluirFavoritoDaListaDoSimulador() throws InterruptedException {
		NCM.setFavorito(NCMTest.ncm("85171300"));
		NCM.setFavorito(NCMTest.ncm("09012100"));
		HistoricoSimuladorActivity historico = abrir(HistoricoSimuladorActivity.class, null);
		ListView lista = historico.findViewById(R.id.listview_favoritos_ncm);
		// The adapter may arrive later, so the test waits until both stored favourites are listed
		// before reading row 0.
		Anfitriao.esperar(() -> lista.getAdapter() != null && lista.getAdapter().getCount() == 2);
		String primeiro = ((NCM) lista.getAdapter().getItem(0)).codigoNCM;
		// A long click selects the first row, and the discard action then asks to delete it.
		lista.getOnItemLongClickListener().onItemLongClick(lista, null, 0, 0);
		historico.onActionItemClicked(null, new RoboMenuItem(R.id.action_discard));
		NCMTest.confirmarComListaIntacta(lista);
		Anfitriao.esperar(() -> lista.getAdapter().getCount() == 1);
		// The removed code must be gone from the stored favourites, not only from the list.
		assertFalse(NCMTest.codigos(NCM.consultarFavoritos()).contains(primeiro));
	}

	@Test
	public void compartilharSimulacao() throws Exception {
		Anfitriao.esquecerPastasDoFileProvider();
		Anfitriao.registrarDispositivo();
		NCM ncm = NCMTest.ncm("09011110");
		// Opens the simulator directly with the NCM passed in the "legislacao" extra, bypassing
		// the history screen.
		SimuladorActivity s = abrir(SimuladorActivity.class, new Intent().putExtra("legislacao", ncm));
		// "2500" is read as 25,00 in the currency at spinner index 5.
		calcular(s, 5, "2500");
		assertEquals("R$ 25,00", texto(s, R.id.valorAduaneiro));

		assertTrue(s.menu.findItem(R.id.action_share).isVisible());
		s.menu.performIdentifierAction(R.id.action_share, 0);
		CargaTest.verificarPngCompartilhado(s);
	}
}
