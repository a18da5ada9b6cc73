/*
 * Lets the user look up NCM codes either by typing in a text field or by walking five cascading
 * spinners, from chapter down to item. Every spinner list starts with a placeholder Estrutura
 * whose DS_ITEM is one of the label constants. Picking a real entry loads the next level from its
 * CD_ITEM and resets each deeper level to a disabled, placeholder-only list. pesquisar gives the
 * text field priority, then the deepest spinner holding a real choice. Description and structure
 * searches run in an AsyncTask behind the host activity's dialog and end in validaResultado, which
 * alerts, opens one code through buttonAction, or hands the list to SelecionarNCMActivity.
 */
package br.gov.miterio.receita.comercioExterior.phonegap.ui.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import br.gov.miterio.receita.comercioExterior.phonegap.R;
import br.gov.miterio.receita.comercioExterior.phonegap.model.Estrutura;
import br.gov.miterio.receita.comercioExterior.phonegap.model.SubItens;
import br.gov.miterio.receita.comercioExterior.phonegap.model.parametros.TransporteSubItens;
import br.gov.miterio.receita.comercioExterior.phonegap.ui.activity.HistoricoNCMActivity;
import br.gov.miterio.receita.comercioExterior.phonegap.ui.activity.SelecionarNCMActivity;
import br.gov.miterio.receita.comercioExterior.phonegap.ui.adapter.EstruturaSpinnerAdapter;
import br.gov.miterio.receita.comercioExterior.phonegap.util.Analytics;
import br.gov.miterio.receita.rfb.util.Strings;
import br.gov.miterio.receita.rfb.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class ConsultaNCMFragment extends Fragment {
    /**
     * Placeholder labels placed at position 0 of each spinner. A placeholder is told apart from a
     * real entry only by comparing DS_ITEM to these strings, so changing a value changes both the
     * shown text and that check.
     */
    public static String CAPITULO = "Capítulo";
    public static String POSICAO = "Posição";
    public static String SUBPOSICAO1 = "SubPosição 1";
    public static String SUBPOSICAO2 = "SubPosição 2";
    public static String ITEM = "Item";

    public EditText editTextCodigo;
    public Spinner spCapitulo;
    public Spinner spPosicao;
    public Spinner spSubposicao1;
    public Spinner spSubposicao2;
    public Spinner spItem;
    public Button btnPesquisar;

    /**
     * Each adapter is rebuilt on every load call, and the listeners read these fields, so a
     * listener always sees the list last set on its spinner.
     */
    public EstruturaSpinnerAdapter capitulosAdapter;
    public EstruturaSpinnerAdapter posicaoAdapter;
    public EstruturaSpinnerAdapter subposicao1Adapter;
    public EstruturaSpinnerAdapter subposicao2Adapter;
    public EstruturaSpinnerAdapter itemAdapter;
    protected InputMethodManager inputMethodManager;

    /**
     * Set in onAttach; supplies the context for adapters and alerts, the shared progress dialog
     * and buttonAction.
     */
    private HistoricoNCMActivity activity;

    /**
     * The cast means this fragment can only be attached to a HistoricoNCMActivity; any other host
     * throws ClassCastException here.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (HistoricoNCMActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps fields and adapters across configuration changes, while
        // onViewCreated still rebuilds every spinner for the new view.
        setRetainInstance(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_consulta_ncm, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Kept so buttonAction can receive it along with the text field.
        inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if(getView() != null) {
            editTextCodigo = getView().findViewById(R.id.et_codigo_texto_ncm);
            spCapitulo = getView().findViewById(R.id.sp_capitulo);
            spPosicao = getView().findViewById(R.id.sp_posicao);
            spSubposicao1 = getView().findViewById(R.id.sp_subposicao1);
            spSubposicao2 = getView().findViewById(R.id.sp_subposicao2);
            spItem = getView().findViewById(R.id.sp_item);
            btnPesquisar = getView().findViewById(R.id.bt_pesquisar);
        }

        // Chapters load in full; the four deeper levels start as disabled lists that hold only
        // their placeholder.
        loadCapitulos();
        loadPosicoes(null);
        loadSubposicao1(null);
        loadSubposicao2(null);
        loadItem(null);

        editTextCodigo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable editable) {
                // Typing restarts the spinner cascade. The length check matters: choosing a
                // chapter clears this field, and without the check that empty text would reload
                // every level and wipe out the chapter just picked.
                if (editable.length() != 0) {
                    loadCapitulos();
                    loadPosicoes(null);
                    loadSubposicao1(null);
                    loadSubposicao2(null);
                    loadItem(null);
                }
            }
        });

        editTextCodigo.setOnEditorActionListener((v, actionId, event) -> {
            // Done, Search or a hardware Enter key-down all run the search; returning true
            // consumes the action, while any other action gets default handling.
            if ((actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_SEARCH) || (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                pesquisar();
                return true;
            }
            return false;
        });

        btnPesquisar.setOnClickListener(view1 -> pesquisar());
    }

    /**
     * Builds the chapter list as the placeholder plus Estrutura.obterCapitulos(). Unlike the
     * deeper loaders it never calls setEnabled.
     */
    private void loadCapitulos() {
        List<Estrutura> lista = new ArrayList<>();
        Estrutura estruturaCapitulo = new Estrutura();
        estruturaCapitulo.DS_ITEM = CAPITULO;
        lista.add(estruturaCapitulo);
        lista.addAll(Estrutura.obterCapitulos());
        capitulosAdapter = new EstruturaSpinnerAdapter(activity, lista);
        capitulosAdapter.notifyDataSetChanged();
        spCapitulo.setAdapter(capitulosAdapter);
        spCapitulo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                Estrutura estrutura =  capitulosAdapter.getItem(i);
                // Back on the placeholder, every deeper level returns to placeholder-only, so no
                // spinner keeps children of a chapter that is no longer chosen.
                if(estrutura != null && estrutura.DS_ITEM.equals(CAPITULO)) {
                    loadPosicoes(null);
                    loadSubposicao1(null);
                    loadSubposicao2(null);
                    loadItem(null);
                }
                else if(estrutura != null) {
                    // Clearing the code text makes pesquisar fall through to the spinners instead
                    // of searching old text; the empty text does not trigger a reload because of
                    // the length check in afterTextChanged.
                    editTextCodigo.setText("");
                    loadPosicoes(estrutura.CD_ITEM);
                    loadSubposicao1(null);
                    loadSubposicao2(null);
                    loadItem(null);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {}
        });
    }

    /**
     * Same shape as the other level loaders: placeholder first, children of the parent code only
     * when one is given, and the spinner enabled exactly when the parent is non-null. Example:
     * loadPosicoes(null) yields a one-entry disabled list; loadPosicoes with a chapter code adds
     * obterPosicoes of that code after the placeholder.
     */
    private void loadPosicoes(String capitulo) {
        List<Estrutura> lista = new ArrayList<>();
        Estrutura estruturaPosicao = new Estrutura();
        estruturaPosicao.DS_ITEM = POSICAO;
        lista.add(estruturaPosicao);
        if(capitulo != null) {
            lista.addAll(Estrutura.obterPosicoes(capitulo));
        }

        posicaoAdapter = new EstruturaSpinnerAdapter(activity, lista);
        posicaoAdapter.notifyDataSetChanged();
        spPosicao.setAdapter(posicaoAdapter);
        spPosicao.setEnabled(capitulo != null);
        spPosicao.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                Estrutura estrutura =  posicaoAdapter.getItem(i);
                // Resetting on the placeholder, not only on a new choice, keeps deeper spinners
                // from showing children of a position the user has backed out of.
                if(estrutura != null && estrutura.DS_ITEM.equals(POSICAO)) {
                    loadSubposicao1(null);
                    loadSubposicao2(null);
                    loadItem(null);
                }
                else if(estrutura != null) {
                    loadSubposicao1(estrutura.CD_ITEM);
                    loadSubposicao2(null);
                    loadItem(null);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {}
        });
    }

    /**
     * Same pattern one level down; its listener drives loadSubposicao2 and resets the item list.
     */
    private void loadSubposicao1(String posicao) {
        List<Estrutura> lista = new ArrayList<>();
        Estrutura estruturaSubposicao1 = new Estrutura();
        estruturaSubposicao1.DS_ITEM = SUBPOSICAO1;
        lista.add(estruturaSubposicao1);
        if(posicao != null) {
            lista.addAll(Estrutura.obterSubposicoes1(posicao));
        }

        subposicao1Adapter = new EstruturaSpinnerAdapter(activity, lista);
        subposicao1Adapter.notifyDataSetChanged();
        spSubposicao1.setAdapter(subposicao1Adapter);
        spSubposicao1.setEnabled(posicao != null);
        spSubposicao1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                Estrutura estrutura =  subposicao1Adapter.getItem(i);
                if(estrutura != null && estrutura.DS_ITEM.equals(SUBPOSICAO1)) {
                    loadSubposicao2(null);
                    loadItem(null);
                }
                else if(estrutura != null) {
                    loadSubposicao2(estrutura.CD_ITEM);
                    loadItem(null);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {}
        });
    }

    /**
     * Fourth level; its listener feeds the chosen code to loadItem.
     */
    private void loadSubposicao2(String subposicao1) {
        List<Estrutura> lista = new ArrayList<>();
        Estrutura estruturaSubposicao2 = new Estrutura();
        estruturaSubposicao2.DS_ITEM = SUBPOSICAO2;
        lista.add(estruturaSubposicao2);
        if(subposicao1 != null) {
            lista.addAll(Estrutura.obterSubposicoes2(subposicao1));
        }

        subposicao2Adapter = new EstruturaSpinnerAdapter(activity, lista);
        subposicao2Adapter.notifyDataSetChanged();
        spSubposicao2.setAdapter(subposicao2Adapter);
        spSubposicao2.setEnabled(subposicao1 != null);
        spSubposicao2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                Estrutura estrutura =  subposicao2Adapter.getItem(i);
                if(estrutura != null && estrutura.DS_ITEM.equals(SUBPOSICAO2)) {
                    loadItem(null);
                }
                else if(estrutura != null) {
                    loadItem(estrutura.CD_ITEM);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {}
        });
    }

    /**
     * Last level, so no selection listener is set; pesquisar reads spItem's choice directly.
     */
    private void loadItem(String subposicao2) {
        List<Estrutura> lista = new ArrayList<>();
        Estrutura estruturaItem = new Estrutura();
        estruturaItem.DS_ITEM = ITEM;
        lista.add(estruturaItem);
        if(subposicao2 != null) {
            lista.addAll(Estrutura.obterItens(subposicao2));
        }

        itemAdapter = new EstruturaSpinnerAdapter(activity, lista);
        itemAdapter.notifyDataSetChanged();
        spItem.setAdapter(itemAdapter);
        spItem.setEnabled(subposicao2 != null);
    }

    private void pesquisar() {
        // Any text wins over whatever the spinners show.
        if (Strings.isNotEmpty(editTextCodigo.getText().toString())) {
            String codigo = editTextCodigo.getText().toString();
            // Eight characters that pass Strings.isNumeric are treated as a full code and checked
            // at once, with no dialog; anything else, such as "0101", goes to the description
            // search.
            if (codigo.length() == 8 && Strings.isNumeric(codigo)) {
                buscarNCMPorCodigoSubItem(codigo, true, null);
            } else {
                buscarNCMPorDescricao(codigo);
            }
        }
        else if(spItem.isEnabled() && !((Estrutura) spItem.getSelectedItem()).DS_ITEM.equals(ITEM)) {
            buscarNCMPorEstrutura(((Estrutura) spItem.getSelectedItem()).CD_ITEM);
        }
        else if(spSubposicao2.isEnabled() && !((Estrutura) spSubposicao2.getSelectedItem()).DS_ITEM.equals(SUBPOSICAO2)) {
            buscarNCMPorEstrutura(((Estrutura) spSubposicao2.getSelectedItem()).CD_ITEM);
        }
        else if(spSubposicao1.isEnabled() && !((Estrutura) spSubposicao1.getSelectedItem()).DS_ITEM.equals(SUBPOSICAO1)) {
            buscarNCMPorEstrutura(((Estrutura) spSubposicao1.getSelectedItem()).CD_ITEM);
        }
        else if(spPosicao.isEnabled() && !((Estrutura) spPosicao.getSelectedItem()).DS_ITEM.equals(POSICAO)) {
            buscarNCMPorEstrutura(((Estrutura) spPosicao.getSelectedItem()).CD_ITEM);
        }
        else if(spCapitulo.isEnabled() && !((Estrutura) spCapitulo.getSelectedItem()).DS_ITEM.equals(CAPITULO)) {
            buscarNCMPorEstrutura(((Estrutura) spCapitulo.getSelectedItem()).CD_ITEM);
        }
        else {
            // Reached when the text is empty and no spinner holds a real choice.
            Utils.mensagemDeAlerta(getString(R.string.alertDialogTitle), getString(R.string.alertDialogButtonPositive), activity, getString(R.string.semInformacaoDisponivel));
        }
    }

    /**
     * Validates the code with SubItens.buscarNCMPorCodigo before handing it to the activity.
     * dialog is null when called from pesquisar and is the open activity dialog when called from
     * validaResultado, hence the null check before hiding it; on success the dialog goes to
     * buttonAction still open.
     */
    public void buscarNCMPorCodigoSubItem(final String codigo, boolean isFragmentConsulta, ProgressDialog dialog) {
        new Analytics(activity).setScreenHint("Pedido de consulta NCM por código");

        SubItens subitem = SubItens.buscarNCMPorCodigo(codigo);
        if(subitem==null) {
            if(dialog!=null)
                dialog.hide();
            Utils.mensagemDeAlerta(getString(R.string.alertDialogTitle), getString(R.string.alertDialogButtonPositive), activity, getString(R.string.codigoInvalido));
        }
        else {
            activity.buttonAction(codigo, btnPesquisar, inputMethodManager, editTextCodigo, dialog);
        }
    }

    public void buscarNCMPorDescricao(final String texto) {

        new Analytics(activity).setScreenHint("Pedido de consulta NCM por texto");

        // The description lookup runs off the main thread. The activity's dialog is shown before
        // it starts and is closed by validaResultado, or at once on a null result.
        new AsyncTask<Void, Void, Void>() {

            // Written in doInBackground and read in onPostExecute; AsyncTask runs these in that
            // order, so the main thread sees the stored value.
            List<SubItens> lista;

            @Override
            protected void onPreExecute() {
                activity.dialog.show();
            }

            @Override
            protected Void doInBackground(Void... voids) {
                lista = SubItens.buscarNCMPorDescricao(texto);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // A null result skips validaResultado and only hides the dialog.
                if(lista!=null)
                    validaResultado(lista, activity.dialog);
                else
                    activity.dialog.hide();
            }
        }.execute();
    }

    /**
     * Same flow as buscarNCMPorDescricao, but queries by the CD_ITEM of the chosen spinner entry.
     */
    public void buscarNCMPorEstrutura(final String estrutura) {
        new Analytics(activity).setScreenHint("Pedido de consulta NCM por estrutura");

        new AsyncTask<Void, Void, Void>() {

            List<SubItens> lista;

            @Override
            protected void onPreExecute() {
                activity.dialog.show();
            }

            @Override
            protected Void doInBackground(Void... voids) {
                lista = SubItens.buscarNCMPorEstrutura(estrutura);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // A null result closes the dialog with no alert, unlike an empty list, which
                // validaResultado reports to the user.
                if(lista!=null)
                    validaResultado(lista, activity.dialog);
                else
                    activity.dialog.hide();
            }
        }.execute();

    }

    /**
     * Routes a finished search by result size: zero shows the no-NCM alert, one is resolved as a
     * code, and two or more close the dialog and open SelecionarNCMActivity with the list wrapped
     * in TransporteSubItens under the "list" extra.
     */
    private void validaResultado(List<SubItens> lista, ProgressDialog dialog) {
        if(lista.size()==0) {
            dialog.hide();
            Utils.mensagemDeAlerta(getString(R.string.alertDialogTitle), getString(R.string.alertDialogButtonPositive), activity, getString(R.string.nenhumaNCMEncontrada));
        }
        else if(lista.size()==1) {
            // The dialog stays open here; buscarNCMPorCodigoSubItem hides it on failure or passes
            // it on to buttonAction.
            buscarNCMPorCodigoSubItem(lista.get(0).CD_SUB_ITEM, false, dialog);
        } else {
            dialog.hide();
            Intent intent = new Intent(activity, SelecionarNCMActivity.class);
            intent.putExtra("list",new TransporteSubItens(lista));
            activity.startActivity(intent);
        }
    }
}
