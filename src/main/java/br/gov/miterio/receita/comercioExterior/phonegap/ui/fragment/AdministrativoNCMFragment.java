/*
 * Lists an NCM's administrative treatments, one inflated row per TratamentoAdministrativo, with
 * the treatment name as the label and its Anuente names as the value. The data comes from the
 * objNCM field of the NCMActivity captured in onAttach, so onAttach must run before onViewCreated
 * reads it. All rows are built once in onViewCreated and appended to the layout's container.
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
import br.gov.miterio.receita.comercioExterior.phonegap.ui.activity.NCMActivity;

public class AdministrativoNCMFragment extends Fragment {

	private NCMActivity activity;

	private LinearLayout layoutTratamentoAdministrativo;

	@Override
	public void onAttach(Activity a) {
		super.onAttach(a);
		// The cast throws ClassCastException if the fragment is attached to any other activity.
		activity = (NCMActivity) a;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_administrativo_ncm, container, false);
	}

	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		if (getView() != null) {
			// onViewCreated runs after onCreateView returns, so getView() here is the inflated
			// fragment_administrativo_ncm layout.
			layoutTratamentoAdministrativo = getView().findViewById(R.id.layoutTratamentoAdministrativo);
		}

		// No NCM, or a null or empty list, adds no rows, so the container stays as the layout
		// defines it.
		if (activity.objNCM != null && activity.objNCM.listaTratamentoAdministrativo != null && activity.objNCM.listaTratamentoAdministrativo.size() > 0) {
				for (TratamentoAdministrativo ta : activity.objNCM.listaTratamentoAdministrativo) {
					// Inflated with no parent, so the row's root layout attributes are not applied
					// until addView attaches it to the container.
					View viewTA = LayoutInflater.from(activity).inflate(R.layout.layout_tratamento_administrativo, null);

					TextView labelTratamentoAdministrativo = viewTA.findViewById(R.id.labelTratamentoAdministrativo);
					TextView valorTratamentoAdministrativo = viewTA.findViewById(R.id.valorTratamentoAdministrativo);

					labelTratamentoAdministrativo.setText(ta.nome);

					// The names are joined with <br/> only between entries, e.g. A and B give
					// "A<br/>B", which Html.fromHtml shows as two lines; a null or empty list
					// leaves the value view as the layout defines it.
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
