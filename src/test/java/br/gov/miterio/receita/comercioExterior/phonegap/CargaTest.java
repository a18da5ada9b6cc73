/*
 * Runs the cargo screens end to end under Robolectric against the server: search alerts, the
 * details screen with its documents and history tab, following a cargo with the star and deleting
 * it by swiping its list row, opening a DI from a dispatch document, and sharing the screen as a
 * PNG. Helpers type into the search field and tap Pesquisar, then either wait for a new
 * AlertDialog, read it and dismiss it, or wait for the started intent and build the details
 * activity from it. verificarPngCompartilhado is also called from DITest to check the share intent
 * and the file behind its content URI.
 */
package br.gov.miterio.receita.comercioExterior.phonegap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import br.gov.miterio.receita.comercioExterior.phonegap.model.Carga;
import br.gov.miterio.receita.comercioExterior.phonegap.model.DI;
import br.gov.miterio.receita.comercioExterior.phonegap.ui.activity.CargaActivity;
import br.gov.miterio.receita.comercioExterior.phonegap.ui.activity.DIActivity;
import br.gov.miterio.receita.comercioExterior.phonegap.ui.activity.HistoricoCargaActivity;
import br.gov.miterio.receita.comercioExterior.phonegap.ui.activity.HistoricoDIActivity;
import br.gov.miterio.receita.comercioExterior.phonegap.ui.widget.CargaEditText;
import servidor.ServidorRFB;

@RunWith(RobolectricTestRunner.class)
public class CargaTest {

	/**
	 * The search screen every helper drives; each test sets it before its first search.
	 */
	private HistoricoCargaActivity historico;

	/** Types the number on the cargo screen and taps Pesquisar. */
	private void pesquisar(String numero) {
		((CargaEditText) historico.findViewById(R.id.edittext_carga)).getEditText().setText(numero);
		historico.findViewById(R.id.button_pesquisar).performClick();
	}

	/** The text of the alert the search ends in (closed afterwards). */
	private String alerta(String numero) {
		// Remembers the last dialog so the wait below ignores it and only a dialog created by this
		// search ends the wait.
		Dialog antes = ShadowDialog.getLatestDialog();
		pesquisar(numero);
		// Also requires an AlertDialog, so any other kind of dialog shown meanwhile does not end
		// the wait.
		Anfitriao.esperar(() -> ShadowDialog.getLatestDialog() != antes && ShadowDialog.getLatestDialog() instanceof AlertDialog);
		return mensagem();
	}

	private static String mensagem() {
		Dialog alerta = ShadowDialog.getLatestDialog();
		String texto = ((TextView) alerta.findViewById(android.R.id.message)).getText().toString();
		// Dismissed so it is no longer showing while the next search runs.
		alerta.dismiss();
		return texto;
	}

	private Intent consultar(String numero) {
		pesquisar(numero);
		// Peeks so the intent is taken only once it exists; getNext then removes it from the
		// queue.
		Anfitriao.esperar(() -> shadowOf(historico).peekNextStartedActivity() != null);
		return shadowOf(historico).getNextStartedActivity();
	}

	private static CargaActivity abrir(Intent intent) {
		return Robolectric.buildActivity(CargaActivity.class, intent).setup().get();
	}

	private static String texto(View tela, int id) {
		return ((TextView) tela.findViewById(id)).getText().toString();
	}

	private String texto(int id) {
		// Resolves a string resource through the search screen, for comparing alert texts.
		return historico.getString(id);
	}

