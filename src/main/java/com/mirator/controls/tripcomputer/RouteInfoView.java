/*
 * Lays out readout views in a horizontal scroll container split into three pages, with three
 * indicator views that mark the current page. A touch listener lets the user drag freely and snaps
 * to a page on release. On release it compares the scroll offset with the current page's start,
 * moves at most one page, smooth-scrolls there and recolours the indicators. The page width comes
 * from the view's own measured width, and onMeasure re-aligns the scroll each time it changes.
 * mActivePage is the shared state read by the listener, setActivePage and setUpPagers.
 */
package com.mirator.controls.tripcomputer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.mirator.controls.R;

import timber.log.Timber;

/**
 * This view contains 6 {@link RouteInfoValueView}s divided on three pages.
 */
@SuppressLint("ClickableViewAccessibility")
public class RouteInfoView extends LinearLayout {

	private int mPagerColorActive = R.color.pager_active;
	private int mPagerColorInactive = R.color.pager_inactive;

	private HorizontalScrollView mScrollContainer;
	private LinearLayout mContentContainer;

	private View mPagerOneView;
	private View mPagerTwoView;
	private View mPagerThreeView;

	private RouteInfoValueView mValueViews[];

	/**
	 * Starts as 60 in dp and is converted to pixels once in initView; at density 2 it becomes 120
	 * px.
	 */
	private int SWIPE_MIN_DISTANCE = 60;
	private int mFeatureWidth;

	/**
	 * Page index from 0 to 2; setActivePage stores whatever it is given without clamping.
	 */
	private int mActivePage;
	private int mScrollX;

	private float mDownX = Float.MAX_VALUE;

	public RouteInfoView(Context context) {
		this(context, null);
	}

	public RouteInfoView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RouteInfoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		initView(context);
	}

	private void initView(Context context) {
		// this inflates the content into this surrounding view
		LayoutInflater.from(context).inflate(R.layout.view_routeinfo, this);

		// convert dp to px
		SWIPE_MIN_DISTANCE = (int) (SWIPE_MIN_DISTANCE * getResources()
				.getDisplayMetrics().density);

		loadViews();
		setUpContent();
		setUpPagers();
	}

	private void loadViews() {
		// get reference to horizontal scroll view
		mScrollContainer = (HorizontalScrollView) findViewById(R.id.routeinfo_content_hsv);
		// get reference to inner container
		mContentContainer = (LinearLayout) mScrollContainer
				.findViewById(R.id.routeinfo_contentinner_ll);

		// Filled in child order as instances are found; slots with no matching child stay null.
		mValueViews = new RouteInfoValueView[6];

		// search for all instances of RouteInfoValueView in the inner container
		// and add them to the array above
		int valueViewIndex = 0;

		// loop over all elements in content container
		for (int i = 0; i < mContentContainer.getChildCount(); i++) {
			View v = mContentContainer.getChildAt(i);

			// if the actual element (v) is a RouteInfoValueView...
			if (v instanceof RouteInfoValueView) {
				// ...add it to the array
				mValueViews[valueViewIndex] = (RouteInfoValueView) v;
				valueViewIndex++;
			}
		}

		mPagerOneView = findViewById(R.id.routeinfo_pagerpageone_v);
		mPagerTwoView = findViewById(R.id.routeinfo_pagerpagetwo_v);
		mPagerThreeView = findViewById(R.id.routeinfo_pagerpagethree_v);
	}

	private void setUpContent() {
		// The view has not been measured yet here; onMeasure later sets the real width.
		mFeatureWidth = getMeasuredWidth();

		mScrollContainer.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// On the last page, a move to the left of the last recorded x is consumed, so the
				// scroll view cannot drag past the third page. The first move always passes
				// because mDownX starts at Float.MAX_VALUE. A move to the right returns false and
				// scrolls normally.
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					if (mActivePage == 2 && mDownX > event.getX()) {
						mDownX = event.getX();
						return true;
					}
				}

				if (event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_CANCEL) {
					mDownX = Float.MAX_VALUE;

					Timber.d(String.valueOf(mScrollX));

					// With a width of 1000 px and a threshold of 120 px on page 1, a release below
					// 880 goes to page 0 and one above 1120 goes to page 2. Anything between snaps
					// back to 1000. The page is clamped to the range 0 to 2.
					int currentX = v.getScrollX();

					// swipe left
					if (currentX < mActivePage * mFeatureWidth
							- SWIPE_MIN_DISTANCE) {
						mActivePage = mActivePage > 0 ? mActivePage - 1 : 0;
					}
					// swipe right
					else if (currentX > mActivePage * mFeatureWidth
							+ SWIPE_MIN_DISTANCE) {
						mActivePage = mActivePage < 2 ? mActivePage + 1 : 2;
					}

					// Stored only for the log line above.
					mScrollX = currentX;
					int smoothScrollX = mActivePage * mFeatureWidth;
					mScrollContainer.smoothScrollTo(smoothScrollX, 0);

					setUpPagers();

					// Returning true consumes the release, so the scroll view's own handling of it
					// does not run and only the snap scroll applies.
					return true;
				} else {
					return false;
				}
			}
		});
	}

	private void setUpPagers() {
		mPagerOneView
				.setBackgroundResource(mActivePage == 0 ? mPagerColorActive
						: mPagerColorInactive);
		mPagerTwoView
				.setBackgroundResource(mActivePage == 1 ? mPagerColorActive
						: mPagerColorInactive);
		mPagerThreeView
				.setBackgroundResource(mActivePage == 2 ? mPagerColorActive
						: mPagerColorInactive);
	}

	public RouteInfoValueView[] getValueViews() {
		return mValueViews;
	}

	public int getActivePage() {
		return mActivePage;
	}

	/**
	 * Jumps at once with scrollTo, unlike the animated snap after a swipe.
	 */
	public void setActivePage(int activePage) {
		this.mActivePage = activePage;
		int smoothScrollX = mActivePage * mFeatureWidth;
		mScrollContainer.scrollTo(smoothScrollX, 0);

		setUpPagers();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Re-applies the current page with the new width, so the scroll offset stays on a page
		// boundary after the size changes.
		mFeatureWidth = getMeasuredWidth();

		setActivePage(mActivePage);
	}
}
