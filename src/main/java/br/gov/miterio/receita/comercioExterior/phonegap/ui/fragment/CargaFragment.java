/*
 * Shows a cargo lookup result held in the CargaActivity's objCarga: transport mode, status, issue
 * date, one row per linked dispatch document, and a block notice. onViewCreated finds the views,
 * sends a screen hint, and when objCarga is present fills the fields and builds the rows. A DI
 * document row is styled as a link that opens HistoricoDIActivity with the cargo's DI number.
 */
package br.gov.miterio.receita.comercioExterior.phonegap.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import br.gov.miterio.receita.comercioExterior.phonegap.R;
import br.gov.miterio.receita.comercioExterior.phonegap.model.DocumentoDespacho;
import br.gov.miterio.receita.comercioExterior.phonegap.ui.activity.CargaActivity;
import br.gov.miterio.receita.comercioExterior.phonegap.ui.activity.HistoricoDIActivity;
import br.gov.miterio.receita.comercioExterior.phonegap.util.Analytics;

public class CargaFragment extends Fragment {

	private CargaActivity activity;

	private TextView textviewMeioTransporte, textviewSituacaoCarga, textviewDataEmissao;
	private LinearLayout layoutBloqueio;
	private LinearLayout layoutDocumentosDespacho;

	@Override
	public void onAttach(Activity a) {
		super.onAttach(a);
		// The cast throws ClassCastException if the host is not a CargaActivity.
		activity = (CargaActivity) a;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_carga, container, false);
	}

	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		if (getView() != null) {
			textviewMeioTransporte = getView().findViewById(R.id.textviewMeioTransporte);
			textviewSituacaoCarga = getView().findViewById(R.id.textviewSituacaoCarga);
			textviewDataEmissao = getView().findViewById(R.id.textviewDataEmissao);
			layoutDocumentosDespacho = getView().findViewById(R.id.layoutDocumentosDespacho);
			layoutBloqueio = getView().findViewById(R.id.layoutBloqueio);
		}

		new Analytics(activity).setScreenHint("Resultado de Consulta Carga");

		// Opened with no Carga, the fields keep the layout's text and no rows are added.
		if (activity.objCarga == null) return;

		preencherTela();

		// A null or empty list gets a single row that carries the no-linked-documents message
		// instead.
		if (activity.objCarga.listDocumentoDespachos != null && activity.objCarga.listDocumentoDespachos.size() > 0) {
			for (DocumentoDespacho dd : activity.objCarga.listDocumentoDespachos) {
				View viewDD = LayoutInflater.from(activity).inflate(R.layout.layout_documento_despacho, null);

				TextView labelDocumentoDespacho = viewDD.findViewById(R.id.labelDocumentoDespacho);
				TextView valorDocumentoDespacho = viewDD.findViewById(R.id.valorDocumentoDespacho);

				labelDocumentoDespacho.setText(dd.nmTpDocDespacho);

				// The match ignores case, so "di" also becomes a link; every other type shows
				// plain text.
				if (dd.nmTpDocDespacho.equalsIgnoreCase("DI")) {
					valorDocumentoDespacho.setText(Html.fromHtml("<u>" + dd.nrDocDespacho + "</u>"));
					valorDocumentoDespacho.setTextColor(getResources().getColor(R.color.label_titulos_restituicao));
					valorDocumentoDespacho.setTypeface(null, Typeface.BOLD);
					valorDocumentoDespacho.setOnClickListener(v -> {
						// The click uses objCarga.numDI and not this row's nrDocDespacho, so every
						// DI row opens the same number.
						consultaDI();
					});
				} else {
					valorDocumentoDespacho.setText(dd.nrDocDespacho);
				}

				layoutDocumentosDespacho.addView(viewDD);
			}
		} else {
			// Only the label is set; the value view keeps the layout's text.
			View viewDD = LayoutInflater.from(activity).inflate(R.layout.layout_documento_despacho, null);
			TextView labelDocumentoDespacho = viewDD.findViewById(R.id.labelDocumentoDespacho);
			labelDocumentoDespacho.setText(getString(R.string.erro_documentos_viculados));
			layoutDocumentosDespacho.addView(viewDD);
		}

		// Only "S", in any case, shows the block notice; any other value hides it with GONE, and a
		// null inBloqueio would throw here.
		layoutBloqueio.setVisibility(activity.objCarga.inBloqueio.equalsIgnoreCase("S") ? View.VISIBLE : View.GONE);
	}

	private void preencherTela() {
		textviewMeioTransporte.setText(activity.objCarga.tipoCarga);
		textviewSituacaoCarga.setText(activity.objCarga.nmSituacaoCarga);
		textviewDataEmissao.setText(activity.objCarga.dataEmissao);
	}

	private void consultaDI() {
		Intent intent = new Intent(activity, HistoricoDIActivity.class);
		// The key "numeroDI" is what HistoricoDIActivity receives the number under.
		intent.putExtra("numeroDI", activity.objCarga.numDI);
		activity.startActivity(intent);
	}
}
