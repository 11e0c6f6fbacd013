/*
 * Settings screen for heart rate zones: it shows and edits a stored maximum heart rate, five zone
 * values, a mode deciding how those values are filled, the zone used for training and two training
 * alarm switches. onCreateView only inflates the layout and looks up the views, and onResume then
 * reloads HeartRateZonePreferences, fills the fields for the stored mode and attaches the
 * listeners, so the views must exist before it runs. All handlers read and write the one mHrzp
 * instance and persist their changes with save(). In auto mode the maximum comes from the user
 * profile via HeartRateMax(). autoHeartRate() derives the five zones from a maximum as fixed
 * percentages; half-auto uses it on a typed maximum, while manual mode stores all six typed
 * values. saveState() keeps the list's scroll position in two fields, and onResume restores it at
 * its end.
 */
package com.mirator.fona.ui.settings.heartratezone;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.mirator.fona.FonaFragment;
import com.mirator.fona.model.preferences.HeartRateZonePreferences;
import com.mirator.fona.model.preferences.UserProfilePreferences;
import com.mirator.fona.ui.settings.Setting;
import com.mirator.fona.ui.settings.SettingSwitchHandler;
import com.mirator.fona.ui.settings.SettingsAdapter;
import com.mirator.fona.ui.settings.items.SettingSwitch;

import de.unitednavigation.fona.R;

import java.util.Calendar;

public class HeartRateZoneFragment extends FonaFragment {

    /**
     * First visible list row recorded by saveState(). It is held only in this instance and not
     * written to the Bundle, so it survives a pause and resume but starts at 0 in a new fragment
     * instance.
     */
    private int mListIndex;
    /**
     * Pixel offset of that row's top below the list's top padding, passed together with mListIndex
     * to setSelectionFromTop.
     */
    private int mListTop;
    private ListView mListView;

    private GridLayout mGridTest;

    private RadioButton mHeartRateZoneAutoRadio;
    private RadioButton mHeartRateZoneHalfAutoRadio;
    private RadioButton mHeartRateZoneManuelRadio;

    private TextView mLabelMaxHeartRate;
    private EditText mTextMaxHeartRate;

    private TextView mLabelZoneMax;
    private EditText mTextZoneMax;

    private TextView mLabelZoneTempo;
    private EditText mTextZoneTempo;

    private TextView mLabelZoneEndurence;
    private EditText mTextZoneEndurence;

    private TextView mLabelZoneFatBurning;
    private EditText mTextZoneFatBurning;

    private TextView mLabelZoneEasy;
    private EditText mTextZoneEasy;

    private RadioButton mZoneMaxRadio;
    private RadioButton mZoneTempoRadio;
    private RadioButton mZoneEnduranceRadio;
    private RadioButton mZoneFatBurningRadio;
    private RadioButton mZoneEasyRadio;

    /**
     * Shared state of the screen, replaced by a fresh load in onCreateView and again in every
     * onResume; the listeners below all change this same instance, so a later save() writes every
     * pending change made to it.
     */
    HeartRateZonePreferences mHrzp;

    /**
     * Rows of the alarm list, rebuilt in every onResume so each switch starts from the freshly
     * loaded preference value.
     */
    private Setting[] mSettingHeartRateZone;

    /*
     * Maximale Herzfrequenz aus Geburtsjahr und Geschlecht:
     * 220 - Alter bzw. 226 - Alter
     */

    private int HeartRateMax() {
        // Uses the stored birth year and a boolean gender flag from UserProfilePreferences; the
        // age is the plain difference of calendar years, ignoring month and day.
        int HeartRateMax = 0;
        UserProfilePreferences up;
        int currentAge = 0;

        up = UserProfilePreferences.load(); // Einlesen der Userpreferences
        Calendar currentDate = Calendar.getInstance();
        currentAge = (currentDate.get(Calendar.YEAR) - up.getUserBirthYear());
        // With getUserGender() false the base is 220, otherwise 226, so an age of 40 gives 180 or
        // 186; no range check is made on the age or the result.
        if (!up.getUserGender()) HeartRateMax = 220 - currentAge;
        else HeartRateMax = 226 - currentAge;
        return HeartRateMax;
    }

