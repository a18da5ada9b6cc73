package br.gov.miterio.receita.comercioExterior.phonegap.ui.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.gov.miterio.receita.comercioExterior.phonegap.R;
import br.gov.miterio.receita.comercioExterior.phonegap.model.Historico;
import br.gov.miterio.receita.rfb.ui.adapter.RFBBaseAdapter;

import java.util.List;

/**
 * List adapter for the status history of a cargo or DI: the situation and its date and time.
 */
public class HistoricoAdapter extends RFBBaseAdapter<Historico> {

	static class ViewHolder {
		TextView textViewSituacao;
		TextView textViewDataHora;
	}

	public HistoricoAdapter(Activity activity, List<Historico> list) {
		super(activity, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listview_historico_item, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.textViewSituacao = convertView.findViewById(R.id.historico_situacao);
			viewHolder.textViewDataHora = convertView.findViewById(R.id.historico_data_hora);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		Historico historico = getItem(position);
		viewHolder.textViewSituacao.setText(historico.situacao);

		// dd/MM/yyyy and HH:mm:ss as the server sends them; a missing part is left out.
		String data = historico.dataSituacao != null ? historico.dataSituacao : "";
		String hora = historico.horaSituacao != null ? historico.horaSituacao : "";
		viewHolder.textViewDataHora.setText((data + " " + hora).trim());

		return convertView;
	}

}
