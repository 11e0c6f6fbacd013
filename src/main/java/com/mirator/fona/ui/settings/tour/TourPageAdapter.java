/*
 * Pager adapter that builds one TourPageFragment for each tour position. Positions 0 to 3 show the
 * screenshots numbered 2 to 5, and every other position shows screenshot 1 and is the only page
 * given the close callback. The count comes from TourFlow.TOUR_PAGES.
 */
package com.mirator.fona.ui.settings.tour;

import android.content.res.Resources;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import de.unitednavigation.fona.R;

public class TourPageAdapter extends FragmentStatePagerAdapter {

    private final Resources mResources;
    /**
     * This callback is passed only to the page built by the default branch.
     */
    private TourFragment.Callback mCallback;

    public TourPageAdapter(TourFragment.Callback callback, FragmentManager supportFragmentManager, Resources resources) {
        super(supportFragmentManager);

        mResources = resources;
        mCallback = callback;
    }

    @Override
    public Fragment getItem(int position) {
        TourPageFragment tourPageFragment;

        switch (position) {
            case 0:
                // Each page's drawable is shifted by one, so position 0 shows tour_screenshot_2.
                tourPageFragment = new TourPageFragment(mResources.getDrawable(R.drawable.tour_screenshot_2), "");
                break;
            case 1:
                tourPageFragment = new TourPageFragment(mResources.getDrawable(R.drawable.tour_screenshot_3), "");
                break;
            case 2:
                tourPageFragment = new TourPageFragment(mResources.getDrawable(R.drawable.tour_screenshot_4), "");
                break;
            case 3:
                tourPageFragment = new TourPageFragment(mResources.getDrawable(R.drawable.tour_screenshot_5), "");
                break;
            default:
                // With 5 pages only position 4 reaches this branch, so the last page is the one
                // that closes the tour when tapped. If TOUR_PAGES is raised, every extra position
                // also lands here.
                tourPageFragment = new TourPageFragment(mResources.getDrawable(R.drawable.tour_screenshot_1), "", mCallback);
        }

        // The retained instance keeps the drawable and callback fields held in memory across a
        // configuration change, because they are set only through constructors.
        tourPageFragment.setRetainInstance(true);

        return tourPageFragment;
    }

    @Override
    public int getCount() {
        return TourFlow.TOUR_PAGES;
    }
}
