/*
 * Shows an NCM's tax rates and incidence flags from the NCMActivity's objNCM as HTML-formatted
 * text. onAttach keeps the activity, onViewCreated finds the seven text views, and when objNCM is
 * present preencherTela builds each string and sets it. A rate of "N" is shown as a red (*) with
 * 0,0%. The CIDE, antidumping and safeguard flags each choose between a "no incidence" sentence
 * and an "incidence" sentence.
 */
package br.gov.miterio.receita.comercioExterior.phonegap.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import br.gov.miterio.receita.comercioExterior.phonegap.R;
import br.gov.miterio.receita.comercioExterior.phonegap.ui.activity.NCMActivity;

public class AliquotasNCMFragment extends Fragment {

	private NCMActivity activity;

	/**
	 * These are set only by preencherTela, after onViewCreated has looked them up.
	 */
	private TextView textViewImpostoImportacao, textViewIPI, textViewPIS, textViewCOFINS, textViewCIDE, textViewAntidumping, textViewMedidasCompensatorias;

	@Override
	public void onAttach(Activity a) {
		super.onAttach(a);
		activity = (NCMActivity) a;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_aliquotas_ncm, container, false);
	}

	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		if (getView() != null) {
			textViewImpostoImportacao = getView().findViewById(R.id.tv_imposto_importacao);
			textViewIPI = getView().findViewById(R.id.tv_ipi);
			textViewPIS = getView().findViewById(R.id.tv_pis);
			textViewCOFINS = getView().findViewById(R.id.tv_cofins);
			textViewCIDE = getView().findViewById(R.id.tv_cide);
			textViewAntidumping = getView().findViewById(R.id.tv_antidumping);
			textViewMedidasCompensatorias = getView().findViewById(R.id.tv_medidas_compensatorias);
		}

		// Opened with no NCM, the rates keep the layout's text.
		if (activity.objNCM == null) return;

		preencherTela();
	}

	private void preencherTela() {
		// A rate other than "N" is shown as given plus a percent sign, e.g. "14,4" gives "14,4%";
		// it is not parsed or rounded. equals is called on the field itself, so each aliquota
		// field must be non-null.
		final String textoImpostoImportacao = !activity.objNCM.aliquota_II.equals("N") ? activity.objNCM.aliquota_II + "%" : "<span style=\"color:red\">(*)</span> 0,0%";
		final String textoIPI = !activity.objNCM.aliquota_IPI.equals("N") ? activity.objNCM.aliquota_IPI + "%" : "<span style=\"color:red\">(*)</span> 0,0%";
		final String textoPIS = !activity.objNCM.aliquota_PIS.equals("N") ? activity.objNCM.aliquota_PIS + "%" : "<span style=\"color:red\">(*)</span> 0,0%";

		String textoCOFINS = !activity.objNCM.aliquota_COF.equals("N") ? activity.objNCM.aliquota_COF + "%" : "<span style=\"color:red\">(*)</span> 0,0%";
		// Only COFINS gets the footnote that explains the (*) marker, so it appears once, under
		// COFINS, even when II, IPI or PIS also show (*).
		if (activity.objNCM.aliquota_COF.equals("N")) {
			textoCOFINS += "<br/><span style=\"color:red\"><b>(*) Não disponível (alíquota específica).</b></span>";
		}

		// Any value other than exactly "N", including lower case or empty, is treated as
		// incidence.
		final String textoCIDE = activity.objNCM.existeAliquotaCide.equals("N") ? "Não há incidência de CIDE." : "Há incidência de CIDE.";
		final String textoAntidumping = activity.objNCM.existeAliquotaAntiDumping.equals("N") ? "Não há incidência de Antidumping." : "Há incidência de Antidumping.";
		// The safeguard flag drives the medidas compensatórias view.
		final String textoSalvaguarda = activity.objNCM.existeAliquotaSalvaguarda.equals("N") ? "Não há incidência de Medidas Compensatórias." : "Há incidência de Medidas Compensatórias.";

		// Html.fromHtml turns the span and b tags into styled text, and the plain sentences pass
		// through unchanged.
		textViewImpostoImportacao.setText(Html.fromHtml(textoImpostoImportacao));
		textViewIPI.setText(Html.fromHtml(textoIPI));
		textViewPIS.setText(Html.fromHtml(textoPIS));
		textViewCOFINS.setText(Html.fromHtml(textoCOFINS));
		textViewCIDE.setText(Html.fromHtml(textoCIDE));
		textViewAntidumping.setText(Html.fromHtml(textoAntidumping));
		textViewMedidasCompensatorias.setText(Html.fromHtml(textoSalvaguarda));
	}
}
