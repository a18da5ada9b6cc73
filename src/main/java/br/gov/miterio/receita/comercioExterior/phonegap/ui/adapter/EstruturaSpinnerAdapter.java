/*
 * Wraps a list of Estrutura items for a spinner. The closed spinner and its opened list each use
 * their own row layout.
 */
package br.gov.miterio.receita.comercioExterior.phonegap.ui.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.SpinnerAdapter;

import br.gov.miterio.receita.comercioExterior.phonegap.R;
import br.gov.miterio.receita.comercioExterior.phonegap.model.Estrutura;

import java.util.List;

public class EstruturaSpinnerAdapter extends ArrayAdapter<Estrutura> implements SpinnerAdapter {

	public EstruturaSpinnerAdapter(Context context, List<Estrutura> list) {
		super(context, R.layout.simple_spinner_item, list);
		// Without this call, ArrayAdapter would use the closed-row layout for the dropdown entries
		// as well.
		setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
	}
	
}
