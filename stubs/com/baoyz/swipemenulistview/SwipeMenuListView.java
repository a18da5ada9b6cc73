/*
 * Stand-in for com.baoyz.swipemenulistview (SwipeMenuListView), which no registry serves:
 * a ListView whose rows carry a menu built by a SwipeMenuCreator. Each row view from the adapter
 * is put in a row frame that also holds the menu's buttons, hidden past the row's right edge. A
 * horizontal drag on a row (beyond the touch slop) slides the row left to show its menu, or right
 * to hide it again; released past half the menu's width it stays open. Tapping a button calls the
 * OnMenuItemClickListener with (position, menu, index); unless it returns true the menu closes. A
 * touch elsewhere while a menu is open only closes it. getAdapter() returns the wrapping adapter,
 * which hands getItem and the rest to the adapter given to setAdapter.
 */
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

import java.util.List;

public class SwipeMenuListView extends ListView {

	public interface OnMenuItemClickListener {
		boolean onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	private SwipeMenuCreator menuCreator;

	private OnMenuItemClickListener onMenuItemClickListener;

	private final int touchSlop;

	/** Adapter position of the row whose menu is open, or INVALID_POSITION. */
	private int openPosition = INVALID_POSITION;

	private float downX;

	private float downY;

	private float baseOffset;

	private MenuRow touchedRow;

	private boolean swiping;

	/** The gesture began while a menu was open, outside it: it only closes the menu. */
	private boolean closing;

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		this.menuCreator = menuCreator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
		this.onMenuItemClickListener = onMenuItemClickListener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		openPosition = INVALID_POSITION;
		super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
	}

	private void closeMenu() {
		MenuRow row = rowAt(openPosition);
		if (row != null) {
			row.setOffset(0);
		}
		openPosition = INVALID_POSITION;
	}

	private MenuRow rowAt(int position) {
		if (position == INVALID_POSITION) {
			return null;
		}
		View child = getChildAt(position + getHeaderViewsCount() - getFirstVisiblePosition());
		if (child instanceof MenuRow && ((MenuRow) child).position == position) {
			return (MenuRow) child;
		}
		return null;
	}

	private void down(MotionEvent ev) {
		downX = ev.getX();
		downY = ev.getY();
		swiping = false;
		closing = false;
		int flatPosition = pointToPosition((int) downX, (int) downY);
		View child = flatPosition == INVALID_POSITION ? null : getChildAt(flatPosition - getFirstVisiblePosition());
		touchedRow = child instanceof MenuRow ? (MenuRow) child : null;
		if (openPosition != INVALID_POSITION) {
			boolean onOpenMenu = touchedRow != null && touchedRow.position == openPosition
					&& downX >= touchedRow.getRight() - touchedRow.menuWidth;
			if (!onOpenMenu) {
				closeMenu();
				closing = true;
			}
		}
		baseOffset = touchedRow == null ? 0 : touchedRow.offset;
	}

