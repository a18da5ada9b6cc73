/*
 * Holds one instance of each simulator fragment, created with the adapter, and hands back those
 * same instances for positions 0 to 2, with titles from TITULOS at the same index.
 */
package br.gov.miterio.receita.comercioExterior.phonegap.ui.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import br.gov.miterio.receita.comercioExterior.phonegap.R;
import br.gov.miterio.receita.comercioExterior.phonegap.ui.ImportadorApplication;
import br.gov.miterio.receita.comercioExterior.phonegap.ui.fragment.AdministrativoSIFragment;
import br.gov.miterio.receita.comercioExterior.phonegap.ui.fragment.AliquotasSIFragment;
import br.gov.miterio.receita.comercioExterior.phonegap.ui.fragment.SimulacaoSIFragment;

/**
 * Tabs of SimuladorActivity. getItem returns the fragments the pager shows, because the activity
 * casts them and updates their views.
 */
public class SimuladorTabsPagerAdapter extends FragmentPagerAdapter {

	/**
	 * Indices into fragments for the simulation and rates tabs, for callers that fetch them
	 * through getItem.
	 */
	public static final int PAGE_SIMULACAO = 0;
	public static final int PAGE_ALIQUOTAS = 1;

	private static final int[] TITULOS = { R.string.tab_simulacao, R.string.tab_aliquotas, R.string.tab_administrativo };

	/**
	 * Created once per adapter; the order has to match TITULOS and the PAGE_ constants, so
	 * getItem(PAGE_ALIQUOTAS) returns the AliquotasSIFragment.
	 */
	private final Fragment[] fragments = { new SimulacaoSIFragment(), new AliquotasSIFragment(), new AdministrativoSIFragment() };

	public SimuladorTabsPagerAdapter(FragmentManager fm) {
		super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
	}

	@Override
	public Fragment getItem(int position) {
		return fragments[position];
	}

	@Override
	public int getCount() {
		return fragments.length;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return ImportadorApplication.getContext().getString(TITULOS[position]);
	}

}
