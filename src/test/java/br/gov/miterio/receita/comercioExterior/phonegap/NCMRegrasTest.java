/*
 * Checks the NCM rules below the screens: code formatting, searches over the local tables, and the
 * search screen's alerts. It also maps each server answer of the situation query to an exception,
 * and covers the import tax simulation and the favorites limit. The helpers read the latest
 * dialog's message and reduce result lists to their codes, so whole lists are compared at once.
 * The server test first registers the device and obtains a token through Anfitriao. Its queries
 * pass that token, apart from the one testing an unknown token.
 */
package br.gov.miterio.receita.comercioExterior.phonegap;

import static br.gov.miterio.receita.comercioExterior.phonegap.NCMTest.abrir;
import static br.gov.miterio.receita.comercioExterior.phonegap.NCMTest.texto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import br.gov.miterio.receita.comercioExterior.phonegap.exception.ExibirCaptchaException;
import br.gov.miterio.receita.comercioExterior.phonegap.model.Estrutura;
import br.gov.miterio.receita.comercioExterior.phonegap.model.NCM;
import br.gov.miterio.receita.comercioExterior.phonegap.model.SubItens;
import br.gov.miterio.receita.comercioExterior.phonegap.ui.activity.HistoricoNCMActivity;
import br.gov.miterio.receita.comercioExterior.phonegap.ui.activity.NCMActivity;
import br.gov.miterio.receita.comercioExterior.phonegap.ui.activity.SimuladorActivity;
import br.gov.miterio.receita.comercioExterior.phonegap.util.FCM;
import br.gov.miterio.receita.comercioExterior.phonegap.util.TokenStore;
import br.gov.miterio.receita.rfb.exception.AmbienteIndisponivelException;
import br.gov.miterio.receita.rfb.exception.ErroGenericoServidorException;
import br.gov.miterio.receita.rfb.exception.NenhumRegistroEncontradoException;
import br.gov.miterio.receita.rfb.exception.ParametrosInvalidosException;
import br.gov.miterio.receita.rfb.exception.ParametrosNaoInformadosException;
import br.gov.miterio.receita.rfb.exception.UsuarioSemPermissaoDeAcessoException;

@RunWith(RobolectricTestRunner.class)
public class NCMRegrasTest {

