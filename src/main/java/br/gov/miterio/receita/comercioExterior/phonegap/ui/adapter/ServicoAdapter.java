/*
 * Fills rows for Servico items with a name, an optional description and an optional icon. Each
 * optional view is hidden when it has no value. Row views are recycled through a ViewHolder tag.
 * The selection look comes from a state-list background chosen by the base adapter's multiMode
 * flag. Its checked state follows whether checkedItems contains the position.
 */
package br.gov.miterio.receita.comercioExterior.phonegap.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import br.gov.miterio.receita.comercioExterior.phonegap.R;
import br.gov.miterio.receita.comercioExterior.phonegap.model.Servico;
import br.gov.miterio.receita.rfb.ui.adapter.RFBBaseAdapter;

import java.util.List;

public class ServicoAdapter extends RFBBaseAdapter<Servico> {

	static class ViewHolder {
		TextView tvNome;
		TextView tvDescricao;
		ImageView ivIcone;
		int position;
	}

	public ServicoAdapter(Context context, List<Servico> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listview_servicos_item, null);
			viewHolder = new ViewHolder();
			viewHolder.tvNome = convertView.findViewById(R.id.tv_nome);
			viewHolder.tvDescricao = convertView.findViewById(R.id.tv_descricao);
			viewHolder.ivIcone = convertView.findViewById(R.id.image_icone);
			viewHolder.position = position;
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		Servico servico = getItem(position);
		
		viewHolder.tvNome.setText(servico.nome);
		// Null and empty descriptions are treated alike: the view is removed from the layout
		// rather than shown blank.
		if (servico.descricao != null && !servico.descricao.isEmpty()) {
			viewHolder.tvDescricao.setText(servico.descricao);
			viewHolder.tvDescricao.setVisibility(View.VISIBLE);
		} else {
			viewHolder.tvDescricao.setVisibility(View.GONE);
		}
		// icone holds a drawable resource id, and 0, which is never a valid resource id, means no
		// icon.
		if (servico.icone != 0) {
			viewHolder.ivIcone.setImageResource(servico.icone);
			viewHolder.ivIcone.setVisibility(View.VISIBLE);
		} else {
			viewHolder.ivIcone.setVisibility(View.GONE);
		}
		
		// The background is reassigned on each bind, so a recycled row always matches the current
		// mode.
		convertView.setBackgroundResource(multiMode ? R.drawable.selector_list_multimode : R.drawable.selector_list);
		if (checkedItems.contains(position)) {
			// The checked state is set on the background drawable directly, so the state-list
			// selector shows its checked look.
			convertView.getBackground().setState(new int[] { android.R.attr.state_checked });
		} else {
			// This state set lacks state_checked, so a recycled row loses any checked look it
			// carried.
			convertView.getBackground().setState(new int[]  { -(android.R.attr.state_checked) });
		}
		
		return convertView;
	}
	
	
	
	
}
