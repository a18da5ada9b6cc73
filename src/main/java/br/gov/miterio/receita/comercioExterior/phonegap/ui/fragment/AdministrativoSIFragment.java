/*
 * Lists the administrative treatments of the simulated NCM, one inflated row per
 * TratamentoAdministrativo with its name and its Anuente names joined by line breaks. The data
 * comes from objNCM on the SimuladorActivity captured in onAttach. It reuses the NCM fragment's
 * layout, so it looks up the same container id. onViewCreated finds the container, sends a screen
 * hint through Analytics and then calls preencherTela, which appends the rows.
 */
package br.gov.miterio.receita.comercioExterior.phonegap.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import br.gov.miterio.receita.comercioExterior.phonegap.R;
import br.gov.miterio.receita.comercioExterior.phonegap.model.Anuente;
import br.gov.miterio.receita.comercioExterior.phonegap.model.TratamentoAdministrativo;
import br.gov.miterio.receita.comercioExterior.phonegap.ui.activity.SimuladorActivity;
import br.gov.miterio.receita.comercioExterior.phonegap.util.Analytics;

public class AdministrativoSIFragment extends Fragment {

	private SimuladorActivity activity;

	private LinearLayout layoutTratamentoAdministrativo;

	@Override
	public void onAttach(Activity a) {
		super.onAttach(a);
		// The cast throws ClassCastException if the host is not a SimuladorActivity.
		activity = (SimuladorActivity) a;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_administrativo_ncm, container, false);
	}

	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		if (getView() != null) {
			layoutTratamentoAdministrativo = getView().findViewById(R.id.layoutTratamentoAdministrativo);
		}

		new Analytics(activity).setScreenHint("Resultado de Simula Importação Administrativo");

		preencherTela();
	}

	/**
	 * Each call appends a full new set of rows without removing earlier ones. The container must
	 * already be found by onViewCreated, and activity.objNCM is read directly, so it must be set
	 * before the view is created.
	 */
	public void preencherTela() {

		if (activity.objNCM.listaTratamentoAdministrativo != null && activity.objNCM.listaTratamentoAdministrativo.size() > 0) {

				for (TratamentoAdministrativo ta : activity.objNCM.listaTratamentoAdministrativo) {

					View viewTA = LayoutInflater.from(activity).inflate(R.layout.layout_tratamento_administrativo, null);

					TextView labelTratamentoAdministrativo = viewTA.findViewById(R.id.labelTratamentoAdministrativo);
					TextView valorTratamentoAdministrativo = viewTA.findViewById(R.id.valorTratamentoAdministrativo);

					labelTratamentoAdministrativo.setText(ta.nome);

					// The names are joined with <br/> only between entries, e.g. A, B, C give
					// "A<br/>B<br/>C"; a null or empty list leaves the value view unchanged.
					StringBuilder nmsAnuentes = new StringBuilder();
					if (ta.listaAnuentes != null && ta.listaAnuentes.size() > 0) {
						for (Anuente anu : ta.listaAnuentes) {
							if (nmsAnuentes.length() > 0) {
								nmsAnuentes.append("<br/>");
							}
							nmsAnuentes.append(anu.anuente);
						}
						valorTratamentoAdministrativo.setText(Html.fromHtml(nmsAnuentes.toString()));
					}

					layoutTratamentoAdministrativo.addView(viewTA);
				}
			}
	}
}
