/*
 * Shows the hierarchy of the NCM code held by the hosting NCMActivity: the chapter, position, two
 * subposition levels and item named by the code's leading digits. It must be attached to an
 * NCMActivity, whose objNCM field it reads after the view is created. preencherTela cuts prefixes
 * of 2, 4, 5, 6 and 7 characters from the code and looks each one up through
 * Estrutura.buscarEstrutura with levels 1 to 5. It then fills the matching code and description
 * views and only after that shows the structure block, which starts hidden.
 */
package br.gov.miterio.receita.comercioExterior.phonegap.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import br.gov.miterio.receita.comercioExterior.phonegap.R;
import br.gov.miterio.receita.comercioExterior.phonegap.model.Estrutura;
import br.gov.miterio.receita.comercioExterior.phonegap.ui.activity.NCMActivity;
import br.gov.miterio.receita.rfb.util.Strings;

/**
 * Fragmento da logica da tela de descricao do NCM fornecido
 *
 */
public class DescricaoNCMFragment extends Fragment {

	/**
	 * The host, cast in onAttach; attaching to any other activity type throws ClassCastException.
	 */
	private NCMActivity activity;

	private TextView textViewCapitulo;
	private TextView textViewCapituloDesc;
	private TextView textViewPosicao;
	private TextView textViewPosicaoDesc;
	private TextView textViewSubposicao1;
	private TextView textViewSubposicao1Desc;
	private TextView textViewSubposicao2;
	private TextView textViewSubposicao2Desc;
	private TextView textViewItem;
	private TextView textViewItemDesc;
	private LinearLayout layoutEstrutura;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = (NCMActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_descricao_ncm, container, false);

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		if (getView() != null) {
            textViewCapitulo = getView().findViewById(R.id.tv_capitulo_codigo);
            textViewCapituloDesc = getView().findViewById(R.id.tv_capitulo_descricao);
            textViewPosicao = getView().findViewById(R.id.tv_posicao_codigo);
            textViewPosicaoDesc = getView().findViewById(R.id.tv_posicao_descricao);
            textViewSubposicao1 = getView().findViewById(R.id.tv_subposicao1_codigo);
            textViewSubposicao1Desc = getView().findViewById(R.id.tv_subposicao1_descricao);
            textViewSubposicao2 = getView().findViewById(R.id.tv_subposicao2_codigo);
            textViewSubposicao2Desc = getView().findViewById(R.id.tv_subposicao2_descricao);
            textViewItem = getView().findViewById(R.id.tv_item_codigo);
            textViewItemDesc = getView().findViewById(R.id.tv_item_descricao);
			layoutEstrutura = getView().findViewById(R.id.layout_estrutura);
			// The block stays hidden until preencherTela has filled the fields, so it never shows
			// before they are set.
			layoutEstrutura.setVisibility(View.GONE);
		}

		// Opened with no NCM, the structure block stays hidden.
		if (activity.objNCM == null) return;

		preencherTela();
	}

	/**
	 * Consulta os itens de estrutura do NCM e preenche as informacoes na tela
	 */
	private void preencherTela() {

		// codigoNCM needs at least 7 characters, or substring throws
		// StringIndexOutOfBoundsException. For a code of 84713012 the prefixes are 84, 8471,
		// 84713, 847130 and 8471301.
		String cdCapitulo = activity.objNCM.codigoNCM.substring(0, 2);
		String cdPosicao = activity.objNCM.codigoNCM.substring(0, 4);
		String cdSubposicao1 = activity.objNCM.codigoNCM.substring(0, 5);
		String cdSubposicao2 = activity.objNCM.codigoNCM.substring(0, 6);
		String cdItem = activity.objNCM.codigoNCM.substring(0, 7);

		// The second argument is the level that matches each prefix length, from 1 for the
		// 2-character chapter to 5 for the 7-character item.
		Estrutura capitulo = Estrutura.buscarEstrutura(cdCapitulo, 1);
		Estrutura posicao = Estrutura.buscarEstrutura(cdPosicao, 2);
		Estrutura subposicao1 = Estrutura.buscarEstrutura(cdSubposicao1, 3);
		Estrutura subposicao2 = Estrutura.buscarEstrutura(cdSubposicao2, 4);
		Estrutura item = Estrutura.buscarEstrutura(cdItem, 5);

		// A level with no match keeps whatever its two views held from the layout, and the other
		// levels are still filled.
		if (capitulo != null) {
			textViewCapitulo.setText(capitulo.CD_ITEM);
			textViewCapituloDesc.setText(Strings.desconverterElementosHTMLEspeciais(capitulo.DS_ITEM, 0));
		}
		if (posicao != null) {
			textViewPosicao.setText(posicao.CD_ITEM);
			textViewPosicaoDesc.setText(Strings.desconverterElementosHTMLEspeciais(posicao.DS_ITEM, 0));
		}
		if (subposicao1 != null) {
			textViewSubposicao1.setText(subposicao1.CD_ITEM);
			textViewSubposicao1Desc.setText(Strings.desconverterElementosHTMLEspeciais(subposicao1.DS_ITEM, 0));
		}
		if (subposicao2 != null) {
			textViewSubposicao2.setText(subposicao2.CD_ITEM);
			textViewSubposicao2Desc.setText(Strings.desconverterElementosHTMLEspeciais(subposicao2.DS_ITEM, 0));
		}
		if (item != null) {
			textViewItem.setText(item.CD_ITEM);
			textViewItemDesc.setText(Strings.desconverterElementosHTMLEspeciais(item.DS_ITEM, 0));
		}

		// The block is shown even when every lookup returned null, in which case it keeps the
		// layout's own text.
		layoutEstrutura.setVisibility(View.VISIBLE);
	}

}
