/*
 * Shows the main menu of six buttons and reports each tap to the hosting activity as the tapped
 * button's view id. The host must implement OnDashboardOptionClickedListener, which onAttach
 * checks. Once the view exists, each button gets a click handler, and the cargo and DI/DSI buttons
 * get badges. On every resume the badge counts are read from the application's shared preferences,
 * and a listener keeps them in step with later changes. Tapping a button whose badge is visible
 * hides the badge before the option is reported.
 */
package br.gov.miterio.receita.comercioExterior.phonegap.ui.fragment;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import br.gov.miterio.receita.comercioExterior.phonegap.R;
import br.gov.miterio.receita.comercioExterior.phonegap.ui.ImportadorApplication;
import br.gov.miterio.receita.comercioExterior.phonegap.util.Constantes;

import com.readystatesoftware.viewbadger.BadgeView;

/**
 * Fragmento principal da tela de Menu dos servicos cujos botoes permitem o acesso a todas as funcionalidades do sistema
 *
 */
public class DashboardFragment extends Fragment {

	private Button buttonConsultaCarga;
	private Button buttonConsultaDIDSI;
	private Button buttonConsultaNCM;
	private Button buttonSimulaImportacao;
	private Button buttonOutrosServicos;
	private Button buttonAvaliacao;

	/**
	 * The host activity, set in onAttach; it receives the layout id of the tapped button.
	 */
	private OnDashboardOptionClickedListener mOnDashboardOptionClickedListener;

	private BadgeView badgeCarga;
	private BadgeView badgeDI;

	/**
	 * The callback the host implements; opcao is one of the R.id.dashboard_* ids that
	 * setButtonListener passes in.
	 */
	public interface OnDashboardOptionClickedListener {
		public void onDashboardOptionClicked(int opcao);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_dashboard, container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		if (getView() != null) {
			buttonConsultaCarga = getView().findViewById(R.id.dashboard_consulta_carga);
			buttonConsultaDIDSI = getView().findViewById(R.id.dashboard_consulta_didsi);
			buttonConsultaNCM = getView().findViewById(R.id.dashboard_consulta_ncm);
			buttonSimulaImportacao = getView().findViewById(R.id.dashboard_simula_importacao);
			buttonOutrosServicos = getView().findViewById(R.id.dashboard_outros_servicos);
			buttonAvaliacao = getView().findViewById(R.id.dashboard_avaliacao);
		}

		// Each button's own view id is passed as the option value, so the host switches on the
		// same ids the layout uses.
		setButtonListener(buttonConsultaCarga, R.id.dashboard_consulta_carga);
		setButtonListener(buttonConsultaDIDSI, R.id.dashboard_consulta_didsi);
		setButtonListener(buttonConsultaNCM, R.id.dashboard_consulta_ncm);
		setButtonListener(buttonSimulaImportacao, R.id.dashboard_simula_importacao);
		setButtonListener(buttonOutrosServicos, R.id.dashboard_outros_servicos);
		setButtonListener(buttonAvaliacao, R.id.dashboard_avaliacao);

		// Badges are built once here, anchored to the buttons just looked up; onResume fills in
		// their text later.
		setBadges();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Every resume resets all six button backgrounds to transparent.
		buttonConsultaCarga.setBackgroundResource(android.R.color.transparent);
		buttonConsultaDIDSI.setBackgroundResource(android.R.color.transparent);
		buttonConsultaNCM.setBackgroundResource(android.R.color.transparent);
		buttonSimulaImportacao.setBackgroundResource(android.R.color.transparent);
		buttonOutrosServicos.setBackgroundResource(android.R.color.transparent);
		buttonAvaliacao.setBackgroundResource(android.R.color.transparent);

		setBadgesCount();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A host that does not implement the callback fails at attach time with a
		// ClassCastException naming the activity.
		try {
			mOnDashboardOptionClickedListener = (OnDashboardOptionClickedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " deve implementar a interface DashboardFragment.OnRestituicaoClickedListener");
		}
	}

	private void setBadges() {
		// Each badge sits at the bottom right of its button, shifted from the library's default
		// margins by 30 horizontally and 100 vertically.
		badgeCarga = new BadgeView(getActivity(), buttonConsultaCarga);
		badgeCarga.setBadgePosition(BadgeView.POSITION_BOTTOM_RIGHT);
		badgeCarga.setBadgeMargin(badgeCarga.getHorizontalBadgeMargin() + 30, badgeCarga.getVerticalBadgeMargin() + 100);

		badgeDI = new BadgeView(getActivity(), buttonConsultaDIDSI);
		badgeDI.setBadgePosition(BadgeView.POSITION_BOTTOM_RIGHT);
		badgeDI.setBadgeMargin(badgeDI.getHorizontalBadgeMargin() + 30, badgeDI.getVerticalBadgeMargin() + 100);
	}

	/**
	 * Reads the cargo count, stored as a string. An absent or empty value leaves the badge as it
	 * was; otherwise its text is replaced and it is shown.
	 */
	private void setBadgeCarga(SharedPreferences prefs) {
		String qtd = prefs.getString(Constantes.BADGE_CARGA_COUNT, "");
		if (!qtd.isEmpty()) {
			badgeCarga.setText(qtd);
			badgeCarga.show();
		}
	}

	/**
	 * Follows the same rule as setBadgeCarga, for the DI/DSI count key.
	 */
	private void setBadgeDI(SharedPreferences prefs) {
		String qtd = prefs.getString(Constantes.BADGE_DI_COUNT, "");
		if (!qtd.isEmpty()) {
			badgeDI.setText(qtd);
			badgeDI.show();
		}
	}

	private void setBadgesCount() {
		// Current values are applied first, so counts saved while the fragment was not resumed
		// still appear.
		final SharedPreferences prefs = ImportadorApplication.getPreferences();
		setBadgeCarga(prefs);
		setBadgeDI(prefs);

		// Later changes to either count key refresh the matching badge, and all other keys are
		// ignored. SharedPreferences holds its listeners weakly, so the fragment keeps its own in
		// a field; registering that same instance again on each onResume adds no second one.
		prefs.registerOnSharedPreferenceChangeListener(badgeListener);
	}

	/**
	 * Routes a change to the badge for that key, reading the new value back from the same
	 * preferences object.
	 */
	private final SharedPreferences.OnSharedPreferenceChangeListener badgeListener = (prefs, key) -> {
            if (key.equals(Constantes.BADGE_CARGA_COUNT)) {
                setBadgeCarga(prefs);
            } else if (key.equals(Constantes.BADGE_DI_COUNT)) {
                setBadgeDI(prefs);
            }
        };

	/**
	 * Método de tratamento do clique do botão
	 *
	 * @param button
	 */
	private void setButtonListener(final Button button, final int option) {

		// The handler captures button and option; comparing the captured button with the fields
		// tells which badge, if any, belongs to it.
		button.setOnClickListener(v -> {

            if (button.equals(buttonConsultaCarga)) {
                // A visible badge is treated as read: toggling hides it before the host is told.
                if (badgeCarga.isShown())
                    badgeCarga.toggle();
            } else if (button.equals(buttonConsultaDIDSI)) {
                if (badgeDI.isShown())
                    badgeDI.toggle();
            }
            // Nothing is reported while no host listener is set.
            if (mOnDashboardOptionClickedListener != null)
                mOnDashboardOptionClickedListener.onDashboardOptionClicked(option);
        });
	}

}
