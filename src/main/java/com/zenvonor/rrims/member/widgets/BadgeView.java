package com.zenvonor.rrims.member.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Small red dot laid over a target view. Hidden until made visible.
 */
public class BadgeView extends TextView {

	private int badgeGravity = Gravity.END | Gravity.TOP;

	public BadgeView(Context context) {
		super(context);
		GradientDrawable dot = new GradientDrawable();
		dot.setShape(GradientDrawable.OVAL);
		dot.setColor(Color.RED);
		setBackground(dot);
		// GONE takes no space, so the badge changes no layout until it is made visible.
		setVisibility(View.GONE);
	}

	/** Where the dot sits on the target; takes effect at setTargetView. */
	public void setBadgeGravity(int gravity) {
		badgeGravity = gravity;
	}

	/**
	 * Puts the target into a FrameLayout at its old place in its parent and lays the badge over it.
	 */
	public void setTargetView(View target) {
		// A view may have only one parent. Detaching first lets a second call move the badge
		// instead of throwing in addView.
		if (getParent() != null) {
			((ViewGroup) getParent()).removeView(this);
		}
		ViewGroup parent = (ViewGroup) target.getParent();
		// A target that is not in a parent yet is left alone, and the badge stays detached.
		if (parent == null) {
			return;
		}
		// The index and params are read before removal, so the box takes the target's exact slot
		// and size.
		int index = parent.indexOfChild(target);
		ViewGroup.LayoutParams params = target.getLayoutParams();
		parent.removeView(target);
		FrameLayout box = new FrameLayout(getContext());
		parent.addView(box, index, params);
		box.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// 10 dp square, e.g. 20 px at density 2.
		int size = (int) (10 * getResources().getDisplayMetrics().density);
		box.addView(this, new FrameLayout.LayoutParams(size, size, badgeGravity));
	}
}
