/*
 * Drives the NCM screens end to end under Robolectric. Queries by code, by description and by
 * structure each lead from the history screen to the detail screen. Favorites are starred there,
 * then listed, selected and deleted on the history screen. Helpers build activities, wait for the
 * next started activity, check its class and open it, read view text, pick spinner entries and
 * confirm dialogs. Several screens fill in later, so most steps wait through Anfitriao.esperar
 * before reading views.
 */
package br.gov.miterio.receita.comercioExterior.phonegap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

import br.gov.miterio.receita.comercioExterior.phonegap.model.Estrutura;
import br.gov.miterio.receita.comercioExterior.phonegap.model.NCM;
import br.gov.miterio.receita.comercioExterior.phonegap.ui.activity.HistoricoNCMActivity;
import br.gov.miterio.receita.comercioExterior.phonegap.ui.activity.NCMActivity;
import br.gov.miterio.receita.comercioExterior.phonegap.ui.activity.SelecionarNCMActivity;

@RunWith(RobolectricTestRunner.class)
public class NCMTest {

	/** An NCM as the query screens hand it to NCMActivity/SimuladorActivity. */
	static NCM ncm(String codigo) {
		// Sets rates to "0,00", the extra-duty flags to "N", and a fixed date and place, so a
		// screen opened with it has these set.
		NCM n = new NCM();
		n.codigoNCM = codigo;
		n.aliquota_II = n.aliquota_IPI = n.aliquota_PIS = n.aliquota_COF = "0,00";
		n.existeAliquotaCide = n.existeAliquotaAntiDumping = n.existeAliquotaSalvaguarda = "N";
		n.data = "17/12/2026";
		n.local = "Brasília-DF";
		return n;
	}

