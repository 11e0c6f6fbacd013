/*
 * Hosts the teaser pages in a ViewPager with a row of circle indicators, a close button and a
 * MyMaps button. Clicks on either button are sent to the owning screen, which must implement
 * ProTeaserCallback. The pager opens at the position given to the constructor.
 */
package com.mirator.fona.ui.proteaser;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.mirator.common.ui.flow.BaseFragment;
import com.mirator.controls.viewpager.PagerCircleView;

import de.unitednavigation.fona.R;

/**
 * This fragment shows 5 pages of pro features teasers
 */

public class ProTeaserFragment extends BaseFragment {

    public interface ProTeaserCallback {
        void onMyMapsClicked();

        void onPageClose();
    }

    /**
     * Read only in onCreateView, to choose the first page shown.
     */
    private int mCurrentPosition = 0;
    private ViewPager mViewPager;
    private Button mMyMapsButton;

    public ProTeaserFragment( int initialPosition) {
        super();
        this.mCurrentPosition = initialPosition;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_tour, container, false);

        mMyMapsButton = (Button) view.findViewById(R.id.tour_gopro_btn);
        mMyMapsButton.setVisibility(View.VISIBLE);
        mMyMapsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ProTeaserCallback)getScreen()).onMyMapsClicked();
            }
        });

        mViewPager = (ViewPager) view.findViewById(R.id.view_pager);
        // A limit of five covers all TOUR_PAGES, so every page stays created while the user
        // swipes.
        mViewPager.setOffscreenPageLimit(5);
        mViewPager.setAdapter(new ProTeaserPageAdapter((ProTeaserCallback)getScreen(), getChildFragmentManager(), getResources()));
        // Removing listeners first leaves a single indicator listener on the pager.
        mViewPager.clearOnPageChangeListeners();
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                refreshBottomPager(view, position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // The indicator is first drawn for page 0; later page changes redraw it through
        // onPageSelected.
        refreshBottomPager(view, 0);

        initNavigationButtons(view);

        setCurrentItem(mCurrentPosition);

        return view;
    }

    /**
     * Needs onCreateView to have run, because mViewPager is set there.
     */
    public void setCurrentItem(int position) {
        mViewPager.setCurrentItem(position);
    }

    private void initNavigationButtons(final View view) {
        final Button closeButton = (Button) view.findViewById(R.id.closeButton);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ProTeaserCallback)getScreen()).onPageClose();
            }
        });
    }

    private void refreshBottomPager(View view, int position) {
        final LinearLayout lv = (LinearLayout) view.findViewById(R.id.bottomPager);

        // The row is rebuilt from scratch on each call, so it holds exactly TOUR_PAGES circles
        // with only the one at position marked; position 2 gives five circles with the third one
        // selected.
        lv.removeAllViews();

        for (int i = 0; i < ProTeaserFlow.TOUR_PAGES; i++) {
            lv.addView(new PagerCircleView(getActivity(), (position == i)));
        }
    }

}
