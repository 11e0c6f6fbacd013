/*
 * Screen that shows a YesNoDialogFragment with a title, a message and two button labels, and turns
 * the dialog's button presses into flow events: PositivEvent for the positive button and
 * NegativEvent for the negative one. The four texts live in fields that the constructor sets, that
 * are written to and read back from a Bundle across state saving, and that are passed to the
 * fragment when it is created.
 */
package com.mirator.fona.ui.common;

import android.os.Bundle;

import com.mirator.common.ui.flow.BaseScreen;

public class ErrorMessageScreen extends BaseScreen<YesNoDialogFragment>
        implements YesNoDialogFragment.Callback {
    private static final String KEY_TITLE = "keyTitle";
    private static final String KEY_MESSAGE = "keyMessage";
    private static final String KEY_POSITIV_LABEL = "keyPositivLabel";
    private static final String KEY_NEGATIV_LABEL = "keyNegativLabel";

    private CharSequence mTitle;
    private CharSequence mMsg;
    private CharSequence mPositivLabel;
    private CharSequence mNegativLabel;

    /**
     * All four texts stay null unless onRestoreState fills them, and with null labels both dialog
     * buttons end up disabled.
     */
    public ErrorMessageScreen() {
        super(false);
    }

    public ErrorMessageScreen(CharSequence title, CharSequence msg, CharSequence positivLabel, CharSequence negativLabel) {
        super(false);
        mTitle = title;
        mMsg = msg;
        mPositivLabel = positivLabel;
        mNegativLabel = negativLabel;
    }

    @Override
    public void onSaveState(Bundle bundle) {
        super.onSaveState(bundle);
        bundle.putCharSequence(KEY_TITLE, mTitle);
        bundle.putCharSequence(KEY_MESSAGE, mMsg);
        bundle.putCharSequence(KEY_POSITIV_LABEL, mPositivLabel);
        bundle.putCharSequence(KEY_NEGATIV_LABEL, mNegativLabel);

    }

    @Override
    protected void onRestoreState(Bundle bundle) {
        super.onRestoreState(bundle);
        mTitle = bundle.getCharSequence(KEY_TITLE);
        mMsg = bundle.getCharSequence(KEY_MESSAGE);
        mPositivLabel = bundle.getCharSequence(KEY_POSITIV_LABEL);
        mNegativLabel = bundle.getCharSequence(KEY_NEGATIV_LABEL);
    }

    /**
     * Reads the fields at the moment of the call, so after a restore, onRestoreState must already
     * have filled them.
     */
    @Override
    protected YesNoDialogFragment createFragment() {
        return YesNoDialogFragment.newInstance(mTitle, mMsg, mPositivLabel, mNegativLabel);
    }

    @Override
    public void positivePressed() {
        post(new PositivEvent());
    }

    @Override
    public void negativePressed() {
        post(new NegativEvent());
    }
}
