/*
 * Fills NCM selection rows from SubItens items: the formatted sub-item code, its description and
 * the raw code. It reuses the favourites row layout and hides that layout's star image in every
 * row. Rows are recycled through a ViewHolder tag, and checked positions get the highlight
 * background.
 */
package br.gov.miterio.receita.comercioExterior.phonegap.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import br.gov.miterio.receita.comercioExterior.phonegap.R;
import br.gov.miterio.receita.comercioExterior.phonegap.model.NCM;
import br.gov.miterio.receita.comercioExterior.phonegap.model.SubItens;
import br.gov.miterio.receita.rfb.ui.adapter.RFBBaseAdapter;

import java.util.List;

public class SelecionarNCMAdapter extends RFBBaseAdapter<SubItens> {
	
	/**
	 * Besides the three text views, this holder keeps the star image so it can be hidden on each
	 * bind.
	 */
	static class ViewHolder {
		TextView textViewCodigo;
		TextView textViewDescricao;
		TextView textViewNcm;
		ImageView imagemEstrela;
		int position;
	}
	
	public SelecionarNCMAdapter(Context context, List<SubItens> list) {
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
			viewHolder.imagemEstrela = convertView.findViewById(R.id.imagem_estrela);
			viewHolder.position = position;
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// The items are SubItens, yet the code is formatted with NCM.formatar, the same way as the
		// favourites list.
		SubItens ncm = getItem(position);
		
		// A null item skips only the texts; the star is still hidden and the background still set.
		if (ncm != null) {
			viewHolder.textViewCodigo.setText(NCM.formatar(ncm.CD_SUB_ITEM));
			viewHolder.textViewDescricao.setText(ncm.DS_SUB_ITEM);
			viewHolder.textViewNcm.setText(ncm.CD_SUB_ITEM);
		}

		// The favourite star is never shown in this list
		viewHolder.imagemEstrela.setVisibility(View.GONE);	
        
		// Set on every bind so a recycled row matches its current position's checked state.
		convertView.setBackgroundColor(isChecked(position) ? 0x9934B5E4 : Color.TRANSPARENT);
		
		return convertView;
	}
	
}
