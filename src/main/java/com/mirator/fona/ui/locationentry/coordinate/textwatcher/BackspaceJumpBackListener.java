package com.mirator.fona.ui.locationentry.coordinate.textwatcher;

import android.view.KeyEvent;
import android.view.View;

import com.mirator.controls.nextedittext.MaxLengthEditText;

/**
 * Links a coordinate field to the one before it. A key-down on an empty field moves focus back to
 * the previous field and trims that field's last character.
 */
public class BackspaceJumpBackListener implements View.OnKeyListener {

    private View mLastView = null;

    public BackspaceJumpBackListener(View lastView) {
        mLastView = lastView;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only key-down is handled, so each press acts once and the matching key-up is ignored.
        if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
            MaxLengthEditText view = (MaxLengthEditText) v;

            // A non-empty field keeps focus, and the key edits its own text as usual.
            if (view.getText().length() == 0) {
                // check if the last view we jump in is an edittext and remove one char (as this is also removed with the backspace)
                if (mLastView instanceof MaxLengthEditText) {
                    MaxLengthEditText lastTextView = (MaxLengthEditText) mLastView;
                    // remove last char in edittext
                    String lastText = lastTextView.getText().toString();
                    if (!lastText.isEmpty()) {
                        // The previous field is trimmed before focus moves there, so the key's
                        // deletion lands on that field rather than doing nothing.
                        lastTextView.setText(lastText.substring(0, lastText.length() - 1));
                    }
                }

                // jump in all cases
                mLastView.requestFocus();
            }
        }
        // The event is never consumed, so the default key handling always runs as well.
        return false;
    }
}
