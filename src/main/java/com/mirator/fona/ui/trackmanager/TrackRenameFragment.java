/*
 * Hosts the text field for a track's new name. The screen sets a preset name, and the field shows
 * it and accepts only letters, digits, space characters and ADDITIONAL_ALLOWED_CHARS. The screen
 * reads the edited text back through getCurrentTrackName. The preset is written into the field on
 * view creation and again on every resume, with the filter bypassed both times.
 */
package com.mirator.fona.ui.trackmanager;

import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.mirator.fona.FonaFragment;

import de.unitednavigation.fona.R;

public class TrackRenameFragment extends FonaFragment {

    public interface Callback {
        public void onRenameTrackClicked(String _item);
    }

    /**
     * Characters the filter accepts besides letters, digits and space characters; a dot is not
     * among them, so the user cannot type an extension.
     */
    private static final String ADDITIONAL_ALLOWED_CHARS = "-_&()";

    private String mPresetName;
    private EditText mEditText;


    /**
     * Only stored here; it reaches the field in onCreateView and onResume, so a call after resume
     * does not change the visible text.
     */
    public void setPresetName(String _presetName) {

        mPresetName = _presetName;
    }

    /**
     * Requires onCreateView to have run, because mEditText is assigned there.
     */
    public String getCurrentTrackName() {

        return mEditText.getText().toString();
    }

    @Override
    public View onCreateView(LayoutInflater _inflater, ViewGroup _container, Bundle _savedInstanceState) {

        View view = _inflater.inflate(R.layout.fragment_trackmanager_rename_track, _container, false);

        mEditText = (EditText) view.findViewById(R.id.track_manager_rename_track_ed);

        // limit the input to letters, digits, spaces and ADDITIONAL_ALLOWED_CHARS
        InputFilter trackNameFilter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence _source, int _start, int _end, Spanned _dest, int _dstart, int _dend) {

                // Checks every inserted character, and one disallowed character rejects the whole
                // insertion, so pasting a.b inserts nothing. Returning null keeps the inserted
                // text unchanged.
                for (int i = _start; i < _end; i++) {
                    char ch = _source.charAt(i);
                    if(!Character.isLetterOrDigit(ch) && !Character.isSpaceChar(ch) && ADDITIONAL_ALLOWED_CHARS.indexOf(ch) == -1) {
                        // reject the input
                        return "";
                    }
                }

                // keep original
                return null;
            }
        };
        // TextView.setText also runs the filters, so the preset is set before the filter is
        // installed; a preset containing a character such as a dot is kept.
        mEditText.setText(mPresetName);
        mEditText.setFilters(new InputFilter[] {trackNameFilter});

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // setText runs the filters, so they are removed while the preset is written and then the
        // saved array is put back. The preset replaces whatever the field held, which is why the
        // screen copies the typed text into the preset when it saves state.
        InputFilter[] filters = mEditText.getFilters();
        mEditText.setFilters(new InputFilter[0]);
        mEditText.setText(mPresetName);
        mEditText.setFilters(filters);
    }

    @Override
    public void onPause() {
        super.onPause();

        // hide keyboard, if open
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
    }

    @Override
    public int getMenuResourceId() {

        return R.menu.track_rename_actionbar;
    }

}
