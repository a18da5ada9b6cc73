/*
 * Spinner adapter over a list of currencies, using one layout for the closed spinner row and
 * another for the drop-down rows.
 */
package br.gov.miterio.receita.comercioExterior.phonegap.ui.adapter;

import android.app.Activity;
import android.widget.ArrayAdapter;
import android.widget.SpinnerAdapter;

import br.gov.miterio.receita.comercioExterior.phonegap.R;
import br.gov.miterio.receita.comercioExterior.phonegap.model.Moeda;

import java.util.List;

/**
 * Currency spinner; each row shows Moeda.toString(), the description.
 */
public class MoedaSpinnerAdapter extends ArrayAdapter<Moeda> implements SpinnerAdapter {

	public MoedaSpinnerAdapter(Activity activity, List<Moeda> list) {
		super(activity, R.layout.simple_spinner_item, list);
		// Without this the drop-down rows would reuse the closed-row layout.
		setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
	}

}
