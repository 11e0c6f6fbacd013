package com.mirator.fona.ui.locationentry.coordinate.textwatcher;

import android.view.View;

import com.mirator.controls.nextedittext.MaxLengthEditText;

import java.util.List;

import timber.log.Timber;

/**
 * Chains a row of entry fields so that filling one moves focus forward and the jump-back key on an
 * empty one moves focus back.
 */
public class EntryFieldWatcher {

    /**
     * Add {@link EntryTextWatcher} and {@link BackspaceJumpBackListener} to all given views, including first and last (for one they won't be added)
     * @param viewsId
     */
    public static void addEnterTextJumpingForViewIds(View root, List<MaxLengthEditText> viewsId) {

        // iterate through all given views
        for (int fieldNr = 0; fieldNr < viewsId.size(); fieldNr++) {
            // get view for current iteration
            View view = viewsId.get(fieldNr);
            // get next/last view depending on iteration step, null for last one
            View nextView = (fieldNr + 1) < viewsId.size() ? viewsId.get(fieldNr + 1) : null;
            // get previous view depending on iteration step, null for first one
            View lastView = fieldNr > 0 ? viewsId.get(fieldNr - 1) : null;

            // Null entries are logged and skipped. Their neighbours also get no link toward them,
            // because nextView and lastView come out null.
            if (view != null && view instanceof MaxLengthEditText) {
                MaxLengthEditText maxLengthEditText = (MaxLengthEditText) view;
                if (nextView != null) {
                    // Listeners are added, so calling this twice on the same list stacks a second
                    // forward watcher on each field.
                    maxLengthEditText.addTextChangedListener(new EntryTextWatcher(maxLengthEditText, nextView));
                }

                if (lastView != null) {
                    // For three fields, the first gets only a forward watcher, the middle both,
                    // and the last only this key listener. Setting a key listener replaces any
                    // listener set before.
                    maxLengthEditText.setOnKeyListener(new BackspaceJumpBackListener(lastView));
                }
            } else {
                Timber.w("not possible to add text watcher to view, because views are null or not TextViews.");
            }
        }
    }
}