	private boolean startsSwipe(MotionEvent ev) {
		float dx = ev.getX() - downX;
		float dy = ev.getY() - downY;
		return !closing && touchedRow != null && touchedRow.menuWidth > 0
				&& Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy);
	}

	private void startSwipe(MotionEvent ev) {
		swiping = true;
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		// The list forgets the press, so no item click or scroll follows this gesture.
		MotionEvent cancel = MotionEvent.obtain(ev);
		cancel.setAction(MotionEvent.ACTION_CANCEL);
		super.onTouchEvent(cancel);
		cancel.recycle();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				down(ev);
				if (closing) {
					return true;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (!swiping && startsSwipe(ev)) {
					startSwipe(ev);
					return true;
				}
				break;
			default:
				break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				if (!closing) {
					// Also reached without onInterceptTouchEvent when no child took the touch.
					down(ev);
				}
				if (closing) {
					return true;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (closing) {
					return true;
				}
				if (!swiping && startsSwipe(ev)) {
					startSwipe(ev);
				}
				if (swiping) {
					touchedRow.setOffset(baseOffset + ev.getX() - downX);
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (closing) {
					closing = false;
					return true;
				}
				if (swiping) {
					swiping = false;
					if (touchedRow.offset < -touchedRow.menuWidth / 2f) {
						if (openPosition != touchedRow.position) {
							closeMenu();
						}
						touchedRow.setOffset(-touchedRow.menuWidth);
						openPosition = touchedRow.position;
					} else {
						touchedRow.setOffset(0);
						if (openPosition == touchedRow.position) {
							openPosition = INVALID_POSITION;
						}
					}
					return true;
				}
				break;
			default:
				break;
		}
		return super.onTouchEvent(ev);
	}

	private void menuItemClicked(MenuRow row, int index) {
		boolean keepOpen = false;
		if (onMenuItemClickListener != null) {
			keepOpen = onMenuItemClickListener.onMenuItemClick(row.position, row.menu, index);
		}
		if (!keepOpen) {
			row.setOffset(0);
			openPosition = INVALID_POSITION;
		}
	}

	/**
	 * A row: the adapter's view on top, the menu buttons beside its right edge, moved in as the
	 * row slides left.
	 */
	private final class MenuRow extends FrameLayout {

		final SwipeMenu menu = new SwipeMenu();

		final LinearLayout menuView;

		final int menuWidth;

		View content;

		int position;

		float offset;

		MenuRow(Context context) {
			super(context);
			setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			if (menuCreator != null) {
				menuCreator.create(menu);
			}
			menuView = new LinearLayout(context);
			menuView.setOrientation(LinearLayout.HORIZONTAL);
			int width = 0;
			List<SwipeMenuItem> items = menu.getMenuItems();
			for (int i = 0; i < items.size(); i++) {
				SwipeMenuItem item = items.get(i);
				ImageView button = new ImageView(context);
				button.setBackground(item.background);
				button.setImageDrawable(item.icon);
				button.setScaleType(ImageView.ScaleType.CENTER);
				final int index = i;
				button.setOnClickListener(v -> menuItemClicked(this, index));
				menuView.addView(button, new LinearLayout.LayoutParams(item.width, LayoutParams.MATCH_PARENT));
				width += item.width;
			}
			menuWidth = width;
			addView(menuView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.END));
			setOffset(0);
		}

		void setContent(View view) {
			if (content == view) {
				return;
			}
			if (content != null) {
				removeView(content);
			}
			content = view;
			ViewGroup.LayoutParams lp = view.getLayoutParams();
			int height = lp != null && lp.height != LayoutParams.MATCH_PARENT ? lp.height : LayoutParams.WRAP_CONTENT;
			addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, height));
		}

		void setOffset(float value) {
			offset = Math.max(-menuWidth, Math.min(0, value));
			if (content != null) {
				content.setTranslationX(offset);
			}
			menuView.setTranslationX(menuWidth + offset);
			menuView.setVisibility(offset < 0 ? VISIBLE : GONE);
		}
	}

	private final class MenuAdapter implements WrapperListAdapter {

		private final ListAdapter adapter;

		MenuAdapter(ListAdapter adapter) {
			this.adapter = adapter;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MenuRow row = convertView instanceof MenuRow ? (MenuRow) convertView : null;
			View view = adapter.getView(position, row == null ? null : row.content, parent);
			if (row == null) {
				row = new MenuRow(getContext());
			}
			row.setContent(view);
			row.position = position;
			row.setOffset(position == openPosition ? -row.menuWidth : 0);
			return row;
		}

		@Override
		public ListAdapter getWrappedAdapter() {
			return adapter;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return adapter.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return adapter.isEnabled(position);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			adapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			adapter.unregisterDataSetObserver(observer);
		}

		@Override
		public int getCount() {
			return adapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return adapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return adapter.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return adapter.hasStableIds();
		}

		@Override
		public int getItemViewType(int position) {
			return adapter.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return adapter.getViewTypeCount();
		}

		@Override
		public boolean isEmpty() {
			return adapter.isEmpty();
		}
	}
}
