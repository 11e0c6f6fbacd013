/*
 * Shows and edits the route calculation settings of the active user profile: its icon and name,
 * the route optimization, a grid of route restriction icons, the speed profile and, for the
 * PedelecBike profile type only, motor, battery and support level values. onCreateView binds the
 * views and sends taps on the profile, optimization, restriction and speed areas to a
 * CallbackRouteProfile given through setController. onResume loads RouteCalcPreferences into mRcp
 * and refills every view from it. Pedelec values go back to mRcp through the confirm button or the
 * keyboard action keys. A new support level count regenerates evenly spaced levels up to 250 and
 * rebuilds the level table, while typed levels are stored only from the confirm button and only
 * when they rise strictly from row to row.
 */
package com.mirator.fona.ui.routeprofile;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.mirator.common.ui.flow.BaseFragment;
import com.mirator.fona.model.preferences.RouteCalcPreferences;
import com.mirator.fona.model.tour.RouteOptionsService;
import com.mirator.fona.ui.settings.measurementunit.MeasurementUnitHelper;
import com.mirator.userapi.common.Quantity;
import com.mirator.userapi.common.RouteCalcOptions;
import com.mirator.utils.PixelUtil;

import de.unitednavigation.fona.R;

import java.util.ArrayList;

import timber.log.Timber;

/**
 * Extends BaseFragment, whose getScreen() must return an object implementing CallbackRouteProfile,
 * because getOptimizationName casts it to that type.
 */
