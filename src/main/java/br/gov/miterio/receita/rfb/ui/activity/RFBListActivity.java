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
 * Base of the list screens. The subclass builds the bar in initToolBar() and loads the list in
 * updateData(), which this class calls whenever the screen is shown again (onResume).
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
	protected void onDestroy() {
		// The subclass's hidden progress dialog is released with the screen.
		if (dialog != null) {
			dialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		updateData();
	}

	protected abstract void initToolBar();

	/**
	 * Reloads listData and listAdapter.
	 */
	protected abstract void updateData();

	/**
	 * Converts dp to pixels at the screen's density.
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
