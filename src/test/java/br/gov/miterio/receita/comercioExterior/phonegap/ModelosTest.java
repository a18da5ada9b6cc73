package br.gov.miterio.receita.comercioExterior.phonegap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alienlabz.activerecord.Model;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import br.gov.miterio.receita.comercioExterior.phonegap.model.Carga;
import br.gov.miterio.receita.comercioExterior.phonegap.model.DI;
import br.gov.miterio.receita.comercioExterior.phonegap.model.NCM;
import br.gov.miterio.receita.comercioExterior.phonegap.ui.ImportadorApplication;

@RunWith(RobolectricTestRunner.class)
public class ModelosTest {

	private static Carga carga(String numero, String data, String hora, int naoLido) {
		Carga c = new Carga();
		c.numConhecimento = numero;
		c.data = data;
		c.hora = hora;
		c.acompanhamento = 1;
		c.naoLido = naoLido;
		c.save();
		return c;
	}

	private static DI di(String numero, String canal) {
		DI d = new DI();
		d.numDI = numero;
		d.canal = canal;
		d.data = "01/02/2024";
		d.hora = "10:00:00";
		d.save();
		return d;
	}

	@Test
	public void gravaAtualizaEApaga() {
		Carga c = carga("152405000123458", "01/02/2024", "10:00:00", 0);
		assertTrue(c._id != null);
		c.nmSituacaoCarga = "ARMAZENADA";
		c.save();
		assertEquals(1, Model.where(Carga.class, "1=1").size());
		assertEquals("ARMAZENADA", Carga.obterAcompanhado("152405000123458").nmSituacaoCarga);
		c.delete();
		assertNull(c._id);
		assertNull(Carga.obterAcompanhado("152405000123458"));

		DI d = di("2401234569", "Verde");
		d.canal = "Vermelho";
		d.save();
		assertEquals("Vermelho", DI.obterAcompanhado("2401234569").canal);

		// favourite NCM: the star adds it, the second tap removes it
		NCM n = new NCM();
		n.codigoNCM = "85171300";
		assertTrue(NCM.setFavorito(n));
		assertTrue(NCM.isFavorito("85171300"));
		assertTrue(NCM.setFavorito(n));
		assertFalse(NCM.isFavorito("85171300"));
		assertNull(n._id);
	}

	@Test
	public void consultasOrdenamEFiltram() {
		Carga.recarregarContadorBadge();
		assertEquals("", ImportadorApplication.getPreferences().getString("badge_carga_count", null));

		// newest first by date and time, not by the text of data
		carga("04712345675", "03/01/2024", "23:00:00", 1);
		carga("152405000123458", "20/01/2024", "09:00:00", 0);
		carga("95787654324", "20/01/2024", "10:00:00", 1);
		List<Carga> lista = Carga.consultarAcompanhados();
		assertEquals("95787654324", lista.get(0).numConhecimento);
		assertEquals("152405000123458", lista.get(1).numConhecimento);
		assertEquals("04712345675", lista.get(2).numConhecimento);
		assertEquals(2, Carga.consultarAcompanhados(true).size());
		Carga.recarregarContadorBadge();
		assertEquals("2", ImportadorApplication.getPreferences().getString("badge_carga_count", null));

		di("2504567897", "Vermelho");
		di("2418765430", "Amarelo");
		List<DI> dis = DI.consultarAcompanhados(DI.ORDEM_POR_CANAL);
		assertEquals("Amarelo", dis.get(0).canal);
		assertEquals("Vermelho", dis.get(1).canal);

		for (String codigo : new String[] {"09011110", "01012100"}) {
			NCM n = new NCM();
			n.codigoNCM = codigo;
			NCM.setFavorito(n);
		}
		assertEquals("01012100", NCM.consultarFavoritos().get(0).codigoNCM);
	}
}
