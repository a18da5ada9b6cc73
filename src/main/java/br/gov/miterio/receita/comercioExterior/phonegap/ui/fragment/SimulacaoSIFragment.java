/*
 * Collects a customs value and a currency, asks the hosting SimuladorActivity to look up NCM rate
 * data, and fills a result block with the converted value and the II, IPI, PIS and COFINS amounts.
 * onAttach keeps the activity, and onViewCreated binds the widgets, fills the currency spinner and
 * routes both the Done key and the button to calcular. calcular validates the value and hands the
 * selected currency code to activity.consultaNCM. The public atualizarTela takes the four rates,
 * reads activity.objNCM for the quote date and the conversion rate, and then replaces bloco1 with
 * bloco2. moedaSelecionada is set by the spinner listener and read by both calcular and
 * atualizarTela.
 */
package br.gov.miterio.receita.comercioExterior.phonegap.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import br.gov.miterio.receita.comercioExterior.phonegap.R;
import br.gov.miterio.receita.comercioExterior.phonegap.model.Moeda;
import br.gov.miterio.receita.comercioExterior.phonegap.ui.activity.SimuladorActivity;
import br.gov.miterio.receita.comercioExterior.phonegap.ui.adapter.MoedaSpinnerAdapter;
import br.gov.miterio.receita.comercioExterior.phonegap.util.Analytics;
import br.gov.miterio.receita.rfb.exception.ParametrosNaoInformadosException;
import br.gov.miterio.receita.rfb.ui.widget.MoneyFormat;
import br.gov.miterio.receita.rfb.util.MoedaUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class SimulacaoSIFragment extends Fragment {

    /**
     * Set by the cast in onAttach, so this fragment must be attached to a SimuladorActivity; any
     * other host throws ClassCastException there.
     */
    private SimuladorActivity activity;

    /**
     * Only the spinner listener assigns this field. calcular reads its codigo and atualizarTela
     * reads its cifrao, so a selection must have been delivered before either one runs.
     */
    public Moeda moedaSelecionada;

    private TextView
            valorAduaneiro,
            labelTaxaCambio,
            taxaCambio,
            percII,
            valorII,
            percIPI,
            valorIPI,
            percPIS,
            valorPIS,
            percCOFINS,
            valorCOFINS,
            valorSimulado;

    private Spinner spMoeda;

    private TextView textViewCifrao;
    private EditText editTextValorAduaneiro;
    private Button btnCalcular;

    /**
     * bloco1 holds the input widgets and bloco2 holds the results; atualizarTela hides the first
     * and shows the second.
     */
    private LinearLayout bloco1;
    private LinearLayout bloco2;

    public MoedaSpinnerAdapter adapter;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (SimuladorActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_simulacao_simulador, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Every widget is bound once here, and the listeners and atualizarTela below use these
        // references.
        if (getView() != null) {
            spMoeda = getView().findViewById(R.id.sp_moeda);
            textViewCifrao = getView().findViewById(R.id.tx_cifrao);
            editTextValorAduaneiro = getView().findViewById(R.id.et_valor_aduaneiro);
            btnCalcular = getView().findViewById(R.id.bt_calcular);
            bloco1 = getView().findViewById(R.id.layout_bloco1);
            valorSimulado = getView().findViewById(R.id.valorSimulado);
            labelTaxaCambio = getView().findViewById(R.id.labelTaxaCambio);
            taxaCambio = getView().findViewById(R.id.taxaCambio);
            valorAduaneiro = getView().findViewById(R.id.valorAduaneiro);
            percII = getView().findViewById(R.id.percII);
            valorII = getView().findViewById(R.id.valorII);
            percIPI = getView().findViewById(R.id.percIPI);
            valorIPI = getView().findViewById(R.id.valorIPI);
            percPIS = getView().findViewById(R.id.percPIS);
            valorPIS = getView().findViewById(R.id.valorPIS);
            percCOFINS = getView().findViewById(R.id.percCOFINS);
            valorCOFINS = getView().findViewById(R.id.valorCOFINS);
            bloco2 = getView().findViewById(R.id.layout_bloco2);

        }


        new Analytics(activity).setScreenHint("Resultado de Simula Importação valores");

        loadMoedas();

        // The MoneyFormat watcher controls the typed text. calcular compares that text with
        // "0,00", and atualizarTela parses it as comma-decimal money.
        editTextValorAduaneiro.addTextChangedListener(new MoneyFormat(editTextValorAduaneiro));
        editTextValorAduaneiro.setOnEditorActionListener((v, actionId, event) -> {
            // Fires for the keyboard's Done action or a hardware Enter key-down. Returning true
            // consumes the event, so the key gets no other handling.
            if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                calcular();
                return true;
            }
            return false;
        });

        btnCalcular.setOnClickListener(view1 -> calcular());

    }

    private void calcular() {
        // The keyboard is closed before validation, so it does not cover the error or the results.
        activity.inputMethodManager.hideSoftInputFromWindow(editTextValorAduaneiro.getWindowToken(), 0);
        // A zero value is reported through the activity's handler instead of being thrown, and no
        // lookup starts.
        if (editTextValorAduaneiro.getText().toString().equals("0,00")) {
            activity.tratarExcecao(new ParametrosNaoInformadosException());
        } else {
            // The lookup is tied to the currency selected at the moment of the tap.
            activity.consultaNCM(moedaSelecionada.codigo);
        }
    }

    private void loadMoedas() {
        // The adapter is kept in a field because the selection listener resolves positions through
        // adapter.getItem.
        adapter = new MoedaSpinnerAdapter(activity, Moeda.obterMoedas());
        adapter.notifyDataSetChanged();

        spMoeda.setAdapter(adapter);

        spMoeda.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                moedaSelecionada = adapter.getItem(i);
                // cifrao goes through Html.fromHtml, so the symbol may be stored as HTML markup or
                // entities.
                textViewCifrao.setText(Html.fromHtml(moedaSelecionada.cifrao));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // With no selection the field falls back to Moeda.moedaDefault, so it is not left
                // on a stale currency.
                moedaSelecionada = Moeda.moedaDefault();
                textViewCifrao.setText(Html.fromHtml(moedaSelecionada.cifrao));
            }
        });
    }

    /**
     * Fills the result block and swaps it in for the input block. Rates arrive as comma-decimal
     * strings such as "14,00"; "N" (no rate) counts as 0,00. activity.objNCM must already be loaded.
     */
    public void atualizarTela(String valueI, String valueIPI, String valuePIS, String valueCofins) {

        // "N" (no rate) counts as 0,00, as on the rates page.
        valueI = valueI.equals("N") ? "0,00" : valueI;
        valueIPI = valueIPI.equals("N") ? "0,00" : valueIPI;
        valuePIS = valuePIS.equals("N") ? "0,00" : valuePIS;
        valueCofins = valueCofins.equals("N") ? "0,00" : valueCofins;

        // Simulado
        StringBuilder stringBuilder = new StringBuilder();
        // The symbol is rendered from HTML and then appended as plain text before the typed
        // amount, for example a currency symbol, a space and "100,00".
        stringBuilder.append(Html.fromHtml(moedaSelecionada.cifrao));
        stringBuilder.append(" ");
        stringBuilder.append(editTextValorAduaneiro.getText().toString());
        valorSimulado.setText(stringBuilder.toString());

        // Taxa câmbio
        String str_taxacambio = getString(R.string.label_taxa_cambio);

        // objNCM.data is shown in brackets after the bold exchange-rate label as the date of the
        // quote.
        String str_data_cotacao = activity.objNCM.data;
        labelTaxaCambio.setText(Html.fromHtml("<b>"+str_taxacambio+"</b> ("+str_data_cotacao+"): "));

        StringBuilder sbTaxaCambio = new StringBuilder();
        // A missing conversion rate is shown as "R$ 0,00". The same null case makes valorEmReal
        // zero below, so every tax amount becomes zero.
        if (activity.objNCM.taxaConversao != null) {
            sbTaxaCambio.append("R$ ");
            sbTaxaCambio.append(activity.objNCM.taxaConversao);
        } else {
            sbTaxaCambio.append("R$ 0,00");
        }

        taxaCambio.setText(sbTaxaCambio.toString());

        // Customs value in reais is the typed amount times the rate, truncated to cents. For
        // example "100,00" × "5,25" = 525.0000 → 525.00, and 10,01 × 3,333 = 33.36333 → 33.36.
        BigDecimal valorEmReal = MoedaUtil.converterMoney(editTextValorAduaneiro.getText().toString())
                .multiply((activity.objNCM.taxaConversao != null ? MoedaUtil.converterMoney(activity.objNCM.taxaConversao): new BigDecimal(0)))
                .setScale(2, RoundingMode.DOWN);

        valorAduaneiro.setText(MoedaUtil.converterMoney(valorEmReal));

        // II

        StringBuilder sbII = new StringBuilder();
        // Each rate must contain a comma, because parts[1] is read directly. "14,00" splits to
        // ["14","00"]; the zero decimals are dropped and "14 %" is shown. "6,50" keeps its
        // decimals and shows "6,50 %".
        String[] parts = valueI.split(",");
        if (parts[1] != null && Integer.valueOf(parts[1]) == 0) {
            sbII.append(parts[0]);
        } else {
            sbII.append(valueI);
        }
        sbII.append(" %");
        percII.setText(sbII.toString());
        // II = rate / 100 × valorEmReal. Division by 100 is always exact for a BigDecimal. For
        // example 14,00 on 525.00 gives 0.14 × 525.00 = 73.5000.
        BigDecimal valorI = MoedaUtil.converterMoney(valueI).divide(new BigDecimal("100")).multiply(valorEmReal);
        valorII.setText(MoedaUtil.converterMoneySemCifrao(valorI));

        // IPI

        StringBuilder sbIPI = new StringBuilder();
        String[] partsIPI = valueIPI.split(",");
        if (partsIPI[1] != null && Integer.valueOf(partsIPI[1]) == 0) {
            sbIPI.append(partsIPI[0]);
        } else {
            sbIPI.append(valueIPI);
        }
        sbIPI.append(" %");
        percIPI.setText(sbIPI.toString());
        // The IPI base adds II to the customs value. With the numbers above and a 10,00 rate: 0.10
        // × (525.00 + 73.5000) = 59.850000.
        BigDecimal valorIPI = MoedaUtil.converterMoney(valueIPI).divide(new BigDecimal("100")).multiply(valorEmReal.add(valorI));
        this.valorIPI.setText(MoedaUtil.converterMoneySemCifrao(valorIPI));

        // PIS

        StringBuilder sbPis = new StringBuilder();
        String[] partsPis = valuePIS.split(",");
        if (partsPis[1] != null && Integer.valueOf(partsPis[1]) == 0) {
            sbPis.append(partsPis[0]);
        } else {
            sbPis.append(valuePIS);
        }
        sbPis.append(" %");
        percPIS.setText(sbPis.toString());
        // PIS uses the customs value alone as its base, not the II or IPI amounts. For example
        // 2,10 on 525.00 gives 11.025000.
        BigDecimal valorPIS = MoedaUtil.converterMoney(valuePIS).divide(new BigDecimal("100")).multiply(valorEmReal);
        this.valorPIS.setText(MoedaUtil.converterMoneySemCifrao(valorPIS));

        // COFINS

        StringBuilder sbCofins = new StringBuilder();
        String[] partsCofins = valueCofins.split(",");
        if (partsCofins[1] != null && Integer.valueOf(partsCofins[1]) == 0) {
            sbCofins.append(partsCofins[0]);
        } else {
            sbCofins.append(valueCofins);
        }
        sbCofins.append(" %");
        percCOFINS.setText(sbCofins.toString());
        // COFINS uses the same base as PIS.
        BigDecimal valorCofins = MoedaUtil.converterMoney(valueCofins).divide(new BigDecimal("100")).multiply(valorEmReal);
        valorCOFINS.setText(MoedaUtil.converterMoneySemCifrao(valorCofins));

        // The result block replaces the input block. Nothing in this file switches back.
        bloco1.setVisibility(View.GONE);
        bloco2.setVisibility(View.VISIBLE);
    }
}
