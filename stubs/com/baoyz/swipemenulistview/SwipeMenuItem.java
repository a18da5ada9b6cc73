/*
 * Stand-in for com.baoyz.swipemenulistview (SwipeMenuListView), which no registry serves:
 * one button of a swipe menu: its background, its width in pixels and its icon.
 */
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

public class SwipeMenuItem {

	private final Context context;

	Drawable background;

	int width;

	Drawable icon;

	public SwipeMenuItem(Context context) {
		this.context = context;
	}

	public void setBackground(Drawable background) {
		this.background = background;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setIcon(int resId) {
		this.icon = ContextCompat.getDrawable(context, resId);
	}
}
