/*
 * Shows the simulator's tax rates in editable fields so the user can change II, IPI, PIS and
 * COFINS and recompute. onViewCreated finds the views, sends a screen hint, and fills the fields
 * from the SimuladorActivity's objNCM with the recalculate button hidden. It then attaches
 * MoneyFormat watchers and a click handler that hides the keyboard and passes the four field texts
 * to activity.calcular. preencherTela and habilitarRecalcular are public, so the activity can
 * refill the screen or show the button after setup.
 */
package br.gov.miterio.receita.comercioExterior.phonegap.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import br.gov.miterio.receita.comercioExterior.phonegap.R;
import br.gov.miterio.receita.comercioExterior.phonegap.ui.activity.SimuladorActivity;
import br.gov.miterio.receita.comercioExterior.phonegap.util.Analytics;
import br.gov.miterio.receita.rfb.ui.widget.MoneyFormat;

import java.math.BigDecimal;

public class AliquotasSIFragment extends Fragment {

	private SimuladorActivity activity;

	/**
	 * The text of these four fields, as edited, is exactly what calcular receives.
	 */
	private EditText editTextImpostoImportacao, editTextIPI, editTextPIS, editTextCOFINS;

	private TextView textViewCIDE, textViewAntidumping, textViewMedidasCompensatorias;

	private Button btnRecalcular;

	@Override
	public void onAttach(Activity a) {
		super.onAttach(a);
		activity = (SimuladorActivity) a;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_aliquotas_simulador, container, false);
	}

	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		if (getView() != null) {
			editTextImpostoImportacao = getView().findViewById(R.id.et_imposto_importacao);
			editTextIPI = getView().findViewById(R.id.et_ipi);
			editTextPIS = getView().findViewById(R.id.et_pis);
			editTextCOFINS = getView().findViewById(R.id.et_cofins);

			textViewCIDE = getView().findViewById(R.id.tv_cide);
			textViewAntidumping = getView().findViewById(R.id.tv_antidumping);
			textViewMedidasCompensatorias = getView().findViewById(R.id.tv_medidas_compensatorias);

			btnRecalcular = getView().findViewById(R.id.bt_recalcular);
		}

		new Analytics(activity).setScreenHint("Resultado de Simula Importação alíquotas");

		// The fields are filled before addFormatacao, so this first setText does not pass through
		// the MoneyFormat watchers; later edits and later preencherTela calls do.
		preencherTela(false);
		addFormatacao();

		// The listener reads the fields at click time, so it sends the user's current text and not
		// the objNCM values.
		btnRecalcular.setOnClickListener(v -> {
			// One field's window token is enough to close the soft keyboard for the whole window.
			activity.inputMethodManager.hideSoftInputFromWindow(editTextImpostoImportacao.getWindowToken(), 0);
			activity.calcular(editTextImpostoImportacao.getText().toString(), editTextIPI.getText().toString(), editTextPIS.getText().toString(), editTextCOFINS.getText().toString());
		});
	}

	/**
	 * GONE rather than INVISIBLE, so the hidden button takes no space in the layout.
	 */
	public void habilitarRecalcular(boolean habilitar) {
		btnRecalcular.setVisibility(habilitar ? View.VISIBLE : View.GONE);
	}

	/**
	 * Rewrites all four fields from objNCM, which discards any user edits, and sets the button's
	 * visibility from the flag at the end.
	 */
	public void preencherTela(boolean habilitarBotaoRecalcular) {
		// An "N" rate becomes "0,00" with no marker, unlike the NCM rates screen.
		final String textoImpostoImportacao = !activity.objNCM.aliquota_II.equals("N") ? tratarValor(activity.objNCM.aliquota_II) : "0,00";
		final String textoIPI = !activity.objNCM.aliquota_IPI.equals("N") ? tratarValor(activity.objNCM.aliquota_IPI) : "0,00";
		final String textoPIS = !activity.objNCM.aliquota_PIS.equals("N") ? tratarValor(activity.objNCM.aliquota_PIS) : "0,00";
		final String textoCOFINS = !activity.objNCM.aliquota_COF.equals("N") ? tratarValor(activity.objNCM.aliquota_COF) : "0,00";

		final String textoCIDE = activity.objNCM.existeAliquotaCide.equals("N") ? "Não há incidência de CIDE." : "Há incidência de CIDE.";
		final String textoAntidumping = activity.objNCM.existeAliquotaAntiDumping.equals("N") ? "Não há incidência de Antidumping." : "Há incidência de Antidumping.";
		final String textoSalvaguarda = activity.objNCM.existeAliquotaSalvaguarda.equals("N") ? "Não há incidência de Medidas Compensatórias." : "Há incidência de Medidas Compensatórias.";

		editTextImpostoImportacao.setText(textoImpostoImportacao);
		editTextIPI.setText(textoIPI);
		editTextPIS.setText(textoPIS);
		editTextCOFINS.setText(textoCOFINS);

		textViewCIDE.setText(Html.fromHtml(textoCIDE));
		textViewAntidumping.setText(Html.fromHtml(textoAntidumping));
		textViewMedidasCompensatorias.setText(Html.fromHtml(textoSalvaguarda));

		habilitarRecalcular(habilitarBotaoRecalcular);
	}

	private void addFormatacao() {
			// Each field gets its own watcher instance bound to that field.
			editTextImpostoImportacao.addTextChangedListener(new MoneyFormat(editTextImpostoImportacao));
			editTextIPI.addTextChangedListener(new MoneyFormat(editTextIPI));
			editTextPIS.addTextChangedListener(new MoneyFormat(editTextPIS));
			editTextCOFINS.addTextChangedListener(new MoneyFormat(editTextCOFINS));
	}

	/**
	 * Turns a comma decimal into a two-place comma decimal: "14,4" becomes 14.4, setScale(2) gives
	 * 14.40, and the output is "14,40". Without a rounding mode, setScale throws
	 * ArithmeticException for more than two decimals, e.g. "1,234". The BigDecimal constructor
	 * throws NumberFormatException on non-numeric text.
	 */
	private String tratarValor(String valor) {
		return new BigDecimal(valor.replace(",", ".")).setScale(2).toString().replace(".", ",");
	}
}
