/*
 * Fills list rows for DI items: a "DI: " header on the formatted number, the situation, the date
 * and time, the raw number and a canal icon. It inflates the same row layout as the Carga list,
 * which also holds the icon view. Rows are recycled through a ViewHolder tag. Checked positions
 * get the highlight background. Items whose naoLido equals 1 show every text in red.
 */
package br.gov.miterio.receita.comercioExterior.phonegap.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import br.gov.miterio.receita.comercioExterior.phonegap.R;
import br.gov.miterio.receita.comercioExterior.phonegap.model.DI;
import br.gov.miterio.receita.rfb.ui.adapter.RFBBaseAdapter;

import java.util.List;

public class HistoricoDIAdapter extends RFBBaseAdapter<DI> {
	
	/**
	 * Cached child views of one row; unlike the Carga holder, this one also keeps the canal icon
	 * view.
	 */
	static class ViewHolder {
		TextView textViewCodigo;
		TextView textViewDescricao;
		TextView textViewDataSituacao;
		TextView textViewDI;
		ImageView imageviewCanal;
		int position;
	}
	
	public HistoricoDIAdapter(Context context, List<DI> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			// Same layout as the Carga history rows; this adapter additionally looks up
			// imageviewCanal from it.
			convertView = inflater.inflate(R.layout.listview_carga_acompanhados_item, null);
			viewHolder = new ViewHolder();
			viewHolder.textViewCodigo = convertView.findViewById(R.id.historico_codigo);
			viewHolder.textViewDescricao = convertView.findViewById(R.id.historico_descricao);
			viewHolder.textViewDataSituacao = convertView.findViewById(R.id.historico_data_situacao);
			viewHolder.textViewDI = convertView.findViewById(R.id.codigo);
			viewHolder.imageviewCanal = convertView.findViewById(R.id.imageviewCanal);
			viewHolder.position = position;
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		DI di = getItem(position);
		
		if (di != null) {
			// Only the header uses the formatted number; the code view below gets the raw numDI.
			String codigo = DI.formatar(di.numDI);
			viewHolder.textViewCodigo.setText("DI: " + codigo);
			viewHolder.textViewDescricao.setText(di.situacao);
			
			viewHolder.textViewDI.setText(di.numDI);
			
			String data = di.data;
			String hora = di.hora;
			viewHolder.textViewDataSituacao.setText(data + " " + hora);
			
			// The canal name is matched case-insensitively against four colour names, each with
			// its own drawable, so "verde" and "VERDE" both pick canal_verde.
			Drawable canal = null;
			if (di.canal.equalsIgnoreCase("Verde")) {
				canal = context.getResources().getDrawable(R.drawable.canal_verde);
			} else if (di.canal.equalsIgnoreCase("Vermelho")) {
				canal = context.getResources().getDrawable(R.drawable.canal_vermelho);
			} else if (di.canal.equalsIgnoreCase("Amarelo")) {
				canal = context.getResources().getDrawable(R.drawable.canal_amarelo);
			} else if (di.canal.equalsIgnoreCase("Cinza")) {
				canal = context.getResources().getDrawable(R.drawable.canal_cinza);				
			}
			// For any other canal name the icon is hidden, as the layout has it, so a reused row
			// does not keep the previous entry's canal.
			if(canal != null){
				viewHolder.imageviewCanal.setImageDrawable(canal);
				viewHolder.imageviewCanal.setVisibility(View.VISIBLE);
			} else {
				viewHolder.imageviewCanal.setVisibility(View.GONE);
			}
						
		}

		// Applied on every bind, so a reused row does not keep the highlight of the position it
		// showed before.
		convertView.setBackgroundColor(isChecked(position) ? 0x9934B5E4 : Color.TRANSPARENT);
				
		// naoLido is boxed and is null-checked first. Only the value 1 counts as unread, and null
		// or any other value falls to the standard colour.
		if (di != null && di.naoLido != null && di.naoLido == 1) {
			viewHolder.textViewCodigo.setTextColor(context.getResources().getColor(R.color.vermelho));
			viewHolder.textViewDescricao.setTextColor(context.getResources().getColor(R.color.vermelho));
			viewHolder.textViewDataSituacao.setTextColor(context.getResources().getColor(R.color.vermelho));
			viewHolder.textViewDI.setTextColor(context.getResources().getColor(R.color.vermelho));
		} else {
			viewHolder.textViewCodigo.setTextColor(context.getResources().getColor(R.color.label_titulos_restituicao));
			viewHolder.textViewDescricao.setTextColor(context.getResources().getColor(R.color.label_titulos_restituicao));
			viewHolder.textViewDataSituacao.setTextColor(context.getResources().getColor(R.color.label_titulos_restituicao));
			viewHolder.textViewDI.setTextColor(context.getResources().getColor(R.color.label_titulos_restituicao));		
		}
		return convertView;
	}
}
