package com.wellaren.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * A SwipeRefreshLayout whose pull to refresh starts only when the visible one of the named child
 * views is scrolled to its top.
 */
public class MultiSwipeRefreshLayout extends SwipeRefreshLayout {
	public int[] swipeableIds;

	public MultiSwipeRefreshLayout(Context context) {
		super(context);
	}

	public MultiSwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSwipeableChildren(int... ids) {
		swipeableIds = ids;
	}

	@Override
	public boolean canChildScrollUp() {
		if (swipeableIds == null) {
			return super.canChildScrollUp();
		}
		// No visible child at its top (e.g. while loading): no refresh.
		for (int id : swipeableIds) {
			View child = findViewById(id);
			if (child != null && child.getVisibility() == View.VISIBLE && !child.canScrollVertically(-1)) {
				return false;
			}
		}
		return true;
	}
}
