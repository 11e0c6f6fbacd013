/*
 * Draws one or more elevation profiles on a TextureView as filled areas over a height and distance
 * grid with marker bitmaps, and lets the user pan, pinch-zoom and tap for point details. Callers
 * load each profile with setData and align the profiles with recalcSize, which also shows the full
 * distance range; render triggers drawing, but nothing is drawn until the surface exists. Each
 * render recomputes the axis layout in DetermineAxes, rebuilds every profile's interpolated points
 * for the current axis width, then runs ElevationRenderThread synchronously to draw the grid, the
 * profiles and the markers. Gestures change the visible range only through ZoomGraph or panGraph
 * and then setDistances, which also arms mEatup so the finger lift that ends a gesture does not
 * count as a tap. A tap on the selected profile adds a SelectedFlag marker and opens a dialog with
 * distance, height and slope; cancelling the dialog removes the flag.
 */
package com.mirator.controls.altitudeprofile;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.TextureView;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.mirator.controls.R;
import com.mirator.userapi.common.ElevationPoint;
import com.mirator.userapi.common.ElevationPointList;
import com.mirator.userapi.common.Quantity;

import java.util.ArrayList;

import timber.log.Timber;

/**
 * Distances on the x axis are meters counted from the right end: mDistanceZoomRightDisplayed is
 * the smaller bound, 0 at the right end, and mDistanceZoomLeftDisplayed the larger, at most
 * getMaxDistance(). The tap handler and GetInterpolatedPointIndex both index the interpolated
 * point lists from the right edge in the same way.
 */
public class AltitudeProfileView extends TextureView implements TextureView.SurfaceTextureListener {
    /**
     * One entry per profile number; setData fills any gap below the requested number with fresh
     * ElevationProfile objects, so an index matches the profilenr passed to setData.
     */
    private ArrayList<ElevationProfile> mProfiles;
    /**
     * The profile drawn last with the Fg paints, the only one whose markers are drawn, and the one
     * a tap reads; callers must keep it below mProfiles.size().
     */
    private int mSelectedProfileIndex;
    private Context mContext;

    // Marker bitmaps
    private Bitmap mStartFlag, mStopOverFlag, mDestinationFlag, mActualPositionPin, mSelectedFlag;

    // Touch gesture detectors
    private GestureDetector mGestureDetector;
    /**
     * Created together with mGestureDetector on the first non-dynamic setData call; while it is
     * null, onTouchEvent passes every event to the superclass.
     */
    private ScaleGestureDetector mScaleGestureDetector;
    /**
     * mScaling is set by a pinch that changed the range and mScrolling by a scroll that moved it;
     * both are cleared at the end of each render run, and each gesture handler ignores its own
     * gesture while the other flag is set, so pan and zoom never act in the same frame.
     */
    private boolean mScaling;
    private boolean mScrolling;
    /**
     * When true, onTouchEvent hands all events to the superclass, so the graph cannot be panned,
     * zoomed or tapped.
     */
    private boolean mDynamic;

    // Computed values for device dependent display
    float mDensity = 0.0f;

    // Paint styles

    private Paint mBGPaint = null;
    /**
     * Profiles 0, 1 and 2 use the unnumbered, 2 and 3 sets, the Fg variant when the profile is
     * selected; any profile above index 2 gets mLinePaintFg and mFillPaintFg. All of them are
     * built in setAttributes during construction.
     */
    private Paint mGridPaint = null;
    private Paint mFillPaint = null;
    private Paint mLinePaint = null;
    private Paint mFillPaintFg = null;
    private Paint mLinePaintFg = null;
    private Paint mFillPaint2 = null;
    private Paint mLinePaint2 = null;
    private Paint mFillPaint2Fg = null;
    private Paint mLinePaint2Fg = null;
    private Paint mFillPaint3 = null;
    private Paint mLinePaint3 = null;
    private Paint mFillPaint3Fg = null;
    private Paint mLinePaint3Fg = null;

    // Graph display state
    private boolean mXaxisKm = true;
    /**
     * False switches the height axis to feet, converting meters with the integer factor 82/25
     * (3.28), so 1000 m is labelled 3280.
     */
    private boolean mYaxisM = true;
    /**
     * Visible distance range in meters counted from the right end, left being the larger value;
     * only setDistances writes these two fields.
     */
    private int mDistanceZoomLeftDisplayed;
    private int mDistanceZoomRightDisplayed;

    // Actually used layout parameters
    // X and Y offset used for axis labels
    private int mxO;
    // Length and height of axis
    private int mXAxisLength, mYAxisLength;
    // height of single line;
    private int mLineHeight;
    // width of unit string (either km or mi)
    private int mxAxisUnitWidth;
    // X axis unit - km or mi
    private String mxAxisUnit;
    // X and Y offset used for axis labels
    private int myO;
    // width of unit string (either m or ft)
    private int myAxisUnitWidth;
    // Y axis unit - feet or meters selected
    private String myAxisUnit;
    // Top margin of the graph
    private int mMarginTop;
    // Right margin to give a little room left
    private int mMarginRight = 40;

    // actual display area padding for flags etc.
    private int mPadding;

    // Computed height min and height max relative to 0 m altitude level
    private int mMinHeightOriginal;
    /**
     * Height bounds in meters after padding; GetMinMaxHeightOverall and GetMinMaxHeightToDisplay
     * both overwrite them, and the last call before drawing decides the vertical scale.
     */
    private int mMaxHeightOriginal;
    // Computed height min and height max related to physical display
    // (either 0m or 0ft level)
    private int mMinHeightFeetMeter;
    /**
     * The same bounds in the axis unit: equal to the meter values, or multiplied by 82/25 for
     * feet; set in DetermineAxes and again in each render run.
     */
    private int mMaxHeightFeetMeter;

    // Control to eat the tap up after showing a info dialog
    boolean mEatup;

    // Info dialog shown on tap
    Dialog mInfoDialog;

    // Magic numbers
    private static final int STEP_SIZE = 4;
    /**
     * Smallest visible distance range ZoomGraph accepts, and smallest height span in meters the
     * two min/max methods allow.
     */
    private static final int MIN_DISTANCE = 100;
    /**
     * Meters times 1000 divided by this gives thousandths of a mile, so 1609 m becomes 1000 and
     * AsKilo labels it 1.
     */
    private static final int METER_PER_MILE = 1609;
    /**
     * Target numbers of height and distance grid steps; the range divided by 5 or 8 is rounded by
     * AdjustMeter to a readable step.
     */
    private static final int NICE_HORIZONTAL_GRID_AMOUNT = 5;
    private static final int NICE_VERTICAL_GRID_AMOUNT = 8;

    // ---------------------------------------------------------------------
    // Constructors and initialization
    // ---------------------------------------------------------------------

    public AltitudeProfileView(Context context) {
        this(context, null);
    }

    public AltitudeProfileView(Context context, AttributeSet attr) {
        this(context, attr, 0);
    }

    public AltitudeProfileView(Context context, AttributeSet attr, int defStyleAttr) {
        super(context, attr, defStyleAttr);
        // Assigned before init because setGridPaint, called from setAttributes, reads mContext to
        // get the display metrics.
        mContext = context;
        init(attr, defStyleAttr);
    }