    /**
     * Berechnung von 90%, 80%, 70%, 60%, 50%
     *
     * @param HRM maximale Herzfrequenz
     */
    private void autoHeartRate(int HRM) {
        // Each zone is a fixed fraction of HRM; Math.abs makes the product non-negative and the
        // int cast truncates toward zero. HRM 200 gives 180, 160, 140, 120 and 100, while for HRM
        // 185 the 50% zone is 92.5 and is stored as 92.
        mHrzp.setZoneMax((int) Math.abs(HRM * 0.9));
        mHrzp.setZoneTempo((int) Math.abs(HRM * 0.8));
        mHrzp.setZoneEndurance((int) Math.abs(HRM * 0.7));
        mHrzp.setZoneFatBurning((int) Math.abs(HRM * 0.6));
        mHrzp.setZoneEasy((int) Math.abs(HRM * 0.5));
        // The zones are saved before being shown, and the fields are filled from the getters so
        // they display exactly what was stored.
        mHrzp.save();
        mTextZoneMax.setText(String.valueOf(mHrzp.getZoneMax()));
        mTextZoneTempo.setText(String.valueOf(mHrzp.getZoneTempo()));
        mTextZoneEndurence.setText(String.valueOf(mHrzp.getZoneEndurance()));
        mTextZoneFatBurning.setText(String.valueOf(mHrzp.getZoneFatBurning()));
        mTextZoneEasy.setText(String.valueOf(mHrzp.getZoneEasy()));
    }

    /*
     * Lifecycle Methoden
     */

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        getResources();

        // Loaded here so mHrzp is set before onResume runs; onResume replaces this instance with
        // another fresh load.
        mHrzp = HeartRateZonePreferences.load();

        // attachToRoot is false because the fragment's container adds the returned view itself.
        View root = inflater.inflate(R.layout.fragment_settings_heart_rate_zone,
                container, false);
        mGridTest = root.findViewById(R.id.gl_heart_rate_zone);

        //HeartRateTrainingAlarm
        mListView = root.findViewById(R.id.lv_heartRateTrainingAlarm);

        //RadioButtons
        mHeartRateZoneAutoRadio = root.findViewById(R.id.rb_heart_rate_zone_auto);
        mHeartRateZoneHalfAutoRadio = root.findViewById(R.id.rb_heart_rate_zone_half_auto);
        mHeartRateZoneManuelRadio = root.findViewById(R.id.rb_heart_rate_zone_manuel);

        //maximale Herzfrequenz
        mLabelMaxHeartRate = root.findViewById(R.id.tv_maxHeartRate);
        mTextMaxHeartRate = root.findViewById(R.id.cus_maxHeartRate);

        //Zone Max
        mLabelZoneMax = root.findViewById(R.id.tv_zoneMax);
        mTextZoneMax = root.findViewById(R.id.cus_zoneMax);

        //Zone Tempo
        mLabelZoneTempo = root.findViewById(R.id.tv_zoneTempo);
        mTextZoneTempo = root.findViewById(R.id.cus_zoneTempo);

        //Zone Ausdauer
        mLabelZoneEndurence = root.findViewById(R.id.tv_zoneEndurance);
        mTextZoneEndurence = root.findViewById(R.id.cus_zoneEndurance);

        //Zone Fettverbrennung
        mLabelZoneFatBurning = root.findViewById(R.id.tv_zoneFatBurning);
        mTextZoneFatBurning = root.findViewById(R.id.cus_zoneFatBurning);

        //Zone Entspannen
        mLabelZoneEasy = root.findViewById(R.id.tv_zoneEasy);
        mTextZoneEasy = root.findViewById(R.id.cus_zoneEasy);

        //maximale Leistung
        mZoneMaxRadio = root.findViewById(R.id.rb_zoneMax);
        //Tempo
        mZoneTempoRadio = root.findViewById(R.id.rb_zoneTempo);
        //Ausdauer
        mZoneEnduranceRadio = root.findViewById(R.id.rb_zoneEndurance);
        //Fettverbrennung
        mZoneFatBurningRadio = root.findViewById(R.id.rb_zoneFatBurning);
        //Zone Entspannung
        mZoneEasyRadio = root.findViewById(R.id.rb_zoneEasy);

