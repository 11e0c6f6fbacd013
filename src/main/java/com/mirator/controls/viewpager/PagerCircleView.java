/*
 * Draws one page-indicator dot from a drawable background. Its size and margins switch between an
 * active and an inactive look, given in dp and converted to pixels.
 */
package com.mirator.controls.viewpager;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.mirator.controls.R;
import com.mirator.utils.PixelUtil;

public class PagerCircleView extends View {

	/**
	 * Both states take the same outer space: 4 + 8 + 8 = 20 dp and 10 + 5 + 5 = 20 dp, so dots
	 * stay evenly spaced when one becomes active.
	 */
	private static int CIRCLE_DIAMETER = 4;
	private static int CIRCLE_MARGIN = 8;
	private static int CIRCLE_DIAMETER_ACTIVE = 10;
	private static int CIRCLE_MARGIN_ACTIVE = 5;

	private Context mContext;

	public PagerCircleView(Context context) {
		this(context, false);
	}

	public PagerCircleView(Context context, boolean active) {
		super(context);
		mContext = context;
		this.setActivatedState(active);
	}

	public void setActivatedState(boolean active) {
		LinearLayout.LayoutParams params;

		int diameterPx = PixelUtil.pxFromDp(mContext,
				active ? CIRCLE_DIAMETER_ACTIVE : CIRCLE_DIAMETER);
		int marginPx = PixelUtil.pxFromDp(mContext,
				active ? CIRCLE_MARGIN_ACTIVE : CIRCLE_MARGIN);

		setBackgroundDrawable(getResources().getDrawable(
				R.drawable.pager_circle));

		// These are LinearLayout.LayoutParams, matching a LinearLayout parent.
		params = new LinearLayout.LayoutParams(diameterPx, diameterPx);
		params.setMargins(marginPx, marginPx, marginPx, marginPx);
		setLayoutParams(params);
	}
}
