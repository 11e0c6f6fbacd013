/*
 * Dialog fragment with a title, a message, a positive button and a negative button, whose texts
 * all come in through newInstance and are kept as fragment arguments. Button clicks are forwarded
 * to the owning screen, which must implement the nested Callback interface; ErrorMessageScreen is
 * one such screen.
 */
package com.mirator.fona.ui.common;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.mirator.common.ui.flow.BaseDialogFragment;

import de.unitednavigation.fona.R;

/**
 * A Fragment that implements dialog-fragment
 */
public class YesNoDialogFragment extends BaseDialogFragment {

    private static final String KEY_TITLE = "KEY_TITLE";
    private static final String KEY_MSG = "KEY_MSG";
    private static final String KEY_POSITIVE_LABEL = "KEY_POSITIVE_LABEL";
    private static final String KEY_NEGATIVE_LABEL = "KEY_NEGATIVE_LABEL";
    private View mView;

    /**
     * Kept public and empty so the platform can recreate the fragment; all of its state comes back
     * from the arguments set in newInstance.
     */
    public YesNoDialogFragment() {
    }

    public static YesNoDialogFragment newInstance (CharSequence title, CharSequence msg, CharSequence positiveLabel, CharSequence negativeLabel) {
        YesNoDialogFragment fragment = new YesNoDialogFragment();
        Bundle args = new Bundle();
        args.putCharSequence(KEY_TITLE, title);
        args.putCharSequence(KEY_MSG, msg);
        args.putCharSequence(KEY_POSITIVE_LABEL, positiveLabel);
        args.putCharSequence(KEY_NEGATIVE_LABEL, negativeLabel);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        Bundle args = getArguments();

        mView = inflater.inflate(R.layout.fragment_yes_no_popup, container, false);
        getDialog().setTitle(args.getCharSequence(KEY_TITLE));

        TextView msg = (TextView) mView.findViewById(R.id.messageText);
        msg.setText(args.getCharSequence(KEY_MSG));
        initButtons(mView);
        return mView;
    }

    private void initButtons(View view) {

        Bundle args = getArguments();
        Button positiveButton = (Button) view.findViewById(R.id.positiveButton);
        Button negativeButton = (Button) view.findViewById(R.id.negativeButton);

        positiveButton.setText(args.getCharSequence(KEY_POSITIVE_LABEL));
        negativeButton.setText(args.getCharSequence(KEY_NEGATIVE_LABEL));
        // A null or empty label leaves its button disabled, so a caller can offer a single choice
        // by passing no text for the other button.
        positiveButton.setEnabled(positiveButton.getText()!=null && positiveButton.getText().length()>0);
        negativeButton.setEnabled(negativeButton.getText()!=null && negativeButton.getText().length()>0);

        // getScreen() is cast only when a button is clicked, so a screen that does not implement
        // Callback throws a ClassCastException at the first press, not earlier.
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((Callback) getScreen()).positivePressed();
            }
        });

        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((Callback) getScreen()).negativePressed();
            }
        });
    }


    // DialogFragment Interface
    @Override
    public String getTitle() {
        // Returns null when no title was passed, rather than the string "null".
        CharSequence title = getArguments().getCharSequence(KEY_TITLE);
        return title != null ? title.toString() : null;
    }

    /**
     * Implemented by the screen that hosts this fragment; each method is called once per press of
     * the matching button.
     */
    public interface Callback {
        void positivePressed();
        void negativePressed();
    }
}
