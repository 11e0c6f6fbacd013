/*
 * Fragment that shows one tour screenshot. The drawable and an optional close callback are
 * supplied through the constructor. When a callback is present, tapping the image calls
 * onPageClose, and otherwise the image does not react to taps.
 */
package com.mirator.fona.ui.settings.tour;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import de.unitednavigation.fona.R;

@SuppressLint("DefaultLocale")
public class TourPageFragment extends Fragment {

    private View mRootView;
    private final Drawable mDrawable;
    private TourFragment.Callback mCallback;

    public TourPageFragment() {
        // Built this way the fragment has a null drawable and no callback, so its image is empty
        // and does not react to taps.
        this(null, null);
    }

    /**
     * The caption argument is accepted but not stored.
     */
    public TourPageFragment(Drawable drawable, String caption) {
        super();

        mDrawable = drawable;
    }

    public TourPageFragment(Drawable drawable, String caption, TourFragment.Callback callback) {
        super();

        mDrawable = drawable;
        mCallback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mRootView = inflater.inflate(R.layout.fragment_tour_page, container, false);

        ImageView image_view = (ImageView) mRootView.findViewById(R.id.imageView);
        image_view.setImageDrawable(mDrawable);

        // Only pages given a callback get a click listener, so the other pages ignore taps on
        // their image.
        if(mCallback != null) {
            image_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCallback.onPageClose();
                }
            });
        }

        return mRootView;
    }
}
