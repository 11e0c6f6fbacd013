/*
 * Displays a single teaser image passed in through the constructor. When it is built with a
 * callback, the image also acts as a button that calls onMyMapsClicked. This state lives only in
 * fields, not in fragment arguments, so the no-argument constructor gives a page with no image and
 * no click handling.
 */
package com.mirator.fona.ui.proteaser;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import de.unitednavigation.fona.R;

public class ProTeaserPageFragment extends Fragment {

    private View mRootView;

    private final Drawable mDrawable;
    private ProTeaserFragment.ProTeaserCallback mCallback;

    public ProTeaserPageFragment() {
        super();
        mDrawable = null;
    }

    public ProTeaserPageFragment(Drawable drawable) {
        super();
        mDrawable = drawable;
    }

    public ProTeaserPageFragment(ProTeaserFragment.ProTeaserCallback callback, Drawable drawable) {
        super();
        mDrawable = drawable;
        mCallback = callback;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Inflate the layout for this fragment
        mRootView = inflater.inflate(R.layout.fragment_tour_page, container, false);

        final ImageView imgView = (ImageView) mRootView.findViewById(R.id.imageView);

        imgView.setImageDrawable(mDrawable);

        // Without a callback the image gets no click listener; the adapter passes one only for the
        // last page.
        if(mCallback != null) {
            imgView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCallback.onMyMapsClicked();
                }
            });
        }

        return mRootView;
    }

}
