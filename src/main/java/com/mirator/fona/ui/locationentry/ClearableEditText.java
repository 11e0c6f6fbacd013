/*
 * Editable variant of ClearableText that supplies a focusable EditText as the inner text view. It
 * flags plain-text input as auto-complete and forwards text watchers and the hint to that view.
 */
package com.mirator.fona.ui.locationentry;

import android.content.Context;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.TextView;

public class ClearableEditText extends ClearableText {

    private EditText mEditText;

    public ClearableEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClearableEditText(Context context) {
        super(context);
    }

    @Override
    protected TextView createTextView(Context context) {
        // Called from the superclass constructor through init, so mEditText is assigned before
        // this subclass's constructor body runs; the same instance becomes mTextButton.
        mEditText = new EditText(context);
        int inputType = mEditText.getInputType();

        // Plain text fields are flagged as auto-complete
        if ((inputType & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_TEXT) {
            mEditText.setRawInputType(inputType | InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE);
        }
        return mEditText;
    }


    /**
     * Watchers added here run alongside the watcher that init installs to show or hide the clear
     * button.
     */
    public void addTextChangedListener(TextWatcher watcher) {
        mTextButton.addTextChangedListener(watcher);
    }

    public void removeTextChangedListener(TextWatcher watcher) {
        mTextButton.removeTextChangedListener(watcher);
    }

    public void setHint(String hint) {
        mTextButton.setHint(hint);
    }
}
