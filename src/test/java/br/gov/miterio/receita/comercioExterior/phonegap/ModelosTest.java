/*
 * Checks Carga's queries over saved rows: followed rows come back newest first by date and then
 * time, the unread variant keeps only rows with naoLido 1, and recounting the badge stores that
 * count as text in the shared preferences.
 */
package br.gov.miterio.receita.comercioExterior.phonegap;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import br.gov.miterio.receita.comercioExterior.phonegap.model.Carga;
import br.gov.miterio.receita.comercioExterior.phonegap.ui.ImportadorApplication;

@RunWith(RobolectricTestRunner.class)
public class ModelosTest {

	/**
	 * Saves a followed (acompanhamento 1) cargo; naoLido 1 makes it count as unread.
	 */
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

	@Test
	public void consultasOrdenamEFiltram() {
		Carga.recarregarContadorBadge();
		// With no rows saved, the stored count is an empty string rather than "0".
		assertEquals("", ImportadorApplication.getPreferences().getString("badge_carga_count", null));

		// newest first by date and time, not by the text of data
		carga("04712345675", "03/01/2024", "23:00:00", 1);
		carga("152405000123458", "20/01/2024", "09:00:00", 0);
		carga("95787654324", "20/01/2024", "10:00:00", 1);
		List<Carga> lista = Carga.consultarAcompanhados();
		assertEquals("95787654324", lista.get(0).numConhecimento);
		assertEquals("152405000123458", lista.get(1).numConhecimento);
		assertEquals("04712345675", lista.get(2).numConhecimento);
		// Two of the three rows have naoLido 1.
		assertEquals(2, Carga.consultarAcompanhados(true).size());
		Carga.recarregarContadorBadge();
		assertEquals("2", ImportadorApplication.getPreferences().getString("badge_carga_count", null));
	}
}
