/*
 * Applies the default_red colour to dialog and progress bar widgets. styleDialog looks up the
 * platform's title divider by name and tints it when present, and styleProgressBar tints both the
 * progress and indeterminate drawables with SRC_IN so the colour replaces the drawable's own
 * colours.
 */
package com.mirator.utils;

import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mirator.controls.R;

public class DialogHelper {

    private static final String TITLE_DIVIDER_NAME = "titleDivider";

    private static final String TITLE_DEVIDER_DEF_PACKAGE = "android";

    private static final String TITLE_DEVIDER_DEF_TYPE = "id";

    public static void styleDialog(Resources r, Dialog dialog) {
        int dividerId = r.getIdentifier(TITLE_DIVIDER_NAME, TITLE_DEVIDER_DEF_TYPE, TITLE_DEVIDER_DEF_PACKAGE);

        // getIdentifier returns 0 when no resource matches, so only a positive id is looked up in
        // the window.
        if (dividerId > 0) {
            View divider = dialog.getWindow().getDecorView().findViewById(dividerId);
            // The divider view may be absent from this dialog's layout even when the id exists.
            if (divider != null) {
                divider.setBackgroundColor(r.getColor(R.color.default_red));
            }
        }

        TextView textView = new TextView(dialog.getContext());
        textView.setText("A Sample Title to Change Dialog Title");
        textView.setTextSize(12);
    }

    public static void styleProgressBar(Resources resources, ProgressBar progressBar) {
        int color = resources.getColor(R.color.default_red);

        if (progressBar.getProgressDrawable() != null) {
            progressBar.getProgressDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
        progressBar.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }
}
