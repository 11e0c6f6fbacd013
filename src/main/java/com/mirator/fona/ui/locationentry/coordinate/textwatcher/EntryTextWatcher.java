/*
 * Moves focus to the next view once typing fills the field to its maximum length, and keeps the
 * previous text to tell typing apart from deletion.
 */
package com.mirator.fona.ui.locationentry.coordinate.textwatcher;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.mirator.controls.nextedittext.MaxLengthEditText;

public class EntryTextWatcher implements TextWatcher {

    private View mNextView = null;
    private MaxLengthEditText mCurrentView = null;
    private String mOldSequence = "";

    public EntryTextWatcher(MaxLengthEditText maxlengthEditText, View nextView) {
        mNextView = nextView;
        mCurrentView = maxlengthEditText;
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Example with max length 2: typing the second character gives start 1, 1 + 1 >= 2 and
        // length 2 > 1, so focus jumps; a deletion shrinks the text and never jumps.
        if (mNextView != null && start + 1 >= mCurrentView.getMaxLength() && s.length() > mOldSequence.length()) {
            mNextView.requestFocus();
        }
        mOldSequence = s.toString();
    }
}
