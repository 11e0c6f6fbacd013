/*
 * Shows the first rating popup, a titleless dialog asking whether the user is content, and passes
 * each of its two button presses and any cancel of the dialog to the owning screen through
 * Callback. Every handler casts getScreen() to Callback, so the screen that owns this fragment
 * must implement it or the cast throws ClassCastException. ContentScreen implements it and turns
 * each call into a flow event.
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

public class ContentFragment extends BaseDialogFragment
{
    public ContentFragment()
    {
        setArguments(new Bundle());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.fragment_content_popup, container, false);
        // The title bar is requested off before the view is returned, because a window feature has
        // to be requested before the dialog's content is set.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        initButtons(v);

        return v;
    }

    private void initButtons(View v)
    {
        // The yes button reports onContent and the no button reports onNotContent; the two answers
        // share no state.
        Button rateButton = (Button)v.findViewById(R.id.rateContentButton);
        rateButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                ((Callback)getScreen()).onContent();
            }
        });

        Button notRateButton = (Button)v.findViewById(R.id.rateNotContentButton);
        notRateButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                ((Callback)getScreen()).onNotContent();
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
        void onContent();
        void onNotContent();
        void onCancel();
    }
}
