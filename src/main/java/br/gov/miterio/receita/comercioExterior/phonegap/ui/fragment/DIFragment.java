/*
 * Shows the result of a DI query held in the host DIActivity's objDI: registration date and time,
 * transport mode, status and the cargo bill number. The number is shown underlined and, when
 * tapped, opens HistoricoCargaActivity with it under the "numConhecimento" extra. Its row is
 * hidden when the number is null or empty.
 */
package br.gov.miterio.receita.comercioExterior.phonegap.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import br.gov.miterio.receita.comercioExterior.phonegap.R;
import br.gov.miterio.receita.comercioExterior.phonegap.ui.activity.DIActivity;
import br.gov.miterio.receita.comercioExterior.phonegap.ui.activity.HistoricoCargaActivity;
import br.gov.miterio.receita.comercioExterior.phonegap.util.Analytics;

public class DIFragment extends Fragment{
    private TextView textviewDataRegistro;
    private TextView textviewViaTransporte;
    private TextView textviewSituacaoDI;
    private TextView textviewConhecimentoCarga;
    private RelativeLayout layoutConhecimentoCarga;

    private DIActivity activity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast means this fragment works only inside a DIActivity, whose objDI supplies every
        // shown value.
        this.activity = (DIActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_di, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if(getView() != null) {
            textviewDataRegistro = getView().findViewById(R.id.textviewDataRegistro);
            textviewViaTransporte = getView().findViewById(R.id.textviewViaTransporte);
            textviewSituacaoDI = getView().findViewById(R.id.textviewSituacaoDI);
            textviewConhecimentoCarga = getView().findViewById(R.id.textviewConhecimentoCarga);
            layoutConhecimentoCarga = getView().findViewById(R.id.layoutConhecimentoCarga);
        }

        new Analytics(activity).setScreenHint("Resultado de Consulta DI");

        // Opened with no DI, the fields keep the layout's text and the cargo link does nothing.
        if(activity.objDI == null) return;

        preencherTela();

        // The tap listener is set only after the objDI check, since consultaCarga reads the number
        // from it.
        textviewConhecimentoCarga.setOnClickListener(view1 -> consultaCarga());
    }

    private void preencherTela() {
        // Date and time are joined with one space; a null part shows as the text "null" by string
        // concatenation.
        textviewDataRegistro.setText(activity.objDI.dataRegistro + " " + activity.objDI.horaRegistro);
        textviewViaTransporte.setText(activity.objDI.viaTransporte);
        textviewSituacaoDI.setText(activity.objDI.situacao);
        // Html.fromHtml underlines the number so it reads as a link. A null number gives the text
        // "null", but the row is then hidden by the check below.
        textviewConhecimentoCarga.setText(Html.fromHtml("<u>"+activity.objDI.numConhecimento+"</u>"));
        if(activity.objDI.numConhecimento != null && !activity.objDI.numConhecimento.equals("")){
            layoutConhecimentoCarga.setVisibility(View.VISIBLE);
        } else {
            layoutConhecimentoCarga.setVisibility(View.GONE);
        }
    }

    private void consultaCarga() {
        Intent intent = new Intent(activity, HistoricoCargaActivity.class);
        intent.putExtra("numConhecimento", activity.objDI.numConhecimento);
        activity.startActivity(intent);
    }
}
