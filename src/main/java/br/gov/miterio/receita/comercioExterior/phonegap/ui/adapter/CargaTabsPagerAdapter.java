/*
 * Supplies the two tabs of the cargo screen: position 0 is a new cargo details fragment and any
 * other position the status history built from the list given to the constructor.
 */
package br.gov.miterio.receita.comercioExterior.phonegap.ui.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import br.gov.miterio.receita.comercioExterior.phonegap.R;
import br.gov.miterio.receita.comercioExterior.phonegap.model.Historico;
import br.gov.miterio.receita.comercioExterior.phonegap.ui.ImportadorApplication;
import br.gov.miterio.receita.comercioExterior.phonegap.ui.fragment.CargaFragment;
import br.gov.miterio.receita.comercioExterior.phonegap.ui.fragment.HistoricoFragment;

import java.util.List;

/**
 * Tabs of CargaActivity: the cargo details, then its status history (a null list shows empty).
 */
public class CargaTabsPagerAdapter extends FragmentPagerAdapter {

	private final List<Historico> listHistorico;

	public CargaTabsPagerAdapter(FragmentManager fm, List<Historico> listHistorico) {
		// With this behaviour only the visible tab reaches the resumed state; the others stop at
		// started.
		super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
		this.listHistorico = listHistorico;
	}

	@Override
	public Fragment getItem(int position) {
		if (position == 0) {
			return new CargaFragment();
		}
		// Reached only for position 1, given getCount of 2; "Carga" is passed to the history
		// fragment along with the list.
		return HistoricoFragment.newInstance(listHistorico, "Carga");
	}

	@Override
	public int getCount() {
		return 2;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return ImportadorApplication.getContext().getString(position == 0 ? R.string.tab_carga : R.string.tab_historico);
	}

}
