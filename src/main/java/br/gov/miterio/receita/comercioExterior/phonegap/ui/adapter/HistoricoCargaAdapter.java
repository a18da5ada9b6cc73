/*
 * Fills list rows for Carga items. Each row shows a header with the conhecimento number, the
 * situation name, the date and time joined by a space, and the raw number. Recycled rows reach
 * their child views through a ViewHolder tag. Checked positions get the highlight background.
 * Items whose naoLido equals 1 have all four texts painted red, and every other item gets the
 * standard title colour.
 */
package br.gov.miterio.receita.comercioExterior.phonegap.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.gov.miterio.receita.comercioExterior.phonegap.R;
import br.gov.miterio.receita.comercioExterior.phonegap.model.Carga;
import br.gov.miterio.receita.rfb.ui.adapter.RFBBaseAdapter;

import java.util.List;

public class HistoricoCargaAdapter extends RFBBaseAdapter<Carga> {
	
	/**
	 * Child views of one row, looked up once when the row is inflated and reached afterwards
	 * through its tag.
	 */
	static class ViewHolder {
		TextView textViewCodigo;
		TextView textViewDescricao;
		TextView textViewDataSituacao;
		TextView textViewCarga;
		int position;
	}
	
	public HistoricoCargaAdapter(Context context, List<Carga> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listview_carga_acompanhados_item, null);
			viewHolder = new ViewHolder();
			viewHolder.textViewCodigo = convertView.findViewById(R.id.historico_codigo);
			viewHolder.textViewDescricao = convertView.findViewById(R.id.historico_descricao);
			viewHolder.textViewDataSituacao = convertView.findViewById(R.id.historico_data_situacao);
			viewHolder.textViewCarga = convertView.findViewById(R.id.codigo);
			viewHolder.position = position;
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		Carga carga = getItem(position);
		if (carga != null) {
			// The same number is shown twice: with the "Conhecimento: " prefix in the header, and
			// unchanged in the code view.
			String codigo = carga.numConhecimento;
			viewHolder.textViewCodigo.setText("Conhecimento: " + codigo);
			viewHolder.textViewDescricao.setText(carga.nmSituacaoCarga);
			
			viewHolder.textViewCarga.setText(carga.numConhecimento);
			
			String data = carga.data;
			String hora = carga.hora;
			// Plain string concatenation, so a null part shows as the word null, for example data
			// set and hora null.
			viewHolder.textViewDataSituacao.setText(data + " " + hora);		
		}

		convertView.setBackgroundColor(isChecked(position) ? 0x9934B5E4 : Color.TRANSPARENT);
		
		// naoLido is a boxed value, so it is null-checked before the comparison with 1. Null and
		// any value other than 1 take the standard colour.
		if (carga != null && carga.naoLido != null && carga.naoLido == 1) {
			viewHolder.textViewCodigo.setTextColor(context.getResources().getColor(R.color.vermelho));
			viewHolder.textViewDescricao.setTextColor(context.getResources().getColor(R.color.vermelho));
			viewHolder.textViewDataSituacao.setTextColor(context.getResources().getColor(R.color.vermelho));
			viewHolder.textViewCarga.setTextColor(context.getResources().getColor(R.color.vermelho));
		} else {
			viewHolder.textViewCodigo.setTextColor(context.getResources().getColor(R.color.label_titulos_restituicao));
			viewHolder.textViewDescricao.setTextColor(context.getResources().getColor(R.color.label_titulos_restituicao));
			viewHolder.textViewDataSituacao.setTextColor(context.getResources().getColor(R.color.label_titulos_restituicao));
			viewHolder.textViewCarga.setTextColor(context.getResources().getColor(R.color.label_titulos_restituicao));		
		}
		return convertView;
	}
	
	
	
	
}