	@Test
	public void consultaCargaAbreDetalhesOuAlerta() {
		ServidorRFB servidor = Anfitriao.servidor();
		Anfitriao.registrarDispositivo();
		historico = Robolectric.buildActivity(HistoricoCargaActivity.class).setup().get();

		// Each bad input ends in its own alert: empty, 10 characters, 11 digits, and 11 characters
		// with a letter, which passes the length check and gets its text from the reply. The
		// 10-character message is HTML, so it is compared after Html.fromHtml.
		assertEquals(texto(R.string.erroCargaNaoInformada), alerta(""));
		assertEquals(Html.fromHtml(texto(R.string.erroCargaInvalido)).toString(), alerta("1234567890"));
		assertEquals(texto(R.string.Erro03), alerta("12345678901"));
		assertEquals("Número do conhecimento de carga inválido.", alerta("1234567890A"));
		// After failure code 91, and then 99, is set on the server, the search shows Erro02 and
		// then Erro99.
		servidor.falharProxima("91");
		assertEquals(texto(R.string.Erro02), alerta("95787654324"));
		servidor.falharProxima("99");
		assertEquals(texto(R.string.Erro99), alerta("95787654324"));

		CargaActivity carga = abrir(consultar("95787654324"));
		View raiz = carga.getWindow().getDecorView();
		assertEquals("95787654324", texto(raiz, R.id.tv_cabecalho_carga));
		assertEquals("Aérea", texto(raiz, R.id.textviewMeioTransporte));
		assertEquals("ARMAZENADA", texto(raiz, R.id.textviewSituacaoCarga));
		LinearLayout documentos = carga.findViewById(R.id.layoutDocumentosDespacho);
		// Two documents in the order received, DTA then DI, with the DI number shown formatted
		// with a slash and a dash.
		assertEquals(2, documentos.getChildCount());
		assertEquals("DTA", texto(documentos.getChildAt(0), R.id.labelDocumentoDespacho));
		assertEquals("DI", texto(documentos.getChildAt(1), R.id.labelDocumentoDespacho));
		assertEquals("25/0987123-3", texto(documentos.getChildAt(1), R.id.valorDocumentoDespacho));
		// This cargo shows the blocking section; cargo 152405000123458 hides it, as another test
		// checks.
		assertEquals(View.VISIBLE, carga.findViewById(R.id.layoutBloqueio).getVisibility());

		((TabLayout) carga.findViewById(R.id.tabbar)).getTabAt(1).select();
		// Selecting the tab switches the page; idling the main looper lets the history list be
		// built before it is read.
		ShadowLooper.idleMainLooper();
		ListView historicoCarga = carga.findViewById(R.id.listview_historico);
		assertEquals(2, historicoCarga.getAdapter().getCount());
		// Row 1 is built straight from the adapter with no recycled view, so its texts come only
		// from that item.
		View linha = historicoCarga.getAdapter().getView(1, null, historicoCarga);
		assertEquals("MANIFESTADA", texto(linha, R.id.historico_situacao));
		assertEquals("18/05/2025 03:15", texto(linha, R.id.historico_data_hora));
	}