        //Das Fenster wird verschoben, damit das fokussierte Feld über der Tastatur sichtbar bleibt.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        return root;
    }

    /**
     * Runs each time the screen becomes visible. The listeners and the alarm list are created anew
     * on every run, and each setOn...Listener call replaces the previous listener, so handlers do
     * not pile up across resumes.
     */
    @Override
    public void onResume() {
        super.onResume();
        Resources resources = getResources();

        // Reloaded on every resume so that values changed while the screen was hidden, for example
        // in another settings screen, are shown.
        mHrzp = HeartRateZonePreferences.load();

        /*
         * Darstellung der Herzfrequenzzonen in den Platzhaltern
         */

        switch (mHrzp.getHeartRateZoneAuto()) {
            // The three modes differ only in which fields are enabled: auto locks all six,
            // half-auto unlocks only the maximum, manual unlocks all of them. In each case the
            // stored values are shown as they are, not recomputed.
            case HEART_RATE_ZONE_AUTO:
                mHeartRateZoneAutoRadio.setChecked(true);

                mTextMaxHeartRate.setText(String.valueOf(mHrzp.getMaxHeartRate()));
                mTextMaxHeartRate.setEnabled(false);

                mTextZoneMax.setText(String.valueOf(mHrzp.getZoneMax()));
                mTextZoneMax.setEnabled(false);
                mTextZoneTempo.setText(String.valueOf(mHrzp.getZoneTempo()));
                mTextZoneTempo.setEnabled(false);
                mTextZoneEndurence.setText(String.valueOf(mHrzp.getZoneEndurance()));
                mTextZoneEndurence.setEnabled(false);
                mTextZoneFatBurning.setText(String.valueOf(mHrzp.getZoneFatBurning()));
                mTextZoneFatBurning.setEnabled(false);
                mTextZoneEasy.setText(String.valueOf(mHrzp.getZoneEasy()));
                mTextZoneEasy.setEnabled(false);
                break;
            case HEART_RATE_ZONE_HALF_AUTO:
                mHeartRateZoneHalfAutoRadio.setChecked(true);

                mTextMaxHeartRate.setText(String.valueOf(mHrzp.getMaxHeartRate()));
                mTextMaxHeartRate.setEnabled(true);

                mTextZoneMax.setText(String.valueOf(mHrzp.getZoneMax()));
                mTextZoneMax.setEnabled(false);
                mTextZoneTempo.setText(String.valueOf(mHrzp.getZoneTempo()));
                mTextZoneTempo.setEnabled(false);
                mTextZoneEndurence.setText(String.valueOf(mHrzp.getZoneEndurance()));
                mTextZoneEndurence.setEnabled(false);
                mTextZoneFatBurning.setText(String.valueOf(mHrzp.getZoneFatBurning()));
                mTextZoneFatBurning.setEnabled(false);
                mTextZoneEasy.setText(String.valueOf(mHrzp.getZoneEasy()));
                mTextZoneEasy.setEnabled(false);
                break;
            case HEART_RATE_ZONE_MANUEL:
                mHeartRateZoneManuelRadio.setChecked(true);

                mTextMaxHeartRate.setText(String.valueOf(mHrzp.getMaxHeartRate()));
                mTextMaxHeartRate.setEnabled(true);

                mTextZoneMax.setText(String.valueOf(mHrzp.getZoneMax()));
                mTextZoneMax.setEnabled(true);
                mTextZoneTempo.setText(String.valueOf(mHrzp.getZoneTempo()));
                mTextZoneTempo.setEnabled(true);
                mTextZoneEndurence.setText(String.valueOf(mHrzp.getZoneEndurance()));
                mTextZoneEndurence.setEnabled(true);
                mTextZoneFatBurning.setText(String.valueOf(mHrzp.getZoneFatBurning()));
                mTextZoneFatBurning.setEnabled(true);
                mTextZoneEasy.setText(String.valueOf(mHrzp.getZoneEasy()));
                mTextZoneEasy.setEnabled(true);
                break;
            // Any other mode value leaves the mode radios and the fields as they are.
            default:
                break;
        }

        mHeartRateZoneAutoRadio.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The maximum is recomputed from the user profile only when this radio is clicked;
                // a later profile change is not picked up by onResume, which only shows the stored
                // value.
                mHrzp.setHeartRateZoneAuto(HeartRateZonePreferences.HeartRateZoneBehavior.HEART_RATE_ZONE_AUTO);
                mHrzp.setMaxHeartRate(HeartRateMax());

                mTextMaxHeartRate.setText(String.valueOf(mHrzp.getMaxHeartRate()));
                mTextMaxHeartRate.setEnabled(false);

                mTextZoneMax.setEnabled(false);
                mTextZoneTempo.setEnabled(false);
                mTextZoneEndurence.setEnabled(false);
                mTextZoneFatBurning.setEnabled(false);
                mTextZoneEasy.setEnabled(false);

                // The mode and maximum are saved first; autoHeartRate() then sets, saves and
                // displays the five zones derived from that maximum.
                mHrzp.save();
                autoHeartRate(mHrzp.getMaxHeartRate());
            }
        });

        mHeartRateZoneHalfAutoRadio.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                mHrzp.setHeartRateZoneAuto(HeartRateZonePreferences.HeartRateZoneBehavior.HEART_RATE_ZONE_HALF_AUTO);

                // Half-auto clears every field and waits for a typed maximum; the stored maximum
                // and zones stay unchanged until that input is confirmed with Done.
                mTextMaxHeartRate.setText("");
                mTextMaxHeartRate.setHint("");
                mTextMaxHeartRate.setEnabled(true);
                // Done makes the keyboard report IME_ACTION_DONE, the only action the maximum's
                // editor listener acts on.
                mTextMaxHeartRate.setImeOptions(EditorInfo.IME_ACTION_DONE);

                mTextZoneMax.setText("");
                mTextZoneMax.setEnabled(false);
                mTextZoneTempo.setText("");
                mTextZoneTempo.setEnabled(false);
                mTextZoneEndurence.setText("");
                mTextZoneEndurence.setEnabled(false);
                mTextZoneFatBurning.setText("");
                mTextZoneFatBurning.setEnabled(false);
                mTextZoneEasy.setText("");
                mTextZoneEasy.setEnabled(false);

                // Only the changed mode is saved here, because the fields were just emptied and
                // hold no values yet.
                mHrzp.save();
            }
        });
        mHeartRateZoneManuelRadio.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                mHrzp.setHeartRateZoneAuto(HeartRateZonePreferences.HeartRateZoneBehavior.HEART_RATE_ZONE_MANUEL);

                // Manual mode clears and unlocks all six fields and gives them Next, so the
                // keyboard moves on from field to field; the easy zone field alone gets Done,
                // which fires its listener and stores all six values.
                mTextMaxHeartRate.setText("");
                mTextMaxHeartRate.setHint("");
                mTextMaxHeartRate.setEnabled(true);
                // Because this field now reports Next instead of Done, the maximum's own listener
                // ignores it in manual mode, and the maximum is stored only together with the
                // zones.
                mTextMaxHeartRate.setImeOptions(EditorInfo.IME_ACTION_NEXT);

                mTextZoneMax.setText("");
                mTextZoneMax.setHint("");
                mTextZoneMax.setEnabled(true);
                mTextZoneMax.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                mTextZoneTempo.setText("");
                mTextZoneTempo.setHint("");
                mTextZoneTempo.setEnabled(true);
                mTextZoneTempo.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                mTextZoneEndurence.setText("");
                mTextZoneEndurence.setHint("");
                mTextZoneEndurence.setEnabled(true);
                mTextZoneEndurence.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                mTextZoneFatBurning.setText("");
                mTextZoneFatBurning.setHint("");
                mTextZoneFatBurning.setEnabled(true);
                mTextZoneFatBurning.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                mTextZoneEasy.setText("");
                mTextZoneEasy.setHint("");
                mTextZoneEasy.setEnabled(true);
                mTextZoneEasy.setImeOptions(EditorInfo.IME_ACTION_DONE);

                mHrzp.save();
            }
        });

        /*
         * Herzfrequenzzone für das Training auswählen
         */

        switch (mHrzp.getHeartRateZoneTraining()) {
            // Each case checks one training radio and clears the other four explicitly, so a
            // single zone shows as selected.
            case ZONE_MAX:
                mZoneMaxRadio.setChecked(true);
                mZoneTempoRadio.setChecked(false);
                mZoneEnduranceRadio.setChecked(false);
                mZoneFatBurningRadio.setChecked(false);
                mZoneEasyRadio.setChecked(false);
                break;
            case ZONE_TEMPO:
                mZoneMaxRadio.setChecked(false);
                mZoneTempoRadio.setChecked(true);
                mZoneEnduranceRadio.setChecked(false);
                mZoneFatBurningRadio.setChecked(false);
                mZoneEasyRadio.setChecked(false);
                break;
            case ZONE_ENDURANCE:
                mZoneMaxRadio.setChecked(false);
                mZoneTempoRadio.setChecked(false);
                mZoneEnduranceRadio.setChecked(true);
                mZoneFatBurningRadio.setChecked(false);
                mZoneEasyRadio.setChecked(false);
                break;
            case ZONE_FATBURNING:
                mZoneMaxRadio.setChecked(false);
                mZoneTempoRadio.setChecked(false);
                mZoneEnduranceRadio.setChecked(false);
                mZoneFatBurningRadio.setChecked(true);
                mZoneEasyRadio.setChecked(false);
                break;
            case ZONE_EASY:
                mZoneMaxRadio.setChecked(false);
                mZoneTempoRadio.setChecked(false);
                mZoneEnduranceRadio.setChecked(false);
                mZoneFatBurningRadio.setChecked(false);
                mZoneEasyRadio.setChecked(true);
                break;
            default:
                break;
        }

        mZoneMaxRadio.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The clicked radio checks itself through RadioButton's own toggle; the handler
                // saves the choice and unchecks the other four. The four handlers below follow the
                // same pattern for their zones.
                mHrzp.setHeartRateZoneTraining(HeartRateZonePreferences.HeartRateZoneTraining.ZONE_MAX);
                mHrzp.save();
                mZoneTempoRadio.setChecked(false);
                mZoneEnduranceRadio.setChecked(false);
                mZoneFatBurningRadio.setChecked(false);
                mZoneEasyRadio.setChecked(false);
            }
        });
        mZoneTempoRadio.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                mHrzp.setHeartRateZoneTraining(HeartRateZonePreferences.HeartRateZoneTraining.ZONE_TEMPO);
                mHrzp.save();
                mZoneMaxRadio.setChecked(false);
                mZoneEnduranceRadio.setChecked(false);
                mZoneFatBurningRadio.setChecked(false);
                mZoneEasyRadio.setChecked(false);
            }
        });
        mZoneEnduranceRadio.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                mHrzp.setHeartRateZoneTraining(HeartRateZonePreferences.HeartRateZoneTraining.ZONE_ENDURANCE);
                mHrzp.save();
                mZoneMaxRadio.setChecked(false);
                mZoneTempoRadio.setChecked(false);
                mZoneFatBurningRadio.setChecked(false);
                mZoneEasyRadio.setChecked(false);
            }
        });
        mZoneFatBurningRadio.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                mHrzp.setHeartRateZoneTraining(HeartRateZonePreferences.HeartRateZoneTraining.ZONE_FATBURNING);
                mHrzp.save();
                mZoneMaxRadio.setChecked(false);
                mZoneTempoRadio.setChecked(false);
                mZoneEnduranceRadio.setChecked(false);
                mZoneEasyRadio.setChecked(false);
            }
        });
        mZoneEasyRadio.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                mHrzp.setHeartRateZoneTraining(HeartRateZonePreferences.HeartRateZoneTraining.ZONE_EASY);
                mHrzp.save();
                mZoneMaxRadio.setChecked(false);
                mZoneTempoRadio.setChecked(false);
                mZoneEnduranceRadio.setChecked(false);
                mZoneFatBurningRadio.setChecked(false);
            }
        });

        /*
         * Einlesen der manuellen Werte
         */

        mTextMaxHeartRate.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only Done is handled. An empty or non-numeric field makes parseInt throw;
                // returning false then saves nothing and leaves the action to the system's default
                // handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    try {
                        mHrzp.setMaxHeartRate(Integer.parseInt(mTextMaxHeartRate.getText().toString()));
                    } catch (NumberFormatException e) {
                        return false;
                    }
                    mHrzp.save();
                    // There is no range check: 0 or a negative number is stored as typed, and
                    // autoHeartRate() turns a negative maximum such as -200 into positive zones
                    // through Math.abs.
                    autoHeartRate(mHrzp.getMaxHeartRate());
                    return true;
                }
                return false;
            }
        });


        mTextZoneEasy.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Manual mode gives this field Done, so confirming it reads all six fields in
                // order and stores them at once.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    try {
                        // If any field is empty or not a number, the method returns before save(),
                        // but the setters that ran before the failing one have already changed
                        // mHrzp in memory, and the next save() from any handler writes them.
                        mHrzp.setMaxHeartRate(Integer.parseInt(mTextMaxHeartRate.getText().toString()));
                        mHrzp.setZoneMax(Integer.parseInt(mTextZoneMax.getText().toString()));
                        mHrzp.setZoneTempo(Integer.parseInt(mTextZoneTempo.getText().toString()));
                        mHrzp.setZoneEndurance(Integer.parseInt(mTextZoneEndurence.getText().toString()));
                        mHrzp.setZoneFatBurning(Integer.parseInt(mTextZoneFatBurning.getText().toString()));
                        mHrzp.setZoneEasy(Integer.parseInt(mTextZoneEasy.getText().toString()));
                    } catch (NumberFormatException e) {
                        return false;
                    }
                    // No ordering between the zones or against the maximum is enforced; the values
                    // are saved exactly as typed.
                    mHrzp.save();
                    return true;
                }
                return false;
            }
        });

        // Both switches start from the stored flag and use the shared off and on labels; each has
        // a handler that flips and persists its own flag in mHrzp.
        mSettingHeartRateZone = new Setting[]{
                new SettingSwitch(
                        getActivity(),
                        resources.getString(R.string.settings_heart_rate_zone_training_alarm_acustic),
                        resources.getString(R.string.settings_heart_rate_zone_training_alarm_acustic_description),
                        mHrzp.getTrainingAlarmAccustic(),
                        true,
                        resources.getString(R.string.settings_off),
                        resources.getString(R.string.settings_on),
                        new SettingSwitchHandler() {

                            // onClick sets the switch to the opposite of the stored flag rather
                            // than of the switch's current state, so the toggle follows what is
                            // persisted.
                            @Override
                            public void onClick(Setting setting) {
                                ((SettingSwitch) setting).setSwitchValue(!mHrzp.getTrainingAlarmAccustic());
                            }

                            @Override
                            public void onCheckedChanged(Setting setting) {
                                // The acoustic alarm flag is changed only here, and it is saved
                                // right away.
                                mHrzp.setTrainingAlarmAccustic(((SettingSwitch) setting).getSwitchValue());
                                mHrzp.save();
                            }
                        }),
                new SettingSwitch(
                        getActivity(),
                        resources.getString(R.string.settings_heart_rate_zone_training_alarm_optic),
                        resources.getString(R.string.settings_heart_rate_zone_training_alarm_optic_description),
                        mHrzp.getTrainingAlarmOptic(),
                        true,
                        resources.getString(R.string.settings_off),
                        resources.getString(R.string.settings_on),
                        new SettingSwitchHandler() {

                            @Override
                            public void onClick(Setting setting) {
                                ((SettingSwitch) setting).setSwitchValue(!mHrzp.getTrainingAlarmOptic());
                            }

                            @Override
                            public void onCheckedChanged(Setting setting) {
                                // Same pattern as the acoustic switch, for the optic alarm flag.
                                mHrzp.setTrainingAlarmOptic(((SettingSwitch) setting).getSwitchValue());
                                mHrzp.save();
                            }
                        })};

        /*
         * ListView
         */

        SettingsAdapter settingsAdapter = new SettingsAdapter(mSettingHeartRateZone);
        // Setting a new adapter shows the list from its top, which is why the saved position is
        // restored at the end of onResume.
        mListView.setAdapter(settingsAdapter);

        /*
         * Merkt sich bei Berührung die Scrollposition der ListView
         */
        mListView.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Called for every event of a touch gesture, so the position at the last event is
                // what stays recorded; returning false leaves the event to the ListView, so
                // scrolling and clicks still work.
                saveState();
                return false;
            }
        });

        // Restores the position from the last saveState(); on first display both fields are 0,
        // which shows the list from the top.
        mListView.setSelectionFromTop(mListIndex, mListTop);
    }

    /**
     * Records the two values setSelectionFromTop needs to reproduce the current scroll state: the
     * first visible adapter position and its pixel offset.
     */
    public void saveState() {
        /*
         * Get index and top position of the vertically first visible item
         */
        mListIndex = mListView.getFirstVisiblePosition();
        /*
         * Get the top of the first visible item
         */
        View childAt = mListView.getChildAt(0);
        // getChildAt(0) is the first visible row and is null when no rows are shown, which yields
        // 0. The top padding is subtracted because setSelectionFromTop measures from inside it: a
        // row whose top is at 20 in a list with top padding 8 is stored as 12.
        mListTop = (childAt == null) ? 0 : (childAt.getTop() - mListView.getPaddingTop());
    }

    interface CallbackHeartRateZone {

        void onHeartRateZone();
    }
}
