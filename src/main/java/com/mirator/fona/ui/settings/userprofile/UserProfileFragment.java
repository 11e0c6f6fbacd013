/*
 * Edits the stored user profile: five integer values typed into text fields and a gender switch
 * shown as a one-row list. mUpp is null until onResume loads UserProfilePreferences, and both the
 * confirm handler and the switch use it. The switch saves as soon as it changes. The text fields
 * are written only when the confirm button passes validation, and then the hosting screen is told
 * through CallbackUserProfil.
 */
package com.mirator.fona.ui.settings.userprofile;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mirator.fona.FonaFragment;
import com.mirator.fona.model.preferences.UserProfilePreferences;
import com.mirator.fona.ui.settings.Setting;
import com.mirator.fona.ui.settings.SettingSwitchHandler;
import com.mirator.fona.ui.settings.SettingsAdapter;
import com.mirator.fona.ui.settings.items.SettingSwitch;

import de.unitednavigation.fona.R;

public class UserProfileFragment extends FonaFragment{

    UserProfilePreferences mUpp;

    private ListView mListView;
    /**
     * First visible list row, captured by saveState and reapplied in onResume together with
     * mListTop, the pixel offset of that row; both stay 0 until the list is first touched.
     */
    private int mListIndex;
    private int mListTop;

    private Setting[] mSettingUserProfile;

    private TextView mLabelUserWeight;
    private TextView mLabelUserHeight;
    private TextView mLabelUserBirthYear;
    private TextView mLabelBikeWeight;
    private TextView mLabelWheelSize;

    private EditText mTextUserWeight;
    private EditText mTextUserHeight;
    private EditText mTextUserBirthYear;
    private EditText mTextBikeWeight;
    private EditText mTextWheelSize;

    /*
    ########################################################################
    #   Constructor
    ########################################################################
     */

    interface CallbackUserProfil {
        /**
         * Implemented by the screen hosting this fragment; the confirm handler casts getScreen to
         * it, so any other host screen throws ClassCastException on confirm.
         */
        void onUserProfil();
    }

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public UserProfileFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Resources res = getResources();
        // Views are bound and labels set here, but the edit fields stay empty until onResume fills
        // them from preferences.
        View v = inflater.inflate(R.layout.fragment_settings_user_profile, container, false);

        mListView = (ListView) v.findViewById(R.id.lvSettingsUserProfile);
        mLabelUserWeight = (TextView) v.findViewById(R.id.tv_user_weight_label);
        mTextUserWeight = (EditText) v.findViewById(R.id.cus_user_weight);
        mLabelUserWeight.setText(res.getString(R.string.settings_user_profile_user_weight));

        mLabelUserHeight = (TextView) v.findViewById(R.id.tv_user_height_label);
        mTextUserHeight = (EditText) v.findViewById(R.id.cus_user_height);
        mLabelUserHeight.setText(res.getString(R.string.settings_user_profile_user_size));

        mLabelUserBirthYear = (TextView) v.findViewById(R.id.tv_user_birth_year_label);
        mTextUserBirthYear = (EditText) v.findViewById(R.id.cus_user_birth_year);
        mLabelUserBirthYear.setText(res.getString(R.string.settings_user_profile_user_birth_year));

        mLabelWheelSize = (TextView) v.findViewById(R.id.tv_wheelsize_label);
        mTextWheelSize = (EditText) v.findViewById(R.id.cus_wheelsize);
        mLabelWheelSize.setText(res.getString(R.string.settings_user_profile_bike_wheel_size));

        mLabelBikeWeight = (TextView) v.findViewById(R.id.tv_bike_weight_label);
        mTextBikeWeight = (EditText) v.findViewById(R.id.cus_bike_weight);
        mLabelBikeWeight.setText(res.getString(R.string.settings_user_profile_bike_weight));

        View btnConfirm = v.findViewById(R.id.confirmUserProfileButton);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each field is stored only when it has text, so a cleared field keeps its stored
                // value. The text must be an int-sized integer; otherwise nothing is stored and the
                // callback is skipped.
                if (!isIntOrEmpty(mTextBikeWeight) || !isIntOrEmpty(mTextWheelSize)
                        || !isIntOrEmpty(mTextUserWeight) || !isIntOrEmpty(mTextUserHeight)
                        || !isIntOrEmpty(mTextUserBirthYear)) {
                    // One bad field blocks all five, so a mix of valid and invalid input stores
                    // nothing and the screen is not notified.
                    return;
                }
                if (mTextBikeWeight.getText().toString() != null && !mTextBikeWeight.getText().toString().isEmpty()) {
                    mUpp.setBikeWeight(Integer.parseInt(mTextBikeWeight.getText().toString()));
                    // Each field saves on its own, so one confirm can persist up to five times, in
                    // the order bike weight, wheel size, user weight, height, birth year.
                    mUpp.save();
                }

