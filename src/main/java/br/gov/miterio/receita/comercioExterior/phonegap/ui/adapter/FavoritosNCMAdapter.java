/*
 * Fills list rows for NCM items: each row shows the formatted code, the description and the raw
 * code. Row views are recycled through a ViewHolder kept as the view's tag, so the child lookups
 * run only when a row is first inflated. The base adapter's checked state picks the highlight
 * background.
 */
package br.gov.miterio.receita.comercioExterior.phonegap.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.gov.miterio.receita.comercioExterior.phonegap.R;
import br.gov.miterio.receita.comercioExterior.phonegap.model.NCM;
import br.gov.miterio.receita.rfb.ui.adapter.RFBBaseAdapter;

import java.util.List;

public class FavoritosNCMAdapter extends RFBBaseAdapter<NCM> {
	
	/**
	 * Holds one row's child views so that a recycled row is bound without searching its hierarchy
	 * again.
	 */
	static class ViewHolder {
		TextView textViewCodigo;
		TextView textViewDescricao;
		TextView textViewNcm;
		int position;
	}
	
	public FavoritosNCMAdapter(Context context, List<NCM> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listview_favoritos_ncm_item, null);
			viewHolder = new ViewHolder();
			viewHolder.textViewCodigo = convertView.findViewById(R.id.historico_codigo);
			viewHolder.textViewDescricao = convertView.findViewById(R.id.historico_descricao);
			viewHolder.textViewNcm = convertView.findViewById(R.id.codigo_ncm);
			viewHolder.position = position;
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		NCM ncm = getItem(position);
		
		// A null item leaves the row's texts as they were last bound.
		if (ncm != null) {
			viewHolder.textViewCodigo.setText(NCM.formatar(ncm.codigoNCM));
			viewHolder.textViewDescricao.setText(ncm.descricao);
			viewHolder.textViewNcm.setText(ncm.codigoNCM);
		}

		// The background is set on every bind, so a row recycled from a checked position loses its
		// highlight.
		convertView.setBackgroundColor(isChecked(position) ? 0x9934B5E4 : Color.TRANSPARENT);
		
		return convertView;
	}
	
	
	
	
}
