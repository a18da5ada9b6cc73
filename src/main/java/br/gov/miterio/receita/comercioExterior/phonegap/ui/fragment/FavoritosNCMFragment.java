/*
 * Shows the NCM favourites list, whose view, adapter, selection mode and data loading all live on
 * the hosting HistoricoNCMActivity. A tap opens an NCM through the activity or, while a selection
 * mode is active, toggles that item's check. A long press starts the selection mode. On every
 * resume the favourites are reloaded off the main thread, and the adapter is set on the list
 * afterwards.
 */
package br.gov.miterio.receita.comercioExterior.phonegap.ui.fragment;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import br.gov.miterio.receita.comercioExterior.phonegap.R;
import br.gov.miterio.receita.comercioExterior.phonegap.model.NCM;
import br.gov.miterio.receita.comercioExterior.phonegap.ui.activity.HistoricoNCMActivity;

/**
 * Fragmento da logica da tela da lista de favoritos da NCM, que permite excluir os favoritos
 *
 */
public class FavoritosNCMFragment extends Fragment {

	private HistoricoNCMActivity activity;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast ties this fragment to HistoricoNCMActivity; any other host throws
		// ClassCastException.
		this.activity = (HistoricoNCMActivity) activity;
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
        // The instance survives configuration changes, and onAttach then points it at the new
        // activity.
        this.setRetainInstance(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_favoritos_ncm, container, false);

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		if (getView() != null) {
			// The list view is stored on the activity rather than here, so the activity's fields
			// hold all the list state.
			activity.listView = getView().findViewById(R.id.listview_favoritos_ncm);
		}

		activity.listView.setOnItemClickListener((parent, view1, position, id) -> {

            // In selection mode a tap toggles the item's check, and invalidate asks the action
            // mode to prepare its menu again for the new selection.
            if (activity.mActionMode != null) {
                activity.listAdapter.toggleChecked(position);
                activity.mActionMode.invalidate();
            } else {
                activity.buttonAction(activity.listAdapter.getItem(position).codigoNCM);
            }
        });

		activity.listView.setOnItemLongClickListener((parent, view1, position, id) -> {

            // Returning false while selection mode is active leaves the long press unconsumed.
            if (activity.mActionMode != null) {
                return false;
            } else {
                // Checks the pressed item before starting selection mode, then redraws the list so
                // the check shows.
                activity.listAdapter.setChecked(position, true);
                activity.setActionMode();
                activity.listAdapter.notifyDataSetChanged();
            }
            return true;
        });
	}

	@Override
	public void onResume() {
		super.onResume();
		updateListView();
	}

	public void updateListView() {
		// consultaFavoritos runs on a background thread; setAdapter waits for onPostExecute, which
		// runs on the main thread, because views may only be touched there.
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				activity.consultaFavoritos();
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				activity.listView.setAdapter(activity.listAdapter);
			}
		}.execute();
	}

}