public class RouteProfileFragment
        extends BaseFragment
{

    /**
     * Width unit per restriction icon, used by setColumnCount to divide the screen width after
     * PixelUtil.dpFromPx.
     */
    private static final int ICON_WIDTH = 45;
    /**
     * Pedelec edit fields, each mirroring one mRcp value: filled in onResume and written back by
     * the confirm button or by the keyboard action listeners.
     */
    private EditText mEtMotorPower;
    private EditText mEtBatteryCapacityW;
    private EditText mEtBatteryCapacityA;
    private EditText mEtBatteryVoltage;
    private EditText mEtSupportLevel;
    /**
     * One EditText per support level row, in row order, so index i shows entry i of
     * getSupportLevelList. initSupportLevelSetting clears and refills it whenever it rebuilds the
     * table, and saveAndCheckSupportLevelSetting reads it by the same index, so it must hold at
     * least getSupportLevelCount entries when the confirm button is pressed.
     */
    private ArrayList<EditText> mSupportLevelSettingEditTextList = new ArrayList<>();

    /**
     * Taken from the inflated view in onCreateView and used by setColumnCount to reach the window
     * manager.
     */
    Context mContext;
    /**
     * Loaded fresh in each onResume; the click and key handlers read and write this instance, so
     * they rely on onResume having run before any tap.
     */
    RouteCalcPreferences mRcp;

    ImageView mImgDivider2;
    TextView mTvUserProfileName;
    ImageView mImgUserProfile;
    TextView mTvRouteOptimizationTitle;
    ImageView mImgRouteOptimization;
    TextView mTvRouteOptimization;

    ImageView mImgDivider3;
    TextView mTvRouteRestrictionTitle;
    GridLayout mGlRouteRestrictions;

    ImageView mImgDivider4;
    TextView mTvSpeedTitle;
    TextView mTvSpeedProfileName;

    TextView mTvMotorPower;
    TextView mTvBatteryCapacityW;
    TextView mTvBatteryCapacityA;
    TextView mTvBatteryVoltage;
    TextView mTvSupportLevel;

    ImageView mImgDivider5;
    GridLayout mGlPedelecSetting;
    TextView mTvPedelecSettingTitle;
    TableLayout mTlSupportLevel;
    Button mBtnConfirmPededelcSetting;

    /**
     * Profile of the active profile type, fetched from mRcp in onResume. Its road user decides
     * which views are visible, whether a speed profile tap is forwarded, and some restriction
     * icons.
     */
    RouteOptionsService.UserProfile mUserProfile;

    /**
     * The click listeners call this without a null check, so it must be set before the user can
     * tap the profile, optimization, restriction or speed areas.
     */
    private CallbackRouteProfile mController;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflated with attachToRoot false, because the fragment framework adds the returned view
        // to the container itself.
        View view = inflater.inflate(R.layout.fragment_route_profile, container, false);
        mContext = view.getContext();

        LinearLayout lLUserProfile = (LinearLayout) view.findViewById(R.id.lLUserProfile);
        // A tap on the profile row is always forwarded, with no change to local state.
        lLUserProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                mController.onChangeUserProfileClicked();
            }
        });

        mImgUserProfile     = (ImageView) view.findViewById(R.id.imgUserProfile);
        mTvUserProfileName  = (TextView) view.findViewById(R.id.tvUserProfileName);

        LinearLayout lLRouteOptimization = (LinearLayout) view.findViewById(R.id.lLRouteOptimization);
        lLRouteOptimization.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // The listener sits on the whole row, which stays visible and clickable. This test
                // on the text is what blocks the tap for ANY and UNDEFINED road users, for whom
                // onResume makes the text INVISIBLE.
                if(mTvRouteOptimization.getVisibility() == View.VISIBLE)
                {
                    mController.onChangeRouteOptimizationClicked();
                }
            }
        });
        mTvRouteOptimizationTitle = (TextView) view.findViewById(R.id.tvRouteOptimizationTitle);
        mImgRouteOptimization = (ImageView) view.findViewById(R.id.imgRouteOptimization);
        mTvRouteOptimization  = (TextView) view.findViewById(R.id.tvRouteOptimization);


        mTvRouteRestrictionTitle = (TextView) view.findViewById(R.id.tvRestrictionTitle);
        mGlRouteRestrictions = (GridLayout) view.findViewById(R.id.llRouteRestrictionLinearLayout1);
        // The icons added in onResume have no listeners of their own, so a tap anywhere on the
        // grid is handled here.
        mGlRouteRestrictions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                mController.onChangeRouteRestrictionsClicked();
            }
        });

        mTvSpeedTitle = (TextView) view.findViewById(R.id.tvSpeedTitle);
        mTvSpeedProfileName = (TextView) view.findViewById(R.id.tvSpeedProfile);
        mTvSpeedProfileName.setOnClickListener(v -> {
            // Speed profiles can be changed only for road users other than CAR and MOTORBIKE, and
            // never for the SpedelecBike or PedelecBike profile types; in every other case the tap
            // does nothing. Example: a CityBike profile whose road user is neither CAR nor
            // MOTORBIKE reaches onChangeSpeedProfileClicked.
            final RouteOptionsService.UserProfileType userProfileType = mRcp.getActualProfileType();
            if (mUserProfile.getRoadUser() != RouteCalcOptions.RoadUser.CAR && mUserProfile.getRoadUser() != RouteCalcOptions.RoadUser.MOTORBIKE)
            {
                if(userProfileType != RouteOptionsService.UserProfileType.SpedelecBike)
                {
                    if(userProfileType != RouteOptionsService.UserProfileType.PedelecBike)
                    {
                        mController.onChangeSpeedProfileClicked();
                    }
                }
            }
        });

        mGlPedelecSetting = (GridLayout) view.findViewById(R.id.gl_pedelec_setting);
        mTlSupportLevel = (TableLayout) view.findViewById(R.id.tlSupportLevel);
        mTvPedelecSettingTitle = (TextView) view.findViewById(R.id.tvPedelecSettingTitle);
        mTvMotorPower = (TextView) view.findViewById(R.id.tv_motor_power);
        mEtMotorPower = (EditText) view.findViewById(R.id.cus_motor_power);

        mTvBatteryCapacityW = (TextView) view.findViewById(R.id.tv_battery_cap_w);
        mEtBatteryCapacityW = (EditText) view.findViewById(R.id.cus_battery_cap_w);

        mTvBatteryCapacityA = (TextView) view.findViewById(R.id.tv_battery_cap_a);
        mEtBatteryCapacityA = (EditText) view.findViewById(R.id.cus_battery_cap_a);

        mTvBatteryVoltage = (TextView) view.findViewById(R.id.tv_battery_voltage);
        mEtBatteryVoltage = (EditText) view.findViewById(R.id.cus_battery_voltage);

        mTvSupportLevel = (TextView) view.findViewById(R.id.tv_support_level);
        mEtSupportLevel = (EditText) view.findViewById(R.id.cus_support_level);

        mBtnConfirmPededelcSetting = (Button) view.findViewById(R.id.btn_confirm_pedelec_setting);
        mImgDivider2 = (ImageView) view.findViewById(R.id.imgDivider2);
        mImgDivider3 = (ImageView) view.findViewById(R.id.imgDivider3);
        mImgDivider4 = (ImageView) view.findViewById(R.id.imgDivider4);
        mImgDivider5 = (ImageView) view.findViewById(R.id.imgDivider5);

        // Each of the four numeric fields is written only when its text differs from the stored
        // value, is not empty and parses above zero. Example: text 0 against a stored 250 is
        // skipped, and 250 stays. Integer.parseInt throws NumberFormatException for any text that
        // is not a plain integer.
        mBtnConfirmPededelcSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The test compares text, so 0250 against a stored 250 counts as changed and is
                // parsed and saved as 250.
                if(!mEtMotorPower.getText().toString().equals(String.valueOf(mRcp.getMotorPower())))
                {
                    if(!mEtMotorPower.getText().toString().isEmpty())
                    {
                        if(Integer.parseInt(mEtMotorPower.getText().toString())>0)
                        {
                            mRcp.setMotorPower(Integer.parseInt(mEtMotorPower.getText().toString()));
                            // Each changed field is saved on its own, so if a later field fails to
                            // parse, the earlier ones are already stored.
                            mRcp.save();
                        }
                    }
                }
                if(!mEtBatteryCapacityW.getText().toString().equals(String.valueOf(mRcp.getBatteryCapacityW())))
                {
                    if(!mEtBatteryCapacityW.getText().toString().isEmpty())
                    {
                        if(Integer.parseInt(mEtBatteryCapacityW.getText().toString())>0)
                        {
                            mRcp.setBatteryCapacityW(Integer.parseInt(mEtBatteryCapacityW.getText().toString()));
                            mRcp.save();
                        }
                    }
                }
                if(!mEtBatteryCapacityA.getText().toString().equals(String.valueOf(mRcp.getBatteryCapacityA())))
                {
                    if(!mEtBatteryCapacityA.getText().toString().isEmpty())
                    {
                        if(Integer.parseInt(mEtBatteryCapacityA.getText().toString())>0)
                        {
                            mRcp.setBatteryCapacityA(Integer.parseInt(mEtBatteryCapacityA.getText().toString()));
                            mRcp.save();
                        }
                    }
                }
                if(!mEtBatteryVoltage.getText().toString().equals(String.valueOf(mRcp.getBatteryVoltage())))
                {
                    if(!mEtBatteryVoltage.getText().toString().isEmpty())
                    {
                        if (Integer.parseInt(mEtBatteryVoltage.getText().toString()) > 0)
                        {
                            mRcp.setBatteryVoltage(Integer.parseInt(mEtBatteryVoltage.getText().toString()));
                            mRcp.save();
                        }
                    }
                }
                // Like the four fields above, the support level count is applied only above zero,
                // as the even levels are worked out by dividing by it.
                if(!mEtSupportLevel.getText().toString().equals(String.valueOf(mRcp.getSupportLevelCount())))
                {
                    // isEmpty is tested first and && stops before the parse, so parseInt never
                    // sees an empty string.
                    if(!mEtSupportLevel.getText().toString().isEmpty() && Integer.parseInt(mEtSupportLevel.getText().toString())>0)
                    {
                        mRcp.setSupportLevelCount(Integer.parseInt(mEtSupportLevel.getText().toString()));
                        mRcp.save();
                        // maxSupportLevel replaces the level list with even steps for the new
                        // count, and initSupportLevelSetting rebuilds the rows from it. Any levels
                        // typed into the old rows are therefore dropped before
                        // saveAndCheckSupportLevelSetting reads the rows.
                        maxSupportLevel();
                        initSupportLevelSetting();
                    }
                }
                // Runs on every confirm, even when no field changed. After a count change, the
                // rows it reads already match the stored levels, so only the check and the save
                // take effect.
                saveAndCheckSupportLevelSetting();
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloaded on every resume, so the views always show what load() returns at that moment.
        mRcp             = RouteCalcPreferences.load();
        final RouteOptionsService.UserProfileType userProfileType = mRcp.getActualProfileType();
        mUserProfile = mRcp.getProfile(userProfileType);
        final RouteOptionsService.RouteOptimizationEnum routeOptimization = mUserProfile.getRouteOptimizationSetting();
        final RouteOptionsService.RouteAvoidTypes routeAvoidTypes = mUserProfile.getRouteAvoidTypes();

        // ANY and UNDEFINED road users hide optimization, restrictions and speed profile with
        // INVISIBLE rather than GONE, so the layout keeps their space and the rows below do not
        // move.
        if(mUserProfile.getRoadUser() != RouteCalcOptions.RoadUser.ANY && mUserProfile.getRoadUser() != RouteCalcOptions.RoadUser.UNDEFINED)
        {
            mImgRouteOptimization.setVisibility(View.VISIBLE);
            mTvRouteOptimization.setVisibility(View.VISIBLE);
            mGlRouteRestrictions.setVisibility(View.VISIBLE);
            mTvSpeedProfileName.setVisibility(View.VISIBLE);
        }
        else
        {
            mImgRouteOptimization.setVisibility(View.INVISIBLE);
            mTvRouteOptimization.setVisibility(View.INVISIBLE);
            mGlRouteRestrictions.setVisibility(View.INVISIBLE);
            mTvSpeedProfileName.setVisibility(View.INVISIBLE);
        }

        // Set user profile type and name on top
        mImgUserProfile.setImageResource(getUserProfileImageId(userProfileType));
        mTvUserProfileName.setText(getUserProfileName(userProfileType));

        // Set optimization name and image
        mImgRouteOptimization.setImageResource(getOptimizationImageId(routeOptimization));
        mTvRouteOptimization.setText(getOptimizationName(routeOptimization));

        // onResume runs on every return to the fragment, so the grid is emptied before icons are
        // added; without this it would gain a duplicate set each time.
        mGlRouteRestrictions.removeAllViews();
        // The column count is recomputed on each resume from the current display width.
        setColumnCount();
        for(RouteOptionsService.RouteAvoidType routeOptionsValue : routeAvoidTypes)
        {
            // RouteAvoidTypes.isVisible decides which restrictions appear for this profile and
            // profile type. Hidden ones add nothing, so the grid holds only the visible icons, in
            // iteration order.
            boolean flag = routeAvoidTypes.isVisible(mUserProfile, routeOptionsValue, userProfileType);
            if(flag)
            {
                ImageView imageView = new ImageView(mGlRouteRestrictions.getContext());
                ImageView imageViewHidden = new ImageView(mGlRouteRestrictions.getContext());
                // The drawable depends on both the restriction type and its Use, Avoid or Prefer
                // flag, as worked out in getAvoidanceResourceImageId.
                imageView.setImageDrawable(getResources().getDrawable(getAvoidanceResourceImageId(routeOptionsValue.getType(), routeOptionsValue.getFlag())));
                imageViewHidden.setImageDrawable(getResources().getDrawable(getAvoidanceResourceImageId(routeOptionsValue.getType(), routeOptionsValue.getFlag())));
                mGlRouteRestrictions.addView(imageView);

            }
        }

        mTvSpeedProfileName.setText(getSpeedProfileName(mUserProfile.getSpeedProfile().getSpeedProfile()));

        // The pedelec block is shown only for the PedelecBike profile type, again with INVISIBLE
        // so its space is kept. The edit fields below are filled and wired for every profile type.
        if(mUserProfile.getUserProfileType() == RouteOptionsService.UserProfileType.PedelecBike)
        {
            mImgDivider5.setVisibility(View.VISIBLE);
            mTvPedelecSettingTitle.setVisibility(View.VISIBLE);
            mGlPedelecSetting.setVisibility(View.VISIBLE);
            mTlSupportLevel.setVisibility(View.VISIBLE);
            mBtnConfirmPededelcSetting.setVisibility(View.VISIBLE);
        }
        else
        {
            mImgDivider5.setVisibility(View.INVISIBLE);
            mTvPedelecSettingTitle.setVisibility(View.INVISIBLE);
            mGlPedelecSetting.setVisibility(View.INVISIBLE);
            mTlSupportLevel.setVisibility(View.INVISIBLE);
            mBtnConfirmPededelcSetting.setVisibility(View.INVISIBLE);
        }
        // Filled from mRcp on each resume, which replaces any unconfirmed text the user left in
        // the fields.
        mEtMotorPower.setText(String.valueOf(mRcp.getMotorPower()));
        mEtBatteryCapacityW.setText(String.valueOf(mRcp.getBatteryCapacityW()));
        mEtBatteryCapacityA.setText(String.valueOf(mRcp.getBatteryCapacityA()));
        mEtBatteryVoltage.setText(String.valueOf(mRcp.getBatteryVoltage()));
        mEtSupportLevel.setText(String.valueOf(mRcp.getSupportLevelCount()));

        // Set on every resume; each call replaces the field's previous listener, so listeners do
        // not stack. The DONE key saves all five fields through savePedelecSettings, and returning
        // true marks the key as handled.
        mEtMotorPower.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    savePedelecSettings();
                    return true;
                }
                return false;
            }
        });
        mEtBatteryCapacityW.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    savePedelecSettings();
                    return true;
                }
                return false;
            }
        });
        mEtBatteryCapacityA.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    savePedelecSettings();
                    return true;
                }
                return false;
            }
        });
        mEtBatteryVoltage.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    savePedelecSettings();
                    return true;
                }
                return false;
            }
        });
        // This field reacts to NEXT instead of DONE. After savePedelecSettings, maxSupportLevel
        // and initSupportLevelSetting run again unconditionally, so the levels are reset to even
        // steps and the table is rebuilt even when the count did not change.
        mEtSupportLevel.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    savePedelecSettings();
                    maxSupportLevel();
                    initSupportLevelSetting();
                    return true;
                }
                return false;
            }
        });
        // Builds the level table from the mRcp just loaded; it needs mTlSupportLevel from
        // onCreateView.
        initSupportLevelSetting();
    }

    /**
     * Spreads the levels evenly up to 250. Row k gets step times k, and the last row gets exactly
     * 250, so it absorbs any remainder. The list is rebuilt from the count alone, and earlier
     * custom levels are discarded.
     */
    private void maxSupportLevel()
    {
        int supportLevelCount = mRcp.getSupportLevelCount();
        // 250 / supportLevelCount is integer division, so Math.round has nothing left to round.
        // Example: count 4 gives step 62 and levels 62, 124, 186, 250, while count 3 gives 83,
        // 166, 250. A count of zero makes this division throw ArithmeticException.
        int maxTableLvl = Math.round(250/supportLevelCount);

        ArrayList<Integer> supportLevelList = mRcp.getSupportLevelList();
        // The list returned by getSupportLevelList is cleared and refilled in place; no list is
        // handed back to mRcp before save().
        supportLevelList.clear();
        for (int tableRowNum = 1; tableRowNum < supportLevelCount + 1; tableRowNum++)
        {
            // With count 1, row 1 meets both this test and the last-row test, so the list gets two
            // entries, 250 and 250.
            if (tableRowNum == 1)
            {
                supportLevelList.add(maxTableLvl);
            }

            // Middle rows lie strictly between the first and the last. With count 2 there are
            // none, giving step 125 and levels 125, 250.
            if ((tableRowNum > 1) & (tableRowNum < supportLevelCount))
            {
                supportLevelList.add(maxTableLvl * tableRowNum);
            }

            if (tableRowNum == supportLevelCount)
            {
                supportLevelList.add(250);
            }
        }
        mRcp.save();
    }

    /**
     * Reads one EditText per level, so both mSupportLevelSettingEditTextList and the stored list
     * must hold at least getSupportLevelCount entries, as initSupportLevelSetting leaves them.
     */
    private void saveAndCheckSupportLevelSetting()
    {
        // The levels are checked on a copy, so rejected levels never reach the stored list.
        final ArrayList<Integer> supportLevelList = new ArrayList<Integer>(mRcp.getSupportLevelList());
        final int supportLevelCount = mRcp.getSupportLevelCount();
        for (int tableRowNum = 0; tableRowNum < supportLevelCount; tableRowNum++)
        {
            String strEditLvl = mSupportLevelSettingEditTextList.get(tableRowNum).getText().toString();
            // Only fields whose text differs from the stored value are parsed, so untouched fields
            // are never re-parsed. An empty field keeps its stored value.
            if(!strEditLvl.isEmpty() && !strEditLvl.equals(String.valueOf(mRcp.getSupportLevelList().get(tableRowNum))))
            {
                // With the three-character filter and numeric input set in
                // initSupportLevelSetting, a typed level lies between 0 and 999.
                supportLevelList.set(tableRowNum, Integer.parseInt(strEditLvl));
            }
        }
        // On failure, checkInputSupportLevel has already shown a dialog and nothing is saved. The
        // rows keep the rejected text so the user can correct it.
        if(!checkInputSupportLevel(supportLevelList, supportLevelCount))
        {
            return;
        }
        mRcp.setSupportLevelList(supportLevelList);
        mRcp.save();
    }

    /**
     * Its first argument is the level list and its second the number of levels to check, as
     * saveAndCheckSupportLevelSetting passes them. It walks from the last checked level down to
     * the second, compares each with the one before, and stops at the first problem with a dialog
     * and false. Example: for levels 50, 50, 100, index 2 passes and index 1 fails, so the message
     * names level 2. With one level the loop does not run and true is returned.
     */
    private boolean checkInputSupportLevel(ArrayList supportLevelCount, int supportLevelList)
    {
        int rowNum;
        for (rowNum = supportLevelList-1; rowNum > 0; rowNum--)
        {
            int lvl = (int) supportLevelCount.get(rowNum);
            int prevLvl = (int) supportLevelCount.get(rowNum-1);
            // Equal levels are rejected too, so levels must rise strictly. rowNum + 1 turns the
            // zero-based index into the level number shown in the table.
            if(lvl <= prevLvl)
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle(getString(R.string.route_profile_pedelec_setting_save_warning_title))
                        .setMessage(getString(R.string.route_profile_pedelec_setting_save_warning_wrong_level) + " " + (rowNum+1))
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // do nothing
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_info).show();
                return false;
            }else if(lvl==0 || prevLvl==0)
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle(getString(R.string.route_profile_pedelec_setting_save_warning_title))
                        .setMessage(getString(R.string.route_profile_pedelec_setting_save_warning_zero_level))
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // do nothing
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_info).show();
                return false;
            }
        }
        return true;
    }

    /**
     * This writes the five fields that are not empty and saves once, without the change or
     * above-zero tests the confirm button does for the first four. A new support level count
     * above zero regenerates the levels and rebuilds the table, as the confirm button does.
     */
    private void savePedelecSettings()
    {
        if(!mEtMotorPower.getText().toString().isEmpty())
            mRcp.setMotorPower(Integer.parseInt(mEtMotorPower.getText().toString()));
        if(!mEtBatteryCapacityW.getText().toString().isEmpty())
            mRcp.setBatteryCapacityW(Integer.parseInt(mEtBatteryCapacityW.getText().toString()));
        if(!mEtBatteryCapacityA.getText().toString().isEmpty())
            mRcp.setBatteryCapacityA(Integer.parseInt(mEtBatteryCapacityA.getText().toString()));
        if(!mEtBatteryVoltage.getText().toString().isEmpty())
            mRcp.setBatteryVoltage(Integer.parseInt(mEtBatteryVoltage.getText().toString()));
        if(!mEtSupportLevel.getText().toString().isEmpty() && Integer.parseInt(mEtSupportLevel.getText().toString())>0
                && Integer.parseInt(mEtSupportLevel.getText().toString()) != mRcp.getSupportLevelCount())
        {
            mRcp.setSupportLevelCount(Integer.parseInt(mEtSupportLevel.getText().toString()));
            // setSupportLevelCount must come before maxSupportLevel, which reads the count from
            // mRcp to build the new levels.
            maxSupportLevel();
            initSupportLevelSetting();
        }
        // This save also stores the four numeric fields, which are set above without saving.
        mRcp.save();
    }

    /**
     * Builds count + 1 rows. Row 0 is a header with two titles, and each row from 1 to count shows
     * its number and an EditText holding entry row − 1 of the level list. Example: count 3 with
     * levels 83, 166, 250 gives the header, then 1/83, 2/166, 3/250. The table and
     * mSupportLevelSettingEditTextList are cleared first, so repeated calls replace the rows
     * instead of adding to them.
     */
    public void initSupportLevelSetting()
    {
        final int supportLevelCount = mRcp.getSupportLevelCount() + 1;
        final ArrayList<Integer> supportLevelList = mRcp.getSupportLevelList();

        mTlSupportLevel.removeAllViews();
        mSupportLevelSettingEditTextList.clear();
        for (int tableRowNum = 0; tableRowNum < supportLevelCount; tableRowNum++)
        {
            TableRow row= new TableRow(mTlSupportLevel.getContext());
            TableRow.LayoutParams lp = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,TableRow.LayoutParams.WRAP_CONTENT);
            // A weight sum of 100, with weight 50 for the label and 10 for the edit field or the
            // second title, sets how the row width is shared.
            row.setWeightSum(100);
            row.setLayoutParams(lp);

            TextView tv1 = new TextView(mTlSupportLevel.getContext());
            TableRow.LayoutParams tableRowParam1 = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT, 50);
            tv1.setLayoutParams(tableRowParam1);
            tv1.setGravity(Gravity.CENTER);

            final EditText ed1 = new EditText(mTlSupportLevel.getContext());
            ed1.setInputType(InputType.TYPE_CLASS_NUMBER);
            TableRow.LayoutParams tableRowParam2 = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT, 10);
            ed1.setLayoutParams(tableRowParam2);
            ed1.setGravity(Gravity.LEFT);
            // Limits each level to three characters, which with TYPE_CLASS_NUMBER allows 0 to 999.
            ed1.setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});
            ed1.setTextSize(15);

            // An EditText is created for the header row too but added only for level rows, so the
            // header adds nothing to mSupportLevelSettingEditTextList.
            if(tableRowNum == 0)
            {
                TextView tv2 = new TextView(mTlSupportLevel.getContext());
                TableRow.LayoutParams tableRowParam3 = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT, 10);
                tv2.setLayoutParams(tableRowParam3);
                tv2.setGravity(Gravity.CENTER);

                tv1.setText(getString(R.string.route_profile_pedelec_setting_level_title));
                tv2.setText(getString(R.string.route_profile_pedelec_setting_support_title));

                row.addView(tv1);
                row.addView(tv2);
            } else {
                tv1.setText(String.valueOf(tableRowNum));
                ed1.setText(String.valueOf(supportLevelList.get(tableRowNum -1)));
                // Added in row order, so index row − 1 here matches index row − 1 of the level
                // list, which saveAndCheckSupportLevelSetting relies on.
                mSupportLevelSettingEditTextList.add(ed1);
                row.addView(tv1);
                row.addView(ed1);
            }
            mTlSupportLevel.addView(row,tableRowNum);
        }
    }

    /**
     * Takes the display width in pixels, passes it through PixelUtil.dpFromPx and divides by
     * ICON_WIDTH, keeping one column spare. Example: a value of 360 gives 360 / 45 = 8, minus 1,
     * so 7 columns.
     */
    private void setColumnCount()
    {
        Display display = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int x = size.x;
        int width = PixelUtil.dpFromPx(mContext,x);

        int columnCount =  (width / ICON_WIDTH) - 1;

        mGlRouteRestrictions.setColumnCount(columnCount);
    }

    /**
     * Stores the controller for the click listeners. isCircuit is not read from here but from
     * getScreen() in getOptimizationName.
     */
    public void setController(
            CallbackRouteProfile controller)
    {
        this.mController = controller;
    }

    /**
     * Picks the restriction icon from the type and its flag. For two-state types, only Use gives
     * the use icon and every other flag gives the avoid icon, or the exclude icon for
     * AgainstOneWay. For three-state types, Use, Avoid and any other flag give the use, avoid and
     * exclude icons. An unmatched type is logged and gives -1.
     */
    private int getAvoidanceResourceImageId(RouteOptionsService.RouteAvoidTypeEnum rateAvoidTypeEnum, RouteOptionsService.RouteFlag avoidType)
    {
        int routeOptionsImageId;

        Boolean use     = avoidType == RouteOptionsService.RouteFlag.Use;
        Boolean avoidd  = avoidType == RouteOptionsService.RouteFlag.Avoid;
        Boolean prefer  = avoidType == RouteOptionsService.RouteFlag.Prefer;

        switch(rateAvoidTypeEnum){
            case CarRoads:
                routeOptionsImageId = use ? R.drawable.ic_route_options_use_car_roads : R.drawable.ic_route_options_avoid_car_roads;
                break;
            case Highways:
                routeOptionsImageId = use ? R.drawable.ic_route_options_use_highway : R.drawable.ic_route_options_avoid_highway;
                break;
            case Toll:
                routeOptionsImageId = use ? R.drawable.ic_route_options_use_toll : R.drawable.ic_route_options_avoid_toll;
                break;
            case UnpavedRoads:
                routeOptionsImageId = use ? R.drawable.ic_route_options_use_unpaved : avoidd ? R.drawable.ic_route_options_avoid_unpaved : R.drawable.ic_route_options_exclude_unpaved;
                break;
            case BicyclePaths:
                // Pedestrians get only the two-state icons for bicycle paths and bypaths, while
                // other road users get the three-state ones.
                if (mUserProfile.getRoadUser() == RouteCalcOptions.RoadUser.PEDESTRIAN)
                {
                    routeOptionsImageId = use ? R.drawable.ic_route_options_use_bicycle_paths : R.drawable.ic_route_options_avoid_bicycle_paths;
                }
                else
                {
                    routeOptionsImageId = use ? R.drawable.ic_route_options_use_bicycle_paths : avoidd ?  R.drawable.ic_route_options_avoid_bicycle_paths : R.drawable.ic_route_options_exclude_bicycle_paths;
                }
                break;
            case HikingTrails:
                if (mUserProfile.getRoadUser() == RouteCalcOptions.RoadUser.PEDESTRIAN)
                {
                    // For pedestrians, hiking trails show the prefer icon for Prefer and the use
                    // icon for every other flag, Avoid included; prefer is read only here.
                    routeOptionsImageId = prefer ? R.drawable.ic_route_options_prefer_hiking_trails : R.drawable.ic_route_options_use_hiking_trails;
                }
                else
                {
                    routeOptionsImageId = use ? R.drawable.ic_route_options_use_hiking_trails : avoidd ?  R.drawable.ic_route_options_avoid_hiking_trails : R.drawable.ic_route_options_exclude_hiking_trails;
                }
                break;
            case Bypaths:
                if (mUserProfile.getRoadUser() == RouteCalcOptions.RoadUser.PEDESTRIAN)
                {
                    routeOptionsImageId = use ? R.drawable.ic_route_options_use_paths : R.drawable.ic_route_options_avoid_paths;
                }
                else
                {
                    routeOptionsImageId = use ? R.drawable.ic_route_options_use_paths : avoidd ?  R.drawable.ic_route_options_avoid_paths : R.drawable.ic_route_options_exclude_paths;
                }
                break;
            case RoadChange:
                routeOptionsImageId = use ? R.drawable.ic_route_options_use_road_change : R.drawable.ic_route_options_avoid_road_change;
                break;
            case Tunnels:
                routeOptionsImageId = use ? R.drawable.ic_route_options_use_tunnels : R.drawable.ic_route_options_avoid_tunnels;
                break;
            case ExtremeSlopeDown:
                routeOptionsImageId = use ? R.drawable.ic_route_options_use_extreme_slope_down : R.drawable.ic_route_options_avoid_extreme_slope_down;
                break;
            case AgainstOneWay:
                routeOptionsImageId = use ? R.drawable.ic_route_options_use_one_way : R.drawable.ic_route_options_exclude_one_way;
                break;
            case Ferries:
                routeOptionsImageId = use ? R.drawable.ic_route_options_use_ferries : avoidd ? R.drawable.ic_route_options_avoid_ferries : R.drawable.ic_route_options_exclude_ferries;
                break;
            case FixedRopeRoutes:
                routeOptionsImageId = use ? R.drawable.ic_route_options_use_fixed_rope_routes : R. drawable.ic_route_options_avoid_fixed_rope_routes;
                break;
            default:
                routeOptionsImageId = -1;
                Timber.d("wrong avoidance type!");
        }

        return routeOptionsImageId;
    }

    /**
     * Maps each profile type to its header icon; an unmatched type is logged and gives -1.
     */
    private int getUserProfileImageId(RouteOptionsService.UserProfileType userProfile)
    {
        int profileImageId;

        switch (userProfile)
        {
            case CityBike:
                profileImageId = R.drawable.ic_foreground_routingprofile_city_bike;
                break;

            case TouringBike:
                profileImageId = R.drawable.ic_foreground_routingprofile_touring_bike;
                break;

            case MountainBike:
                profileImageId = R.drawable.ic_foreground_routingprofile_mountain_bike;
                break;

            case RacingBike:
                profileImageId = R.drawable.ic_foreground_routingprofile_road_bike;
                break;

            case SpedelecBike:
                profileImageId = R.drawable.ic_foreground_routingprofile_spedelec_bike;
                break;

            case PedelecBike:
                profileImageId = R.drawable.ic_foreground_routingprofile_pedelec_bike;
                break;

            case Car:
                profileImageId = R.drawable.ic_foreground_routingprofile_car;
                break;

            case MotorBike:
                profileImageId = R.drawable.ic_foreground_routingprofile_motorbike;
                break;

            case Pedestrian:
                profileImageId = R.drawable.ic_foreground_routingprofile_pedestrian;
                break;

            case Bearing:
                profileImageId = R.drawable.ic_foreground_routingprofile_bearing;
                break;

            default:
                profileImageId = -1;

                Timber.d("wrong user profile id!");
        }

        return profileImageId;
    }

    /**
     * Looks up the localized profile name shown beside the icon; an unmatched type is logged and
     * gives an empty string.
     */
    private String getUserProfileName(RouteOptionsService.UserProfileType userProfileType)
    {
        String profileName;

        Resources resources = getResources();
        switch (userProfileType)
        {
            case CityBike:
                profileName = resources.getString(R.string.routingprofile_city_bike);
                break;

            case TouringBike:
                profileName = resources.getString(R.string.routingprofile_touring_bike);
                break;

            case MountainBike:
                profileName = resources.getString(R.string.routingprofile_mountain_bike);
                break;

            case RacingBike:
                profileName = resources.getString(R.string.routingprofile_road_bike);
                break;

            case SpedelecBike:
                profileName = resources.getString(R.string.routingprofile_spedelec_bike);
                break;

            case PedelecBike:
                profileName = resources.getString(R.string.routingprofile_pedelec_bike);
                break;

            case Car:
                profileName = resources.getString(R.string.routingprofile_car);
                break;

            case MotorBike:
                profileName = resources.getString(R.string.routingprofile_motor_bike);
                break;

            case Pedestrian:
                profileName = resources.getString(R.string.routingprofile_pedestrian);
                break;

            case Bearing:
                profileName = resources.getString(R.string.routingprofile_bearing);
                break;

            default:
                profileName = "";

                Timber.d("wrong user profile id!");
        }

        return profileName;
    }

    /**
     * Maps the three optimization values to icons; any other value is logged and gives -1.
     */
    private int getOptimizationImageId(RouteOptionsService.RouteOptimizationEnum routeOptimization)
    {
        int routeOptimizationImageId;

        switch (routeOptimization)
        {
            case Short:
                routeOptimizationImageId = R.drawable.ic_route_options_route_short;
                break;

            case Plane:
                routeOptimizationImageId = R.drawable.ic_route_options_route_flat;
                break;

            case Hilly:
                routeOptimizationImageId = R.drawable.ic_route_options_route_hilly;
                break;

            default:
                routeOptimizationImageId = -1;

                Timber.d("wrong optimization id!");
        }

        return  routeOptimizationImageId;
    }

    private String getOptimizationName(RouteOptionsService.RouteOptimizationEnum routeOptimization)
    {
        String profileName;

        Resources resources = getResources();
        switch (routeOptimization)
        {
            case Short:

                // For Short, the label depends on the screen: when isCircuit() is true, the
                // neutral text is shown instead of the short one. The cast throws
                // ClassCastException if getScreen() does not implement CallbackRouteProfile.
                boolean isCircuit = ((CallbackRouteProfile)getScreen()).isCircuit();
                if( isCircuit == true)
                {
                    profileName = resources.getString(R.string.route_profile_optiomization_setting_neutral);
                }
                else
                {
                    profileName = resources.getString(R.string.route_profile_optiomization_setting_short);
                }
                break;

            case Plane:
                profileName = resources.getString(R.string.route_profile_optiomization_setting_plane);
                break;

            case Hilly:
                profileName = resources.getString(R.string.route_profile_optiomization_setting_hilly);
                break;

            default:
                profileName = "";

                Timber.d("wrong user profile id!");
        }

        return profileName;
    }

    private String getSpeedProfileName(String userProfileSpeedProfile)
    {
        String profileName;
        Resources resources = getResources();
        // isMiles chooses the _mi string of each speed profile when the measurement unit is
        // MileAndMeter; otherwise the metric string is used.
        final boolean isMiles = Quantity.OutputFormat.MileAndMeter.equals(MeasurementUnitHelper.getMeasurementUnit());

        // A switch on a String compares with equals, so keys must match exactly, case included. A
        // null argument throws NullPointerException, and an unknown key gives an empty name after
        // logging.
        switch (userProfileSpeedProfile)
        {
            case "SPEDELEC":
                profileName = resources.getString(isMiles ? R.string.speed_profile_spedelec_mi : R.string.speed_profile_spedelec);
                break;
            case "PEDELEC":
                profileName = resources.getString(isMiles ? R.string.speed_profile_pedelec_mi : R.string.speed_profile_pedelec);
                break;
            case "CAR":
                profileName = resources.getString(isMiles ? R.string.speed_profile_car_mi : R.string.speed_profile_car);
                break;
            case "MOTORBIKE":
                profileName = resources.getString(isMiles ? R.string.speed_profile_motor_bike_mi : R.string.speed_profile_motor_bike);
                break;
            case "BIKE_1":
                profileName = resources.getString(isMiles ? R.string.speed_profile_bike1_mi : R.string.speed_profile_bike1);
                break;
            case "BIKE_2":
                profileName = resources.getString(isMiles ? R.string.speed_profile_bike2_mi : R.string.speed_profile_bike2);
                break;
            case "BIKE_3":
                profileName = resources.getString(isMiles ? R.string.speed_profile_bike3_mi : R.string.speed_profile_bike3);
                break;
            case "BIKE_4":
                profileName = resources.getString(isMiles ? R.string.speed_profile_bike4_mi : R.string.speed_profile_bike4);
                break;
            case "BIKE_5":
                profileName = resources.getString(isMiles ? R.string.speed_profile_bike5_mi : R.string.speed_profile_bike5);
                break;
            case "BIKE_6":
                profileName = resources.getString(isMiles ? R.string.speed_profile_bike6_mi : R.string.speed_profile_bike6);
                break;
            case "PED_1":
                profileName = resources.getString(isMiles ? R.string.speed_profile_ped1_mi : R.string.speed_profile_ped1);
                break;
            case "PED_2":
                profileName = resources.getString(isMiles ? R.string.speed_profile_ped2_mi : R.string.speed_profile_ped2);
                break;
            case "PED_3":
                profileName = resources.getString(isMiles ? R.string.speed_profile_ped3_mi : R.string.speed_profile_ped3);
                break;
            case "PED_4":
                profileName = resources.getString(isMiles ? R.string.speed_profile_ped4_mi : R.string.speed_profile_ped4);
                break;
            case "PED_5":
                profileName = resources.getString(isMiles ? R.string.speed_profile_ped5_mi : R.string.speed_profile_ped5);
                break;
            case "PED_6":
                profileName = resources.getString(isMiles ? R.string.speed_profile_ped6_mi : R.string.speed_profile_ped6);
                break;
            default:
                profileName = "";

                Timber.d("wrong speed profil type!");
        }

        return profileName;

    }

    /**
     * can be given to the route profile fragment to get callbacks on different user selection
     */
    public interface CallbackRouteProfile
    {
        /**
         * Called when the user profile row is tapped.
         */
        void onChangeUserProfileClicked();
        /**
         * Called when the optimization row is tapped while its text is visible.
         */
        void onChangeRouteOptimizationClicked();
        /**
         * Called when the restriction grid is tapped.
         */
        void onChangeRouteRestrictionsClicked();
        /**
         * Called when the speed profile text is tapped, except for CAR and MOTORBIKE road users
         * and for the SpedelecBike and PedelecBike profile types.
         */
        void onChangeSpeedProfileClicked();
        /**
         * Queried through getScreen() by getOptimizationName to choose the neutral label for Short
         * optimization.
         */
        boolean isCircuit();
    }
}