    private void init(AttributeSet attr, int defStyle) {
        this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        mProfiles = new ArrayList<ElevationProfile>();
        // Builds all paints; the grid paint's text size chosen here later sets the label column,
        // line height and padding in DetermineAxes.
        setAttributes(attr);

        // Nothing is drawn until onSurfaceTextureAvailable arrives through this listener and sets
        // mSurfaceAvailable.
        setSurfaceTextureListener(this);

        // The marker bitmaps are decoded once here; the render run draws each one centred on its
        // profile point.
        mStartFlag = BitmapFactory.decodeResource(getResources(), R.drawable.uc_misc_flag_start);
        mStopOverFlag = BitmapFactory.decodeResource(getResources(), R.drawable.uc_misc_flag_stopover);
        mDestinationFlag = BitmapFactory.decodeResource(getResources(), R.drawable.uc_misc_flag_destination);
        mActualPositionPin = BitmapFactory.decodeResource(getResources(), R.drawable.uc_misc_position);
        mSelectedFlag = BitmapFactory.decodeResource(getResources(), R.drawable.uc_misc_pin);
    }

    // Scroll the visible area by the given number of pixels
    private boolean ScrollGraph(int pixels) {
        // Zero movement leaves the range as it is and reports no change.
        if (pixels == 0)
            return false;
        int left = mDistanceZoomLeftDisplayed;
        int right = mDistanceZoomRightDisplayed;
        // Converts the drag from pixels to meters at the current scale and shifts both ends by it,
        // keeping the width; e.g. 15000..7000 over an 800 px axis with distanceX 20 gives delta
        // 200 and the new range 14800..6800.
        int delta = (left - right) * pixels / mXAxisLength;
        return panGraph(left - delta, right - delta);
    }