	@Test
	public void estrelaAcompanhaEListaExcluiCarga() {
		ServidorRFB servidor = Anfitriao.servidor();
		String dispositivo = Anfitriao.registrarDispositivo();
		ActivityController<HistoricoCargaActivity> controle = Robolectric.buildActivity(HistoricoCargaActivity.class).setup();
		historico = controle.get();

		CargaActivity carga = abrir(consultar("152405000123458"));
		carga.findViewById(R.id.image_star).performClick();
		// The wait ends when the marked star shows, and only then are the server and the stored
		// row checked.
		Anfitriao.esperar(() -> carga.findViewById(R.id.image_star_mark).getVisibility() == View.VISIBLE);
		assertTrue(servidor.acompanhados(dispositivo).contains("152405000123458"));
		assertEquals("ARMAZENADA", Carga.obterAcompanhado("152405000123458").nmSituacaoCarga);

		// back on the list: the followed cargo is shown; drag its row left, tap the bin and confirm
		controle.pause().resume();
		SwipeMenuListView lista = historico.findViewById(R.id.listview_historico);
		Anfitriao.esperar(() -> lista.getChildCount() == 1);
		View linha = lista.getChildAt(0);
		assertEquals("Conhecimento: 152405000123458", texto(linha, R.id.historico_codigo));
		long inicio = SystemClock.uptimeMillis();
		// Starts 10 pixels inside the row's right edge, at its vertical middle.
		float x = linha.getRight() - 10;
		float y = linha.getTop() + linha.getHeight() / 2f;
		lista.dispatchTouchEvent(MotionEvent.obtain(inicio, inicio, MotionEvent.ACTION_DOWN, x, y, 0));
		// Five moves of a tenth of the row width each drag the finger left by half the row, which
		// opens the swipe menu; the 20 ms steps give the events increasing times.
		for (int i = 1; i <= 5; i++) {
			x -= linha.getWidth() / 10f;
			lista.dispatchTouchEvent(MotionEvent.obtain(inicio, inicio + 20 * i, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		// The finger lifts 120 ms after the down event, at the last move's position.
		lista.dispatchTouchEvent(MotionEvent.obtain(inicio, inicio + 120, MotionEvent.ACTION_UP, x, y, 0));
		// the open menu's only button is the one the app's menu creator made
		List<View> botoes = linha.getTouchables();
		assertEquals(1, botoes.size());
		// Checks that the button's image was made from the discard icon resource.
		assertEquals(R.drawable.ic_action_discard, shadowOf(((ImageView) botoes.get(0)).getDrawable()).getCreatedFromResId());
		botoes.get(0).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The wait ends when the list has no rows; the asserts then check both the local row and
		// the server's followed set.
		Anfitriao.esperar(() -> lista.getCount() == 0);
		assertNull(Carga.obterAcompanhado("152405000123458"));
		assertTrue(servidor.acompanhados(dispositivo).isEmpty());

		// a cargo in its final situation, and a full list, are not followed
		abrir(consultar("04712345675")).findViewById(R.id.image_star).performClick();
		// The alert is read right after the click, with no wait, and names the final situation in
		// parentheses.
		assertEquals("Essa carga não pode ser acompanhada pois já está na sua situação final (ENTREGUE).", mensagem());
		// The "registros" extra of 40 makes the details screen treat the list as full, so the star
		// shows the limit alert with 40 filled in and the server is not called.
		abrir(consultar("152405000123458").putExtra("registros", 40)).findViewById(R.id.image_star).performClick();
		assertEquals(String.format(texto(R.string.favoritoLimiteExcedido), 40), mensagem());
		assertTrue(servidor.acompanhados(dispositivo).isEmpty());
	}

	@Test
	public void documentoDIAbreConsultaDaDI() {
		Anfitriao.registrarDispositivo();
		historico = Robolectric.buildActivity(HistoricoCargaActivity.class).setup().get();
		CargaActivity carga = abrir(consultar("152405000123458"));

		// This cargo has no blocking, so its section is gone.
		assertEquals(View.GONE, carga.findViewById(R.id.layoutBloqueio).getVisibility());
		LinearLayout documentos = carga.findViewById(R.id.layoutDocumentosDespacho);
		// Its first document is a DI; tapping its value starts the DI search with the bare number
		// in the "numeroDI" extra.
		documentos.getChildAt(0).findViewById(R.id.valorDocumentoDespacho).performClick();
		Intent consultaDI = shadowOf(carga).getNextStartedActivity();
		assertEquals(HistoricoDIActivity.class.getName(), consultaDI.getComponent().getClassName());
		assertEquals("2401234569", consultaDI.getStringExtra("numeroDI"));

		HistoricoDIActivity historicoDI = Robolectric.buildActivity(HistoricoDIActivity.class, consultaDI).setup().get();
		// The DI search screen runs the query from that extra by itself and then opens the details
		// with the DI in the "declaracao" extra.
		Anfitriao.esperar(() -> shadowOf(historicoDI).peekNextStartedActivity() != null);
		Intent aberta = shadowOf(historicoDI).getNextStartedActivity();
		assertEquals(DIActivity.class.getName(), aberta.getComponent().getClassName());
		assertEquals("2401234569", ((DI) aberta.getSerializableExtra("declaracao")).numDI);
	}

	@Test
	public void compartilharCargaEnviaPng() throws Exception {
		Anfitriao.esquecerPastasDoFileProvider();
		Anfitriao.registrarDispositivo();
		historico = Robolectric.buildActivity(HistoricoCargaActivity.class).setup().get();
		CargaActivity carga = abrir(consultar("152405000123458"));

		shadowOf(carga).clickMenuItem(R.id.action_share);
		verificarPngCompartilhado(carga);
	}

	/** The chooser sends the PNG of the screen through the app's FileProvider. */
	static void verificarPngCompartilhado(Activity tela) throws IOException {
		// Sharing starts a chooser that wraps the real send intent in EXTRA_INTENT.
		Intent seletor = shadowOf(tela).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, seletor.getAction());
		Intent envio = seletor.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, envio.getAction());
		assertEquals("image/png", envio.getType());
		Uri uri = envio.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("content", uri.getScheme());
		// The authority is the app package followed by ".provider".
		assertEquals("br.gov.miterio.receita.comercioExterior.phonegap.provider", uri.getAuthority());
		// the provider's cache-path "compartilhar" maps the URI path into the cache dir
		try (InputStream png = new FileInputStream(new File(tela.getCacheDir(), uri.getPath()))) {
			// Every PNG file begins with byte 0x89 and the letters P, N, G; reading fewer than
			// four bytes fails the count check first.
			byte[] assinatura = new byte[4];
			assertEquals(4, png.read(assinatura));
			assertArrayEquals(new byte[] {(byte) 0x89, 'P', 'N', 'G'}, assinatura);
		}
	}
}
