/*
 * Shows the titleless rate now, rate later or rate never popup. It passes each of the three
 * buttons, plus any cancel of the dialog, to the owning screen through Callback. Every handler
 * casts getScreen() to Callback, so the owning screen must implement it or the cast fails.
 * RatingScreen implements it and turns each call into a flow event, which RatingFlow and
 * RatingFlowDelegate react to.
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

public class RatingFragment extends BaseDialogFragment
{
    public RatingFragment()
    {
        setArguments(new Bundle());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.fragment_rating_popup, container, false);
        // The title bar is requested off before the view is returned, because a window feature has
        // to be requested before the dialog's content is set.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        initButtons(v);

        return v;
    }

    private void initButtons(View v)
    {
        // Each button is mapped to exactly one Callback method, and none of them dismisses the
        // dialog itself.
        Button rateButton = (Button)v.findViewById(R.id.rateButton);
        rateButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                ((Callback)getScreen()).onRate();
            }
        });

        Button rateLaterButton = (Button)v.findViewById(R.id.rateLaterButton);
        rateLaterButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                ((Callback)getScreen()).onRateLater();
            }
        });

        Button rateNeverButton = (Button)v.findViewById(R.id.rateNeverButton);
        rateNeverButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                ((Callback)getScreen()).onRateNever();
            }
        });
    }

    @Override
    public void onCancel(DialogInterface di)
    {
        super.onCancel(di);
        ((Callback)getScreen()).onCancel();
    }

    public interface Callback
    {
        void onRate();
        void onRateLater();
        void onRateNever();
        void onCancel();
    }
}
