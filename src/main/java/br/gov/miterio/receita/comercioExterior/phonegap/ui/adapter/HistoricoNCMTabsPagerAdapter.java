/*
 * Serves the two tabs of the NCM history screen, creating a new fragment each time the pager asks
 * for a position, with titles read from string resources through the application context.
 */
package br.gov.miterio.receita.comercioExterior.phonegap.ui.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import br.gov.miterio.receita.comercioExterior.phonegap.R;
import br.gov.miterio.receita.comercioExterior.phonegap.ui.ImportadorApplication;
import br.gov.miterio.receita.comercioExterior.phonegap.ui.fragment.ConsultaNCMFragment;
import br.gov.miterio.receita.comercioExterior.phonegap.ui.fragment.FavoritosNCMFragment;

/**
 * Tabs of HistoricoNCMActivity: the NCM search at 0 and the favourites at 1.
 */
public class HistoricoNCMTabsPagerAdapter extends FragmentPagerAdapter {

	public HistoricoNCMTabsPagerAdapter(FragmentManager fm) {
		// Only the visible tab is resumed.
		super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
	}

	@Override
	public Fragment getItem(int position) {
		if (position == 0) {
			return new ConsultaNCMFragment();
		}
		// Any position other than 0 yields the favourites; with getCount at 2 that is position 1.
		return new FavoritosNCMFragment();
	}

	@Override
	public int getCount() {
		return 2;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return ImportadorApplication.getContext().getString(position == 0 ? R.string.tab_consulta : R.string.tab_favoritos);
	}

}
