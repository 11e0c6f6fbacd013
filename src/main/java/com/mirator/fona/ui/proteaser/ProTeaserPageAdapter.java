/*
 * Supplies the TOUR_PAGES teaser pages to the pager, each a ProTeaserPageFragment showing one
 * screenshot. Only the last page gets the callback, so tapping its image opens MyMaps; the other
 * pages only show an image.
 */
package com.mirator.fona.ui.proteaser;

import android.content.res.Resources;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import de.unitednavigation.fona.R;

/**
 * The adapter providing pro teaser fragments to the pager displayed
 */

public class ProTeaserPageAdapter extends FragmentStatePagerAdapter {

    private ProTeaserFragment.ProTeaserCallback mCallback;
    private final Resources mResources;

    public ProTeaserPageAdapter(ProTeaserFragment.ProTeaserCallback callback, FragmentManager fm, Resources r) {
        super(fm);
        this.mCallback = callback;
        mResources = r;
    }

    @Override
    public Fragment getItem(int i) {
        final int position  = i;

        ProTeaserPageFragment f;
        // Pages 0 to 3 show screenshots pro_2 to pro_5 in that order; the default branch covers
        // position 4 and shows pro_1.
        switch (position) {
            case 0:
                f = new ProTeaserPageFragment(mResources.getDrawable(R.drawable.tour_screenshot_pro_2));
                break;
            case 1:
                f = new ProTeaserPageFragment(mResources.getDrawable(R.drawable.tour_screenshot_pro_3));
                break;
            case 2:
                f = new ProTeaserPageFragment(mResources.getDrawable(R.drawable.tour_screenshot_pro_4));
                break;
            case 3:
                f = new ProTeaserPageFragment(mResources.getDrawable(R.drawable.tour_screenshot_pro_5));
                break;
            default:
                f = new ProTeaserPageFragment(mCallback, mResources.getDrawable(R.drawable.tour_screenshot_pro_1));
                break;
        }

        // Retained instances keep the drawable and callback fields in memory rather than being
        // created anew on a configuration change.
        f.setRetainInstance(true);

        return f;
    }

    @Override
    public int getCount() {
        return ProTeaserFlow.TOUR_PAGES;
    }
}
