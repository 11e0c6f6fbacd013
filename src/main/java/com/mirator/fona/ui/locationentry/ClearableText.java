/*
 * Horizontal layout that pairs a text view with a clear button. The text view takes all spare
 * width; the button stays hidden while the text is empty and, when pressed, empties the text and
 * notifies an OnClearedListener. Subclasses choose the text view by overriding createTextView,
 * which init calls from every constructor before wiring listeners. A click listener set on the
 * layout is stored and invoked from the text view's clicks, with this layout passed as the clicked
 * view.
 */
package com.mirator.fona.ui.locationentry;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.unitednavigation.fona.R;

public class ClearableText extends LinearLayout {
    /**
     * Callback run after the clear button has emptied the text.
     */
    public abstract static class OnClearedListener {
        public abstract void onCleared(ClearableText clearableText);
    }

    private OnClearedListener mOnClearedListener;

    private OnClickListener mOnClickListener;

    /**
     * Created by createTextView during construction and protected so subclasses can forward calls
     * to it.
     */
    protected TextView mTextButton;

    private ImageButton mCancelButton;

    public ClearableText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public ClearableText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ClearableText(Context context) {
        super(context);
        init(context, null);
    }

    /**
     * The text view is created and added before the cancel button, so child index 0, used below
     * for baseline alignment, is the text view.
     */
    protected void init(Context context, AttributeSet attrs) {

        mTextButton = createTextView(context);
        mTextButton.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps the clear button in step with the content on every edit, typed or
                // programmatic: VISIBLE when there is text, GONE when empty.
                if (mTextButton.getText() != null && mTextButton.getText().length() > 0) {
                    mCancelButton.setVisibility(VISIBLE);
                } else {
                    mCancelButton.setVisibility(GONE);
                }
            }
        });
        // Zero width with weight 1 lets the text view take whatever width the button leaves.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.weight = 1;
        params.setMargins(0, 0, 0, 0);
        mTextButton.setLayoutParams(params);
        mTextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mOnClickListener != null) {
                    mOnClickListener.onClick(ClearableText.this);
                }

            }
        });
        addView(mTextButton);

        mCancelButton = new ImageButton(context);
        mCancelButton.setImageResource(R.drawable.ic_foreground_cancel);
        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.END;
        params.setMargins(0, 0, 0, 0);
        mCancelButton.setLayoutParams(params);

        // Colour 0 is fully transparent, which removes the default button background.
        mCancelButton.setBackgroundColor(0);

        mCancelButton.setVisibility(GONE);
        mCancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing goes through setText, so the button is hidden (INVISIBLE, then GONE via
                // the watcher) before the listener is told.
                setText("");
                if (mOnClearedListener != null) {
                    mOnClearedListener.onCleared(ClearableText.this);
                }
            }
        });
        addView(mCancelButton);

        // Aligns the row on the text view's baseline.
        setBaselineAlignedChildIndex(0);
    }

    protected TextView createTextView(Context context) {
        // The default is a non-focusable but clickable EditText, so it acts like a button showing
        // text rather than taking keyboard input.
        TextView textView = new EditText(context);
        textView.setFocusable(false);
        textView.setClickable(true);
        return textView;
    }


    /**
     * text must not be null, since its length is read first. Empty text sets the button INVISIBLE,
     * and the watcher then turns that into GONE once the text view changes.
     */
    public void setText(CharSequence text) {
        if (text.length() == 0) {
            mCancelButton.setVisibility(INVISIBLE);
        } else {
            mCancelButton.setVisibility(VISIBLE);
        }
        mTextButton.setText(text);
    }

    public CharSequence getText() {
        // Returns an empty string if called before the text view exists.
        if (mTextButton == null) {
            return "";
        }
        return mTextButton.getText();
    }

    public void setOnClearedListener(OnClearedListener onClearedListener) {
        mOnClearedListener = onClearedListener;
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        mOnClickListener = l;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Enabled state is pushed to both children because each child keeps its own.
        super.setEnabled(enabled);
        mCancelButton.setEnabled(enabled);
        mTextButton.setEnabled(enabled);
    }

    public boolean focus() {
        return mTextButton.requestFocus();
    }

    public int getInputType() {
        return mTextButton.getInputType();
    }

    public void setRawInputType(int type) {
        mTextButton.setRawInputType(type);
    }
}
