/*
 * Draws heart-rate profiles (heart rate over distance) onto this TextureView's surface, with
 * arrowed axes, labelled grid lines, filled curves and bitmap markers, and lets the user pinch to
 * zoom, drag to pan and tap for a detail dialog. Callers fill profiles with setData, align them
 * with recalcSize, then call render; nothing is drawn until the surface texture is available. Each
 * redraw recomputes the axes from the view size and the overall heart-rate range, rebuilds every
 * profile's interpolated list at one point per STEP_SIZE pixels, then runs HeartRateRenderThread
 * synchronously on the calling thread. The visible window is a distance range in which
 * mDistanceZoomLeftDisplayed is the larger bound; gestures change it only through setDistances.
 */
package com.mirator.controls.heartratechart;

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
import android.graphics.Paint.Align;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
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
import com.mirator.userapi.common.HeartRatePoint;
import com.mirator.userapi.common.HeartRatePointList;
import com.mirator.userapi.common.Quantity;

import java.util.ArrayList;

import timber.log.Timber;

public class HeartRateView extends TextureView implements TextureView.SurfaceTextureListener {
    /**
     * Display density from DetermineAxes, used to add 2 density-independent pixels of spacing
     * below the x-axis labels.
     */
    float mDensity = 0;
    private static final int METER_PER_MILE = 1609;
    private Paint mBGPaint = null;
    private Paint mGridPaint = null;
    private Paint mFillPaint = null;
    private Paint mLinePaint = null;
    private Paint mFillPaintFg = null;
    private Paint mLinePaintFg = null;
    private boolean mXaxisKm = true; // if true, x-axis in km, else in mi
    private static final int STEP_SIZE = 2;  // Distance between two height values
    private int mMarginTop;
    /**
     * Pixels kept free to the right of the x-axis; DetermineAxes subtracts it from the view width.
     */
    private int mMarginRight = 40;
    /**
     * Height of one text line (grid text size plus 2 dp). Grid lines whose y is at or above this
     * get no heart-rate label.
     */
    private int mLineHeight;
    /**
     * Range used to scale the y-axis, recomputed from the interpolated lists on every frame; the
     * Original pair holds the range over all raw point lists.
     */
    private int mMinHrm = 0;
    private int mMaxHrm = 0;
    private int mMinHrmOriginal = 0;
    private int mMaxHrmOriginal = 0;
    /**
     * Pixel position of the y-axis (mxO) and of the x-axis (myO), so the plot origin is (mxO,
     * myO).
     */
    private int mxO;
    private int myO;
    /**
     * Visible distance window. Left is the larger value, right the smaller; setDistances rejects
     * any right greater than left.
     */
    private int mDistanceZoomLeftDisplayed;
    private int mDistanceZoomRightDisplayed;
    private String mxAxisUnit;
    private String myAxisUnit;
    /**
     * Pixel widths of the unit labels, used to keep tick labels clear of them.
     */
    private int mxAxisUnitWidth;
    private int myAxisUnitWidth;
    private int mPadding;
    /**
     * Plot area size in pixels. DetermineAxes keeps the x length even so that dividing it by
     * STEP_SIZE loses no pixel.
     */
    private int mXAxisLength;
    private int mYAxisLength;
    /**
     * When true, no gesture detectors are used and touches fall through to the default TextureView
     * handling.
     */
    private boolean mDynamic;
    private Context mContext;
    /**
     * One profile per index passed to setData. Index 0 uses the background paints unless it is
     * selected.
     */
    private ArrayList<HeartRateProfile> mProfiles;


    /**
     * Marker bitmaps, decoded once in init and drawn centred on their point.
     */
    private Bitmap mStartFlag;
    private Bitmap mStopOverFlag;
    private Bitmap mDestinationFlag;
    private Bitmap mActualPositionPin;
    private Bitmap mSelectedFlag;

    /**
     * Most recent tap dialog; a new one is created on each qualifying tap.
     */
    Dialog mInfoDialog = null;
    /**
     * Read on ACTION_UP in onTouchEvent, so that lifting the finger at the end of a zoom or pan
     * does not open the dialog.
     */
    boolean mEatup = false;

    /**
     * Profile that tap queries read, whose markers are drawn, and which is painted last so it lies
     * on top.
     */
    private int mSelectedProfileIndex;
    /**
     * Gate for renderProfile; toggled by the surface texture callbacks.
     */
    private boolean mSurfaceAvailable = false;


    // Pinch and Drag for zooming & scrolling
    private static final int MIN_DISTANCE = 100;
    /**
     * Make pinch and drag mutually exclusive within a frame; the render runnable clears both after
     * posting.
     */
    private boolean mScaling;
    private boolean mScrolling;
    private GestureDetector mGestureDetector;
    private ScaleGestureDetector mScaleGestureDetector;

    /**
     * Number of intervals the y range (5) and the visible x range (8) are split into before
     * AdjustMeter rounds the step.
     */
    private static final int NICE_HORIZONTAL_GRID_AMOUNT = 5;
    private static final int NICE_VERTICAL_GRID_AMOUNT = 8;

    public HeartRateView(Context context) {
        this(context, null);
    }

