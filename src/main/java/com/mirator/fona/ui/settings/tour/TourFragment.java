/*
 * Fragment that hosts the tour ViewPager and a row of page indicator dots. The pager's adapter
 * receives this fragment's screen as TourFragment.Callback, and the close button calls the same
 * callback. Every page selection rebuilds the dot row, so exactly one dot marks the current page.
 */
package com.mirator.fona.ui.settings.tour;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.mirator.controls.viewpager.PagerCircleView;
import com.mirator.fona.FonaFragment;

import de.unitednavigation.fona.R;

public class TourFragment extends FonaFragment {
    public interface Callback {
        void onPageClose();
    }

    private ViewPager mViewPager;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_tour, container, false);

        // Initialize the ViewPager and set an adapter
        mViewPager = (ViewPager) rootView.findViewById(R.id.view_pager);
        // With the limit equal to the page count, every page on either side of the current one
        // stays created. With 5 pages and any current page, no page is ever destroyed while
        // swiping.
        mViewPager.setOffscreenPageLimit(TourFlow.TOUR_PAGES);
        mViewPager.setAdapter(new TourPageAdapter((Callback) getScreen(), getChildFragmentManager(), getResources()));
        // Clearing the listeners first guarantees that the listener added next is the only one
        // reacting to page changes.
        mViewPager.clearOnPageChangeListeners();
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                refreshBottomPager(rootView, position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // The dots are drawn for page 0 because onPageSelected is not triggered for the initial
        // page.
        refreshBottomPager(rootView, 0);
        initNavigationButtons(rootView);

        return rootView;
    }

    @Override
    public int getMenuResourceId() {
        // Returns -1 instead of a menu resource id.
        return -1;
    }

    private void initNavigationButtons(View rootView){
        Button closeButton = (Button) rootView.findViewById(R.id.closeButton);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Callback) getScreen()).onPageClose();
            }
        });
    }

    private void refreshBottomPager(View rootView, int currentPage) {
        LinearLayout pagerContainerLayout = (LinearLayout) rootView.findViewById(R.id.bottomPager);
        // The old dots are removed first, otherwise every selection would append another full row.
        pagerContainerLayout.removeAllViews();

        // For currentPage 2 this adds five PagerCircleViews, and only the third one is marked
        // selected.
        for(int i = 0; i < TourFlow.TOUR_PAGES; i++)
            pagerContainerLayout.addView(new PagerCircleView(getActivity(), (currentPage == i)));
    }
}
