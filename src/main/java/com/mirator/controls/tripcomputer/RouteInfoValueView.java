/*
 * Builds one labelled readout from an inflated layout with four text views: a header, a numeric
 * value, a free-text value and a unit. The constructor fills the view references first, then
 * applies styled text sizes and two layout flags from XML, then adjusts the layout from those
 * flags. Callers first call setContent to give a key, a title and a display type. They then push
 * readings through setValue, which routes the string by that stored type. The type field is the
 * state shared by both calls.
 */
package com.mirator.controls.tripcomputer;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirator.controls.R;

public class RouteInfoValueView extends RelativeLayout {

	private TextView mHeader;
	private TextView mValue;
	private TextView mValueText;
	private TextView mUnit;

	private String mKey;
	private int mType;

	private boolean mHalfWidth = false;
	private boolean mCenterValueHorizontal = false;

	public RouteInfoValueView(Context context) {
		this(context, null);
	}

	public RouteInfoValueView(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.routeInfoValueStyle);
	}

	/**
	 * The order matters: setAttributes sets text sizes on the child views, so those views must be
	 * found first, and setLayout reads the two flags that setAttributes fills.
	 */
	public RouteInfoValueView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		initView(context);
		setAttributes(attrs, defStyle);
		setLayout(context);
	}

	/**
	 * getDimension returns a size already in pixels, so each size is applied with COMPLEX_UNIT_PX,
	 * falling back to the dimen resource when the attribute is absent. Without attrs nothing is
	 * changed and both flags stay false.
	 */
	private void setAttributes(AttributeSet attrs, int defStyle) {
		if (attrs != null) {
			TypedArray attrsArray = getContext().getTheme()
					.obtainStyledAttributes(
							attrs,
							R.styleable.RouteInfoValue,
							defStyle,
							0);

			mHeader.setTextSize(
					TypedValue.COMPLEX_UNIT_PX,
					attrsArray.getDimension(
							R.styleable.RouteInfoValue_headerTextSize,
							getResources().getDimension(
									R.dimen.routeinfo_header_fontsize)));

			mValue.setTextSize(
					TypedValue.COMPLEX_UNIT_PX,
					attrsArray.getDimension(
							R.styleable.RouteInfoValue_valueTextSize,
							getResources().getDimension(
									R.dimen.routeinfo_value_fontsize)));

			mValueText.setTextSize(
					TypedValue.COMPLEX_UNIT_PX,
					attrsArray.getDimension(
							R.styleable.RouteInfoValue_valueTextTextSize,
							getResources().getDimension(
									R.dimen.routeinfo_valuetext_fontsize)));

			mUnit.setTextSize(
					TypedValue.COMPLEX_UNIT_PX,
					attrsArray.getDimension(
							R.styleable.RouteInfoValue_unitTextSize,
							getResources().getDimension(
									R.dimen.routeinfo_unit_fontsize)));

			// These two flags are only read once, by setLayout in the constructor; changing them
			// later has no effect.
			mHalfWidth = attrsArray.getBoolean(
					R.styleable.RouteInfoValue_fixHalfWidth, false);

			mCenterValueHorizontal = attrsArray.getBoolean(
					R.styleable.RouteInfoValue_centerValueHorizontal, false);

			attrsArray.recycle();
		}
	}

	/**
	 * Resets the value views to placeholder text each time, so a reused view does not show the
	 * previous reading.
	 */
	public void setContent(String key, String title, int type) {
		mKey = key;
		mHeader.setText(title);
		mValue.setText(" 0.0 ");
		mValueText.setText(" - ");

		// Visibility changes for types 0, 1 and 9. Any other type keeps whatever visibility an
		// earlier call left; type 0 shows the value and unit again.
		mType = type;
		// type 0: show value and unit, not the text
		if (mType == 0) {
			mValueText.setVisibility(GONE);
			mValue.setVisibility(VISIBLE);
			mUnit.setVisibility(VISIBLE);
		}
		// type 1: show the value only as text
		if (mType == 1) {
			mValueText.setVisibility(VISIBLE);
			mValue.setVisibility(GONE);
			mUnit.setVisibility(GONE);
		}
		// type 9: show the header only
		if (mType == 9) {
			mValueText.setVisibility(GONE);
			mValue.setVisibility(GONE);
			mUnit.setVisibility(GONE);
		}
	}

	/**
	 * Shortcut for type 0, the value-plus-unit display.
	 */
	public void setContent(String key, String title) {
		setContent(key, title, 0);
	}

	private void initView(Context context) {
		LayoutInflater.from(context).inflate(R.layout.view_routeinfovalue,
				this, true);

		mHeader = (TextView) findViewById(R.id.routeinfo_header_tv);
		mValue = (TextView) findViewById(R.id.routeinfo_value_tv);
		mValueText = (TextView) findViewById(R.id.routeinfo_valuetext_tv);
		mUnit = (TextView) findViewById(R.id.routeinfo_unit_tv);
	}

	private void setLayout(Context context) {
		// Sizes the inner container to half the display width minus one pixel, so two readouts fit
		// side by side; on a 1080 px wide display it becomes 539 px.
		if (mHalfWidth) {
			// get screen width
			DisplayMetrics displayMetrics = new DisplayMetrics();
			WindowManager windowManager = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
			windowManager.getDefaultDisplay().getMetrics(displayMetrics);

			// use half of the screen width
			android.widget.RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					displayMetrics.widthPixels / 2 - 1,
					LayoutParams.MATCH_PARENT);

			((RelativeLayout) findViewById(R.id.routeinfo_value_rl))
					.setLayoutParams(layoutParams);
		}

		if (mCenterValueHorizontal) {
			android.widget.RelativeLayout.LayoutParams layoutParams = (LayoutParams) mValue
					.getLayoutParams();
			// -1 is RelativeLayout.TRUE, which turns the centring rule on.
			layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);

			mValue.setLayoutParams(layoutParams);
		}
	}

	/**
	 * For type 0 the first space-separated token goes to the value, padded with spaces, and the
	 * second goes to the unit: "12.5 km" shows " 12.5 " and "km". With no space, as in "12.5",
	 * only the value changes and the unit keeps its old text; tokens after the second are dropped.
	 * Every other type shows the whole string as text.
	 */
	public void setValue(String value) {
		// type 0: value and unit separated by a space
		if (mType == 0) {
			String values[] = value.split(" ");

			if (values != null && values.length > 0) {
				mValue.setText(" " + values[0] + " ");
			}
			if (values != null && values.length > 1) {
				mUnit.setText(values[1]);
			}
		} else {
			mValueText.setText(value);
		}
	}

	public String getKey() {
		return mKey;
	}

	/**
	 * Reads the title back from the header view, so it reflects setTitle as well as setContent.
	 */
	public String getTitle() {
		return String.valueOf(mHeader.getText());
	}

	public void setTitle(String newTitle) {
		mHeader.setText(newTitle);
	}
}
