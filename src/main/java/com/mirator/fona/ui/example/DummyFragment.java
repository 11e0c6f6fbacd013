/*
 * Builds a simple screen from its argument Bundle. A text view shows the ARG_TEXT value, and up to
 * three buttons each show the label stored under their ARG_BUTTON_n_LABEL key or are hidden when
 * that key is absent. The three empty event classes serve only as types that flows register
 * transitions for.
 */
package com.mirator.fona.ui.example;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.mirator.common.ui.flow.BaseFragment;
import com.mirator.common.ui.flow.IFlowEvent;

import de.unitednavigation.fona.R;

public class DummyFragment extends BaseFragment {

    /**
     * Argument keys read in onCreateView; a caller fills a Bundle under these keys and sets it as
     * the fragment's arguments before the view is created.
     */
    public static final String ARG_TEXT = "ARG_TEXT";
    public static final String ARG_BUTTON_0_LABEL = "ARG_BUTTON_0_LABEL";
    public static final String ARG_BUTTON_1_LABEL = "ARG_BUTTON_1_LABEL";
    public static final String ARG_BUTTON_2_LABEL = "ARG_BUTTON_2_LABEL";

    public static final class FirstDummyEvent implements IFlowEvent {
    }
    public static final class SecondDummyEvent implements IFlowEvent {
    }
    public static final class ThirdDummyEvent implements IFlowEvent {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_dummy, container, false);

        Bundle args = getArguments();

        // Falls back to "NO TEXT" when the Bundle has no ARG_TEXT entry.
        String text = args.getString(ARG_TEXT, "NO TEXT");
        TextView textView = (TextView) fragmentView.findViewById(R.id.dummy_text);
        textView.setText(text);

        setupButton(fragmentView, args, ARG_BUTTON_0_LABEL, R.id.dummy_btn_0)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });

        setupButton(fragmentView, args, ARG_BUTTON_1_LABEL, R.id.dummy_btn_1)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });

        setupButton(fragmentView, args, ARG_BUTTON_2_LABEL, R.id.dummy_btn_2)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });

        return fragmentView;
    }

    /**
     * Looks up the label under labelkey and shows the button with it, or sets the button GONE so
     * it takes no layout space when the key is missing. For example, a Bundle with only
     * ARG_BUTTON_0_LABEL leaves buttons 1 and 2 hidden. Returns the button either way so the
     * caller can chain a click listener.
     */
    private Button setupButton(View rootView, Bundle args, String labelkey, int viewId) {
        String label = args.getString(labelkey);

        Button btn = (Button) rootView.findViewById(viewId);
        if (label != null) {
            btn.setText(label);
            btn.setVisibility(View.VISIBLE);
        } else {
            btn.setVisibility(View.GONE);
        }
        return btn;
    }
}