    // Zoom the visible area in or out by the given steps
    private boolean AdjustGraph(int steps, int direction, boolean repaint) {
        int left = mDistanceZoomLeftDisplayed;
        int right = mDistanceZoomRightDisplayed;
        // From onScale, steps is about a tenth of the axis point count divided by the scale
        // factor, negated for a shrinking pinch; the subtraction gives a positive delta that
        // narrows the range, and after the sign flip for negative steps a negative delta that
        // widens it.
        int delta = mXAxisLength / STEP_SIZE - steps;
        // Only when steps equals the point count does the sign of direction decide; onScale passes
        // 0, which keeps delta at 0.
        if (delta == 0)
            delta = (int) Math.signum(direction);
        else if (steps < 0)
            delta *= -1;
        int range = left - right;
        int divisor = 1;
        // Wide ranges move faster, one unit per 5000 m of range and at least 1; e.g. 20000 m
        // visible, an 800 px axis (200 points) and factor 1.1 give steps 18, delta 182, then 728.
        delta *= Math.max(1, range / 5000);
        // Zoom in more slowly the smaller the visible range already is
        if (delta > 0) {
            // With 1500 m visible, a delta of 182 becomes 36 after the divisor 5; widening always
            // keeps divisor 1.
            if (range < 1000)
                divisor = 20;
            else if (range < 2000)
                divisor = 5;
            else if (range < 5000)
                divisor = 3;
            else if (range < 10000)
                divisor = 2;
        }
        delta /= divisor;
        // Moves both ends by delta, so the range changes by twice delta; ZoomGraph clamps each end
        // and refuses a result under MIN_DISTANCE.
        return ZoomGraph(left - delta, right + delta, repaint);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Both detectors see each event before any tap handling, the scale detector first.
        if (!mDynamic && mScaleGestureDetector != null) {
            mScaleGestureDetector.onTouchEvent(event);
            // Events the gesture detector reports as handled, such as scroll moves, are consumed
            // here without any tap handling.
            if (mGestureDetector.onTouchEvent(event)) {
                return true;
            }
            // Be sure that we do not have a scrollEnd after a scaleEnd
            else if (!mScaleGestureDetector.isInProgress()) {
                if ((event.getAction()) == MotionEvent.ACTION_UP) {
                    // A lift that ends a pan or zoom finds mEatup set by setDistances and is
                    // swallowed once, so only a plain tap reaches the dialog code.
                    if (mEatup) {
                        mEatup = false;
                        return false;
                    }
                    float touchX = event.getX();
                    ElevationPointList interpolatedList = mProfiles.get(mSelectedProfileIndex).getInterpolatedPointList();
                    ArrayList<ElevationPointList> egpunktLstA = mProfiles.get(mSelectedProfileIndex).getElevationPointListArray();
                    // Maps the touch x to an interpolated point counted from the right edge: with
                    // 200 points and a touch 200 px right of mxO + mPadding, xi is 50 and ilIdx
                    // 150; a touch left of the graph gives ilIdx of count or more, which the
                    // border check rejects.
                    int xi = (int) ((touchX - mxO - mPadding) / STEP_SIZE);
                    int ilIdx = 0;
                    ilIdx = Math.max(interpolatedList.getCount() - xi, 0);
                    ElevationProfile profile = mProfiles.get(mSelectedProfileIndex);
                    // As used here, this scales an interpolated index to meters.
                    float MeterPerPixel = profile.getMeterPerPixel();
                    ArrayList<ElevationMarker> ml = profile.getElevationMarkerList();
                    // The flag of an earlier tap, kept as the last marker, is removed from the
                    // list before the border check.
                    if (ml.size() > 0 && profile.getElevationMarker(ml.size() - 1).getType() == ElevationMarker.ElevationMarkerType.SelectedFlag)
                        ml.remove(ml.size() - 1);

                    // do not process if out of border
                    if ((ilIdx > 0) && (ilIdx < interpolatedList.getCount())) {
                        ElevationPoint tr = interpolatedList.get(ilIdx);

                        // A height of -32768 or below marks a point without data; the tap is
                        // consumed without flag or dialog.
                        if (tr.getHeight() <= -32768.0f) return true;

                        // The right-zoomed draw distance of the last point list is added to the
                        // index distance to place the flag and to compute both distances below.
                        ElevationPointList egpunktList = egpunktLstA.get(egpunktLstA.size() - 1);
                        int distance = (int) (ilIdx * MeterPerPixel);
                        int distanceToDestination = distance + egpunktList.getDrawDistanceRightZoomed();

                        // add new flag with distance to destination
                        profile.AddElevationMarker(distanceToDestination, false, ElevationMarker.ElevationMarkerType.SelectedFlag);
                        // Redraws with the new flag before the dialog opens; the cancel listener
                        // removes the flag again.
                        renderProfile();

                        // Height change towards the point one step to the right, divided by the
                        // meters per step; e.g. 412 m there, 400 m here and 25 m per step give
                        // 0.48.
                        double slope = (interpolatedList.get(ilIdx - 1).getHeight() - tr.getHeight()) / MeterPerPixel;

                        // Distance from start is the profile length minus the distance from the
                        // right end.
                        int fromstart = profile.getLength() - distance - egpunktList.getDrawDistanceRightZoomed();

                        Resources res = getResources();
                        String msg = res.getString(R.string.uc_distance_from_start) + " " + Quantity.Format(fromstart, Quantity.Type.Length) + "\n";
                        // The destination distance also subtracts the profile's offset, which
                        // recalcSize sets for profiles shorter than the longest one.
                        msg += res.getString(R.string.uc_distance_to_destination) + " " + Quantity.Format(distance - profile.getOffset() + egpunktList.getDrawDistanceRightZoomed(), Quantity.Type.Length) + "\n";
                        msg += res.getString(R.string.uc_height) + " " + Quantity.Format(tr.getHeight(), Quantity.Type.Altitude) + "\n";
                        msg += res.getString(R.string.uc_slope) + " " + Quantity.Format(slope, Quantity.Type.Fraction);

                        // Open dialog
                        mInfoDialog = new Dialog(mContext);
                        // Cancelable so a back press ends the dialog and fires the cancel listener
                        // set below.
                        mInfoDialog.setCancelable(true);
                        mInfoDialog.setTitle("");
                        // requestWindowFeature has to come before setContentView, which this order
                        // keeps.
                        mInfoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                        // set minimum dim
                        mInfoDialog.getWindow().setDimAmount(0.0f);
                        // place window a bit higher
                        WindowManager.LayoutParams wlp = mInfoDialog.getWindow().getAttributes();
                        // FILL_HORIZONTAL stretches the dialog over the screen width.
                        wlp.gravity = Gravity.FILL_HORIZONTAL;

                        // Touch y as a percentage of the view height; a tap between 25 and 60
                        // percent sets the window y offset to minus a quarter of the view height,
                        // e.g. -250 for a 1000 px view.
                        int percent = (int) ((event.getY() / getHeight()) * 100.0f);
                        if ((percent > 25) && (percent < 60))
                            wlp.y = (int) getHeight() / (-4);
                        mInfoDialog.getWindow().setAttributes(wlp);

                        TextView tv = new TextView(mContext);
                        tv.setText(msg);
                        mInfoDialog.setContentView(tv);

                        // The listener is attached after show; it only acts once the user cancels.
                        mInfoDialog.show();
                        mInfoDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                // Reads the selected profile again at cancel time and drops the
                                // last marker only if it is still a SelectedFlag.
                                ElevationProfile profile = mProfiles.get(mSelectedProfileIndex);
                                ArrayList<ElevationMarker> ml = profile.getElevationMarkerList();
                                if (ml.size() > 0 && profile.getElevationMarker(ml.size() - 1).getType() == ElevationMarker.ElevationMarkerType.SelectedFlag)
                                    ml.remove(ml.size() - 1);

                                renderProfile();
                            }
                        });
                    }
                }
            }
            // Every event is consumed while gestures are enabled, including taps that open no
            // dialog.
            return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Reads fourteen colours from the ElevationProfile styleable, falling back to resource
     * colours, and builds every paint; without attributes the same resource colours are used
     * directly.
     */
    protected void setAttributes(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.ElevationProfile, 0, 0);
            try {
                int fillColor = a.getColor(R.styleable.ElevationProfile_fillColorElevation, getResources().getColor(R.color.elevationprofile_fill));
                int lineColor = a.getColor(R.styleable.ElevationProfile_lineColorElevation, getResources().getColor(R.color.elevationprofile_line));
                int fillColor_fg = a.getColor(R.styleable.ElevationProfile_fillColorElevationFg, getResources().getColor(R.color.elevationprofile_fill_fg));
                int lineColor_fg = a.getColor(R.styleable.ElevationProfile_lineColorElevationFg, getResources().getColor(R.color.elevationprofile_line_fg));
                int fillColor2 = a.getColor(R.styleable.ElevationProfile_fillColorElevation2, getResources().getColor(R.color.elevationprofile_fill2));
                int lineColor2 = a.getColor(R.styleable.ElevationProfile_lineColorElevation2, getResources().getColor(R.color.elevationprofile_line2));
                int fillColor2_fg = a.getColor(R.styleable.ElevationProfile_fillColorElevation2Fg, getResources().getColor(R.color.elevationprofile_fill2_fg));
                int lineColor2_fg = a.getColor(R.styleable.ElevationProfile_lineColorElevation2Fg, getResources().getColor(R.color.elevationprofile_line2_fg));
                int fillColor3 = a.getColor(R.styleable.ElevationProfile_fillColorElevation3, getResources().getColor(R.color.elevationprofile_fill3));
                int lineColor3 = a.getColor(R.styleable.ElevationProfile_lineColorElevation3, getResources().getColor(R.color.elevationprofile_line3));
                int fillColor3_fg = a.getColor(R.styleable.ElevationProfile_fillColorElevation3Fg, getResources().getColor(R.color.elevationprofile_fill3_fg));
                int lineColor3_fg = a.getColor(R.styleable.ElevationProfile_lineColorElevation3Fg, getResources().getColor(R.color.elevationprofile_line3_fg));
                int gridColor = a.getColor(R.styleable.ElevationProfile_gridColorElevation, getResources().getColor(R.color.elevationprofile_grid));
                int backgroundColor = a.getColor(R.styleable.ElevationProfile_backgroundColorElevation, getResources().getColor(R.color.elevationprofile_background));
                setBackgroundPaint(backgroundColor);
                setGridPaint(gridColor);
                mLinePaint = setLinePaint(lineColor);
                mFillPaint = setFillPaint(fillColor);
                mLinePaintFg = setLinePaint(lineColor_fg);
                mFillPaintFg = setFillPaint(fillColor_fg);
                mLinePaint2 = setLinePaint(lineColor2);
                mFillPaint2 = setFillPaint(fillColor2);
                mLinePaint2Fg = setLinePaint(lineColor2_fg);
                mFillPaint2Fg = setFillPaint(fillColor2_fg);
                mLinePaint3 = setLinePaint(lineColor3);
                mFillPaint3 = setFillPaint(fillColor3);
                mLinePaint3Fg = setLinePaint(lineColor3_fg);
                mFillPaint3Fg = setFillPaint(fillColor3_fg);
            } catch (Exception e) {
                Timber.e(e, "Error in setAttributes of altitude profile");
            } finally {
                // Recycling in finally returns the TypedArray even when reading a colour throws.
                a.recycle();
            }
        } else {
            int lineColor = getResources().getColor(R.color.elevationprofile_line);
            int fillColor = getResources().getColor(R.color.elevationprofile_fill);
            int lineColor_fg = getResources().getColor(R.color.elevationprofile_line_fg);
            int fillColor_fg = getResources().getColor(R.color.elevationprofile_fill_fg);
            int lineColor2 = getResources().getColor(R.color.elevationprofile_line2);
            int fillColor2 = getResources().getColor(R.color.elevationprofile_fill2);
            int lineColor2_fg = getResources().getColor(R.color.elevationprofile_line2_fg);
            int fillColor2_fg = getResources().getColor(R.color.elevationprofile_fill2_fg);
            int lineColor3 = getResources().getColor(R.color.elevationprofile_line3);
            int fillColor3 = getResources().getColor(R.color.elevationprofile_fill3);
            int lineColor3_fg = getResources().getColor(R.color.elevationprofile_line3_fg);
            int fillColor3_fg = getResources().getColor(R.color.elevationprofile_fill3_fg);
            int backgroundColor = getResources().getColor(R.color.elevationprofile_background);
            setGridPaint(getResources().getColor(R.color.elevationprofile_grid));
            setBackgroundPaint(backgroundColor);
            mLinePaint = setLinePaint(lineColor);
            mFillPaint = setFillPaint(fillColor);
            mLinePaintFg = setLinePaint(lineColor_fg);
            mFillPaintFg = setFillPaint(fillColor_fg);
            mLinePaint2 = setLinePaint(lineColor2);
            mFillPaint2 = setFillPaint(fillColor2);
            mLinePaint2Fg = setLinePaint(lineColor2_fg);
            mFillPaint2Fg = setFillPaint(fillColor2_fg);
            mLinePaint3 = setLinePaint(lineColor3);
            mFillPaint3 = setFillPaint(fillColor3);
            mLinePaint3Fg = setLinePaint(lineColor3_fg);
            mFillPaint3Fg = setFillPaint(fillColor3_fg);
        }
    }

    /**
     * Pans the graph on scroll; flings are left unhandled.
     */
    private class AltitudeProfileGestureDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

            // No panning while a pinch has changed the range in the current frame.
            if (!mScaling) {
                // distanceX is the movement since the previous callback, positive when the finger
                // moves left; the cast drops fractions of a pixel, and ScrollGraph ignores a
                // result of 0.
                int distX = (int) distanceX;

                if (ScrollGraph(distX)) {
                    mScrolling = true;
                    // Rebuild the interpolated points for the new visible range
                    for (ElevationProfile profile : mProfiles)
                        profile.CreateInterpolatedPointList(mXAxisLength / STEP_SIZE, mDistanceZoomLeftDisplayed, mDistanceZoomRightDisplayed);
                    // Height bounds are refreshed for the newly visible part before rendering.
                    GetMinMaxHeightToDisplay();

                    renderProfile();
                }
            }
            return true;
        }

        /**
         * Returning false reports flings as not consumed.
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float veloX, float veloY) {
            // Not used so far
            return false;
        }
    }

    /**
     * Zooms on pinch through AdjustGraph: scale factors above 1 narrow the visible range, factors
     * below 1 widen it.
     */
    private class AltitudeProfilePinchGestureDetector extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float curScaleFactor = detector.getScaleFactor();

            if (!mScrolling) {
                // E.g. with an 800 px axis (200 points) and factor 1.25, steps is 160/10 = 16; a
                // factor of 0.8 gives 250/10 = 25, negated to -25.
                int steps = (int) (mXAxisLength / STEP_SIZE / curScaleFactor);
                steps = steps / 10;
                steps = (curScaleFactor < 1.0f) ? steps * -1 : steps;

                // mScaling is set only when the range changed, but the height bounds and the
                // render below run on every accepted scale event.
                if (AdjustGraph(steps, 0, true)) {
                    mScaling = true;
                    // Rebuild the interpolated points for the new visible range
                    for (ElevationProfile profile : mProfiles)
                        profile.CreateInterpolatedPointList(mXAxisLength / STEP_SIZE, mDistanceZoomLeftDisplayed, mDistanceZoomRightDisplayed);
                }
                GetMinMaxHeightToDisplay();

                renderProfile();
                // Returning true tells the ScaleGestureDetector the event was handled, so the next
                // factor is measured from this point.
                return true;
            }
            // While a scroll is in progress the event is reported as unhandled, so the scale
            // factor keeps accumulating.
            return false;
        }
    }

    /**
     * Text size follows scaledDensity, which includes the user's font scale: 50 px from 4 up, 35
     * px from 2, else 25 px.
     */
    protected void setGridPaint(int color) {
        mGridPaint = new Paint();
        mGridPaint.setColor(color);

        // Retrieve screen density out of WindowManager
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
        double density = dm.scaledDensity;
        if (density >= 4.0) {
            // xxxhdpi
            mGridPaint.setTextSize(50f);
        } else if (density >= 2.0) {
            // xhdpi
            mGridPaint.setTextSize(35f);
        } else {
            // default
            mGridPaint.setTextSize(25f);
        }
        mGridPaint.setTextAlign(Paint.Align.LEFT);
        mGridPaint.setAntiAlias(true);
    }

    protected void setBackgroundPaint(int color) {
        mBGPaint = new Paint();
        mBGPaint.setColor(color);
        mBGPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Fill paint for a profile area; drawn after the line paint on the same path, it paints over
     * the inner half of the outline stroke.
     */
    protected Paint setFillPaint(int color) {
        Paint fillPaint = new Paint();
        fillPaint.setColor(color);

        fillPaint.setStyle(Paint.Style.FILL);

        return fillPaint;
    }

    /**
     * Outline paint with a 2 px stroke and round caps; mLinePaint is also the paint passed for
     * marker bitmaps and vertical marker lines.
     */
    protected Paint setLinePaint(int color) {
        Paint borderPaint = new Paint();
        borderPaint.setColor(color);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setTextSize(25f);
        borderPaint.setTextAlign(Paint.Align.LEFT);
        borderPaint.setStrokeWidth(2);
        borderPaint.setStrokeCap(Paint.Cap.ROUND);
        borderPaint.setAntiAlias(true);

        return borderPaint;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both spec sizes are taken whatever the measure mode, replacing what super measured.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
    }

    // -----------------------------------------------
    // Calculate min and max height out of currently
    // displayed area.

    private void GetMinMaxHeightToDisplay() {
        // Start values lie outside the accepted range so any real height replaces them; they also
        // signal that nothing was found below.
        mMinHeightOriginal = 32767;
        mMaxHeightOriginal = -32768;
        if (mProfiles != null)
            for (ElevationProfile profile : mProfiles) {
                ElevationPointList egpunktList = profile.getInterpolatedPointList();

                if (egpunktList != null && egpunktList.getMinHeight() != null) {
                    // Heights at or below -1000 count as missing data and are skipped.
                    if (egpunktList.getMinHeight().getHeight() > -1000.0f &&
                            egpunktList.getMinHeight().getHeight() < mMinHeightOriginal) {
                        mMinHeightOriginal = (int) egpunktList.getMinHeight().getHeight();
                    }

                    if (egpunktList.getMaxHeight().getHeight() > -1000.0f &&
                            egpunktList.getMaxHeight().getHeight() > mMaxHeightOriginal) {
                        mMaxHeightOriginal = (int) egpunktList.getMaxHeight().getHeight();
                    }
                }
            }
        // Without usable data each missing bound falls back on its own, to 0 m and 500 m.
        if (mMinHeightOriginal == 32767 || mMaxHeightOriginal == -32768) {
            if (mMinHeightOriginal == 32767)
                mMinHeightOriginal = 0;
            if (mMaxHeightOriginal == -32768)
                mMaxHeightOriginal = 500;
        } else {
            // Pads by 25 m and widens to MIN_DISTANCE around the middle: 200..230 becomes
            // 175..255, a span of 80, so the mid value 215 gives 165..265.
            mMinHeightOriginal -= 25;
            mMaxHeightOriginal += 25;
            if (mMinHeightOriginal + MIN_DISTANCE > mMaxHeightOriginal) {
                int mid = (mMinHeightOriginal + mMaxHeightOriginal) / 2;
                mMinHeightOriginal = mid - MIN_DISTANCE / 2;
                mMaxHeightOriginal = mid + MIN_DISTANCE / 2;
            }
        }
    }

    /**
     * Same bounds as GetMinMaxHeightToDisplay, but over every raw point list of every profile and
     * padded by 20 m instead of 25.
     */
    private void GetMinMaxHeightOverall() {
        mMinHeightOriginal = 32767;
        mMaxHeightOriginal = -32768;
        for (ElevationProfile entryProfile : mProfiles)
            for (int egProfileNdx = 0; egProfileNdx < entryProfile.size(); egProfileNdx++) {
                ElevationPointList egpunktList = entryProfile.getElevationPointListArray().get(egProfileNdx);

                if (egpunktList.getMinHeight() != null) {
                    if (egpunktList.getMinHeight().getHeight() > -1000.0f &&
                            egpunktList.getMinHeight().getHeight() < mMinHeightOriginal) {
                        mMinHeightOriginal = (int) egpunktList.getMinHeight().getHeight();
                    }
                }

                if (egpunktList.getMaxHeight() != null) {
                    if (egpunktList.getMaxHeight().getHeight() > -1000.0f &&
                            egpunktList.getMaxHeight().getHeight() > mMaxHeightOriginal) {
                        mMaxHeightOriginal = (int) egpunktList.getMaxHeight().getHeight();
                    }
                }
            }

        if (mMinHeightOriginal == 32767 || mMaxHeightOriginal == -32768) {
            if (mMinHeightOriginal == 32767)
                mMinHeightOriginal = 0;
            if (mMaxHeightOriginal == -32768)
                mMaxHeightOriginal = 500;
        } else {
            // E.g. 480..520 becomes 460..540, wide enough to pass the MIN_DISTANCE check
            // unchanged.
            mMinHeightOriginal -= 20;
            mMaxHeightOriginal += 20;
            if (mMinHeightOriginal + MIN_DISTANCE > mMaxHeightOriginal) {
                int mid = (mMinHeightOriginal + mMaxHeightOriginal) / 2;
                mMinHeightOriginal = mid - MIN_DISTANCE / 2;
                mMaxHeightOriginal = mid + MIN_DISTANCE / 2;
            }
        }
    }

    // -----------------------------------------------------
    // DetermineAxes
    // -----------------------------------------------------
    // Calculate the area needed for the axes

    private void DetermineAxes() {
        // Uses the overall bounds, not the visible ones, so the width of the y label column does
        // not change while panning.
        GetMinMaxHeightOverall();

        // Retrieve screen density out of WindowManager
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
        // In this class mDensity only feeds the 2 dp gap added to the line height below.
        mDensity = dm.density;

        // 1. Convert heights to feet, if needed
        if (!mYaxisM) {
            // 82/25 is 3.28 feet per meter in integer math: 1000 m gives 3280.
            mMinHeightFeetMeter = mMinHeightOriginal * 82 / 25;
            mMaxHeightFeetMeter = mMaxHeightOriginal * 82 / 25;
        } else {
            mMinHeightFeetMeter = mMinHeightOriginal;
            mMaxHeightFeetMeter = mMaxHeightOriginal;

        }

        // 1. set offset for y-axes
        mxO = getTextWidth(String.valueOf(mMaxHeightFeetMeter));
        // Line height is the text size plus 2 dp, and half of it becomes mPadding; 35 px text at
        // density 2 gives 39 and 19.
        myO = (int) (2.0f * mDensity + mGridPaint.getTextSize());
        mLineHeight = myO;
        mPadding = myO / 2;

        // 2. print units x/y-pane
        mxAxisUnit = mXaxisKm ? "km" : "mi";
        mxAxisUnitWidth = getTextWidth(mxAxisUnit);
        myAxisUnit = mYaxisM ? "m" : "ft";
        myAxisUnitWidth = getTextWidth(myAxisUnit);

        // The label column is as wide as the wider of the max height label and the unit, plus
        // padding.
        mxO = mPadding + Math.max(mxO, myAxisUnitWidth);

        // 3. establish x axe
        myO = getHeight() - mPadding - myO;
        // myO, set just above, is the pixel row of the x axis, one padding and one line height
        // above the bottom so the distance labels fit below it; the axis length leaves
        // mMarginRight pixels free at the right.
        mXAxisLength = getWidth() - mxO - mMarginRight;
        mYAxisLength = myO - mMarginTop;

        // 4. Limit XAxisLength to integer multiple of step size STEP_SIZE
        int delta = mXAxisLength % STEP_SIZE;

        // Moves the origin right by the remainder so the axis length divides by STEP_SIZE: 970 px
        // becomes 968 with the origin 2 px further right.
        if (delta > 0) {
            mxO += delta;
            mXAxisLength -= delta;
        }
    }

    // return pixel width of string
    int getTextWidth(String str) {
        // Holds one width per character, so only strings of up to 20 characters fit.
        float[] widths = new float[20];

        mGridPaint.getTextWidths(str, 0, str.length(), widths);

        float w = 0;
        for (int i = 0; i < str.length(); i++) {
            // Each glyph width is truncated before summing, so the result can be a few pixels
            // under the true width.
            w += (int) widths[i];
        }
        return (int) w;
    }


    // Makes up a sensible representation of the given meter value
    // for display purposes.
    private static int AdjustMeter(int meter) {
        // Repeated rounding division by 10 keeps one leading digit and counts the power of ten in
        // mult; e.g. 347 gives 35, then 3 with mult 100, which maps to 200.
        int adjustedM = meter;
        int mult = 1;

        while (adjustedM >= 10) {
            adjustedM = (adjustedM + 4) / 10;
            mult *= 10;
        }
        // A leading 1 stays, 2-3 become 2, 4 becomes 2.5 (2 when mult is 1), 5-7 become 5 and 8-9
        // become 10; 0 and negative inputs reach the 2 branch, so the result is never 0 and the
        // callers' divisions by it never divide by zero.
        if (adjustedM == 1) {
            adjustedM = 1 * mult;
        } else if (adjustedM <= 3) {
            adjustedM = 2 * mult;
        } else if (adjustedM == 4) {
            adjustedM = 25 * mult / 10;
        } else if (adjustedM <= 7) {
            adjustedM = 5 * mult;
        } else {
            adjustedM = 10 * mult;
        }
        return adjustedM;
    }

    // ---------------------------------------------------------
    // ZoomGraph
    // ---------------------------------------------------------
    // Do zoom to specific area left .. right
    //
    // left:	Start value for area
    // right:	End value for area
    // repaint: apply the new distances
    //
    // returns true if the displayed distances have been changed

    public boolean ZoomGraph(int left, int right, boolean repaint) {
        int maxDistance = getMaxDistance();

        // Each end is clamped on its own, so zooming out against an edge only grows the other
        // side.
        if (left > maxDistance)
            left = maxDistance;
        if (right < 0)
            right = 0;

        // Ends that crossed are set one meter apart, which the MIN_DISTANCE check then rejects.
        if (right > left)
            left = right + 1;

        if (left - right < MIN_DISTANCE)
            return false;

        // With repaint false nothing is changed and false is returned.
        if (repaint)
            return setDistances(left, right);

        return false;
    }

    // -----------------------------------------------------------------
    // panGraph
    // -----------------------------------------------------------------
    // Set distances.
    // If distances violate the profile length set them smart
    //
    // left		: Left distance of visible area
    // right	: Right distance of visible area

    public boolean panGraph(int left, int right) {
        int maxDistance = getMaxDistance();
        int x;

        // Shifts both ends back by the overshoot past getMaxDistance, keeping the width:
        // 21000..11000 with a maximum of 20000 becomes 20000..10000.
        x = left - maxDistance;
        if (x > 0) {
            left -= x;
            right -= x;
        }

        // Then the same shift for a right end below 0.
        x = 0 - right;
        if (x > 0) {
            left += x;
            right += x;
        }

        return setDistances(left, right);
    }

    /**
     * Writes the visible range; it returns true only for a real change with left not below right.
     */
    private boolean setDistances(int left, int right) {
        // Don't do anything but cancel if we're beyond the
        // right border or in repeated or no movement
        if (mDistanceZoomLeftDisplayed == left && mDistanceZoomRightDisplayed == right
                || right > left)
            return false;

        // Setting of the new values
        mDistanceZoomLeftDisplayed = left;
        mDistanceZoomRightDisplayed = right;

        // Marks that the range just changed so onTouchEvent swallows the next ACTION_UP;
        // recalcSize clears it again because no gesture is involved there.
        mEatup = true;

        return true;
    }

    // Return the maximum distance drawable out of all
    // drawable profiles
    public int getMaxDistance() {
        int max = 0;
        for (ElevationProfile profile : mProfiles) {
            int p_dist = 0;
            for (int i = 0; i < profile.size(); i++) {
                // A profile's drawable length is the sum of left minus right draw distances over
                // its point lists; the longest profile decides, and no profiles give 0.
                p_dist = p_dist + (profile.getElevationPointListArray().get(i).getDrawDistanceLeft() - profile.getElevationPointListArray().get(i).getDrawDistanceRight());
            }
            if (p_dist > max)
                max = p_dist;
        }
        return max;
    }

    // ------------------------------------------------------------
    // Implementation of public functions for
    // handling property values
    // ------------------------------------------------------------

    public boolean getXaxisKm() {
        return mXaxisKm;
    }

    public void setXaxisKm(boolean km) {
        mXaxisKm = km;
    }

    public boolean getYaxisM() {
        return mYaxisM;
    }

    public void setYaxisM(boolean m) {
        mYaxisM = m;
    }

    public int getSize() {
        return mProfiles.size();
    }

    //	Returns only the data container. Not the whole Profile
    public ElevationProfile getData(int position) {
        // A position at or past the end gives null.
        if (mProfiles.size() > position)
            return mProfiles.get(position);
        else
            return null;
    }

    /**
     * Sets the height data of a profile. Must be called at least once
     * before a graph may be drawn.
     *
     * @param egpunktListA elevation point lists of the profile
     * @param markerA      markers of the profile
     * @param profilenr    To address the profile for marker placement
     * @param dynamic      True disables touch gestures
     */
    public void setData(ArrayList<ElevationPointList> egpunktListA,
                        ArrayList<ElevationMarker> markerA, int profilenr, boolean dynamic) {

        // Detectors are created only on the first non-dynamic call; a later dynamic call leaves
        // them in place, and onTouchEvent checks mDynamic instead.
        mDynamic = dynamic;
        if (!mDynamic) {
            if (mGestureDetector == null) {
                mGestureDetector = new GestureDetector(mContext, new AltitudeProfileGestureDetector());
                mScaleGestureDetector = new ScaleGestureDetector(mContext, new AltitudeProfilePinchGestureDetector());
            }
        }
        // Ensure capacity enough or fill the rest up with new rows
        for (int idx = mProfiles.size(); idx <= profilenr; idx++)
            mProfiles.add(new ElevationProfile(idx));
        // E.g. with two profiles loaded, profilenr 4 first adds profiles 2, 3 and 4, then this
        // lookup finds number 4.
        ElevationProfile profile = mProfiles.get(profilenr);
        profile.AddElevationPoints(egpunktListA);

        profile.setElevationMarkerList(markerA);
    }

    public void clearData() {
        // Only the profile list is emptied; mSelectedProfileIndex and the visible range keep their
        // values.
        mProfiles.clear();
    }

    // Sets marker data only (for example after upload)
    public void setMarkerData(ArrayList<ElevationMarker> markerA, int profilenr) {
        // profilenr must already exist from setData, since no profiles are added here.
        mProfiles.get(profilenr).setElevationMarkerList(markerA);
    }

    // ------------------------------------------------------------------------
    // Set the graph width after moving points via setData
    // as this changes prolog and epilog
    // ------------------------------------------------------------------------
    public void recalcSize() {

        // With more than one profile, each shorter one gets an offset of maxDistance minus its
        // length, e.g. 3000 m for a 17000 m profile beside a 20000 m one; a single profile keeps
        // its offset.
        int maxDistance = getMaxDistance();

        if (mProfiles.size() > 1)
            for (int idx = 0; idx < mProfiles.size(); idx++) {
                ElevationProfile profile = mProfiles.get(idx);
                int p_offset = maxDistance - profile.getLength();
                if (p_offset > 0) {
                    profile.setOffset(p_offset, mXaxisKm);
                }
            }

        // Re-reads the maximum after the offsets and shows the full range from max down to 0.
        setDistances(getMaxDistance(), 0);
        // setDistances has just set mEatup; clearing it keeps the next real tap from being
        // swallowed.
        mEatup = false;
    }

    // ------------------------------------------------------------------------
    // Trigger rendering
    // ------------------------------------------------------------------------
    public void render() {

        renderProfile();
    }

    // ------------------------------------------------------------------------
    // Set the selected profile index and render
    // ------------------------------------------------------------------------
    public void setSelectedProfileIndex(int selProfInd) {
        // Taps and drawing index mProfiles with this value directly.
        mSelectedProfileIndex = selProfInd;
        renderProfile();
    }

    // convert meter to m,km-string
    private static String AsKilo(int meters) {
        // Formats meters, or thousandths of a mile, as whole units with a comma and trailing zeros
        // dropped: 2500 gives 2,5, 1050 gives 1,05, 3007 gives 3,007 and 4000 gives 4.
        if (meters == 0) return "0";
        int km = meters / 1000;
        int m = meters % 1000;
        String _km = "";
        // The leading zeros keep the fraction's place value, since m is printed as a plain
        // integer.
        if (m < 100)
            _km = "0";
        if (m < 10)
            _km = "00";

        if (m == 0)
            _km = String.valueOf(km);
        else {
            while (m >= 10 && (m % 10) == 0)
                m = m / 10;

            _km = String.valueOf(km) + "," + _km + String.valueOf(m);
        }
        return _km;
    }

    /**
     * Gates every render; only the surface callbacks set and clear it.
     */
    private boolean mSurfaceAvailable = false;

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        mSurfaceAvailable = true;
        // The first render happens here, once the view has the size DetermineAxes needs.
        renderProfile();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        mSurfaceAvailable = false;
        // Returning true lets TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    // ------------------------------------------------------------------------
    // Compute axes and interpolated points, then draw the profiles
    // ------------------------------------------------------------------------
    protected void renderProfile() {
        // Order matters: DetermineAxes sets mXAxisLength, which decides how many interpolated
        // points each profile builds.
        if (mSurfaceAvailable) {
            DetermineAxes();
            for (ElevationProfile profile : mProfiles)
                profile.CreateInterpolatedPointList(mXAxisLength / STEP_SIZE);
            // run() is called directly, so drawing happens synchronously on the calling thread,
            // which for touch and surface callbacks is the UI thread.
            new ElevationRenderThread().run();
        }
    }

    // ------------------------------------------------------------------------
    // ElevationRenderThread
    // ------------------------------------------------------------------------
    class ElevationRenderThread implements Runnable {

        /**
         * Set after the data check passes and cleared after the canvas is posted.
         */
        public boolean isRunning = false;

        @Override
        public void run() {
            int canHeight, maxCount, heightDiff;

            // Needs profile 0 with a first point list, which histAbandoned below reads.
            if (mProfiles == null || mProfiles.size() <= 0 ||
                    mProfiles.get(0) == null ||
                    mProfiles.get(0).getElevationPointListArray() == null ||
                    mProfiles.get(0).getElevationPointListArray().get(0) == null)
                return;
            isRunning = true;

            Canvas mCanvas = lockCanvas();

            // Leave until view is completely initialized
            if (mCanvas == null) {
                // Without a canvas it asks for another draw pass and leaves this run.
                invalidate();
                return;
            }

            // Replaces the overall bounds from DetermineAxes with those of the visible part, so
            // the vertical scale fits what is on screen.
            GetMinMaxHeightToDisplay();

            // 1. Calculate meaningful height difference between grid lines
            maxCount = Math.max(2, NICE_HORIZONTAL_GRID_AMOUNT);
            // E.g. bounds 165..1265 give 1100/5 = 220, which AdjustMeter turns into 200.
            heightDiff = AdjustMeter((mMaxHeightOriginal - mMinHeightOriginal) / maxCount);

            {
                // canHeight starts at the view bottom and drops to each drawn label's position; a
                // new label must sit at least one text height above the previous one.
                canHeight = getHeight();

                // Convert heights to feet, if needed
                if (!mYaxisM) {
                    mMinHeightFeetMeter = mMinHeightOriginal * 82 / 25;
                    mMaxHeightFeetMeter = mMaxHeightOriginal * 82 / 25;
                } else {
                    mMinHeightFeetMeter = mMinHeightOriginal;
                    mMaxHeightFeetMeter = mMaxHeightOriginal;
                }

                // set new background (clear)
                mCanvas.drawColor(mBGPaint.getColor(), PorterDuff.Mode.SRC_OVER);

                // X axis
                mCanvas.drawLine(getWidth() - mPadding, myO, mxO - mPadding - 3, myO, mGridPaint);
                // These two short lines form the arrowhead at the right end of the x axis.
                mCanvas.drawLine(getWidth() - mPadding, myO,
                        getWidth() - mPadding * 2 - 3,
                        myO - mPadding - 1, mGridPaint);
                mCanvas.drawLine(getWidth() - mPadding, myO,
                        getWidth() - mPadding * 2 - 3,
                        myO + mPadding + 1, mGridPaint);

                // Draw x-axis-unit
                mCanvas.drawText(mxAxisUnit,
                        getWidth() - mxAxisUnitWidth - mPadding,
                        myO + mPadding + mGridPaint.getTextSize(),
                        mGridPaint);
                // Y axis
                mCanvas.drawLine(mxO, mPadding, mxO, myO + mPadding, mGridPaint);
                // These two lines form the arrowhead at the top of the y axis.
                mCanvas.drawLine(mxO, mPadding, mxO - mPadding, 2 * mPadding + 3, mGridPaint);
                mCanvas.drawLine(mxO, mPadding, mxO + mPadding, 2 * mPadding + 3, mGridPaint);

                // Draw y-axis-unit
                mCanvas.drawText(myAxisUnit,
                        mxO - mPadding - myAxisUnitWidth + 1,
                        mGridPaint.getTextSize() * 2,
                        mGridPaint);

                int textY, text2Y;

                // Round min height value to a multiple of heightDiff
                int val;
                // Both branches give the smallest multiple of heightDiff not below the minimum:
                // 165 with step 200 gives 200, -250 with step 100 gives -200.
                if (mMinHeightFeetMeter > 0)
                    val = ((mMinHeightFeetMeter - 1) / heightDiff + 1) * heightDiff;
                else
                    val = (mMinHeightFeetMeter / heightDiff) * heightDiff;

                for (int altitude = val; altitude < mMaxHeightFeetMeter; altitude += heightDiff) {
                    // Linear map from height to pixel row: the maximum lands on mMarginTop and the
                    // minimum on mMarginTop + mYAxisLength.
                    int y = mYAxisLength * (mMaxHeightFeetMeter - altitude) / (mMaxHeightFeetMeter - mMinHeightFeetMeter) + mMarginTop;
                    if (y < mPadding)
                        continue;
                    // Near the top there is no room for a label, so only the line is drawn,
                    // starting right of the axis.
                    if (y <= mLineHeight) {
                        // no room for a label at the topmost line
                        mCanvas.drawLine(mxO + mPadding, y, getWidth() - mPadding, y, mGridPaint);
                    } else {
                        // display text above line
                        mCanvas.drawLine(mxO - mPadding, y, getWidth() - mPadding, y, mGridPaint);
                        String str = String.valueOf(altitude);
                        textY = y - mLineHeight;
                        if (textY > mPadding) {
                            // Labels stay at least one and a half line heights below the top and
                            // are drawn 1.5 text sizes below text2Y.
                            text2Y = Math.max(mLineHeight * 3 / 2, textY);
                            if (text2Y < canHeight - mGridPaint.getTextSize()) {
                                mCanvas.drawText(str, mxO - getTextWidth(str) - mPadding, (int) (text2Y + mGridPaint.getTextSize() * 1.5), mGridPaint);
                                canHeight = text2Y;
                            }
                        }
                    }
                }

                if (mProfiles != null && getMaxDistance() >= 0) {

                    int displayDistanceLeft = mDistanceZoomLeftDisplayed;
                    int displayDistanceRight = mDistanceZoomRightDisplayed;

                    if (!mXaxisKm) {
                        // In mile mode the range becomes thousandths of a mile, so the grid steps
                        // and AsKilo labels are in miles.
                        displayDistanceRight = (displayDistanceRight * 1000) / METER_PER_MILE;
                        displayDistanceLeft = (displayDistanceLeft * 1000) / METER_PER_MILE;
                    }

                    // draw x axis scale

                    int distUnit;
                    // 1. Calculate minimum difference...
                    int maxcount = Math.max(2, NICE_VERTICAL_GRID_AMOUNT);
                    // E.g. 15000..5000 gives 10000/8 = 1250, rounded by AdjustMeter to 1000.
                    distUnit = AdjustMeter((displayDistanceLeft - displayDistanceRight) / maxcount);
                    int DistanceUnits = getMaxDistance();

                    // Added to every distance label; it is read from the first point list of
                    // profile 0 only.
                    int histAbandoned = mProfiles.get(0).getElevationPointListArray().get(0).getHistoryAbandoned();

                    if (!mXaxisKm) {
                        DistanceUnits = (DistanceUnits * 1000) / METER_PER_MILE;
                    }

                    // Round units up to a multiple of distUnit
                    int startGridDist = (((DistanceUnits - displayDistanceLeft + histAbandoned - 1) / distUnit) + 1) * distUnit;
                    int endGridDist = (((DistanceUnits - displayDistanceRight + histAbandoned - 1) / distUnit) + 1) * distUnit;


                    // Iterate over the displayed distances in the desired step size
                    // to get all vertical lines displayed
                    int GridDist, x, xText;

                    int lastGridXRightx = 0;

                    for (GridDist = startGridDist; GridDist < endGridDist; GridDist += distUnit) {
                        // Turns a grid value back into meters from the left edge, then into
                        // pixels: in that example 8000 is 3000 m in, 30% along the axis.
                        int tval = displayDistanceLeft - DistanceUnits + GridDist - histAbandoned;
                        x = mxO + (mXAxisLength * tval) / (displayDistanceLeft - displayDistanceRight);

                        // The grid line on the origin itself is skipped, as the y axis is already
                        // drawn there.
                        if (x > mxO && x <= mxO + mXAxisLength) {
                            // Draw gridline
                            mCanvas.drawLine(x, myO + mPadding, x, mPadding, mGridPaint);

                            String strDist = AsKilo(GridDist);

                            // Just draw if there is room enough
                            // for the text as well
                            xText = x - getTextWidth(strDist) / 2;
                            // A label is drawn only if it starts one padding past the previous
                            // label's end and stays left of the unit label.
                            if (xText > lastGridXRightx + mPadding
                                    && xText < getWidth() - mxAxisUnitWidth - getTextWidth(strDist) - mPadding) {
                                lastGridXRightx = xText + getTextWidth(strDist);

                                mCanvas.drawText(strDist,
                                        Math.min(xText,
                                                getWidth() - getTextWidth(strDist) - mxAxisUnitWidth - mPadding / 2),
                                        myO + mPadding + mGridPaint.getTextSize(),
                                        mGridPaint);
                            }
                        }
                    }

                    // ----------------------------------------------------
                    // Profil zeichnen
                    // ----------------------------------------------------

                    for (int kProfile = 0; kProfile < mProfiles.size(); kProfile++) {
                        // draw selectedProfile as last one
                        int profileIndex = (mSelectedProfileIndex + kProfile + 1) % mProfiles.size();
                        // Starting one past the selected index and wrapping puts the selected
                        // profile last, on top: with 3 profiles and selection 1 the order is 2, 0,
                        // 1.
                        if (mProfiles != null && profileIndex < mProfiles.size()) {
                            ElevationProfile profile = mProfiles.get(profileIndex);
                            // Pixel points of the profile between the axis ends, where a y of
                            // -32768 marks a point without height.
                            ArrayList<Point> polygon = profile.ComputeCoordinates(mxO, mxO + mXAxisLength, myO, myO - mYAxisLength, mMinHeightOriginal, mMaxHeightOriginal, STEP_SIZE);
                            if (polygon != null) {
                                // select sets of paint for selected or unselected profile
                                Paint lp = null, fp = null;

                                // Profiles 0 to 2 each have their own paint pair; any later
                                // profile uses the selected paints of profile 0.
                                if (profileIndex == 0) {
                                    if (profileIndex == mSelectedProfileIndex) {
                                        lp = mLinePaintFg;
                                        fp = mFillPaintFg;
                                    } else {
                                        lp = mLinePaint;
                                        fp = mFillPaint;
                                    }
                                } else if (profileIndex == 1) {
                                    if (profileIndex == mSelectedProfileIndex) {
                                        lp = mLinePaint2Fg;
                                        fp = mFillPaint2Fg;
                                    } else {
                                        lp = mLinePaint2;
                                        fp = mFillPaint2;
                                    }
                                } else if (profileIndex == 2) {
                                    if (profileIndex == mSelectedProfileIndex) {
                                        lp = mLinePaint3Fg;
                                        fp = mFillPaint3Fg;
                                    } else {
                                        lp = mLinePaint3;
                                        fp = mFillPaint3;
                                    }
                                } else {
                                    lp = mLinePaintFg;
                                    fp = mFillPaintFg;
                                }

                                int maxPoint = polygon.size();
                                if (maxPoint > 1) {
                                    Path path = new Path();
                                    // Walks the points from last to first and turns each run of
                                    // valid points into its own closed area: up from the axis row,
                                    // along the points, down at the next gap, back along the axis
                                    // to the run's start and up again.
                                    Point first = null, terp1 = null;

                                    // keine Steigungswerte, also nur geschlossene
                                    // Flächen, darstellen
                                    for (int i = maxPoint - 1; i >= 0; i--) {
                                        terp1 = polygon.get(i);  // current point on polygon

                                        if (terp1.y != -32768) {
                                            if (first == null) {
                                                path.moveTo(terp1.x, myO);
                                                path.lineTo(terp1.x, terp1.y);
                                                first = terp1;
                                            }
                                            path.lineTo(terp1.x, terp1.y);
                                        } else {
                                            if (first != null) {
                                                path.lineTo(terp1.x, myO);
                                                path.lineTo(first.x, myO);
                                                path.lineTo(first.x, first.y);
                                                first = null;
                                            }
                                        }
                                    }
                                    // Closes a run that reaches the start of the list, using
                                    // terp1, which after the loop is point 0.
                                    if (first != null) {
                                        path.lineTo(terp1.x, myO);
                                        path.lineTo(first.x, myO);
                                        path.lineTo(first.x, first.y);
                                    }
                                    // The outline is drawn first, then the fill over it.
                                    mCanvas.drawPath(path, lp);
                                    mCanvas.drawPath(path, fp);
                                }

                                // Now draw the marker positions
                                for (ElevationMarker marker : profile.getElevationMarkerList()) {
                                    // Only draw markers of the selected profile
                                    if (marker != null && profileIndex == mSelectedProfileIndex) {
                                        // retrieve marker distance to visualize marker on diagram
                                        int markerDistance = marker.getDistance();
                                        // Marker distances are meters from the right end,
                                        // converted like the range in mile mode.
                                        if (!mXaxisKm)
                                            markerDistance = (markerDistance * 1000) / METER_PER_MILE;

                                        //Only if located within displayed distances
                                        if (markerDistance <= displayDistanceLeft && markerDistance >= displayDistanceRight) {
                                            // Index counted from the right edge of the visible
                                            // range, in interpolated steps.
                                            int markerIndex = GetInterpolatedPointIndex(profile, markerDistance - displayDistanceRight, displayDistanceLeft - displayDistanceRight);
                                            if (markerIndex >= 0 && markerIndex < polygon.size()) {
                                                // Retrieve marker height,
                                                int markerHeight = polygon.get(markerIndex).y;

                                                // Test for marker location within display area and
                                                // relocate it, if necessary. The user will be able to see that the marker
                                                // is not exactly at it's location, but this is preferred to having it
                                                // not displayed at all.
                                                if (markerHeight == -32768) {
                                                    // A marker on a gap moves to index - 1, then to
                                                    // index + 1, if that point has a height; otherwise
                                                    // it sits just above the x axis.
                                                    if (markerIndex > 0 && polygon.get(markerIndex - 1).y != -32768)
                                                        markerHeight = polygon.get(--markerIndex).y;
                                                    else if (markerIndex + 1 < polygon.size() && polygon.get(markerIndex + 1).y != -32768)
                                                        markerHeight = polygon.get(++markerIndex).y;
                                                    else
                                                        // at Y position of Scale
                                                        markerHeight = myO - 2;
                                                }
                                                // retrieve marker horizontal coordinate
                                                int markerX = polygon.get(markerIndex).x;

                                                // Draw the marker
                                                switch (marker.getType()) {
                                                    case ActualPosition:
                                                        // Each bitmap is centred on the marker's point.
                                                        mCanvas.drawBitmap(mActualPositionPin,
                                                                markerX - mActualPositionPin.getWidth() / 2,
                                                                markerHeight - mActualPositionPin.getHeight() / 2,
                                                                mLinePaint);
                                                        break;
                                                    case StartFlag:
                                                        mCanvas.drawBitmap(mStartFlag,
                                                                markerX - mStartFlag.getWidth() / 2,
                                                                markerHeight - mStartFlag.getHeight() / 2,
                                                                mLinePaint);

                                                        break;
                                                    case StopOverFlag:
                                                        mCanvas.drawBitmap(mStopOverFlag,
                                                                markerX - mStopOverFlag.getWidth() / 2,
                                                                markerHeight - mStopOverFlag.getHeight() / 2,
                                                                mLinePaint);

                                                        break;
                                                    case DestinationFlag:
                                                        mCanvas.drawBitmap(mDestinationFlag,
                                                                markerX - mDestinationFlag.getWidth() / 2,
                                                                markerHeight - mDestinationFlag.getHeight() / 2,
                                                                mLinePaint);

                                                        break;
                                                    case SelectedFlag:
                                                        mCanvas.drawBitmap(mSelectedFlag,
                                                                markerX - mSelectedFlag.getWidth() / 2,
                                                                markerHeight - mSelectedFlag.getHeight() / 2,
                                                                mLinePaint);

                                                        break;
                                                    case VerticalLine:
                                                        // A vertical line from the profile down to the x
                                                        // axis.
                                                        mCanvas.drawLine(markerX, markerHeight, markerX, myO, mLinePaint);
                                                        break;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } // for each profile
                }
            }

            // Every successful lockCanvas is paired with this post; the gesture flags are cleared
            // only afterwards, so the other gesture type stays ignored until this frame is out.
            unlockCanvasAndPost(mCanvas);

            mScaling = false;
            mScrolling = false;
            isRunning = false;
        }
    }

    // ------------------------------------------------------------------------
    // GetInterpolatedPointIndex
    // ------------------------------------------------------------------------
    // Get the index in the interpolated list for given length
    // in meters.
    // Returns -1 if the point is out of visible area and so
    // not within the list.
    private int GetInterpolatedPointIndex(ElevationProfile profile, int distance, int displayArea_m) {

        // Return -1 as result by default
        int lgt = -1;

        // Retrieve work list
        ElevationPointList egpunktList = profile.getInterpolatedPointList();
        // Without an interpolated list the marker counts as not visible.
        if (egpunktList == null) {
            return lgt;
        }

        // Get count of points and calculate step size
        int count = egpunktList.getCount();
        // A list of 0 or 1 points gives index 0.
        if (count <= 1) {
            return 0;
        }

        // Calculate result length by rounding
        float stepsize = (float) displayArea_m / (float) (count - 1);
        // Rounds to the nearest point: 10000 m over 201 points is 50 m per step, so 1234 m gives
        // 24.68 + 0.5 and index 25.
        lgt = (int) (((float) distance / stepsize) + 0.5);

        // Wrap the result before finish
        if (lgt < 0 || lgt >= count)
            lgt = -1;

        return lgt;
    }
}
