/*
 * Text watcher that limits which character may follow the last accepted text. When the new text
 * extends that text by a character outside the allowed set, the edit is reverted; any other change
 * becomes the new accepted text. setTextView must be called before edits arrive, because
 * afterTextChanged reads the view's completion state.
 */
package com.mirator.fona.ui.locationentry;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.AutoCompleteTextView;

public class FilteringTextWatcher implements TextWatcher {

    private String mLastSearch = "";
    private boolean mPerformingChange;
    private String mAllowedChars;
    private AutoCompleteTextView mTextView;

    public void setTextView(AutoCompleteTextView textView) {
        mTextView = textView;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Skips the watcher's own revert and text inserted by auto-completion, so neither is
        // filtered.
        if (mPerformingChange || mTextView.isPerformingCompletion()) {
            return;
        }
        String newText = s.toString();
        if (mLastSearch != null && mLastSearch.equals(newText)) {
            return;
        }
        // Only the first character after the accepted prefix is checked, and a null allowed set
        // accepts everything. Example: with last search "BER" and allowed "LN", "BERX" is reverted
        // to "BER", while "BERL" becomes the new last search.
        if (mLastSearch != null && mAllowedChars != null && newText.length() >= mLastSearch.length() && newText.substring(0, mLastSearch.length()).equals(mLastSearch) && !mAllowedChars.contains(Character.toString(newText.charAt(mLastSearch.length())))) {
            // The flag makes the clear and append below pass straight through this method when
            // they re-trigger it.
            mPerformingChange = true;
            s.clear();
            s.append(mLastSearch);
            mPerformingChange = false;
        } else {
            mLastSearch = newText;
        }
    }

    public void setNvc(String pAllowedChars) {
        mAllowedChars = pAllowedChars;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

}
