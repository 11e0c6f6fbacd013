/*
 * Fades each bitmap into its ImageView over 500 ms, but only the first time its URI finishes
 * loading. The URI is then recorded in a shared list, so later loads of the same URI, such as rows
 * recycled while scrolling, show without the animation.
 */
package com.mirator.fona.ui.mymaps;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import timber.log.Timber;

public class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

    /**
     * Static and synchronized, so every listener instance shares one record across threads.
     * Entries are only ever added here.
     */
    public static final List<String> mDisplayedImages = Collections.synchronizedList(new LinkedList<String>());

    @Override
    public void onLoadingComplete(final String imageUri, final View view, final Bitmap loadedImage) {
        if (loadedImage == null) {
            Timber.e("Failed to animate images, because loaded image is null");
            return;
        }
        
        if (!mDisplayedImages.contains(imageUri)) {
            FadeInBitmapDisplayer.animate((ImageView) view, 500);
            mDisplayedImages.add(imageUri);
        }
    }
}
