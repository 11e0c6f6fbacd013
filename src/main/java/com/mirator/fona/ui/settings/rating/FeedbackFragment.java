/*
 * Shows a titleless popup asking whether the user wants to give feedback, and passes each of its
 * two button presses and any cancel of the dialog to the owning screen through Callback. Every
 * handler casts getScreen() to Callback, so the owning screen must implement it or the cast throws
 * ClassCastException. FeedbackScreen implements it by posting flow events.
 */
package com.mirator.fona.ui.settings.rating;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import com.mirator.common.ui.flow.BaseDialogFragment;

import de.unitednavigation.fona.R;

public class FeedbackFragment extends BaseDialogFragment
{
    public FeedbackFragment()
    {
        setArguments(new Bundle());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.fragment_feedback_popup, container, false);
        // The title bar is requested off before the view is returned, because a window feature has
        // to be requested before the dialog's content is set.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        initButtons(v);

        return v;
    }

    private void initButtons(View v)
    {
        Button rateButton = (Button)v.findViewById(R.id.rateFeedbackButton);
        rateButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                ((Callback)getScreen()).onFeedback();
            }
        });

        Button notRateButton = (Button)v.findViewById(R.id.rateNoFeedbackButton);
        notRateButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                ((Callback)getScreen()).onNoFeedback();
            }
        });
    }

    @Override
    public void onCancel(DialogInterface di)
    {
        super.onCancel(di);
        ((Callback)getScreen()).onCancel();
    }

    public static interface Callback
    {
        void onFeedback();
        void onNoFeedback();
        void onCancel();
    }
}
