/*
 * Checks whether the GPS location provider is enabled and, if not, shows a yes/no dialog that
 * offers the location settings or going on without GPS. When GPS is already on, onEnter posts
 * GpsActiveEvent and returns false; it returns true only when the provider is off. Button presses
 * become GpsStartSettingsEvent or GpsIgnoreInactiveEvent. The four dialog strings are written to
 * and read back from the state bundle, so a restored screen rebuilds the same dialog.
 */
package com.mirator.fona.ui.position;

import android.content.Context;
import android.location.LocationManager;
import android.os.Bundle;

import com.mirator.common.ui.flow.BaseScreen;
import com.mirator.common.ui.flow.IFlowEvent;
import com.mirator.fona.ui.common.YesNoDialogFragment;

public class GpsCheckActiveScreen extends BaseScreen<YesNoDialogFragment> implements YesNoDialogFragment.Callback {

    private static final String KEY_TITLE = "keyTitle";
    private static final String KEY_MESSAGE = "keyMessage";
    private static final String KEY_POSITIV_LABEL = "keyPositivLabel";
    private static final String KEY_NEGATIV_LABEL = "keyNegativLabel";

    private String mTitle;
    private String mMessage;
    private String mPositivLabel;
    private String mNegativLabel;


    /**
     * Leaves every string null until onRestoreState fills them in.
     */
    public GpsCheckActiveScreen() {
        super(false);
    }

    public static class GpsStartSettingsEvent implements IFlowEvent {}
    public static class GpsIgnoreInactiveEvent implements IFlowEvent {}
    public static class GpsActiveEvent implements IFlowEvent {}

    protected GpsCheckActiveScreen(String title, String message, String positivLabel, String negativLabel) {
        super(false);
        mTitle = title;
        mMessage = message;
        mPositivLabel = positivLabel;
        mNegativLabel = negativLabel;
    }

    @Override
    protected YesNoDialogFragment createFragment() {
        return YesNoDialogFragment.newInstance(mTitle, mMessage, mPositivLabel, mNegativLabel);
    }

    @Override
    protected boolean onEnter(Context context) {
        boolean handled = false;
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE) ;

        // Only the GPS provider counts; other location providers being on does not pass the check.
        if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            handled = true;
        } else {
            post(new GpsActiveEvent());
            handled = false;
        }
        return handled;

    }

    @Override
    public void positivePressed() {
        post(new GpsStartSettingsEvent());
    }

    @Override
    public void negativePressed() {
        post(new GpsIgnoreInactiveEvent());
    }

    /**
     * Uses the same four keys that onRestoreState reads back; changing one side alone loses that
     * text on restore.
     */
    @Override
    protected void onSaveState(Bundle save) {
        super.onSaveState(save);
        save.putString(KEY_TITLE, mTitle);
        save.putString(KEY_MESSAGE, mMessage);
        save.putString(KEY_POSITIV_LABEL, mPositivLabel);
        save.putString(KEY_NEGATIV_LABEL, mNegativLabel);
    }

    @Override
    protected void onRestoreState(Bundle restored) {
        mTitle = restored.getString(KEY_TITLE);
        mMessage = restored.getString(KEY_MESSAGE);
        mPositivLabel = restored.getString(KEY_POSITIV_LABEL);
        mNegativLabel = restored.getString(KEY_NEGATIV_LABEL);
        super.onRestoreState(restored);
    }


}