	/**
	 * Reads the text of the most recently shown dialog; it assumes a dialog exists and has the
	 * standard message view.
	 */
	static String mensagem() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
	}

	static List<String> codigos(List<SubItens> lista) {
		List<String> c = new ArrayList<>();
		for (SubItens s : lista) {
			c.add(s.CD_SUB_ITEM);
		}
		return c;
	}

	static List<String> itens(List<Estrutura> lista) {
		List<String> c = new ArrayList<>();
		for (Estrutura e : lista) {
			c.add(e.CD_ITEM);
		}
		return c;
	}

	/** The query's exception, or null when it answers. */
	static Exception consultar(String codigo, String token) {
		try {
			// Only the code and token vary here; the other three arguments are null.
			NCM.obterSituacaoNCM(codigo, null, token, null, null);
			return null;
		} catch (Exception e) {
			return e;
		}
	}

	@Test
	public void formatar() {
		// Dots in the input are ignored, so both forms give the same result; 85171300 splits as
		// 85, 17, then one digit per group: 1, 3, 0, 0.
		assertEquals("85.17.1.3.0.0", NCM.formatar("85171300"));
		assertEquals("85.17.1.3.0.0", NCM.formatar("8517.13.00"));
		assertEquals("", NCM.formatar(""));
		assertEquals("", NCM.formatar(null));
	}

	@Test
	public void buscasLocais() {
		assertEquals("Não descafeinado", SubItens.buscarNCMPorCodigo("09012100").DS_SUB_ITEM);
		assertNull(SubItens.buscarNCMPorCodigo("09012101"));
		// accents and case folded on both sides
		assertEquals(List.of("09012100"), codigos(SubItens.buscarNCMPorDescricao(" NAO descafeinado ")));
		assertEquals(List.of("01012100"), codigos(SubItens.buscarNCMPorDescricao("Raça")));
		// Both rows whose description contains "outros" are returned, here lower code first.
		assertEquals(List.of("01012900", "09011190"), codigos(SubItens.buscarNCMPorDescricao("outros")));
		assertTrue(SubItens.buscarNCMPorDescricao("d'agua").isEmpty());
		assertEquals(List.of("09011110", "09011190", "09012100"), codigos(SubItens.buscarNCMPorEstrutura("0901")));

		assertEquals(List.of("01", "09", "84", "85"), itens(Estrutura.obterCapitulos()));
		assertEquals(List.of("0901"), itens(Estrutura.obterPosicoes("09")));
		// Each level filters by the previous code as a prefix: five digits for subposicoes1, six
		// for subposicoes2, seven for itens.
		assertEquals(List.of("09011", "09012"), itens(Estrutura.obterSubposicoes1("0901")));
		assertEquals(List.of("090111"), itens(Estrutura.obterSubposicoes2("09011")));
		assertEquals(List.of("0901111", "0901119"), itens(Estrutura.obterItens("090111")));
		assertEquals("Café torrado", Estrutura.buscarEstrutura("09012", 3).DS_ITEM);
		// The second argument is the level: the five-digit 09012 is found at level 3 and not at 2.
		assertNull(Estrutura.buscarEstrutura("09012", 2));
	}

	@Test
	public void alertasDaPesquisa() {
		HistoricoNCMActivity h = abrir(HistoricoNCMActivity.class, null);
		EditText campo = h.findViewById(R.id.et_codigo_texto_ncm);
		View pesquisar = h.findViewById(R.id.bt_pesquisar);

		// Empty field gives no information; eight digits with no table entry give invalid code;
		// text with no match gives no NCM found, awaited because that alert does not appear right
		// after the click.
		pesquisar.performClick();
		assertEquals(h.getString(R.string.semInformacaoDisponivel), mensagem());
		campo.setText("12345678");
		pesquisar.performClick();
		assertEquals(h.getString(R.string.codigoInvalido), mensagem());
		campo.setText("girafa");
		pesquisar.performClick();
		Anfitriao.esperar(() -> mensagem().equals(h.getString(R.string.nenhumaNCMEncontrada)));
	}

	@Test
	public void codigosDeRetornoDaConsulta() {
		// The device is registered and its pushes delivered before the token is read, so the token
		// comes from that exchange.
		Anfitriao.registrarDispositivo();
		TokenStore.obterTokenNuvem(FCM.getRegistrationId());
		Anfitriao.entregarPushes();
		String token = TokenStore.getTokenId();

		// Empty code maps to not informed, seven digits to invalid parameters, an unknown token to
		// no permission, and a forced answer "99" on the next call to environment unavailable.
		assertTrue(consultar("", token) instanceof ParametrosNaoInformadosException);
		assertTrue(consultar("8517130", token) instanceof ParametrosInvalidosException);
		assertTrue(consultar("85171300", "desconhecido") instanceof UsuarioSemPermissaoDeAcessoException);
		Anfitriao.servidor().falharProxima("99");
		assertTrue(consultar("85171300", token) instanceof AmbienteIndisponivelException);

		NCM ncm = NCM.obterSituacaoNCM("85171300", "978", token, null, null);
		// A successful answer fills code, rates, conversion rate and place on the returned NCM.
		assertEquals("85171300", ncm.codigoNCM);
		assertEquals("16,00", ncm.aliquota_II);
		assertEquals("6,3912", ncm.taxaConversao);
		assertEquals("Brasília-DF", ncm.local);
		assertTrue(consultar("12345670", token) instanceof NenhumRegistroEncontradoException);
		Exception e = consultar("851713000", token);
		// Nine digits map to a generic server error whose message is the server's text.
		assertTrue(e instanceof ErroGenericoServidorException);
		assertEquals("Código NCM inválido.", e.getMessage());
		// the fourth query from this device asks for a captcha
		e = consultar("85171300", token);
		assertTrue(e instanceof ExibirCaptchaException);
		assertFalse(((ExibirCaptchaException) e).captcha.token.isEmpty());
		assertFalse(((ExibirCaptchaException) e).captcha.captcha.isEmpty());
	}

	@Test
	public void calculoDosImpostos() {
		NCM ncm = NCMTest.ncm("09011110");
		ncm.taxaConversao = "5,1234";
		SimuladorActivity s = abrir(SimuladorActivity.class, new Intent().putExtra("legislacao", ncm));
		((EditText) s.findViewById(R.id.et_valor_aduaneiro)).setText("1001");
		// Waits for the options menu, since the share item is checked after the calculation.
		Anfitriao.esperar(() -> s.menu != null);

		// 10,01 × 5,1234 = 51,285234, truncated to 51,28
		s.calcular("7,50", "N", "2,10", "9,65");
		// The typed 1001 is read as 10,01. II is 7,50 % of about 51,28, which is 3,846, shown as
		// 3,85. PIS at 2,10 % gives 1,077, shown as 1,08, and COFINS at 9,65 % gives 4,949, shown
		// as 4,95. These round, while the customs value truncates.
		assertEquals("R$ 51,28", texto(s, R.id.valorAduaneiro));
		assertEquals("7,50 %", texto(s, R.id.percII));
		assertEquals("3,85", texto(s, R.id.valorII));
		// With "N" as the second argument, IPI shows 0 % and 0,00.
		assertEquals("0 %", texto(s, R.id.percIPI));
		assertEquals("0,00", texto(s, R.id.valorIPI));
		assertEquals("1,08", texto(s, R.id.valorPIS));
		assertEquals("4,95", texto(s, R.id.valorCOFINS));
		assertEquals(View.GONE, s.findViewById(R.id.layout_bloco1).getVisibility());
		assertTrue(s.menu.findItem(R.id.action_share).isVisible());
	}

	@Test
	public void limiteDeFavoritos() {
		// Fills the favorites to the limit with codes 00000000 upward; each store succeeds.
		for (int i = 0; i < NCM.MAX_HISTORICO_CONSULTA_NCM; i++) {
			assertTrue(NCM.setFavorito(NCMTest.ncm(String.format("000000%02d", i))));
		}
		NCMActivity a = abrir(NCMActivity.class, new Intent().putExtra("legislacao", NCMTest.ncm("85171300")));
		a.findViewById(R.id.image_star).performClick();
		// Starring one more shows the limit alert with 40 and stores nothing; the unmarked star
		// stays visible.
		assertEquals(String.format(a.getString(R.string.favoritoLimiteExcedido), 40), mensagem());
		assertFalse(NCM.isFavorito("85171300"));
		assertEquals(View.VISIBLE, a.findViewById(R.id.image_star).getVisibility());

		// at the limit a stored one can still be removed
		NCMActivity b = abrir(NCMActivity.class, new Intent().putExtra("legislacao", NCMTest.ncm("00000007")));
		b.findViewById(R.id.image_star_mark).performClick();
		assertFalse(NCM.isFavorito("00000007"));
		// Removing one leaves 40 - 1 = 39.
		assertEquals(39, NCM.consultarFavoritos().size());
	}
}