                if (mTextWheelSize.getText().toString() != null && !mTextWheelSize.getText().toString().isEmpty()) {
                    mUpp.setWheelSize(Integer.parseInt(mTextWheelSize.getText().toString()));
                    mUpp.save();
                }

                // Example: the text "72" is parsed to 72 and stored with setUserWeight(72); the
                // validation above guarantees parseInt cannot throw here.
                if (mTextUserWeight.getText().toString() != null && !mTextUserWeight.getText().toString().isEmpty()) {
                    mUpp.setUserWeight(Integer.parseInt(mTextUserWeight.getText().toString()));
                    mUpp.save();
                }

                if (mTextUserHeight.getText().toString() != null && !mTextUserHeight.getText().toString().isEmpty()) {
                    // The height field is stored as the user size, matching getUserSize, which
                    // fills it in onResume.
                    mUpp.setUserSize(Integer.parseInt(mTextUserHeight.getText().toString()));
                    mUpp.save();
                }

                // After the last field the screen is notified through CallbackUserProfil, even
                // when every field was empty and nothing was stored.
                if (mTextUserBirthYear.getText().toString() != null && !mTextUserBirthYear.getText().toString().isEmpty()) {
                    mUpp.setUserBirthYear(Integer.parseInt(mTextUserBirthYear.getText().toString()));
                    mUpp.save();
                }

                ((CallbackUserProfil) getScreen()).onUserProfil();
            }
        });

        return v;
    }


    @Override
    public void onResume() {
        super.onResume();

        Resources res = getResources();
        // Reloading on each resume discards changes to mUpp that were never saved.
        mUpp = UserProfilePreferences.load();

        mSettingUserProfile = new Setting[] {
                new SettingSwitch(
                        getActivity(),
                        res.getString(R.string.settings_user_profile_gender_swap_switch),
                        res.getString(R.string.settings_user_profile_gender_swap_switch_description),
                        mUpp.getUserGender(),
                        true,
                        res.getString(R.string.settings_user_profile_gender_swap_switch_male),
                        res.getString(R.string.settings_user_profile_gender_swap_switch_female),
                        new SettingSwitchHandler() {
                            @Override
                            public void onClick(Setting setting) {
                                ((SettingSwitch) setting).setSwitchValue(!mUpp.getUserGender());
                            }

                            @Override
                            public void onCheckedChanged(Setting setting) {
                                mUpp.setUserGender(((SettingSwitch) setting).getSwitchValue());
                                mUpp.save();
                            }
                        }
                )
        };

        SettingsAdapter adapter = new SettingsAdapter(mSettingUserProfile);

        mListView.setAdapter(adapter);
        mListView.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                saveState();
                // Returning false leaves the touch to the list, so scrolling and row clicks keep
                // working.
                return false;
            }
        });

        // Restores the position saved on the last touch; before any touch both values are 0, the
        // top of the list.
        mListView.setSelectionFromTop(mListIndex, mListTop);

        // Overwrites the fields on every resume, so unconfirmed edits are lost; an int such as 72
        // shows as "72".
        mTextUserWeight.setText(String.valueOf(mUpp.getUserWeight()));
        mTextUserHeight.setText(String.valueOf(mUpp.getUserSize()));
        mTextUserBirthYear.setText(String.valueOf(mUpp.getUserBirthYear()));
        mTextWheelSize.setText(String.valueOf(mUpp.getWheelSize()));
        mTextBikeWeight.setText(String.valueOf(mUpp.getBikeWeight()));

    }

    /*
    ########################################################################
    #   Public layer
    ########################################################################
     */

    public void saveState() {
        // Called on each touch of the list; stores the first visible row and how far it is
        // scrolled.
        mListIndex = mListView.getFirstVisiblePosition();
        View v = mListView.getChildAt(0);
        // The row's top relative to the top padding: top 10 with padding 4 gives 6, later passed
        // to setSelectionFromTop. With no child view the offset is 0.
        mListTop = (v == null ? 0 : (v.getTop() - mListView.getPaddingTop()));
    }

    /**
     * Accepts empty text or anything Integer.parseInt takes: "-5" and "+7" pass, while "72.5" and
     * "3000000000" (above the int range) fail.
     */
    private static boolean isIntOrEmpty(EditText field) {
        String s = field.getText().toString();
        if (s.isEmpty()) {
            return true;
        }
        try {
            Integer.parseInt(s);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

}
