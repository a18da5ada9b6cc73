/*
 * Shows a list of history entries handed in through newInstance together with a screen name.
 * newInstance wraps the list in a ParamHistorico and stores it and the name in the fragment
 * arguments under "historico" and "tela". onViewCreated reads them back and fills the list through
 * HistoricoAdapter. When a name is present, it also sends an analytics screen hint that includes
 * it.
 */
package br.gov.miterio.receita.comercioExterior.phonegap.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import br.gov.miterio.receita.comercioExterior.phonegap.R;
import br.gov.miterio.receita.comercioExterior.phonegap.model.Historico;
import br.gov.miterio.receita.comercioExterior.phonegap.model.parametros.ParamHistorico;
import br.gov.miterio.receita.comercioExterior.phonegap.ui.adapter.HistoricoAdapter;
import br.gov.miterio.receita.comercioExterior.phonegap.util.Analytics;
import br.gov.miterio.receita.rfb.ui.adapter.RFBBaseAdapter;

import java.util.List;

public class HistoricoFragment extends Fragment {

    private RFBBaseAdapter<Historico> adapter;

    private String tela;

    private ListView listView;

    private ParamHistorico param;

    /**
     * Use this instead of the constructor, so the list and name are kept in arguments that the
     * framework restores when the fragment is recreated.
     */
    public static HistoricoFragment newInstance(List<Historico> listHistorico, String tela) {

        HistoricoFragment fragment = new HistoricoFragment();

        ParamHistorico param = new ParamHistorico();
        param.listHistorico = listHistorico;

        Bundle args = new Bundle();

        args.putSerializable("historico", param);
        args.putSerializable("tela", tela);
        fragment.setArguments(args);

        return fragment;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_historico, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getView() != null) {
            listView = getView().findViewById(R.id.listview_historico);
        }

        // Without arguments, nothing is shown and no analytics hint is sent.
        if (getArguments() != null) {
            param = (ParamHistorico) getArguments().get("historico");
            preencherTela();

            tela = getArguments().getString("tela");

            // For a tela of NCM, the hint becomes "Resultado de Histórico NCM".
            if (tela != null)
                new Analytics(getActivity()).setScreenHint("Resultado de Histórico " + tela);
        }
    }

    private void preencherTela() {

        // A missing parameter or list leaves the list view without an adapter, so it shows empty.
        if (param != null && param.listHistorico != null) {
            adapter = new HistoricoAdapter(getActivity(), param.listHistorico);
            adapter.notifyDataSetChanged();
            listView.setAdapter(adapter);
        }

    }

}
