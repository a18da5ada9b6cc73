/*
 * Stand-in for com.readystatesoftware.viewbadger (Android ViewBadger), which no registry serves:
 * a small round-cornered text badge drawn over a target view. The constructor puts the target in
 * a FrameLayout that takes the target's place (same index and layout params) in its parent, and
 * adds the badge on top of it at its bottom-right corner (the only position the app sets), inset
 * by the badge margins. The badge starts hidden; show(), hide() and toggle() change its
 * visibility, so the inherited isShown() tells whether it is on screen.
 */
package com.readystatesoftware.viewbadger;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

public class BadgeView extends TextView {

	public static final int POSITION_BOTTOM_RIGHT = 4;

	private static final int DEFAULT_MARGIN_DIP = 5;

	private int horizontalBadgeMargin;

	private int verticalBadgeMargin;

	public BadgeView(Context context, View target) {
		super(context);

		horizontalBadgeMargin = dipToPixels(DEFAULT_MARGIN_DIP);
		verticalBadgeMargin = horizontalBadgeMargin;

		GradientDrawable fundo = new GradientDrawable();
		fundo.setColor(Color.RED);
		fundo.setCornerRadius(dipToPixels(8));
		setBackground(fundo);
		setTextColor(Color.WHITE);
		setTypeface(Typeface.DEFAULT_BOLD);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		setGravity(Gravity.CENTER);
		setPadding(dipToPixels(5), 0, dipToPixels(5), 0);
		setVisibility(View.GONE);
		// Above a Material button, whose raised elevation would otherwise draw it over the badge.
		ViewCompat.setElevation(this, dipToPixels(8));

		ViewGroup parent = (ViewGroup) target.getParent();
		int index = parent.indexOfChild(target);
		ViewGroup.LayoutParams params = target.getLayoutParams();
		parent.removeView(target);

		FrameLayout container = new FrameLayout(context);
		parent.addView(container, index, params);
		container.addView(target, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		container.addView(this, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		applyPosition();
	}

	public void setBadgePosition(int position) {
		applyPosition();
	}

	public void setBadgeMargin(int horizontal, int vertical) {
		this.horizontalBadgeMargin = horizontal;
		this.verticalBadgeMargin = vertical;
		applyPosition();
	}

	public int getHorizontalBadgeMargin() {
		return horizontalBadgeMargin;
	}

	public int getVerticalBadgeMargin() {
		return verticalBadgeMargin;
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}

	public void toggle() {
		if (getVisibility() == View.VISIBLE) {
			hide();
		} else {
			show();
		}
	}

	private void applyPosition() {
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
		if (lp == null) {
			return;
		}
		lp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
		lp.setMargins(0, 0, horizontalBadgeMargin, verticalBadgeMargin);
		setLayoutParams(lp);
	}

	private int dipToPixels(int dip) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
				getResources().getDisplayMetrics());
	}
}
