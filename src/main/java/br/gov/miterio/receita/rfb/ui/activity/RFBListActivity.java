package br.gov.miterio.receita.rfb.ui.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.Toolbar;

import br.gov.miterio.receita.rfb.ui.adapter.RFBBaseAdapter;

import java.util.List;

/**
 * Base das telas de lista. A subclasse monta a barra em initToolBar() e carrega a lista em
 * updateData(), que esta classe chama sempre que a tela volta a ser exibida (onResume).
 */
public abstract class RFBListActivity<T> extends AppCompatActivity implements ActionMode.Callback {

	protected Toolbar toolBar;
	protected ProgressDialog dialog;
	protected List<T> listData;
	protected RFBBaseAdapter<T> listAdapter;
	protected InputMethodManager inputMethodManager;
	protected ActionMode mActionMode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		updateData();
	}

	protected abstract void initToolBar();

	/**
	 * Recarrega listData e listAdapter.
	 */
	protected abstract void updateData();

	/**
	 * Converte dp em pixels na densidade da tela.
	 */
	protected int dp2px(int dp) {
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics()));
	}

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		return false;
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		return false;
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		return false;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
		mActionMode = null;
	}
}
