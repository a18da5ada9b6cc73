package br.gov.miterio.receita.rfb.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Base of the list adapters, with selection of several items (multiple mode) by position. The
 * subclass implements getView.
 */
public abstract class RFBBaseAdapter<T> extends BaseAdapter {

	protected LayoutInflater inflater;
	protected Context context;
	protected List<T> list;
	protected boolean multiMode;
	/** Checked positions. */
	protected Set<Integer> checkedItems = new HashSet<>();

	public RFBBaseAdapter(Context context, List<T> list) {
		this.context = context;
		this.list = list;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public T getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public boolean isChecked(int position) {
		return checkedItems.contains(position);
	}

	public void enterMultiMode() {
		multiMode = true;
		notifyDataSetChanged();
	}

	/**
	 * Leaves multiple mode and unchecks everything.
	 */
	public void exitMultiMode() {
		multiMode = false;
		checkedItems.clear();
		notifyDataSetChanged();
	}

	public int getCheckedItemCount() {
		return checkedItems.size();
	}

	/**
	 * Copy of the checked positions, in ascending order.
	 */
	public Set<Integer> getCheckedItems() {
		return new TreeSet<>(checkedItems);
	}

	public void toggleChecked(int position) {
		setChecked(position, !checkedItems.contains(position));
	}

	public void setChecked(int position, boolean checked) {
		if (checked) {
			checkedItems.add(position);
		} else {
			checkedItems.remove(position);
		}
		notifyDataSetChanged();
	}

	/**
	 * Empties the list and the checked positions. Does not notify the list, since it may run off the main
	 * thread; the caller notifies.
	 */
	public void clear() {
		if (list != null) {
			list.clear();
		}
		checkedItems.clear();
	}
}