    public HeartRateView(Context context,
                          AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * mContext must be set before init, because setAttributes reaches setGridPaint, which uses
     * mContext to query the window manager.
     */
    public HeartRateView(Context context,
                          AttributeSet attrs,
                          int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init(attrs, defStyle);
    }

    /**
     * Forces MATCH_PARENT in both directions, builds all paints, and registers this view as its
     * own surface listener so that rendering can start once the texture exists.
     */
    private void init(AttributeSet attrs, int defStyle) {
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        setLayoutParams(lp);
        mProfiles = new ArrayList<>();
        setAttributes(attrs);
        setSurfaceTextureListener(this);
        mStartFlag = BitmapFactory.decodeResource(getResources(), R.drawable.uc_misc_flag_start);
        mStopOverFlag = BitmapFactory.decodeResource(getResources(), R.drawable.uc_misc_flag_stopover);
        mDestinationFlag = BitmapFactory.decodeResource(getResources(), R.drawable.uc_misc_flag_destination);
        mActualPositionPin = BitmapFactory.decodeResource(getResources(), R.drawable.uc_misc_position);
        mSelectedFlag = BitmapFactory.decodeResource(getResources(), R.drawable.uc_misc_pin);
    }

    /**
     * Turns a drag distance in pixels into a shift of the window proportional to its current
     * width. Example: window 10000 wide, axis 800 px, drag 100 px gives 10000*100/800 = 1250, and
     * both bounds are lowered by 1250.
     */
    private boolean ScrollGraph(int xMoveInPixels) {
        // A zero move changes nothing, so the caller does not recompute or redraw.
        if (xMoveInPixels == 0) {
            return false;
        }
        int actualZoom = mDistanceZoomLeftDisplayed - mDistanceZoomRightDisplayed;
        int zoomFactorForScrolling = actualZoom * xMoveInPixels / mXAxisLength;
        // panGraph keeps the width and pushes the window back inside [0, max distance].
        return panGraph(mDistanceZoomLeftDisplayed - zoomFactorForScrolling, mDistanceZoomRightDisplayed - zoomFactorForScrolling);
    }

    /*
    Adjusts the current graph by the delta given. May zoom, may pan or may only flag as dirty but
    does not re-render.
    If the content is dirty, returns true, otherwise false
    */
    private boolean AdjustGraph(int xMoveInPixels, int yMoveInPixels, boolean causeRefresh) {
        // Computes a symmetric change to both bounds. A positive result narrows the window (zoom
        // in) and a negative one widens it (zoom out).
        int left = mDistanceZoomLeftDisplayed;
        int right = mDistanceZoomRightDisplayed;
        // Example with axis 800: pinch out gives xMove 36, so the position is 400-36 = 364. Pinch
        // in gives xMove -44, so 400+44 = 444, which the next branch negates to -444.
        int positionOfTouch = (mXAxisLength / 2) - xMoveInPixels;
        // The value only becomes zero when the move equals half the axis. The y sign then decides;
        // onScale passes 0, so this gives no change.
        if (positionOfTouch == 0) {
            positionOfTouch = (int) Math.signum(yMoveInPixels);
        } else if (xMoveInPixels < 0) {
            positionOfTouch = positionOfTouch * -1;
        }
        // scale the touch position based on the different scales.
        int actualZoom = left - right;
        // Wider windows scale the change up: a 20000-wide window multiplies by 4, so a zoom-out of
        // -444 becomes -1776.
        int slowDownFactor = Math.max(1, actualZoom / 5000);
        positionOfTouch = slowDownFactor * positionOfTouch;
        // Only zoom-in is damped, more strongly the narrower the window. Example: 364 at a
        // 3000-wide window becomes 364/3 = 121, narrowing the window by 242.
        if (positionOfTouch > 0) {
            // Zooming in, slow down depending on the current zoom
            if (actualZoom < 1000) {
                positionOfTouch = positionOfTouch / 20;
            } else if (actualZoom < 2000) {
                positionOfTouch = positionOfTouch / 5;

            } else if (actualZoom < 5000) {
                positionOfTouch = positionOfTouch / 3;

            } else if (actualZoom < 10000) {
                positionOfTouch = positionOfTouch / 2;
            }
        }
        // The left bound moves down and the right bound moves up by the same amount, so the window
        // shrinks or grows around its middle.
        return ZoomGraph(left - positionOfTouch, right + positionOfTouch, causeRefresh);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Gestures are only handled when the data was set as non-dynamic. The scale detector sees
        // every event first, so a pinch is tracked even when the gesture detector consumes the
        // event.
        if (!mDynamic && mScaleGestureDetector != null) {
            mScaleGestureDetector.onTouchEvent(event);
            if (mGestureDetector.onTouchEvent(event)) {
                return true;
            }

            // Tap handling only happens when no pinch is in progress.
            if (!mScaleGestureDetector.isInProgress()) {
                // On release, display info dialog if touch point within a available heart rate data point
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // A gesture just changed the window, so this release ends that gesture; it is
                    // swallowed and the flag is re-armed only by the next range change.
                    if (mEatup) {
                        mEatup = false;
                        return false;
                    }

                    float x = event.getX();
                    HeartRatePointList points = mProfiles.get(mSelectedProfileIndex).getInterpolatedPointList();
                    ArrayList<HeartRatePointList> heartRatePointListArray = mProfiles.get(mSelectedProfileIndex).getHeartRatePointListArray();
                    // Interpolated index 0 is at the right end of the plot. Example: 400 points
                    // and x = mxO+mPadding+200 give 400-200/2 = 300. Taps left of the plot clamp
                    // to 0.
                    int index = Math.max(points.getCount() - (int) ((x - mxO - mPadding) / STEP_SIZE), 0);
                    HeartRateProfile actualProfile = mProfiles.get(mSelectedProfileIndex);
                    float mDistancePerDataPoint = actualProfile.getMeterPerPixel();
                    ArrayList<HeartRateMarker> heartRateMarkerList = actualProfile.getHeartRateMarkerList();
                    // Removes a SelectedFlag left by an earlier tap, so tapping never accumulates
                    // more than one.
                    if (heartRateMarkerList.size() > 0) {
                        HeartRateMarker lastPoint = actualProfile.getHeartRateMarker(heartRateMarkerList.size() - 1);
                        if (lastPoint.getType() == HeartRateMarker.HeartRateMarkerType.SelectedFlag) {
                            heartRateMarkerList.remove(heartRateMarkerList.size() - 1);
                        }
                    }
                    // Index 0 is excluded, and the marker and dialog appear only where the point
                    // has a positive heart rate.
                    if ((index > 0) && (index < points.getCount())) {
                        HeartRatePoint heartRatePoint = points.get(index);
                        if (heartRatePoint.getHeartRate() > 0) {
                            int totalProfileLength = actualProfile.getLength();
                            // The distance in the window, measured from the right bound, is the
                            // index times the profile's meter-per-pixel factor. Adding the last
                            // list's zoomed right draw distance turns it into an absolute
                            // position.
                            int meterFromStart = (int) (index * mDistancePerDataPoint);
                            HeartRatePointList pointList = heartRatePointListArray.get(heartRatePointListArray.size() - 1);
                            meterFromStart += pointList.getDrawDistanceRightZoomed();
                            actualProfile.AddHeartRateMarker(meterFromStart, false, HeartRateMarker.HeartRateMarkerType.SelectedFlag);
                            renderProfile();

                            // Absolute positions count down towards the end of the profile, so the
                            // distance from the start is the length minus the position. The second
                            // line shows the remainder, which equals meterFromStart.
                            int fromStart = totalProfileLength - meterFromStart;
                            String infoUserStories = "";
                            Resources res = getResources();
                            String distance = res.getString(R.string.uc_distance_from_start) + " "
                                    + Quantity.Format(fromStart, Quantity.Type.Length) + "\n";
                            infoUserStories += distance;
                            String toDestination = res.getString(R.string.uc_distance_to_destination) + " "
                                    + Quantity.Format(totalProfileLength - fromStart, Quantity.Type.Length) + "\n";
                            infoUserStories += toDestination;

                            String pulse = res.getString(R.string.uc_heart_rate) + " "
                                    + Quantity.Format(heartRatePoint.getHeartRate(), Quantity.Type.Frequency, Quantity.OutputFormat.Bpm);
                            infoUserStories += pulse;
                            // A plain cancelable dialog with no title and no background dimming,
                            // stretched horizontally, whose content is a single TextView.
                            mInfoDialog = new Dialog(mContext);

                            mInfoDialog.setCancelable(true);
                            mInfoDialog.setTitle("");
                            mInfoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            // No dimming behind the dialog
                            mInfoDialog.getWindow().setDimAmount(0);
                            WindowManager.LayoutParams lp = mInfoDialog.getWindow().getAttributes();
                            lp.gravity = Gravity.FILL_HORIZONTAL;

                            // If the touch is in the middle part of the view, move the dialog up
                            // to avoid covering the touched position
                            int pos = (int) (event.getY() / (float) getHeight() * 100);
                            // Taps between 25% and 60% of the view height shift the dialog up by a
                            // quarter of the view height.
                            if (pos > 25 && pos < 60) {
                                lp.y = getHeight() / -4;
                            }
                            mInfoDialog.getWindow().setAttributes(lp);

                            TextView text = new TextView(mContext);
                            text.setText(infoUserStories);
                            mInfoDialog.setContentView(text);
                            mInfoDialog.show();

                            // Cancelling the dialog removes the temporary SelectedFlag again and
                            // redraws, which restores the plot as it was before the tap.
                            mInfoDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    HeartRateProfile actualProfile = mProfiles.get(mSelectedProfileIndex);
                                    ArrayList<HeartRateMarker> list = actualProfile.getHeartRateMarkerList();
                                    if (list.size() > 0) {
                                        HeartRateMarker lastPoint = actualProfile.getHeartRateMarker(list.size() - 1);
                                        if (lastPoint.getType() == HeartRateMarker.HeartRateMarkerType.SelectedFlag) {
                                            list.remove(list.size() - 1);
                                        }
                                    }
                                    renderProfile();
                                }
                            });
                        }
                    }
                }
            }

            // In non-dynamic mode every event is reported as consumed, so the detectors keep
            // receiving the rest of the gesture.
            return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Drag listener: it pans the window and redraws while no pinch is active in the current frame.
     */
    private class AltitudeProfileGestureDetector extends
            GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                float distanceX, float distanceY) {
            if (!mScaling) {
                boolean change = ScrollGraph((int) distanceX);
                // Only a real window change marks the frame as scrolling and rebuilds each
                // profile's interpolated list at half the axis length in points, for the new
                // bounds.
                if (change) {
                    mScrolling = true;
                    for (HeartRateProfile actualProfile : mProfiles) {
                        actualProfile.CreateInterpolatedPointList(mXAxisLength / 2, mDistanceZoomLeftDisplayed,
                                mDistanceZoomRightDisplayed);
                    }
                    GetMinMaxHeartRateToDisplay();
                    renderProfile();
                }
            }
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            // Flings cause no motion; the release is left to onTouchEvent.
            return false;
        }
    }

    /**
     * Pinch listener: it converts each scale step into a zoom through AdjustGraph.
     */
    private class AltitudeProfilePinchGestureDetector extends
            ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float pinchFactor = detector.getScaleFactor();
            // A drag in the current frame blocks pinch handling until the render runnable clears
            // mScrolling.
            if (!mScrolling) {
                // factor > 1 means pinching outward, zoom in
                //        < 1 means pinching inward, zoom out
                int pixelNearlyMiddle = (int) ((mXAxisLength / 2) / pinchFactor) / 10;
                // Example with axis 800: factor 1.1 gives (int)(400/1.1)/10 = 36, and factor 0.9
                // gives 444/10 = 44, negated to -44 for zooming out.
                if (pinchFactor < 1) {
                    pixelNearlyMiddle = -1 * pixelNearlyMiddle;
                }
                // causeRefresh is true, so a valid new window is stored immediately through
                // setDistances.
                boolean change = AdjustGraph(pixelNearlyMiddle, 0, true);
                if (change) {
                    mScaling = true;
                    for (HeartRateProfile actualProfile : mProfiles) {
                        actualProfile.CreateInterpolatedPointList(mXAxisLength / 2, mDistanceZoomLeftDisplayed,
                                mDistanceZoomRightDisplayed);
                    }
                }
                // The range and the redraw run on every scale step, even when the window did not
                // change.
                GetMinMaxHeartRateToDisplay();
                renderProfile();
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Reads six colours from the ElevationProfile styleable, falling back to colour resources, and
     * builds the background, grid and two line/fill paint pairs. The Fg pair is used for the
     * selected profile and for every profile other than index 0.
     */
    protected void setAttributes(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray attrsArray = this.getContext().getTheme()
                    .obtainStyledAttributes(attrs, R.styleable.ElevationProfile, 0, 0);

            try {
                int elevationProfileFill = attrsArray.getColor(R.styleable.ElevationProfile_fillColorElevation, this.getResources().getColor(R.color.elevationprofile_fill));

                int elevationProfileLine = attrsArray.getColor(R.styleable.ElevationProfile_lineColorElevation, this.getResources().getColor(R.color.elevationprofile_line));

                int elevationProfileFillFg = attrsArray.getColor(R.styleable.ElevationProfile_fillColorElevationFg, this.getResources().getColor(R.color.elevationprofile_fill_fg));

                int elevationProfileLineFg = attrsArray.getColor(R.styleable.ElevationProfile_lineColorElevationFg, this.getResources().getColor(R.color.elevationprofile_line_fg));

                int elevationProfileBackground = attrsArray.getColor(R.styleable.ElevationProfile_backgroundColorElevation, this.getResources().getColor(R.color.elevationprofile_background));

                int elevationProfileGrid = attrsArray.getColor(R.styleable.ElevationProfile_gridColorElevation, this.getResources().getColor(R.color.elevationprofile_grid));

                setBackgroundPaint(elevationProfileBackground);
                setGridPaint(elevationProfileGrid);
                mLinePaint = setLinePaint(elevationProfileLine);
                mFillPaint = setFillPaint(elevationProfileFill);

                mLinePaintFg = setLinePaint(elevationProfileLineFg);
                mFillPaintFg = setFillPaint(elevationProfileFillFg);
            } catch (Exception e) {
                Timber.e(e, "Error in setAttributes of altitude profile");
            } finally {
                // The TypedArray is recycled in finally, so it is returned even when reading a
                // colour fails.
                attrsArray.recycle();
            }
        } else {
            int elevationProfileLine = this.getResources().getColor(R.color.elevationprofile_line);
            int elevationProfileFill = this.getResources().getColor(R.color.elevationprofile_fill);
            int elevationProfileLineFg = this.getResources().getColor(R.color.elevationprofile_line_fg);
            int elevationProfileFillFg = this.getResources().getColor(R.color.elevationprofile_fill_fg);
            int elevationProfileBackground = this.getResources().getColor(R.color.elevationprofile_background);
            setGridPaint(this.getResources().getColor(R.color.elevationprofile_grid));
            setBackgroundPaint(elevationProfileBackground);

            mLinePaint = setLinePaint(elevationProfileLine);
            mFillPaint = setFillPaint(elevationProfileFill);

            mLinePaintFg = setLinePaint(elevationProfileLineFg);
            mFillPaintFg = setFillPaint(elevationProfileFillFg);
        }
    }

    /**
     * The grid paint draws axes and grid lines and is also the measure for all label text, so its
     * text size decides the axis margins in DetermineAxes.
     */
    protected void setGridPaint(int color) {
        mGridPaint = new Paint();
        mGridPaint.setColor(color);
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        display.getMetrics(metrics);
        double density = metrics.scaledDensity;
        // Text size in pixels, by scaled density: 50 at 4 or more, 35 at 2 or more, otherwise 25.
        if (density >= 4) {
            mGridPaint.setTextSize(50);
        } else if (density >= 2) {
            mGridPaint.setTextSize(35);
        } else {
            mGridPaint.setTextSize(25);
        }
        mGridPaint.setTextAlign(Align.LEFT);
        mGridPaint.setAntiAlias(true);
    }

    /**
     * Fill paint in the background colour.
     */
    protected void setBackgroundPaint(int color) {
        mBGPaint = new Paint();
        mBGPaint.setColor(color);
        mBGPaint.setStyle(Style.FILL);
    }


    /**
     * Returns a new fill-style paint; it is used to fill the area under a curve.
     */
    protected Paint setFillPaint(int color) {
        Paint paPaint = new Paint();
        paPaint.setColor(color);
        paPaint.setStyle(Style.FILL);
        return paPaint;
    }

    /**
     * Returns a new 2 px round-capped, anti-aliased stroke paint. It outlines curves and is also
     * passed when drawing marker bitmaps and vertical marker lines.
     */
    protected Paint setLinePaint(int color) {
        Paint paPaint = new Paint();
        paPaint.setColor(color);
        paPaint.setStyle(Style.STROKE);
        paPaint.setTextSize(25);
        paPaint.setTextAlign(Align.LEFT);
        paPaint.setStrokeWidth(2);
        paPaint.setStrokeCap(Cap.ROUND);
        paPaint.setAntiAlias(true);
        return paPaint;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The view takes the spec sizes as given, ignoring the measure mode, so it fills whatever
        // size the parent offers.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width;
        int height;

        width = MeasureSpec.getSize(widthMeasureSpec);
        height = MeasureSpec.getSize(heightMeasureSpec);

        setMeasuredDimension(width, height);
    }

    /*
    Determines min and max heart rate of the interpolated (displayed) point lists.
    Falls back to default values if no overall min and max heart rate is known.
     */
    private void GetMinMaxHeartRateToDisplay() {
        // Starting from the opposite extremes lets the first real value replace each sentinel.
        mMaxHrm = Short.MIN_VALUE;
        mMinHrm = Short.MAX_VALUE;
        if (mProfiles != null) {
            for (HeartRateProfile actualProfile : mProfiles) {
                HeartRatePointList pointList = actualProfile.getInterpolatedPointList();
                // A zero minimum is skipped (only values above 0 count), while a maximum of 0 is
                // accepted.
                if ((pointList != null) && (pointList.getMinHeartRate() != null)) {
                    if ((pointList.getMaxHeartRate().getHeartRate() >= 0) && pointList.getMaxHeartRate().getHeartRate() > mMaxHrm) {
                        mMaxHrm = pointList.getMaxHeartRate().getHeartRate();
                    }
                    if ((pointList.getMinHeartRate().getHeartRate() > 0) && pointList.getMinHeartRate().getHeartRate() < mMinHrm) {
                        mMinHrm = pointList.getMinHeartRate().getHeartRate();
                    }
                }
            }
        }

        // Defaults apply only when the overall range has a non-positive bound; a maximum still at
        // its negative sentinel then becomes 250.
        if ((mMinHrmOriginal <= 0) || (mMaxHrmOriginal <= 0)) {
            if (mMaxHrm <= 0) mMaxHrm = 250;
            if (mMinHrm <= 0) mMinHrm = 30;
        }
    }


    /**
     * Scans every raw point list of every profile for the overall range. Unlike the display range,
     * a minimum of 0 is accepted here.
     */
    private void GetMinMaxHrmOverall() {
        mMaxHrmOriginal = Short.MIN_VALUE;
        mMinHrmOriginal = Short.MAX_VALUE;
        for (HeartRateProfile actualProfile : mProfiles) {
            for (int i = 0; i < actualProfile.size(); i++) {
                // The loop bound is the profile's size(), used as the count of its point lists.
                HeartRatePointList pointList = (actualProfile.getHeartRatePointListArray()).get(i);
                HeartRatePoint minPoint = pointList.getMinHeartRate();
                HeartRatePoint maxPoint = pointList.getMaxHeartRate();
                if ((maxPoint != null) && (maxPoint.getHeartRate() >= 0) && (maxPoint.getHeartRate() > mMaxHrmOriginal)) {
                    mMaxHrmOriginal = maxPoint.getHeartRate();
                }
                if ((minPoint != null) && (minPoint.getHeartRate() >= 0) && (minPoint.getHeartRate() < mMinHrmOriginal)) {
                    mMinHrmOriginal = minPoint.getHeartRate();
                }
            }
        }
        // The condition holds exactly when no maximum was found. The maximum then becomes 250,
        // while the minimum keeps what was found or its sentinel.
        if (((mMinHrmOriginal == Short.MAX_VALUE) || (mMaxHrmOriginal == Short.MIN_VALUE)) && (mMaxHrmOriginal == Short.MIN_VALUE)) {
            mMaxHrmOriginal = 250;
        }
    }

    /*
     * Determine origin, units and lengths of the axes from the overall heart rate range
     * and the size of the view.
    */
    private void DetermineAxes() {
        // The overall range must be known first, because the width of the maximum's label sets how
        // far the y-axis sits from the left edge.
        GetMinMaxHrmOverall();
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        display.getMetrics(metrics);
        mDensity = metrics.density;
        // These values only size the labels here; the render runnable recomputes the display range
        // before drawing.
        mMinHrm = mMinHrmOriginal;
        mMaxHrm = mMaxHrmOriginal;

        // Determine xO
        mxO = getTextWidth(String.valueOf(mMaxHrm));
        // Determine yO
        myO = (int) (mGridPaint.getTextSize() + 2 * mDensity);
        // Example with text size 35 at density 2: myO is 35+4 = 39, so the line height is 39 and
        // the padding 19.
        mLineHeight = myO;
        mPadding = (int) myO / 2;
        mxAxisUnit = mXaxisKm ? "km" : "mi";
        mxAxisUnitWidth = getTextWidth(mxAxisUnit);
        myAxisUnit = "bpm";
        myAxisUnitWidth = getTextWidth(myAxisUnit);
        // The y-axis is placed after the padding plus the wider of the largest heart-rate label
        // and the "bpm" label.
        mxO = mPadding + Math.max(mxO, myAxisUnitWidth);
        // The x-axis sits one padding and one text line above the bottom of the view, leaving room
        // for the tick labels.
        myO = getHeight() - mPadding - myO;
        mXAxisLength = getWidth() - mxO - mMarginRight;
        mYAxisLength = myO - mMarginTop;
        // An odd length moves the axis right by 1 and shortens the plot by 1. A negative length
        // has a negative remainder and is left unchanged.
        int rest = mXAxisLength % 2;
        if (rest > 0) {
            mxO += (2 - rest);
            mXAxisLength -= (2 - rest);
        }
    }

    /**
     * Sums the per-character widths from the grid paint. Each width is truncated to an int first,
     * so the result can be slightly below the real text width.
     */
    int getTextWidth(String text) {
        float[] textWidth = new float[20];
        mGridPaint.getTextWidths(text, 0, text.length(), textWidth);
        float sum = 0;
        for (int i = 0; i < text.length(); i++) {
            sum += (int) textWidth[i];
        }
        return (int) sum;
    }

    // Rounds the given step to a "nice" value (1, 2, 2.5, 5 or 10 times a power of ten)
    private static int AdjustMeter(int meter) {
        // Divides by 10 with rounding until one digit remains, counting the powers of ten.
        // Example: 1234 becomes 123, 12, 1 with factor 1000, giving 1000; 37 becomes 4 with factor
        // 10, giving 25.
        int factor = 1;
        int meter_divider = meter;
        while (meter_divider >= 10) {
            meter_divider = (meter_divider + 4) / 10;
            factor = factor * 10;
        }
        // A leading digit of 0, from an input of 0 or a negative input, falls into the second
        // branch and yields 2. The step therefore never becomes 0, which keeps the grid loops
        // advancing.
        if (meter_divider == 1) {
            meter = factor;
        } else if (meter_divider <= 3) {
            meter = 2 * factor;
        } else if (meter_divider == 4) {
            // With factor 1, the result is 25/10 = 2, so 2.5 only appears from 25 upward.
            meter = (25 * factor) / 10;
        } else if (meter_divider <= 7) {
            meter = 5 * factor;
        } else {
            meter = 10 * factor;
        }
        return meter;
    }

    /**
     * Clamps the requested window to [0, max distance] and rejects windows narrower than
     * MIN_DISTANCE. It stores the result only when causeRefresh is true and the window actually
     * changed.
     */
    public boolean ZoomGraph(int leftDistance, int rightDistance, boolean causeRefresh) {
        int maxDistance = getMaxDistance();
        if (leftDistance > maxDistance) {
            leftDistance = maxDistance;
        }
        if (rightDistance < 0) {
            rightDistance = 0;
        }
        // Example: left 300 and right 450 become left 451, right 450. That window is only 1 wide,
        // so the next check rejects it.
        if (rightDistance > leftDistance) {
            // right moved behind left
            leftDistance = rightDistance + 1;
        }

        if ((leftDistance - rightDistance) < MIN_DISTANCE) {
            return false;
        }

        // With causeRefresh false, the result is always false and nothing is stored.
        if (causeRefresh) {
            return setDistances(leftDistance, rightDistance);
        }

        return false;
    }

    /**
     * Shifts both bounds by the same amount to bring the window back inside [0, max distance], so
     * its width is kept. Example with max 5000: 5300/2300 becomes 5000/2000, and 1800/-200 becomes
     * 2000/0.
     */
    public boolean panGraph(int start, int finish) {
        int overflow = start - getMaxDistance();
        if (overflow > 0) {
            start = start - overflow;
            finish = finish - overflow;
        }
        if ((0 - finish) > 0) {
            start = start + (0 - finish);
            finish = finish + (0 - finish);
        }
        return setDistances(start, finish);
    }

    /**
     * Rejects unchanged and inverted ranges. Every accepted change arms mEatup, so the next
     * ACTION_UP is swallowed; recalcSize disarms it again after setting the full range.
     */
    private boolean setDistances(int leftDistance, int rightDistance) {
        // A window identical to the current one counts as no change, so callers skip rebuilding
        // and redrawing.
        if (((mDistanceZoomLeftDisplayed == leftDistance) && (mDistanceZoomRightDisplayed == rightDistance)) ||
                (rightDistance > leftDistance )) {
            return false;
        }
        mDistanceZoomLeftDisplayed = leftDistance;
        mDistanceZoomRightDisplayed = rightDistance;
        mEatup = true;
        return true;
    }

    /**
     * Each profile's length is the sum of (draw left minus draw right) over its point lists. The
     * longest profile wins, and the result is 0 with no profiles.
     */
    public int getMaxDistance() {
        int max = 0;
        for (HeartRateProfile actualProfile : mProfiles) {
            int length = 0;
            for (int i = 0; i < actualProfile.size(); i++) {
                length += (actualProfile.getHeartRatePointListArray()).get(i).getDrawDistanceLeft() - (actualProfile.getHeartRatePointListArray()).get(i).getDrawDistanceRight();
            }
            if (length > max) {
                max = length;
            }
        }
        return max;
    }

    public boolean getXaxisKm() {
        return mXaxisKm;
    }

    /**
     * Takes effect on the next renderProfile, when DetermineAxes picks the unit label and the
     * render converts distances. recalcSize also passes it to setOffset.
     */
    public void setXaxisKm(boolean xAxisKm) {
        this.mXaxisKm = xAxisKm;
    }

    public int getSize() {
        return mProfiles.size();
    }

    /**
     * Returns null for an index at or past the end.
     */
    public HeartRateProfile getData(int index) {
        if (mProfiles.size() > index) {
            return mProfiles.get(index);
        }
        return null;
    }

    public void clearData() {
        mProfiles.clear();
    }

    /**
     * Replaces the marker list of an existing profile; the index must already have been created by
     * setData.
     */
    public void setMarkerData(ArrayList<HeartRateMarker> markerList, int index) {
        HeartRateProfile actualProfile = mProfiles.get(index);
        actualProfile.setHeartRateMarkerList(markerList);
    }

    /**
     * Each call overwrites mDynamic, so the last call decides whether gestures are handled. The
     * detectors are created once, on the first non-dynamic call.
     */
    public void setData(ArrayList<HeartRatePointList> heartRatePointListArray, ArrayList<HeartRateMarker> heartRateMarkerList, int index, boolean dynamic) {
        mDynamic = dynamic;
        if (!dynamic) {
            if (mGestureDetector == null) {
                // user is allowed to move in the graph
                mGestureDetector = new GestureDetector(mContext, new AltitudeProfileGestureDetector());
                mScaleGestureDetector = new ScaleGestureDetector(mContext, new AltitudeProfilePinchGestureDetector());
            }
        }
        // Grows the list until the requested index exists.
        while (mProfiles.size() <= index) {
            mProfiles.add(new HeartRateProfile(index));
        }
        HeartRateProfile actualProfile = mProfiles.get(index);
        actualProfile.AddHeartRatePoints(heartRatePointListArray);
        actualProfile.setHeartRateMarkerList(heartRateMarkerList);
    }

    /**
     * Call after all setData calls. When there are several profiles, every shorter profile gets an
     * offset equal to its shortfall from the longest. The window is then set to the full range.
     */
    public void recalcSize() {
        int maxdistance = getMaxDistance();
        if (mProfiles.size() > 1) {
            for (int i = 0; i < mProfiles.size(); i++) {
                HeartRateProfile actualProfile = mProfiles.get(i);
                int diff = maxdistance - actualProfile.getLength();
                if (diff > 0) {
                    actualProfile.setOffset(diff, mXaxisKm);
                }
            }
        }
        setDistances(maxdistance, 0);
        // Clears the flag setDistances may have armed, so the first tap after loading is not
        // swallowed.
        mEatup = false;
    }

    /*
     * Create the interpolated point list and render the graph
     */
    public void render() {
        renderProfile();
    }

    /**
     * Redraws immediately. The index is used as given by onTouchEvent and by the render loop.
     */
    public void setSelectedProfileIndex(int index) {
        mSelectedProfileIndex = index;
        renderProfile();
    }

    /**
     * Formats thousandths with a comma and drops trailing zeros: 2000 gives "2", 2500 gives "2,5",
     * 2050 gives "2,05", 2005 gives "2,005", and 0 gives "0".
     */
    private static String AsKilo(int meter) {
        if (meter == 0) {
            return "0";
        }
        int full = meter / 1000;
        meter = meter % 1000;
        // The leading-zero padding is chosen before trailing zeros are stripped, so 50 keeps one
        // leading zero and becomes "05".
        String s = meter < 10 ? "00" : meter < 100 ? "0" : "";
        if (meter == 0) {
            return String.valueOf(full);
        }
        while ((meter >= 10) && ((meter % 10) == 0)) {
            meter = meter / 10;
        }
        String result = String.valueOf(full) + "," + s
                + String.valueOf(meter);
        return result;
    }

    /**
     * The first possible drawing point; any data set earlier is drawn now.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        mSurfaceAvailable = true;
        renderProfile();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        // ignored

    }

    /**
     * Stops later renders from locking a canvas. Returning true tells TextureView it may release
     * the surface texture.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        mSurfaceAvailable = false;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    /**
     * Axes come first because the number of interpolated points is the plot width divided by
     * STEP_SIZE (one point per 2 pixels).
     */
    protected void renderProfile() {
        if (mSurfaceAvailable) {
            DetermineAxes();
            for (HeartRateProfile actualProfile : mProfiles) {
                actualProfile.CreateInterpolatedPointList(mXAxisLength / STEP_SIZE);
            }
            // run() is called directly rather than on a new Thread, so drawing completes on the
            // caller's thread before this returns.
            new HeartRateRenderThread().run();
        }
    }

    /**
     * Draws one complete frame: background, axes, grid with labels, every profile's curve, and the
     * selected profile's markers.
     */
    class HeartRateRenderThread implements Runnable {
        public boolean isRunning = false;

        @Override
        public void run() {
            // Nothing is drawn unless profile 0 has a non-null first point list; that list also
            // supplies the x-axis tick offset.
            if ((mProfiles == null) || (mProfiles.size() <= 0)) return;
            if (mProfiles.get(0) == null) return;
            if ((mProfiles.get(0).getHeartRatePointListArray() == null) || (mProfiles.get(0).getHeartRatePointListArray().size() <= 0))
                return;
            if (mProfiles.get(0).getHeartRatePointListArray().get(0) == null) return;

            isRunning = true;

            // With no canvas available, the view is invalidated and the frame is skipped.
            Canvas c = lockCanvas();
            if (c == null) {
                invalidate();
                return;
            }

            // The y scale uses the range of the currently interpolated points, so zooming into a
            // calmer stretch stretches the curve vertically.
            GetMinMaxHeartRateToDisplay();

            /*
             * Draw the y-axis
             */
            int numFragments = Math.max(2, NICE_HORIZONTAL_GRID_AMOUNT);
            // The y step comes from the overall range, so grid spacing stays steady while zooming.
            // Example: 60..180 gives 120/5 = 24, which AdjustMeter rounds to 20.
            int stepy = AdjustMeter((mMaxHrmOriginal - mMinHrmOriginal) / numFragments);
            // Tracks the y of the last label drawn; starting at the view height lets the first
            // label pass.
            int LastHrmDrawn = getHeight();
            // Fills the whole canvas with opaque white before drawing.
            c.drawColor(0xFFFFFFFF, PorterDuff.Mode.SRC_OVER);
            //draw right arrow of x axis
            c.drawLine(getWidth() - mPadding, myO, mxO - mPadding - 3, myO, mGridPaint);
            // The two arrowhead strokes at the right end of the x-axis, one padding long in each
            // direction.
            c.drawLine(getWidth() - mPadding, myO, getWidth() - mPadding * 2 - 3, myO - mPadding - 1, mGridPaint);
            c.drawLine(getWidth() - mPadding, myO, getWidth() - mPadding * 2 - 3, myO + mPadding + 1, mGridPaint);

            // The unit label goes under the arrow tip, right-aligned one padding from the edge.
            c.drawText(mxAxisUnit, getWidth() - mxAxisUnitWidth - mPadding, myO + mPadding + mGridPaint.getTextSize(), mGridPaint);
            //draw y axis
            c.drawLine(mxO, mPadding, mxO, myO + mPadding, mGridPaint);
            // The arrowhead at the top of the y-axis, with its unit label beside it.
            c.drawLine(mxO, mPadding, mxO - mPadding, mPadding * 2 + 3, mGridPaint);
            c.drawLine(mxO, mPadding, mxO + mPadding, mPadding * 2 + 3, mGridPaint);
            c.drawText(myAxisUnit, mxO - mPadding - myAxisUnitWidth + 1, mGridPaint.getTextSize() * 2, mGridPaint);

            // Starts at the display minimum rounded down to a multiple of the step, so grid lines
            // fall on round values.
            for (int hrm = mMinHrm / stepy * stepy; hrm < mMaxHrm; hrm = hrm + stepy) {
                // Maps the heart rate linearly, with the display maximum at the top. The divisor
                // is at least 1 to avoid dividing by zero.
                int y = (mYAxisLength * (mMaxHrm - hrm)) / Math.max(1, mMaxHrm - mMinHrm);
                y += mMarginTop;
                if (y >= mPadding) {
                    // Lines close to the top start right of the y-axis arrowhead and carry no
                    // label.
                    if (y <= mLineHeight) {
                        c.drawLine(mxO + mPadding, y, getWidth() - mPadding, y, mGridPaint);
                    } else {
                        c.drawLine(mxO - mPadding, y, getWidth() - mPadding, y, mGridPaint);
                        String hrmString = String.valueOf(hrm);
                        // The label baseline sits at least one and a half lines below the top.
                        // Heart rate rises as the loop runs, so labels move up, and each one must
                        // be at least one text height above the previous label or it is skipped.
                        int diff = y - mLineHeight;
                        if (diff > mPadding) {
                            diff = Math.max((mLineHeight * 3) / 2, diff);
                            if (diff < (LastHrmDrawn - mGridPaint.getTextSize())) {
                                LastHrmDrawn = diff;
                                c.drawText(hrmString, mxO - getTextWidth(hrmString) - mPadding, (int) (mGridPaint.getTextSize() * 1.5) + diff, mGridPaint);
                            }
                        }
                    }
                }
            }

            /*
             * Draw the x-axis
             */
            if ((mProfiles != null) && (getMaxDistance() >= 0)) {
                // Window bounds; the left bound is the larger distance.
                int fromMeter = mDistanceZoomLeftDisplayed;
                int toMeter = mDistanceZoomRightDisplayed;
                // In mile mode, distances become thousandths of a mile, so AsKilo later prints
                // miles with decimals.
                if (!mXaxisKm) {
                    toMeter = toMeter * 1000 / METER_PER_MILE;
                    fromMeter = fromMeter * 1000 / METER_PER_MILE;
                }
                numFragments = Math.max(2, NICE_VERTICAL_GRID_AMOUNT);

                int difference = fromMeter - toMeter;
                // The visible width divided into 8 intervals; AdjustMeter rounds this to a tick
                // step.
                int meterPerPixel = difference / numFragments;
                int meterPerStep = AdjustMeter(meterPerPixel);
                int lastEnd = 0;

                int overallDistance = getMaxDistance();
                if (!mXaxisKm) {
                    overallDistance = overallDistance * 1000 / METER_PER_MILE;
                }
                // Ticks are offset by the first point list's abandoned history, so labels stay
                // aligned with distance from the start.
                int leftDrawLimit = HeartRateView.this.mProfiles.get(0).getHeartRatePointListArray().get(0).getHistoryAbandoned();
                // Rounds up to the next multiple of the step. Example: total 10000, window
                // 10000..0, offset 0 and step 1000 give a start of 1000 and an end of 10000, so
                // ticks fall at 1000..9000.
                int startInterval = ((overallDistance - fromMeter + leftDrawLimit - 1) / meterPerStep + 1) * meterPerStep;
                int endInterval = ((overallDistance - toMeter + leftDrawLimit - 1) / meterPerStep + 1) * meterPerStep;
                for (int d = startInterval; d < endInterval; d = d + meterPerStep) {
                    int meter = d - leftDrawLimit;
                    int meterInImage = meter - (overallDistance - fromMeter);
                    // Labels count distance from the start, which lies at the left edge, so
                    // meterInImage measures from the window's left bound.
                    int x = mxO + (mXAxisLength * meterInImage) / difference;
                    if ((x > mxO) && (x <= (mxO + mXAxisLength))) {
                        c.drawLine(x, myO + mPadding, x, mPadding, mGridPaint);
                        String text = AsKilo(d);
                        int len = getTextWidth(text);
                        int startPaint = x - len / 2;
                        // A label is drawn only when it starts one padding past the previous label
                        // and stays clear of the unit label on the right.
                        if (startPaint > (lastEnd + mPadding) && startPaint < getWidth() - mxAxisUnitWidth - len - mPadding) {
                            c.drawText(text, Math.min(startPaint, getWidth() - len - mxAxisUnitWidth - mPadding / 2), myO + mPadding + mGridPaint.getTextSize(), mGridPaint);
                            lastEnd = startPaint + len;
                        }
                    }
                }

                for (int i = 0; i < mProfiles.size(); i++) {
                    // Iteration begins after the selected profile, so the selected one is drawn
                    // last and covers the others.
                    int n = (mSelectedProfileIndex + i + 1) % mProfiles.size();
                    if ((mProfiles == null) || (n >= mProfiles.size())) {
                        continue;
                    }
                    HeartRateProfile actualProfile = mProfiles.get(n);
                    // Maps the profile into the plot rectangle, with y running from the x-axis up.
                    // The maximum is forced above the minimum so the scale never has a zero span.
                    ArrayList<Point> coordinates = actualProfile.ComputeCoordinates(mxO, mxO + mXAxisLength, myO, myO - mYAxisLength, mMinHrm, Math.max(mMaxHrm, mMinHrm + 1), STEP_SIZE);
                    if (coordinates == null) {
                        continue;
                    }
                    Paint linePaint;
                    Paint fillPaint;
                    // Profile 0 uses the background colours unless it is selected; all other
                    // profiles always use the foreground pair.
                    if (n == 0) {
                        if (n == mSelectedProfileIndex) {
                            linePaint = mLinePaintFg;
                            fillPaint = mFillPaintFg;
                        } else {
                            linePaint = mLinePaint;
                            fillPaint = mFillPaint;
                        }
                    } else {
                        linePaint = mLinePaintFg;
                        fillPaint = mFillPaintFg;
                    }

                    int count2 = coordinates.size();
                    if (count2 > 1) {
                        Path topPath = new Path();
                        Point point = null, lastPoint = null, lastValidPoint = null;
                        // Walks the points from last to first. A y of Short.MIN_VALUE marks a
                        // point without heart rate, which splits the curve into separate filled
                        // shapes.
                        for (int j = count2 - 1; j >= 0; --j) {
                            point = coordinates.get(j);
                            if (point.y != Short.MIN_VALUE) {
                                if (lastValidPoint == null) {
                                    // A run starts on the x-axis below its first point and rises
                                    // to it; lastPoint remembers that start so the run can be
                                    // closed later.
                                    topPath.moveTo(point.x, myO);
                                    topPath.lineTo(point.x, point.y);
                                    lastPoint = point;
                                }
                                topPath.lineTo(point.x, point.y);
                                lastValidPoint = point;
                            } else {
                                // At a gap, the run drops to the axis at the gap's x, runs back
                                // along the axis to the run's start and rises again, closing the
                                // shape.
                                if (lastValidPoint != null) {
                                    topPath.lineTo(point.x, myO);
                                    topPath.lineTo(lastPoint.x, myO);
                                    topPath.lineTo(lastPoint.x, lastPoint.y);
                                    lastValidPoint = null;
                                }
                            }
                        }
                        // Closes a run that reached the first coordinate without a gap, using that
                        // coordinate's x.
                        if (lastValidPoint != null) {
                            topPath.lineTo(point.x, myO);
                            topPath.lineTo(lastPoint.x, myO);
                            topPath.lineTo(lastPoint.x, lastPoint.y);
                        }

                        // The outline is drawn before the fill, so the fill paints over the inner
                        // half of the stroke.
                        c.drawPath(topPath, linePaint);
                        c.drawPath(topPath, fillPaint);
                    }

                    ArrayList<HeartRateMarker> markerList = actualProfile.getHeartRateMarkerList();
                    for (HeartRateMarker actualMarker : markerList) {
                        // Markers are drawn only for the selected profile, after its curve.
                        if ((actualMarker != null) && (n == mSelectedProfileIndex)) {
                            int meterPosition = actualMarker.getDistance();
                            if (!mXaxisKm) {
                                meterPosition = meterPosition * 1000 / METER_PER_MILE;
                            }
                            // Marker positions are converted like the window bounds, and only
                            // markers inside the window are drawn.
                            if (meterPosition <= fromMeter && meterPosition >= toMeter) {
                                // The marker's offset from the window's smaller bound is mapped
                                // onto an interpolated point index, which also indexes the
                                // coordinates.
                                int index = GetInterpolatedPointIndex(actualProfile, meterPosition - toMeter, difference);
                                if (index >= 0 && index < coordinates.size()) {
                                    int HeartRatePosition = coordinates.get(index).y;
                                    // A marker on a gap snaps to the left neighbour, else the
                                    // right neighbour, provided it has data. With neither, the
                                    // marker sits 2 px above the x-axis.
                                    if (HeartRatePosition == Short.MIN_VALUE) {
                                        // no heart rate, point to next or last further point with heart rate
                                        if ((index > 0) && (coordinates.get(index - 1).y != Short.MIN_VALUE)) {
                                            index = index - 1;
                                            HeartRatePosition = coordinates.get(index).y;        // point to left
                                        } else if ((index + 1 < coordinates.size()) && (coordinates.get(index + 1).y != Short.MIN_VALUE)) {
                                            index = index + 1;
                                            HeartRatePosition = coordinates.get(index).y;    // point to right
                                        } else {
                                            // no neighbour with heart rate, place just above the x-axis
                                            HeartRatePosition = myO - 2;
                                        }
                                    }
                                    // The x is read after any snapping, so the marker moves
                                    // together with its neighbour.
                                    int x = coordinates.get(index).x;

                                    // Bitmaps are centred on the point. A vertical line runs from
                                    // the curve down to the x-axis.
                                    switch (actualMarker.getType()) {
                                        case VerticalLine:
                                            c.drawLine(x, HeartRatePosition, x, myO, mLinePaint);
                                            break;
                                        case StartFlag:
                                            c.drawBitmap(mStartFlag, x - (mStartFlag.getWidth() / 2), HeartRatePosition - (mStartFlag.getHeight() / 2), mLinePaint);
                                            break;
                                        case StopOverFlag:
                                            c.drawBitmap(mStopOverFlag, x - (mStopOverFlag.getWidth() / 2), HeartRatePosition - (mStopOverFlag.getHeight() / 2), mLinePaint);
                                            break;
                                        case DestinationFlag:
                                            c.drawBitmap(mDestinationFlag, x - (mDestinationFlag.getWidth() / 2), HeartRatePosition - (mDestinationFlag.getHeight() / 2), mLinePaint);
                                            break;
                                        case ActualPosition:
                                            c.drawBitmap(mActualPositionPin, x - (mActualPositionPin.getWidth() / 2), HeartRatePosition - (mActualPositionPin.getHeight() / 2), mLinePaint);
                                            break;
                                        case SelectedFlag:
                                            c.drawBitmap(mSelectedFlag, x - (mSelectedFlag.getWidth() / 2), HeartRatePosition - (mSelectedFlag.getHeight() / 2), mLinePaint);
                                            break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            unlockCanvasAndPost(c);
            // Cleared after each completed frame, so either gesture kind can take the next frame.
            mScaling = false;
            mScrolling = false;
            isRunning = false;
        }
    }

    /**
     * Maps a distance within the window to the nearest interpolated point. Returns -1 when there
     * is no list or the result is out of range, and 0 when the list has at most one point.
     */
    private int GetInterpolatedPointIndex(HeartRateProfile profile, int difference, int differenceX) {
        HeartRatePointList pointList = profile.getInterpolatedPointList();
        if (pointList == null) {
            return -1;
        }
        int interpolatedNumberOfPoints = pointList.getCount();
        if (interpolatedNumberOfPoints <= 1) {
            return 0;
        }
        // Example: 401 points over 8000 give 20 per step; an offset of 1010 gives 50.5 + 0.5,
        // which truncates to index 51.
        float distancePerStep = (float) differenceX / (float) (interpolatedNumberOfPoints - 1);
        int index = (int) ((difference / distancePerStep) + 0.5);
        if ((index >= 0) && (index < interpolatedNumberOfPoints)) {
            return index;
        }
        return -1;
    }

}
