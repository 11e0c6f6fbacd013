/*
 * Plain EditText subclass with the three standard constructors, usable from layouts and from code;
 * it adds no behaviour of its own.
 */
package com.mirator.fona.ui.locationentry.address;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class FilerableEditText extends EditText {

    public FilerableEditText(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);
    }

    public FilerableEditText(Context context, AttributeSet attrs  ) {

        super(context, attrs);
    }


    public FilerableEditText(Context context  ) {

        super(context);
    }
}
