/*
 * Supplies the three tabs of the NCM screen; the TITULOS array fixes both the tab count and the
 * title order, so the switch in getItem has to follow the same order.
 */
package br.gov.miterio.receita.comercioExterior.phonegap.ui.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import br.gov.miterio.receita.comercioExterior.phonegap.R;
import br.gov.miterio.receita.comercioExterior.phonegap.ui.ImportadorApplication;
import br.gov.miterio.receita.comercioExterior.phonegap.ui.fragment.AdministrativoNCMFragment;
import br.gov.miterio.receita.comercioExterior.phonegap.ui.fragment.AliquotasNCMFragment;
import br.gov.miterio.receita.comercioExterior.phonegap.ui.fragment.DescricaoNCMFragment;

/**
 * Tabs of NCMActivity: description levels, rates and administrative treatments.
 */
public class NCMTabsPagerAdapter extends FragmentPagerAdapter {

	/**
	 * Index i is the title of the fragment getItem returns for position i; adding a tab means
	 * adding a title here and a case below.
	 */
	private static final int[] TITULOS = { R.string.tab_descricao, R.string.tab_aliquotas, R.string.tab_administrativo };

	public NCMTabsPagerAdapter(FragmentManager fm) {
		super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
	}

	@Override
	public Fragment getItem(int position) {
		switch (position) {
		case 0:
			return new DescricaoNCMFragment();
		case 1:
			return new AliquotasNCMFragment();
		default:
			// Position 2 falls to this default.
			return new AdministrativoNCMFragment();
		}
	}

	@Override
	public int getCount() {
		return TITULOS.length;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return ImportadorApplication.getContext().getString(TITULOS[position]);
	}

}