	static <T extends Activity> T abrir(Class<T> cls, Intent intent) {
		// setup() takes the activity through create, start and resume before it is returned.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Waits until a starts an activity, checks its class and opens it. */
	static <T extends Activity> T proxima(Activity a, Class<T> cls) {
		// A one-slot array lets the lambda keep the intent it polled.
		Intent[] i = new Intent[1];
		Anfitriao.esperar(() -> (i[0] = shadowOf(a).getNextStartedActivity()) != null);
		assertEquals(cls.getName(), i[0].getComponent().getClassName());
		return abrir(cls, i[0]);
	}

	static String texto(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void selecionar(Activity a, int id, String codigo) {
		Spinner sp = a.findViewById(id);
		// Entries arrive later, so the spinner is awaited until it is enabled.
		Anfitriao.esperar(sp::isEnabled);
		// Position 0 is skipped; only later entries are cast to Estrutura and compared by CD_ITEM.
		for (int i = 1; i < sp.getCount(); i++) {
			if (codigo.equals(((Estrutura) sp.getItemAtPosition(i)).CD_ITEM)) {
				sp.setSelection(i);
			}
		}
	}

	static void confirmar() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the work the click posted before the caller checks results.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Confirms with the task it starts held back, runs that task on a thread of its own and checks,
	 * before the main thread runs again, that the list still counts as many rows as its adapter.
	 */
	static void confirmarComListaIntacta(ListView lista) throws InterruptedException {
		List<Runnable> tarefas = new ArrayList<>();
		// Collects the task the confirmation starts instead of running it, then restores the
		// default executor so later tasks run as usual.
		ShadowPausedAsyncTask.overrideExecutor(tarefas::add);
		confirmar();
		ShadowPausedAsyncTask.overrideExecutor(null);
		// The held task runs to its end on a separate thread without the main looper running, so
		// the assertion sees the list as the main thread left it.
		Thread fundo = new Thread(tarefas.get(0));
		fundo.start();
		fundo.join();
		assertEquals(lista.getCount(), lista.getAdapter().getCount());
	}

	@Test
	public void consultaPorCodigoDescricaoEEstrutura() {
		Anfitriao.registrarDispositivo();
		HistoricoNCMActivity historico = abrir(HistoricoNCMActivity.class, null);

		// by code
		((EditText) historico.findViewById(R.id.et_codigo_texto_ncm)).setText("85171300");
		historico.findViewById(R.id.bt_pesquisar).performClick();
		// An eight-digit code opens the detail screen directly.
		NCMActivity ncm = proxima(historico, NCMActivity.class);
		assertEquals("85.17.1.3.0.0 - Telefones inteligentes", texto(ncm, R.id.tv_cabecalho_ncm));
		assertEquals("Brasília-DF", texto(ncm, R.id.textview_restituicao_local));
		assertEquals("85", texto(ncm, R.id.tv_capitulo_codigo));
		// The item code is the first seven digits.
		assertEquals("8517130", texto(ncm, R.id.tv_item_codigo));
		assertEquals("Telefones inteligentes", texto(ncm, R.id.tv_subposicao2_descricao));
		assertEquals("16,00%", texto(ncm, R.id.tv_imposto_importacao));
		assertEquals("15,00%", texto(ncm, R.id.tv_ipi));
		assertEquals("9,65%", texto(ncm, R.id.tv_cofins));
		assertEquals("Há incidência de Medidas Compensatórias.", texto(ncm, R.id.tv_medidas_compensatorias));

		// by description: two rows, the tap queries the chosen one
		((EditText) historico.findViewById(R.id.et_codigo_texto_ncm)).setText("OUTROS");
		historico.findViewById(R.id.bt_pesquisar).performClick();
		SelecionarNCMActivity selecionar = proxima(historico, SelecionarNCMActivity.class);
		ListView lista = selecionar.findViewById(R.id.listview_favoritos_ncm);
		Anfitriao.esperar(() -> lista.getAdapter() != null);
		assertEquals(2, lista.getAdapter().getCount());
		lista.performItemClick(null, 1, 1);
		ncm = proxima(selecionar, NCMActivity.class);
		assertEquals("09.01.1.1.9.0 - Outros", texto(ncm, R.id.tv_cabecalho_ncm));

		// by structure down to one row, which is queried at once
		selecionar(historico, R.id.sp_capitulo, "09");
		selecionar(historico, R.id.sp_posicao, "0901");
		selecionar(historico, R.id.sp_subposicao1, "09012");
		Anfitriao.esperar(((Spinner) historico.findViewById(R.id.sp_subposicao2))::isEnabled);
		historico.findViewById(R.id.bt_pesquisar).performClick();
		ncm = proxima(historico, NCMActivity.class);
		assertEquals("09.01.2.1.0.0 - Não descafeinado", texto(ncm, R.id.tv_cabecalho_ncm));
		((ViewPager) ncm.findViewById(R.id.viewpager)).setCurrentItem(2);
		NCMActivity tela = ncm;
		// The third page's views are awaited after switching to it.
		Anfitriao.esperar(() -> tela.findViewById(R.id.valorTratamentoAdministrativo) != null);
		assertEquals("Licenciamento não automático: alimentos", texto(ncm, R.id.labelTratamentoAdministrativo));
		assertEquals("MAPA - Ministério da Agricultura e Pecuária\nANVISA - Agência Nacional de Vigilância Sanitária",
				texto(ncm, R.id.valorTratamentoAdministrativo));
	}

	@Test
	public void favoritos() throws InterruptedException {
		for (String codigo : new String[] {"85171300", "09012100"}) {
			NCMActivity ncm = abrir(NCMActivity.class, new Intent().putExtra("legislacao", ncm(codigo)));
			// Starring swaps the empty star for the marked one.
			ncm.findViewById(R.id.image_star).performClick();
			assertEquals(View.VISIBLE, ncm.findViewById(R.id.image_star_mark).getVisibility());
			assertEquals(View.GONE, ncm.findViewById(R.id.image_star).getVisibility());
		}

		HistoricoNCMActivity historico = abrir(HistoricoNCMActivity.class, null);
		Anfitriao.esperar(() -> historico.listView != null && historico.listView.getAdapter() != null);
		// With favorites stored, the history screen opens on page 1, whose list holds them.
		assertEquals(1, ((ViewPager) historico.findViewById(R.id.viewpager)).getCurrentItem());
		assertEquals(2, historico.listView.getAdapter().getCount());
		View linha = historico.listView.getAdapter().getView(0, null, historico.listView);
		// Row 0 is the favorite starred last.
		assertEquals("09.01.2.1.0.0", ((TextView) linha.findViewById(R.id.historico_codigo)).getText().toString());
		assertEquals("Não descafeinado", ((TextView) linha.findViewById(R.id.historico_descricao)).getText().toString());

		// long press selects the first, discard + confirm deletes it only
		historico.listView.getOnItemLongClickListener().onItemLongClick(historico.listView, null, 0, 0);
		assertEquals("1 selecionado(s)", historico.mActionMode.getTitle().toString());
		historico.mActionMode.getMenu().performIdentifierAction(R.id.action_discard, 0);
		// The delete task runs off the main thread here, and the row count must still match the
		// adapter until the main thread resumes.
		confirmarComListaIntacta(historico.listView);
		Anfitriao.esperar(() -> historico.mActionMode == null);
		assertEquals(List.of("85171300"), codigos(NCM.consultarFavoritos()));
		assertEquals(1, historico.listView.getAdapter().getCount());

		// the menu's discard deletes all after confirmation
		Menu menu = ((Toolbar) historico.findViewById(R.id.toolbar)).getMenu();
		// Checked visible while one favorite remains.
		assertTrue(menu.findItem(R.id.action_discard).isVisible());
		menu.performIdentifierAction(R.id.action_discard, 0);
		confirmar();
		assertTrue(NCM.consultarFavoritos().isEmpty());
		assertEquals(0, historico.listView.getAdapter().getCount());
	}

	/**
	 * Reduces NCMs to their codes so a whole list can be compared in order.
	 */
	static List<String> codigos(List<NCM> lista) {
		List<String> c = new ArrayList<>();
		for (NCM n : lista) {
			c.add(n.codigoNCM);
		}
		return c;
	}
}
