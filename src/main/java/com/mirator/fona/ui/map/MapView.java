/*
 * Shows a map that a renderer session draws off-screen into a bitmap, on a TextureView, and keeps
 * it following either the vehicle position or the user's gestures. When the surface appears,
 * initSurface sizes an RGB_565 bitmap, creates the renderer session in the background, applies POI
 * visibility, the map base outline and waypoint flags, then starts a tick runnable and a rendering
 * thread. Position ticks feed updateMapFromGps, which sets center, heading and resolution and
 * calls drawMap; drawMap drains the queued element jobs and fetches a new bitmap in an AsyncTask,
 * then schedules the next tick. The rendering thread copies the bitmap to the canvas through
 * mDrawMatrix, which carries pending pan, zoom and rotation until the next user-mode draw folds
 * them into center, resolution and heading. Map elements, tours, breadcrumbs and GPX tracks are
 * queued under mJobQueueLock and reach the session only during a draw.
 */
package com.mirator.fona.ui.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;

import com.mirator.fona.FonaApplication;
import com.mirator.fona.integration.IUnavService;
import com.mirator.fona.model.FonaModel;
import com.mirator.fona.model.IModelController;
import com.mirator.fona.model.maprenderer.MaprendererModule;
import com.mirator.fona.model.maprenderer.MaprendererSession;
import com.mirator.fona.model.positioning.InterpolatorModule;
import com.mirator.fona.model.positioning.MotionStateProvider;
import com.mirator.fona.model.preferences.ApplicationDefaults;
import com.mirator.fona.model.waypoints.WaypointModule;
import com.mirator.fona.service.mymaps.BoundingBox;
import com.mirator.fona.service.mymaps.MyMapsPrefs;
import com.mirator.fona.ui.locationentry.poi.layers.Category;
import com.mirator.fona.ui.locationentry.poi.layers.PoiLayerConfig;
import com.mirator.fona.ui.locationentry.poi.layers.PoiLayerInfo;
import com.mirator.fona.ui.navigationdrawer.NavigationDrawerFragment;
import com.mirator.fona.ui.settings.poilayer.PoiLayer;
import com.mirator.fona.ui.settings.poilayer.SettingsPoiLayerPrefs;
import com.mirator.userapi.common.AABoundingBox;
import com.mirator.userapi.common.GeoCalc;
import com.mirator.userapi.common.GeoPos;
import com.mirator.userapi.common.Geometry;
import com.mirator.userapi.common.ILocation;
import com.mirator.userapi.common.MapElementType;
import com.mirator.userapi.common.MapElementValueMaskPair;
import com.mirator.userapi.common.Waypoint;
import com.mirator.userapi.inmsg.InMsgMaprendererCreateMap;
import com.mirator.userapi.inmsg.MapViewParams;
import com.mirator.userapi.inmsg.MapViewParams2DCenterResRot;

import de.unitednavigation.fona.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicBoolean;

import timber.log.Timber;

/**
 * Registers itself as its own SurfaceTextureListener in the constructor, so the texture lifecycle
 * drives initSurface and destroySurface.
 */
public class MapView extends TextureView implements TextureView.SurfaceTextureListener, IModelController {

    /**
     * Top margin of the compass in dp; the constructor converts it to pixels through
     * setCompassMarginTop.
     */
    public static final int MAP_COMPASS_MARGIN_TOP = 25;
    public static final int MAP_RESOLUTION_500_METER = 512;
    /**
     * At or above this resolution the map heading is forced to 0 and the center is no longer
     * projected ahead of the vehicle.
     */
    public static final int MAP_NORTH_RESOLUTION = 1000 * 1000;
	public static final int MAP_VIEW_LOCATION_RESOLUTION = 152;
    /**
     * The scale bar is drawn only in user mode and only while its real-meter resolution is below
     * this value.
     */
    public static final int MAP_MAX_SCALE_RESOLUTION = 200 * 1000;
    public static final int MAP_BIRD_VIEW_RESOLUTION = 8192;

	/**
	 * Starting value of mMapResolution, used until a draw, zoom or bounding box changes it.
	 */
	public static final int MAP_DEFAULT_RESOLUTION = 1216;
    /**
     * ARGB color painted under the map bitmap, so areas uncovered by a pending pan, zoom or
     * rotation show this color instead of old pixels.
     */
    private static final int MAP_CLEAR_COLOR = 0xffdaf291;
	/**
	 * Static, yet every constructor overwrites it and MAP_MAX_RESOLUTION from ApplicationDefaults,
	 * so all instances share the values loaded last.
	 */
	private static int MAP_MIN_RESOLUTION = 20;
    private static int MAP_MAX_RESOLUTION = 3000000;
    /**
     * Starts in logical pixels and is scaled to physical pixels in the constructor; scrolls
     * starting in this right-hand strip are not consumed, and a leftward fling from it reports a
     * swipe.
     */
    public int MAP_SWIPE_BORDER_RIGHT = 20;

    /*
	 * Number of elements in MapRenderer for displaying Flags: 1 -
	 * MAP_CONFIG_DESTINATION_FLAG_NUMBER 2 - MAP_CONFIG_STOP_OVER_FLAG_NUMBER
	 * 3 - MAP_CONFIG_START_FLAG_NUMBER
	 */ 
    private static final int MAP_CONFIG_DESTINATION_FLAG_NUMBER = 1;
    private static final int MAP_CONFIG_STOP_OVER_FLAG_NUMBER = 2;
    private static final int MAP_CONFIG_START_FLAG_NUMBER = 3;
    /**
     * Like the flag numbers above, this becomes the element type's number and is the key under
     * which mVisibleMapElements records the element ids, which lets all pins be removed together.
     */
    private static final int MAP_CONFIG_PIN_NUMBER = 14; 
    
    
    /**
     * Delay in milliseconds between the end of a draw and the next tick.
     */
    private static final int MAP_UPDATE_DELAY = 150;
    /**
     * Waypoint flags are marked by this POI category rather than by a number.
     */
    private static final int MAP_CONFIG_WAYPOINT_NUMBER = 5000;
    
    /**
     * Created in initSurface, so it is null before the first surface; the resolution setters check
     * for that.
     */
    private MapScale mScale;

    /**
     * View parameters of the last bitmap that was fetched; a draw is skipped when the new
     * parameters expect no different map, and every queued job clears this so the comparison after
     * it cannot reuse the old view.
     */
    protected MapViewParams mMapViewParams;


    /**
     * Distance in pixels that the view center is moved ahead of the vehicle along the heading in
     * heading-up follow mode.
     */
    private int mVehicleOffset;
    private int mScreenWidth;
    private int mScreenHeight;
    /**
     * Written by createMap on a background thread and set to -1 in destroySurface; every user
     * looks the session up again and gives up when the lookup returns null.
     */
    private int mMaprendererSessionHandle;
    /**
     * Element ids returned by the session, grouped by the element type's number; AddMapElementJob
     * fills it and RemoveMapElementsJob empties one group, both while a draw task drains the
     * queue.
     */
    private SparseArray<ArrayList<Integer>> mVisibleMapElements = new SparseArray<ArrayList<Integer>>();
    private MapCallback mController;

    /**
     * The bitmap is the view size times the width and height factors, which are both 1, so it
     * matches the view.
     */
    private int mBitmapWidth;
    private int mBitmapHeight;

    private static int WIDTH_FACTOR = 1;

    private static int HEIGHT_FACTOR = 1;

    /**
     * Pan in pixels accumulated since the last user-mode draw; volatile because the draw task
     * reads it and replaces it with a new matrix off the UI thread.
     */
    private volatile Matrix mMapTranslateMatrix = new Matrix();
    /**
     * Matrix that renderBitmap draws with; gestures change it directly for immediate feedback and
     * resetTranslation rebuilds it from the pan and scale matrices.
     */
    private Matrix mDrawMatrix = new Matrix();
    /**
     * Pinch zoom and rotation accumulated since the last user-mode draw, applied about the
     * two-finger midpoint.
     */
    private Matrix mScaleMatrix = new Matrix();

    /**
     * Lets only one draw be claimed at a time; each exit of drawInBackground clears it, as do
     * onPostExecute, onCancelled and destroySurface.
     */
    private AtomicBoolean mDrawInProgress = new AtomicBoolean(false);

    /**
     * Pixel insets used by ZoomToBoundingBox to fit the box into a smaller area than the whole
     * view.
     */
    private int mReduceLeft;
    private int mReduceRight;
    private int mReduceTop;
    private int mReduceBottom;
    /**
     * The most recently started draw task, which destroySurface cancels.
     */
    private AsyncTask<Void, Void, Bitmap> mDrawMapTask;
    /**
     * Held by a running draw task while it uses the session and the bitmap, so destroySurface can
     * wait for it.
     */
    private final Object mDrawLock = new Object();
    /**
     * While true, drawMap returns at once; setRenderingPaused(false) triggers a draw.
     */
    private boolean mRenderingPaused = false;
    /**
     * Set after the first completed draw; only then does a user-mode draw derive the center from
     * the pan, and startUserMode and destroySurface clear it so a newly set center is kept.
     */
    private boolean mMapDrawn = false;
    /**
     * Set when a new bitmap or gesture needs showing; renderBitmap posts a frame only while it is
     * set and clears it after posting.
     */
    private boolean mInvalid = true;
    /**
     * Pending renderer changes, run in FIFO order under mJobQueueLock at the start of each draw.
     */
    private LinkedList< Runnable > mJobQueue = new LinkedList< Runnable >();
    private Object mJobQueueLock = new Object();
    
    /**
     * The heading value of the map in degrees (0-359) with respect to the
     * screen coordinate system: 0 - heading north 90 - heading east 270 -
     * heading west 180 - heading south
     */
    private int mMapHeading = 0;
    /**
     * Vehicle symbol heading relative to the map, passed in the view parameters.
     */
    private int mVehicleHeading = 0;

    /**
     * The resolution of the map in Mercator meters, the default value is
     * MAP_DEFAULT_RESOLUTION.
     */
    private int mMapResolution = MAP_DEFAULT_RESOLUTION;

    /**
     * The internal bitmap to store the map, use synchronized (mMapBitmapLock)
     * to access it.
     */
    private Bitmap mMapBitmap;
    private Object mMapBitmapLock = new Object();

    /**
     * The position in geo coordinates of the center of the bitmap.
     */
    private volatile GeoPos mCenterPos = null;
    /**
     * Center before startUserMode(GeoPos), restored by resetUserMode.
     */
    private GeoPos mCenterPosOld = null;
    /**
     * Decoded in initSurface and recycled in destroySurface.
     */
    private Bitmap mCompass;
    private int mCompassMarginTop;
    /**
     * Replaced on each margin change and reused by renderBitmap for every frame.
     */
    private Matrix mCompassMatrix;

    /**
     * The position in geo coordinates of the center of the vehicle
     */
    private GeoPos mVehicleCenterPos = mCenterPos;

    private Paint mTextPaint;

    /**
     * True while the user moves the map; the map center is then independent of the vehicle
     * position.
     */
    private boolean mUserMode;

    /**
     * True while a finger is on the map; drawMap refuses to draw meanwhile, and ACTION_UP, a
     * single tap or a touch in the drawer strip clear it.
     */
    private volatile boolean mIsTouchDown = false;

    /**
     * Bound to the looper of the constructing thread; runs mTickRunnable.
     */
    private final Handler mTickHandler = new Handler();
    private MaprendererModule mMaprendererModule;
    
    private RenderingThread mRenderingThread;

    private WaypointModule mWaypointModule;

    /**
     * Only stored and returned here; setBirdView also moves the heading.
     */
    private boolean mIsBirdView;
    /**
     * Loaded once; its north-up and auto-zoom flags are read on each update.
     */
    private MapUserPreferences mMup;

    private InterpolatorModule mInterpolator;

    private MotionStateProvider mMotionStateProvider;

    /**
     * Posts an immediate tick on each motion update; registered and unregistered by the two public
     * methods near the end.
     */
    private MotionStateProvider.MotionStateUpdateHandler mMotionStateUpdateHandler;

    /**
     * Interface to notify on user interactions.
     */
    public interface MapCallback {

        /**
         * Called when the map view changed.
         */
        public void onMapChanged();

        /**
         * Receives the Mercator position under the tapped pixel.
         */
        public void onMapClicked(GeoPos geoPos);

        /**
         * Called with true for a leftward fling that starts in the right swipe strip.
         */
        public void onSwipeDetected(boolean left);

        /**
         * Called only when the mode actually changes and a controller is set.
         */
        public void onUserModeChanged(boolean isUserMode);

    }

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Pulls the zoom limits, preferences and model modules from the application, then pushes the
     * last known position through updateMapFromGps before any session exists.
     */
    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Timber.d("created: " + this);
        setSurfaceTextureListener(this);

        ApplicationDefaults applicationDefaults = FonaApplication.get(context).getFonaModel()
                .getApplicationDefaults();
        // These statics are replaced by each new instance.
        MAP_MIN_RESOLUTION = applicationDefaults.getMapMinimumZoomLevel();
        MAP_MAX_RESOLUTION = applicationDefaults.getMapMaximumZoomLevel();

        mMup = MapUserPreferences.load();

        /* swipe right border as distance in logical pixels from the border */
        float density = getResources().getDisplayMetrics().density;
        // A compound assignment truncates the float product back to int; for example 20 at density
        // 2.625 gives 52.5 and stores 52.
        MAP_SWIPE_BORDER_RIGHT *= density;

        mTextPaint = new Paint();
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextSize(26);
        mTextPaint.setStyle(Paint.Style.FILL);

        // Converts the dp margin to pixels; for example 25 dp at density 3 gives 75 px.
        setCompassMarginTop(MAP_COMPASS_MARGIN_TOP);

        mMaprendererModule = FonaApplication.get(context).getFonaModel().getMaprendererModule();

        setupGestureDetection();
        Timber.d("initialized");

        mMotionStateProvider = FonaApplication.get(context).getFonaModel().getMotionStateProvider();
        mInterpolator = FonaApplication.get(context).getFonaModel().getInterpolatorModule();

        // Returns without effect if getSession yields no session for the current handle.
        updateMapFromGps(mMotionStateProvider.getLastPosition(), mMapHeading,
                mMotionStateProvider.getLastMotionState().getVelocity());

        mMotionStateUpdateHandler = new MotionStateProvider.MotionStateUpdateHandler() {

            @Override
            public void onUpdate(MotionStateProvider.MotionStateUpdateEvent mse) {
                // A pending tick is replaced by an immediate one, so new positions show without
                // waiting for MAP_UPDATE_DELAY; with no interpolator data nothing is scheduled.
                if (mInterpolator.calcData() != null) {
                    mTickHandler.removeCallbacks(mTickRunnable);
                    mTickHandler.post(mTickRunnable);
                }
            }
        };

        // Used when the session is created, to add a flag for every stored waypoint.
        mWaypointModule = FonaApplication.get(context).getFonaModel().getWaypointModule();
    }

    /**
     * Gesture handling calls onMapChanged on the controller without checking for null, so it must
     * be set before the user touches the map.
     */
    public void setController(MapCallback controller) {
        mController = controller;
    }

    /**
     * Records the view size and, only if both sides are positive, builds a new bitmap and then
     * creates and fills a renderer session in the background before the first draw.
     */
    private void configMapRenderer(int width, int height) {
        mScreenWidth = width;
        mScreenHeight = height;

        if (mScreenWidth > 0 && mScreenHeight > 0) {
            mBitmapWidth = mScreenWidth * WIDTH_FACTOR;
            mBitmapHeight = mScreenHeight * HEIGHT_FACTOR;
            // Rebuilds the draw matrix before the new bitmap is shown.
            resetTranslation();
            // RGB_565 matches the PDF_RGB_565 format requested from createMap below, so the
            // session can fill this bitmap.
            setMapBitmap(Bitmap.createBitmap(mBitmapWidth, mBitmapHeight, Bitmap.Config.RGB_565));
            // The offset depends on the new bitmap height.
            resetVehicleOffset();

            AsyncTask<Void, Void, Void> createAndDraw = new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {

                    // The handle is written on the background thread; callers that run before this
                    // sees the old handle.
                    mMaprendererSessionHandle = mMaprendererModule.createMap(mBitmapWidth,
                            mBitmapHeight, InMsgMaprendererCreateMap.PixelDataFormat.PDF_RGB_565);

                    MaprendererSession mrs = mMaprendererModule
                            .getSession(mMaprendererSessionHandle);

                    // Without a session nothing is configured or drawn.
                    if (mrs == null) {
                        Timber.e("createMap failed!");
                        return null;
                    }

                    // With the POI feature each stored layer is switched on or off by category;
                    // without it one rule hides POIs.
                    boolean poiLayersAvailable = FonaApplication.get(getContext()).getFonaModel()
                            .getFeatureManager().isAvailable(R.id.btn_destination_poi);

                    if (poiLayersAvailable) {

                        ArrayList<MapElementValueMaskPair> displayPoiLayersList = new ArrayList<MapElementValueMaskPair>();

                        ArrayList<MapElementValueMaskPair> displayPoiLayersOffList = new ArrayList<MapElementValueMaskPair>();

                        SettingsPoiLayerPrefs poiLayerPrefs = SettingsPoiLayerPrefs.load();
                        ArrayList<PoiLayerInfo> pois = PoiLayerConfig.getInstance(getContext())
                                .getAvailablePoiLayers();

                        // Layers missing from the available configuration are skipped; each
                        // category of a found layer goes into the on or the off list by the
                        // layer's selected state.
                        for (PoiLayer poiLayer : poiLayerPrefs.getPoiLayers()) {

                            PoiLayerInfo ps = FindPoiLayerInfo(poiLayer.getLayerId(), pois);

                            if (ps != null) {
                                for (Category cat : ps.getCategories()) {
                                    // Selected categories use display group 0 and are switched
                                    // with 1; unselected ones use group 1 and are switched with 0.
                                    if (poiLayer.isSelected()) {

                                        displayPoiLayersList
                                                .add(new MapElementValueMaskPair(
                                                        new MapElementType()
                                                                .setOrigDataSource(3)
                                                                .setSubCategory(7)
                                                                .setDisplayGroup(0)
                                                                .setPoiCategory(cat.getCategoryID())
                                                                .setPoi(true),

                                                        new MapElementType().setDisplayGroup()
                                                                .setOrigDataSource()
                                                                .setSubCategory().setPoiCategory()
                                                                .setPoi(true)));

                                    } else {
                                        displayPoiLayersOffList
                                                .add(new MapElementValueMaskPair(
                                                        new MapElementType()
                                                                .setOrigDataSource(3)
                                                                .setSubCategory(7)
                                                                .setDisplayGroup(1)
                                                                .setPoiCategory(cat.getCategoryID())
                                                                .setPoi(true),

                                                        new MapElementType().setDisplayGroup()
                                                                .setOrigDataSource()
                                                                .setSubCategory().setPoiCategory()
                                                                .setPoi(true)));
                                    }
                                }
                            }
                        }

                        // An empty list causes no renderer call.
                        if (displayPoiLayersList.size() != 0) {
                            // set the poi
                            mrs.switchElements(displayPoiLayersList, 1);
                        }

                        if (displayPoiLayersOffList.size() != 0) {
                            // set the poi
                            mrs.switchElements(displayPoiLayersOffList, 0);

                        }

                    } else {
                        // get All Pois that are available on the offline
                        // maps.

                        ArrayList<MapElementValueMaskPair> displayPoiList = new ArrayList<MapElementValueMaskPair>();

                        // A single value and mask pair covers display group 1 POIs of this data
                        // source, with no category set.
                        MapElementType mElementType = new MapElementType()
                                .setOrigDataSource(3)
                                .setSubCategory(7)
                                .setDisplayGroup(1).setPoi(true);

                        MapElementType mElementMask = new MapElementType().setDisplayGroup()
                                .setOrigDataSource().setSubCategory().setPoi(true);

                        displayPoiList.add(new MapElementValueMaskPair(mElementType, mElementMask));

                        // Do not display poi
                        mrs.switchElements(displayPoiList, 0);

                    }

                    // A valid base bounding box is drawn as a closed polyline: four corners
                    // starting at bottom-left and a fifth point back at the start.
                    BoundingBox bb = MyMapsPrefs.loadMapBaseBoundingBox();
                    if (bb != null && bb.isValid()) {
                        MapElementType mapElementType = new MapElementType();
                        mapElementType.setCategory(1);
                        mapElementType.setOrigDataSource(9);
                        mapElementType.setDisplayGroup(1);
                        mapElementType.setPolyline(true);
                        mapElementType.setSubCategory(1);
                        Geometry geometry = new Geometry();
                        geometry.setType(Geometry.GeometryType.GT_POLYLINE);
                        ArrayList<GeoPos> points = new ArrayList<GeoPos>();
                        points.add(new GeoPos(bb.getLeft(), bb.getBottom()));
                        points.add(new GeoPos(bb.getRight(), bb.getBottom()));
                        points.add(new GeoPos(bb.getRight(), bb.getTop()));
                        points.add(new GeoPos(bb.getLeft(), bb.getTop()));
                        points.add(new GeoPos(bb.getLeft(), bb.getBottom()));
                        geometry.setGeoPositions(points);

                        // Added straight to the session, not through the job queue, so its id is
                        // not recorded in mVisibleMapElements.
                        mrs.addMapElement(mapElementType, geometry);
                    }

                    // Applies a box from startUserMode that arrived while the view had no size
                    // yet.
                    ZoomToBoundingBox();

                    // Waypoint flags are only queued here; the drawMap call below drains them.
                    for (Waypoint waypoint : mWaypointModule.getAllWaypoints()) {
                        addWaypointFlag(waypoint.getData().getPosition(), waypoint.getData()
                                .getName());
                    }

                    // Safe to call from this background thread because drawMap posts its own work
                    // to the main looper.
                    drawMap();
                    return null;

                }
            };

            Timber.d("configMapRenderer() - recreating map");
            createAndDraw.execute();
        }

    }

    /**
     * Linear search that returns the first layer with the given id, or null when none matches.
     */
    PoiLayerInfo FindPoiLayerInfo(int poiLayerId, ArrayList<PoiLayerInfo> pois) {

        PoiLayerInfo ps = null;

        for (PoiLayerInfo psTemp : pois) {
            if (poiLayerId == psTemp.getLayerId()) {
                ps = psTemp;
                break;
            }
        }

        return ps;
    }

    /**
     * The draw matrix becomes pan times scale; after a user-mode draw both are fresh identity
     * matrices, so the bitmap is drawn unchanged.
     */
    private void resetTranslation() {
        mDrawMatrix.reset();
        mDrawMatrix.set(mMapTranslateMatrix);
        mDrawMatrix.preConcat(mScaleMatrix);
    }

    /**
     * May be called from any thread and returns quietly when paused, when a draw is already
     * claimed or while a finger is down; otherwise it posts to the main looper, which builds and
     * starts the AsyncTask there.
     */
    public void drawMap() {

        // Together with the next two checks, any one of these conditions drops the request without
        // queuing it.
        if (mRenderingPaused) {
            return;
        }

        if (mDrawInProgress.get()) {
            return;
        }

        if (mIsTouchDown) {
            return;
        }
        // Claimed before the session lookup; every path that does not reach the task clears it
        // again.
        mDrawInProgress.set(true);

        // Looked up once and captured; when it is null no task is started.
        final MaprendererSession mrs = mMaprendererModule.getSession(mMaprendererSessionHandle);
        if (mrs == null) {
            mDrawInProgress.set(false);
            return;
        }
        // AsyncTask is created and executed from the main looper here.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {

            @Override
            public void run() {

                /**
                 * Runs the queued jobs and fetches the map from the MapRenderer in the background.
                 */
                mDrawMapTask = new AsyncTask<Void, Void, Bitmap>() {

                    @Override
                    protected Bitmap doInBackground(Void... v) {
                        // A draw cancelled before it takes the lock leaves the session and the
                        // bitmap alone.
                        synchronized (mDrawLock) {
                            // A task cancelled by destroySurface before it gets the lock returns
                            // without touching the session.
                            if (isCancelled()) {
                                return null;
                            }
                            return drawInBackground();
                        }
                    }

                    private Bitmap drawInBackground() {
                        // Jobs run on the draw thread while holding the queue lock, so callers
                        // queuing new jobs wait until the queue is drained.
                        synchronized (mJobQueueLock) {
                            while (!mJobQueue.isEmpty() && mrs != null) {
                                Runnable job = mJobQueue.poll();
                                job.run();
                            }
                        }

                        IUnavService unavService = FonaApplication.get(getContext())
                                .getUnavService();

                        FonaModel model = FonaApplication.get(getContext()).getFonaModel();

                        // In user mode the accumulated pan becomes a new center and the
                        // accumulated zoom a new resolution before the renderer is asked for a
                        // map.
                        if (mUserMode) {

                            if (mMapDrawn) {
                                // The view center minus the pan gives the bitmap pixel now under
                                // the center; for example with width 1080 and a pan of +100 px the
                                // pixel is 540 - 100 = 440, then converted to Mercator by the
                                // renderer's last view.
                                float matrixValues[] = new float[9];
                                mMapTranslateMatrix.getValues(matrixValues);

                                int mapPixelPos[] = new int[] {
                                        (int) ((mBitmapWidth / WIDTH_FACTOR / 2) - matrixValues[Matrix.MTRANS_X]),
                                        (int) ((mBitmapHeight / HEIGHT_FACTOR / 2) - matrixValues[Matrix.MTRANS_Y]) };

                                unavService.sdkTransformScreen2Mercator(mMaprendererSessionHandle,
                                        mapPixelPos);

                                // The renderer writes the Mercator position back into the same
                                // array.
                                mCenterPos = new GeoPos(mapPixelPos[0], mapPixelPos[1]);
                            } else {
                                // Before the first completed draw, a center set by startUserMode
                                // is kept; only a missing one falls back to the last position.
                                if (mCenterPos == null) {
                                    mCenterPos = model.getMotionStateProvider().getLastPosition();
                                }
                            }

                            /** Map is moved. Calculate new resolution and save for later. */
                            // Save Matrices for later.
                            Matrix moved = new Matrix(mMapTranslateMatrix);
                            // Multiplication with scale matrix.
                            moved.preConcat(mScaleMatrix);
                            // Convert from screen to map resolution.
                            float scaleFactor = 1.0f / moved.mapRadius(1.0f);

                            // Pending pan and zoom are consumed here; onPostExecute then rebuilds
                            // mDrawMatrix from these identities.
                            mMapTranslateMatrix = new Matrix();
                            mScaleMatrix = new Matrix();

                            // mapRadius(1) is the zoom of the pending matrix and its inverse
                            // scales the resolution; a 2x pinch gives radius 2, factor 0.5, and
                            // turns 1216 into 608, while rotation leaves the radius unchanged.
                            float mapResolutionFloat = scaleFactor * mMapResolution;
                            int mapResolution = (int) mapResolutionFloat;

                            // Check for min resolution.
                            if (mapResolution < MAP_MIN_RESOLUTION) {
                                // Only the lower limit is applied here; the upper one is enforced
                                // while pinching.
                                mapResolution = MAP_MIN_RESOLUTION;
                            }

                            // Computes half the bitmap height in Mercator units, one pixel being
                            // resolution/256; for example resolution 1216 and height 1920 give
                            // 4.75 * 1920 / 2 = 4560.
                            float resolutionInTheSouth = mapResolution;
                            resolutionInTheSouth /= 256.0f;
                            resolutionInTheSouth *= mBitmapHeight;
                            resolutionInTheSouth /= HEIGHT_FACTOR;
                            resolutionInTheSouth /= 2.0f;
                            int correctionValue = (int) (resolutionInTheSouth);

                            // check if center is not paintable after map translation
                            // move center position if necessary (latitude limit is 2^24)
                            if (correctionValue > 16777216) {
                                // When half the height exceeds the whole latitude range the center
                                // goes to the equator; otherwise the center is pulled in so the
                                // top and bottom edges stay inside the limit.
                                mCenterPos.setLatitude(0);
                            } else if (mCenterPos.getLatitude() > (16777216 - correctionValue)) {
                                mCenterPos.setLatitude(16777216 - correctionValue);
                            } else if (mCenterPos.getLatitude() < (correctionValue - 16777216)) {
                                mCenterPos.setLatitude(correctionValue - 16777216);
                            }

                            // Stores the resolution and updates the scale bar at the clamped
                            // latitude.
                            setMapResolutionMercatorMeter(mapResolution, mCenterPos.getLatitude());
                        }

                        // The first draw without a center takes the vehicle position for both; a
                        // center without a vehicle position fills in only the vehicle.
                        if (mCenterPos == null) {
                            mCenterPos = model.getMotionStateProvider().getLastPosition();
                            mVehicleCenterPos = mCenterPos;
                        } else if (mVehicleCenterPos == null) {
                            mVehicleCenterPos = model.getMotionStateProvider().getLastPosition();
                        }

                        GeoPos center = null;
                        // In heading-up follow mode below the north resolution the center is
                        // projected ahead of the vehicle, so the vehicle appears below the view
                        // center.
                        if (!mUserMode && !mMup.isMapHeadingNorth()
                                && mMapResolution < MAP_NORTH_RESOLUTION) {

                            // Calculate Offset.
                            float resolutionFactor = mMapResolution / 256.0f;
                            // Pixels become Mercator units; for example an offset of 480 px at
                            // resolution 1216 gives 480 * 4.75 = 2280.
                            int offset = (int) (mVehicleOffset * resolutionFactor);

                            center = GeoCalc.geoProjection(mVehicleCenterPos, mMapHeading, offset)
                                    .getGeoPos();
                        } else {
                            center = mCenterPos;
                        }

                        // Invalid center: the current bitmap is returned without asking the
                        // renderer.
                        if (!center.isValid()) {
                            mDrawInProgress.set(false);
                            return getMapBitmap();
                        }

                        // test if mVehicleCenterPos is inside visible map area
                        int pos[] = new int[] { mVehicleCenterPos.getLongitude(),
                                mVehicleCenterPos.getLatitude() };

                        // Converts the vehicle position to a screen pixel using the renderer's
                        // last view; within a 5 px margin around the screen it counts as visible,
                        // and that flag goes into the view parameters.
                        unavService.sdkTransformMercator2Screen(mMaprendererSessionHandle, pos);
                        boolean isInView = pos[0] > -5 && pos[0] < mScreenWidth + 5
                                && pos[1] > -5 && pos[1] < mScreenHeight + 5;

                        MapViewParams mapViewParams = new MapViewParams2DCenterResRot(center,
                                mMapResolution, mMapHeading, mVehicleCenterPos, mVehicleHeading,
                                isInView);

                        // No draw when the renderer expects the same map as for the last fetched
                        // parameters.
                        if (!mapViewParams.differentMapExpected(mMapViewParams)) {
                            mDrawInProgress.set(false);
                            return getMapBitmap();
                        }

                        // A null result leaves the bitmap and mMapViewParams as they were.
                        if (mrs.drawMap(2000, 2.0f, mapViewParams) == null) {
                            mDrawInProgress.set(false);
                            return getMapBitmap();
                        }

                        // Parameters are stored only after a successful fetch, so a failed fetch
                        // is not mistaken for an up-to-date view by the next comparison.
                        if (mrs.requestBitmap(getMapBitmap())) {
                            mMapViewParams = mapViewParams;
                        } else {
                            Timber.e("session.requestBitmap() failed");
                        }

                        // mInvalid makes the rendering thread post the bitmap.
                        mMapDrawn = true;
                        mInvalid = true;
                        mDrawInProgress.set(false);
                        return getMapBitmap();
                    }

                    @Override
                    protected void onPostExecute(Bitmap map) {
                        // Rebuilds the draw matrix only if no newer drawMap has claimed the flag
                        // since drawInBackground finished.
                        if (!mDrawInProgress.get()) {
                            resetTranslation();
                        }
                        // Each finished draw schedules the next tick; removing first keeps a
                        // single pending tick.
                        mTickHandler.removeCallbacks(mTickRunnable);
                        mTickHandler.postDelayed(mTickRunnable, MAP_UPDATE_DELAY);
                        mDrawInProgress.set(false);
                    }

                    @Override
                    protected void onCancelled() {
                        super.onCancelled();
                        // A cancelled task skips onPostExecute, so the flag is released here, and
                        // no next tick is scheduled.
                        mDrawInProgress.set(false);
                    }
                };

                mDrawMapTask.execute();
            }
        });
    }

    /**
     * Runnable to initiate map view updating
     */
    Runnable mTickRunnable = new Runnable() {

        @Override
        public void run() {
            // Uses the interpolated data when available, otherwise the last raw position with the
            // current map heading; either result is handed to the UI thread through View.post.
            final InterpolatorModule.TickData data = mInterpolator.calcData();

            // Only the interpolated path updates mVehicleHeading before the map update.
            if (data != null) {
                post(new Runnable() {

                    @Override
                    public void run() {
                        mVehicleHeading = data.getVehicleHeading();
                        updateMapFromGps(data.getPos().getGeoPos(), data.getMapHeading(),
                                data.getVelocity());
                    }
                });
            } else {
                // If updateMapFromGps returns before drawMap, no draw follows and so no tick is
                // scheduled; the motion update handler restarts the chain.
                post(new Runnable() {

                    @Override
                    public void run() {
                        GeoPos position = mMotionStateProvider.getLastPosition();
                        double velocity = mMotionStateProvider.getLastMotionState().getVelocity();
                        updateMapFromGps(position, mMapHeading, velocity);
                    }
                });
            }
        }
    };

    /**
     * This method updates the Map when a new GPS position is available.
     */

    private void updateMapFromGps(GeoPos position, int mapHeading, double velocity) {
        // Requires a non-null position and a session; it stores the vehicle position, sets
        // heading, center and auto-zoom in follow mode, and then requests a draw.
        MaprendererSession mrs = mMaprendererModule.getSession(mMaprendererSessionHandle);

        if (mrs == null) {
            return;
        }

        // Outside user mode an unchanged position and heading causes no draw; in user mode the
        // check is skipped.
        if (!mUserMode && mVehicleCenterPos != null
                && position.getLongitude() == mVehicleCenterPos.getLongitude()
                && position.getLatitude() == mVehicleCenterPos.getLatitude()
                && mapHeading == mMapHeading) {
            // nothing changed
            return;
        }

        // An invalid position is ignored before anything is stored.
        if (!position.isValid()) {
            return;
        }

        // In user mode only the vehicle position moves; the center stays where the user put it.
        mVehicleCenterPos = position;

        // At or above the north resolution the heading is 0 in both modes.
        if (mMapResolution >= MAP_NORTH_RESOLUTION) {
            mMapHeading = 0;
        } else if (!mUserMode) {
            // Preference north-up forces 0; otherwise a negative heading keeps the previous map
            // heading.
            if (mMup.isMapHeadingNorth()) {
                mMapHeading = 0;
            } else if (mapHeading >= 0) {
                // Taken from the caller's value, which is not negative here.
                mMapHeading = mapHeading;
            }

            // Follow mode keeps the view centered on the vehicle.
            mCenterPos = position;

            // Auto zoom is applied only while moving; a velocity of 0 keeps the current
            // resolution.
            if (mMup.isAutoZoom() && velocity > 0) {

                if (mAutozoom == null) {
                    mAutozoom = new AutoZoom();
                }
                // The calculator gets the current resolution as well as the velocity.
                mMapResolution = mAutozoom.CalculateResolution(velocity, mMapResolution);

            }
        }

        // With the map following a heading of 90 the result is 90 - 90 = 0; north-up with a
        // heading of 90 gives 0 - 90 = -90.
        mVehicleHeading = mMapHeading - mapHeading;

        drawMap();
    }

    /**
     * Created on the first auto-zoom update and consulted by setUserMode when leaving user mode.
     */
    private AutoZoom mAutozoom;

    /**
     * Reset the vehicle offset (distance to center of the map) to the default value which is a
     * quarter of the bitmap height.
     */
    public void resetVehicleOffset() {
        // Half minus a quarter of the bitmap height with integer division; for example a height of
        // 1001 gives 500 - 250 = 250.
        mVehicleOffset = mBitmapHeight / 2 - (mBitmapHeight / 4);
    }

    /**
     * Takes pixels; configMapRenderer replaces it with the default on each new surface size.
     */
    public void setVehicleOffset(int offset) {
    	mVehicleOffset = offset;
    }
    
    public int getVehicleOffset() {
        return mVehicleOffset;
    }

    private GestureDetector mGestureDetector;

    /**
     * The touch listener tracks two-finger zoom, rotation and release itself, then feeds every
     * accepted event to the gesture detector for taps, scrolls and flings.
     */
    private void setupGestureDetection() {

        mGestureDetector = new GestureDetector(getContext(), new MapGestureDetector());
        setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                MaprendererSession mrs = mMaprendererModule
                        .getSession(mMaprendererSessionHandle);

                // Without a session, touches are declined and left to other views.
                if (mrs == null) {
                    return false;
                }

                // Both pointers must lie right of the navigation drawer edge; otherwise the event
                // is declined so the drawer can take it.
                if (event.getX(0) > NavigationDrawerFragment.NAVDRAWER_EDGE
                        && (event.getPointerCount() <= 1 || event.getX(1) > NavigationDrawerFragment.NAVDRAWER_EDGE)) {
                    mIsTouchDown = true;

                    // Masking drops the pointer index bits, so the secondary pointer actions match
                    // the cases below.
                    int action = event.getAction() & MotionEvent.ACTION_MASK;
                    switch (action) {

                    case MotionEvent.ACTION_DOWN:
                        // A new gesture forgets any earlier two-finger state.
                        lastEvent = null;
                        break;

                    case MotionEvent.ACTION_POINTER_DOWN:
                        Timber.d("Pointer DOWN");
                        // Baseline spacing, angle and midpoint that later moves are measured
                        // against.
                        mLastSpacing = calcSpacing(event);
                        mLastAngle = rotation(event);
                        mMidPoint = new PointF();
                        midPoint(mMidPoint, event);

                        // Save event to remember two finger position.
                        lastEvent = new float[4];
                        // Stored as x0, x1, y0, y1; later code only tests whether the array
                        // exists.
                        lastEvent[0] = event.getX(0);
                        lastEvent[1] = event.getX(1);
                        lastEvent[2] = event.getY(0);
                        lastEvent[3] = event.getY(1);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Any move enters user mode.
                        setUserMode(true);
                        mInvalid = true;
                        // Double finger event.
                        if (event.getPointerCount() == 2 && mMidPoint != null) {
                            // Pinch to zoom.
                            float spacing = calcSpacing(event);
                            // Pointers 10 px or less apart are ignored for zooming.
                            if (spacing > 10.0f) {
                                // The ratio is relative to the previous move, so scaling
                                // accumulates step by step; 200 px to 220 px gives 1.1.
                                final float scaleFactor = spacing / mLastSpacing;
                                Matrix moved = new Matrix(mMapTranslateMatrix);
                                // Multiplication with scale matrix.
                                moved.preConcat(mScaleMatrix);
                                // Convert from screen to map resolution.
                                float scale = 1.0f / moved.mapRadius(1.0f);

                                // The resolution the map would have with the zoom now pending.
                                int mapResolution = (int) (mMapResolution * scale);

                                // Zooming in is allowed only while above the minimum resolution
                                // and zooming out only while below the maximum; a factor of
                                // exactly 1 changes nothing.
                                if ((mapResolution > MAP_MIN_RESOLUTION) && (scaleFactor > 1)) {
                                    // Let the Matrix scale around the 'zoom center'.
                                    mScaleMatrix.preScale(scaleFactor, scaleFactor, mMidPoint.x,
                                            mMidPoint.y);
                                    mDrawMatrix.preScale(scaleFactor, scaleFactor, mMidPoint.x,
                                            mMidPoint.y);
                                } else if (mapResolution < MAP_MAX_RESOLUTION && scaleFactor < 1) {
                                    // Let the Matrix scale around the 'zoom center'.
                                    mScaleMatrix.preScale(scaleFactor, scaleFactor, mMidPoint.x,
                                            mMidPoint.y);
                                    mDrawMatrix.preScale(scaleFactor, scaleFactor, mMidPoint.x,
                                            mMidPoint.y);
                                }

                                // The new baseline is taken whether or not the zoom was applied.
                                mLastSpacing = calcSpacing(event);
                                mController.onMapChanged();
                            }

                            // Two finger rotation.
                            if (lastEvent != null) {
                                // Rotation only runs after ACTION_POINTER_DOWN saved the
                                // two-finger state.
                                newRot = rotation(event);
                                float deltaRotation = newRot - mLastAngle;
                                // rotation() jumps when the pointer line passes its wrap point;
                                // for example going from 2 to 358 degrees gives 356, which is
                                // replaced here by -5.
                                if (deltaRotation > 45) {
                                    deltaRotation = -5;
                                } else if (deltaRotation < -45) {
                                    deltaRotation = 5;
                                }
                                // Let the Matrix rotate around the 'zoom center'.

                                mScaleMatrix.postRotate(deltaRotation, mMidPoint.x, mMidPoint.y);
                                // Both matrices rotate about the midpoint, so the frame turns at
                                // once and the next draw sees the same rotation.
                                mDrawMatrix.preRotate(deltaRotation, mMidPoint.x, mMidPoint.y);

                                // Accumulates the opposite of the screen rotation; renderBitmap
                                // already adds it to the compass before release.
                                mNewMapHeading -= deltaRotation;
                                mLastAngle = newRot;

                                mController.onMapChanged();
                            }
                        }
                        break;

                    case MotionEvent.ACTION_UP:
                        // Resets the spacing baseline for the next pinch.
                        lastEvent = null;
                        // Apply the rotation from the touch gesture to the headings.
                        mLastSpacing = 1.0f;

                        // Int plus float truncates toward zero, and Java's % keeps the sign, so
                        // negatives get 360 added; 10 + (-25.7) gives -15, which becomes 345.
                        mMapHeading += mNewMapHeading;
                        mMapHeading = mMapHeading % 360;
                        if (mMapHeading < 0) {
                            mMapHeading += 360;
                        }
                        

                        // The vehicle heading turns by the same amount and is normalized the same
                        // way.
                        mVehicleHeading += mNewMapHeading;
                        mVehicleHeading = mVehicleHeading % 360;
                        if (mVehicleHeading < 0) {
                            mVehicleHeading += 360;
                        }
                        
                        // The pending rotation is now part of the headings, so it is cleared
                        // before the draw.
                        mNewMapHeading = 0;
                        // Cleared before drawMap, which would otherwise refuse to draw.
                        mIsTouchDown = false;
                        Timber.d("Calling drawMap from ACTION_UP");
                        drawMap();

                        mController.onMapChanged();
                        break;

                    case MotionEvent.ACTION_POINTER_UP:
                        lastEvent = null;
                        break;
                    }

                    // Accepted events are consumed whether or not the detector used them.
                    if (mGestureDetector.onTouchEvent(event)) {
                        return true;
                    }
                    return true;
                } else {
                    // Touches in the drawer strip release the touch flag and are declined.
                    mIsTouchDown = false;
                    return false;
                }
            }
        });
    }

    /**
     * Handles taps, scrolls and flings for the touch listener; pinch and rotation stay in the
     * listener.
     */
    private class MapGestureDetector implements GestureDetector.OnGestureListener {

        @Override
        public boolean onDown(MotionEvent event) {
            // Consumed so the detector goes on to report scroll, tap and fling.
            mIsTouchDown = true;
            Timber.d("onDown PointerCount - " + event.getPointerCount());
            return true;
        }

        @Override
        public void onShowPress(MotionEvent e) {
            Timber.d("onShowPress()");
        }

        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            Timber.d("onSingleTapUp()");
            if (mController == null) {
                return false;
            }

            // A tap in the top-right compass area turns the map north; any other tap reports its
            // geo position.
            RectF r = new RectF(mScreenWidth - mCompass.getWidth(), mCompassMarginTop, mScreenWidth, mCompassMarginTop + mCompass.getHeight());
            
            // Any tap enters user mode.
            setUserMode(true);
            
            // Cleared first so the drawMap calls reached from here are not refused.
            mIsTouchDown = false;
            
            // The compass heading reset does not clear mNewMapHeading or the rotation already in
            // the matrices.
            if (r.contains(event.getX(), event.getY())) {
            	mMapHeading = 0;
            	drawMap();
            } else {
                // Pans so the tapped point would sit at the center, then uses the same center
                // formula as the draw; width 1080, a tap at x 900 and no pan give a translation of
                // -360 and pixel 540 + 360 = 900.
                Matrix moved = new Matrix(mMapTranslateMatrix);
                moved.postTranslate((mBitmapWidth / WIDTH_FACTOR / 2) - event.getX(),
                        (mBitmapHeight / HEIGHT_FACTOR / 2) - event.getY());

                float matrixValues[] = new float[9];
                moved.getValues(matrixValues);

                int mapPixelPos[] = new int[] {
                        (int) ((mBitmapWidth / WIDTH_FACTOR / 2) - matrixValues[Matrix.MTRANS_X]),
                        (int) ((mBitmapHeight / HEIGHT_FACTOR / 2) - matrixValues[Matrix.MTRANS_Y]) };

                // Converted with the renderer's last view; a pending pan is included through the
                // matrix, but a pending zoom or rotation is not.
                FonaApplication
                        .get(getContext())
                        .getUnavService()
                        .sdkTransformScreen2Mercator(mMaprendererSessionHandle, mapPixelPos);

                // A tap reports a position to the controller but does not move the map.
                GeoPos geoPos = new GeoPos(mapPixelPos[0], mapPixelPos[1]);

                mController.onMapClicked(geoPos);
            }

            return true;

        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        	
            // A scroll that starts in the right swipe strip is not consumed and the map does not
            // move.
            if (e1.getX() >= mScreenWidth - MAP_SWIPE_BORDER_RIGHT) {
                return false;
            }
        	
            setUserMode(true);

            // GestureDetector reports the previous minus the current position, so the negation
            // moves the map with the finger; both matrices change so the frame moves before the
            // next draw.
            mMapTranslateMatrix.postTranslate(-distanceX, -distanceY);
            mDrawMatrix.postTranslate(-distanceX, -distanceY);
        	
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            // Only a leftward fling that starts inside the strip is reported; other flings are
            // consumed without effect.
            if (e1.getX() > mScreenWidth - MAP_SWIPE_BORDER_RIGHT && velocityX < 0) {
                Timber.d("left swipe gesture detected");
                if (mController != null) {
                    mController.onSwipeDetected(true);
                }
            }

            return true;
        }

    }

    /**
     * Distance between the first two pointers; callers use it only while at least two pointers are
     * down.
     */
    private float calcSpacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Angle of the line through the first two pointers, in degrees; atan covers -90 to 90 and
     * values of 0 or less get 360 added, so results lie above 0 up to 90 or above 270 up to 360.
     */
    private float rotation(MotionEvent event) {
        double delta_x = (event.getX(0) - event.getX(1));
        double delta_y = (event.getY(0) - event.getY(1));
        double radians = Math.atan((delta_y / delta_x));
        // Example: pointer differences (10, -10) give atan(-1) = -45 degrees, returned as 315.
        if (!(radians > 0)) {
            radians += 2 * Math.PI;
        }
        return (float) (radians * 360 / (2 * Math.PI));
    }

    /**
     * Average of the first two pointers, used as the center for zoom and rotation.
     */
    private void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    /**
     * Baseline spacing for the next pinch step, reset to 1 on release.
     */
    private float mLastSpacing = 1.0f;
    /**
     * Angle of the previous move, the reference for the next rotation delta.
     */
    private float mLastAngle = 0.0f;
    private float newRot = 0.0f;
    /**
     * Non-null only between ACTION_POINTER_DOWN and the next up or down; it gates two-finger
     * rotation.
     */
    private float[] lastEvent = null;
    /**
     * Set on the second pointer down and never cleared, so later two-finger moves reuse it until
     * the next pointer down.
     */
    private PointF mMidPoint = null;

    /**
     * New mapHeading from touch operations. Added to mapHeading
     */
    protected float mNewMapHeading;

    /**
     * Returns to follow mode, dropping the pending gesture matrices.
     */
    public void resetUserMode() {
        Timber.d("resetUserMode() - called");
        setUserMode(false);
        // mDrawMatrix is not reset here; it is rebuilt after the next completed draw.
        mMapTranslateMatrix.reset();
        mScaleMatrix.reset();
        // Restores the center saved by startUserMode(GeoPos), or the last position; mCenterPosOld
        // stays set, so later resets return to the same place.
        mCenterPos = (mCenterPosOld != null) ? mCenterPosOld : mMotionStateProvider
                .getLastPosition();
        mVehicleCenterPos = mCenterPos;

        // Heading-up mode takes the map heading from the vehicle heading; north-up or a large
        // resolution use 0.
        if (!mMup.isMapHeadingNorth() && mMapResolution < MAP_NORTH_RESOLUTION) {
            mMapHeading = mVehicleHeading;
        } else {
            mMapHeading = 0;
        }

        drawMap();
        Timber.d("resetUserMode() - done");
    }

    /**
     * Switches to user mode with the map centered on the given position.
     */
    public void startUserMode(GeoPos geoPos) {
        // A null or invalid position is ignored; otherwise drawing is paused while the center is
        // swapped, so no draw runs with half-updated state.
        if (geoPos != null && geoPos.isValid()) {
            setRenderingPaused(true);
            setUserMode(true);
            // Saved so resetUserMode can return to the previous center.
            mCenterPosOld = mCenterPos;
            mCenterPos = geoPos;
            // Waits at most 49 sleeps of 10 ms, about half a second, for a running draw, blocking
            // the calling thread meanwhile.
            int guard = 50;
            while (mDrawInProgress.get() && --guard > 0) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                }
            }
            // Makes the next draw keep the given center instead of deriving one from the pan.
            mMapDrawn = false;
            // Unpausing also requests a draw.
            setRenderingPaused(false);
        }
    }

    /**
     * Switches to user mode showing the given bounding box.
     */
    public void startUserMode(AABoundingBox aaBBox) {
        // Keeps a 10 px inset on every side.
        startUserMode(aaBBox, 10, 10, 10, 10); // pixel
    }

    /**
     * Requires a non-null box; if the view has no size yet the box waits in mBoundingBoxToDisplay
     * and configMapRenderer applies it after creating the session.
     */
    public void startUserMode(AABoundingBox aaBBox, int reduceLeft, int reduceRight,
            int reduceTop, int reduceBottom) {
        setRenderingPaused(true);
        setUserMode(true);
        mCenterPos = aaBBox.getCenter();
        mBoundingBoxToDisplay = aaBBox;
        mReduceLeft = reduceLeft;
        mReduceRight = reduceRight;
        mReduceTop = reduceTop;
        mReduceBottom = reduceBottom;
        // Zooming needs the view size, which is 0 until the surface exists.
        if (mScreenWidth != 0) {
            ZoomToBoundingBox();
            mController.onMapChanged();
        }
        // Same bounded wait as in startUserMode(GeoPos).
        int guard = 50;
        while (mDrawInProgress.get() && --guard > 0) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
            }
        }
        mMapDrawn = false;
        setRenderingPaused(false);
    }

    private AABoundingBox mBoundingBoxToDisplay;

    /**
     * Picks the smallest resolution, never below the minimum, at which the box plus a border fits
     * into the inset view area, then centers the box within that area; it does nothing without a
     * pending box.
     */
    private void ZoomToBoundingBox() {

        if (mBoundingBoxToDisplay != null) {

            // 35 dp, added to the 256 px of one resolution unit.
            int borderInPixels = 35;
            float density = getResources().getDisplayMetrics().density;
            int border = (int) (borderInPixels * density);

            Timber.i("zooming to bounding box %s, reduce %d, %d, %d, %d",
                    mBoundingBoxToDisplay.toString(), mReduceLeft, mReduceRight, mReduceTop,
                    mReduceBottom);
            int resLon = 0;
            int resLat = 0;

            // first set to min zoom
            int res = MAP_MIN_RESOLUTION;

            // Multiplied in long, since a wide box times 256 plus the border can exceed the int
            // range.
            long w = (long) mBoundingBoxToDisplay.getWidth() * (256 + border);
            long h = (long) mBoundingBoxToDisplay.getHeight() * (256 + border);

            // For example a box 100000 wide, a 70 px border (density 2) and a usable width of 1060
            // give 100000 * 326 / 1060 = 30754.
            resLon = (int) (w / (mScreenWidth - mReduceLeft - mReduceRight));
            resLat = (int) (h / (mScreenHeight - mReduceTop - mReduceBottom));
            // The larger of the two fits wins, so both width and height fit.
            res = Math.max(res, resLon);
            res = Math.max(res, resLat);

            // The box center comes from getCenter again here.
            mCenterPos = mBoundingBoxToDisplay.getCenter();

            setMapResolutionMercatorMeter(res, mCenterPos.getLatitude());

            // Shifts by half the inset difference in Mercator units; reduceLeft 200, reduceRight 0
            // and resolution 2560 give -200 * 2560 / 256 / 2 = -1000.
            mCenterPos.add((mReduceRight - mReduceLeft) * res / 256 / 2, (mReduceTop - mReduceBottom)
                    * res / 256 / 2);
            Timber.i("res = %d, center = %s", res, mCenterPos.toString());

            // Cleared so the box is applied only once.
            mBoundingBoxToDisplay = null;
        }
    }

    /**
     * Returns the field itself, not a copy; a user-mode draw may change its latitude afterwards.
     */
    public GeoPos getCenterPos() {
        return mCenterPos;
    }

    /**
     * Returns 0 while no center is known.
     */
    public int getLatitude() {
        if (mCenterPos == null) {
            return 0;
        } else {
            return mCenterPos.getLatitude();
        }
    }

    /**
     * Called by the rendering thread about every 50 ms; it posts a frame only when something
     * changed and keeps the bitmap lock for the whole canvas update.
     */
    private void renderBitmap() {
        // Nothing has changed since the last posted frame, so no canvas is locked.
        if (!mInvalid) {
            return;
        }
        Bitmap bitmap = getMapBitmap();
        if (bitmap != null) {
            synchronized (mMapBitmapLock) {
                // Copied so gesture changes made during drawing don't reach this frame.
                Matrix m = new Matrix(mDrawMatrix);
                Canvas canvas = lockCanvas();
                if (canvas != null) {
                    // lockCanvas returns null while the surface can't be drawn on, and the frame
                    // is then skipped with mInvalid kept set.
                    canvas.drawColor(MAP_CLEAR_COLOR, PorterDuff.Mode.SRC);

                    canvas.drawBitmap(bitmap, m, null);

                    // Places the compass at the right edge, below the margin.
                    mCompassMatrix.setTranslate(mBitmapWidth - mCompass.getWidth(),
                            mCompassMarginTop);
                    // Rotates about its own center by the committed plus the pending heading,
                    // negated so it turns against the map.
                    mCompassMatrix.preRotate(-(mMapHeading + mNewMapHeading),
                            mCompass.getWidth() / 2, mCompass.getHeight() / 2);
                    canvas.drawBitmap(mCompass, mCompassMatrix, null);

                    // The scale bar sits 10 px from the left and 12 px above the bottom.
                    if (mUserMode && mScale.getResolution() < MAP_MAX_SCALE_RESOLUTION) {
                        canvas.drawBitmap(mScale.getBitmap(), 10,
                                mScreenHeight - mScale.getHeight() - 12, null);
                    }

                    // mInvalid is cleared only after the frame is posted.
                    unlockCanvasAndPost(canvas);
                    mInvalid = false;
                }
            }
        } else {
            Timber.e("drawMap() failed!");
        }
    }

    /**
     * Static with an explicit parent, so the thread holds only the reference it is given.
     */
    private static class RenderingThread extends Thread {

        /**
         * Volatile so stopRendering from another thread ends the loop; catching
         * InterruptedException clears the interrupt, so this flag is what ends the loop.
         */
        private volatile boolean mRunning = true;
        private final MapView mParent;

        public RenderingThread(MapView parent) {
            mParent = parent;
        }

        @Override
        public void run() {
            // Each pass redraws if needed, then sleeps 50 ms.
            while (mRunning && !interrupted()) {
                mParent.renderBitmap();
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    // interrupted.
                }
            }
        }

        /**
         * Whichever check sees the stop first ends the loop after the current renderBitmap.
         */
        void stopRendering() {
            interrupt();
            mRunning = false;
        }

    }

    /**
     * Clears the pan, builds the bitmap and session, loads the scale and compass, and only then
     * starts the tick and the rendering thread, so renderBitmap finds mCompass and mScale set.
     */
    private void initSurface(int width, int height) {
        mMapTranslateMatrix.setTranslate(0, 0);
        configMapRenderer(width, height);
        mScale = new MapScale(120, 20, getContext());
        // Decoded again on every new surface, because destroySurface recycles it.
        mCompass = BitmapFactory.decodeResource(getContext().getResources(),
                R.drawable.ic_misc_compass_needle);

        // First tick 100 ms after the surface appears; later ticks come from finished draws.
        mTickHandler.postDelayed(mTickRunnable, 100);
        // A new thread per surface; the old one was joined in destroySurface.
        mRenderingThread = new RenderingThread(this);
        mRenderingThread.start();

    }

    /**
     * Order matters: the tick is stopped, the draw is cancelled and a running one awaited, and the
     * render thread is joined before the session is deleted and the bitmaps are recycled. This way
     * renderBitmap never draws a recycled bitmap. The handle is set to -1 before deletion.
     */
    private void destroySurface() {
        // A later user-mode draw must not derive a center from the old surface's pan.
        mMapDrawn = false;
        mTickHandler.removeCallbacks(mTickRunnable);
        if (mDrawMapTask != null) {
            // cancel(true) also interrupts the draw thread; a task not yet past isCancelled
            // returns without touching the session.
            mDrawMapTask.cancel(true);
            // A draw already running holds the lock until it is done with the session and the
            // bitmap.
            synchronized (mDrawLock) {
            }
        }
        if (mRenderingThread != null) {
            mRenderingThread.stopRendering();
            try {
                mRenderingThread.join();
            } catch (InterruptedException e) {
            }
        }
        MaprendererSession s = mMaprendererModule.getSession(mMaprendererSessionHandle);
        if (s != null) {
            mMaprendererSessionHandle = -1;
            try {
                mMaprendererModule.deleteMap(s);
            } catch (Exception e) {
                Timber.e("Error Exception during delete of map");
            }
        }
        // The ids belonged to the deleted session.
        mVisibleMapElements.clear();
        Bitmap bitmap = getMapBitmap();
        if (bitmap != null) {
            bitmap.recycle();
        }
        mCompass.recycle();
        // onCancelled would clear the flag only later on the main thread, so it is released here
        // for the next surface's first draw.
        mDrawInProgress.set(false);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        Timber.d("onSurfaceTextureAvailable() - called w:" + width + " h:" + height);
        initSurface(width, height);
        Timber.d("onSurfaceTextureAvailable() - done");
    }

    /**
     * A size change tears everything down and rebuilds it at the new size, including a new session
     * and bitmap.
     */
    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        Timber.d("onSurfaceTextureSizeChanged() - called w:" + width + " h:" + height);
        destroySurface();
        initSurface(width, height);
        Timber.d("onSurfaceTextureSizeChanged() - done");

    }

    /**
     * Returning true lets TextureView release the SurfaceTexture, after destroySurface has stopped
     * all drawing.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        Timber.d("onSurfaceTextureDestroyed() - called");
        destroySurface();
        Timber.d("onSurfaceTextureDestroyed() - done");
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    /**
     * Registers only once, however often it is called.
     */
    public void registerMotionStateProviderUpdateHandler() {
        if (!mMotionStateProvider.isUpdateHandlerRegistered(mMotionStateUpdateHandler)) {

            mMotionStateProvider.registerHandlerSticky(mMotionStateUpdateHandler);
        }
    }

    /**
     * Does nothing if the handler is not registered.
     */
    public void unregisterMotionStateProviderUpdateHandler() {
        if (mMotionStateProvider.isUpdateHandlerRegistered(mMotionStateUpdateHandler)) {
            mMotionStateProvider.unregisterHandler(mMotionStateUpdateHandler);
        }
    }

    /**
     * Returns the map resolution in Mercator meter specified by the following class variable:
     * mMapResolution.
     */

    public int getMapResolution() {
        // Throughout this class one bitmap pixel spans resolution/256 Mercator units.
        return mMapResolution;
    }

    /**
     * copy the parameters into the corresponding class variables
     */
    public void setMapResolutionMercatorMeter(int mapResolutionMercatorMeter, int latitude) {
    	// Stores the value without clamping; the scale bar gets it converted to real meters at the
    	// given latitude, once the scale exists.
    	mMapResolution = mapResolutionMercatorMeter;

    	if (mScale != null) {
            int realResolution = GeoCalc.toMeter(latitude, mapResolutionMercatorMeter);
            mScale.setResolution(realResolution);
    	}
    }

    /**
     * The reverse: stores the Mercator value for the given latitude and gives the scale the real
     * meters unchanged.
     */
    public void setMapResolutionRealMeter(int mapResolutionRealMeter, int latitude) {
    	mMapResolution = GeoCalc.toMercatorMeter(latitude, mapResolutionRealMeter);
    	
    	if (mScale != null) {
    		mScale.setResolution(mapResolutionRealMeter);
    	}
    }

    /**
     * The flag always changes, but the callback and the auto-zoom update happen only with a
     * controller set and a real change.
     */
    public void setUserMode(boolean active) {
        if (mController != null) {
            if (mUserMode != active) {
                mController.onUserModeChanged(active);
                // entering autozoom
                if (!active && mAutozoom != null) {
                    // Runs when user mode is left and auto zoom exists, passing the resolution the
                    // user ended with.
                    mAutozoom.CalculateResolutionIndex(getMapResolution());
                }
            }
        }
        mUserMode = active;
    }

    public boolean getUserMode() {
        return mUserMode;
    }

    /**
     * Turning bird view on, or any call at the north resolution, moves the map heading into the
     * vehicle heading and sets north-up; turning it off restores nothing.
     */
    public void setBirdView(boolean active) {

        mIsBirdView = active;
        if (mIsBirdView || mMapResolution >= MAP_NORTH_RESOLUTION) {
            mVehicleHeading = mMapHeading;
            mMapHeading = 0;
        }
    }

    public boolean getBirdView() {
        return mIsBirdView;
    }

    public int getMapHeading() {
        return mMapHeading;
    }

    /**
     * At or above the north resolution the value is ignored and the heading set to 0.
     */
    public void setMapHeading(int val) {

        if (mMapResolution < MAP_NORTH_RESOLUTION) {
            mMapHeading = val;
        } else {
            mMapHeading = 0;
        }
    }

    /**
     * Converts dp to pixels for the current display.
     */
    public void setCompassMarginTop(int topMarginDp) {
    	int topMarginPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, topMarginDp,
    	        getResources().getDisplayMetrics());
    	setCompassMarginTopPx(topMarginPx);
    }
    
    /**
     * A new matrix is made here; renderBitmap sets its translation and rotation each frame.
     */
    public void setCompassMarginTopPx(int topMarginPx) {
        mCompassMarginTop = topMarginPx;
        mCompassMatrix = new Matrix();
    }

    public boolean isRenderingPaused() {
        return mRenderingPaused;
    }

    /**
     * Unpausing requests a draw at once.
     */
    public void setRenderingPaused(boolean renderingPaused) {
        mRenderingPaused = renderingPaused;
        if (!mRenderingPaused) {
            drawMap();
        }
    }

    /**
     * The lock guards only the reference; renderBitmap holds the same lock while it draws from the
     * bitmap.
     */
    public Bitmap getMapBitmap() {
        synchronized (mMapBitmapLock) {
            return mMapBitmap;
        }
    }

    public void setMapBitmap(Bitmap bitmap) {
        synchronized (mMapBitmapLock) {
            mMapBitmap = bitmap;
        }
    }

    /**
     * Adds a MapElement to the MapRenderer. It will be queued and executed with the next map
     * drawing. An optional text will be copied to the MapRenderer.
     * 
     * @param mapElementType
     * @param geometry
     * @param text
     */
    public void addMapElement(MapElementType mapElementType, Geometry geometry, String text) {
        // Jobs wait in the queue until a draw runs with a session; the text goes with the element
        // to the session.
        synchronized (mJobQueueLock) {
            mJobQueue.add(new AddMapElementJob(mapElementType, geometry, text));
        }
    }

    /**
     * Adds a MapElement to the MapRenderer. It will be queued and executed with the next map
     * drawing.
     * 
     * @param mapElementType
     * @param geometry
     */
    public void addMapElement(MapElementType mapElementType, Geometry geometry) {
        // The job clears mMapViewParams again when it runs, after the draw has already started.
        addMapElement(mapElementType, geometry, null);

        mMapViewParams = null;
    }

    /**
     * Flags differ only by number, which is also the key used to remove them together.
     */
    public void addDestinationFlag(ILocation location) {
        MapElementType mapElementType = new MapElementType(2, 0);
        mapElementType.setDisplayGroup(1);
        mapElementType.setNumber(MAP_CONFIG_DESTINATION_FLAG_NUMBER);

        Geometry geometry = new Geometry(location);
        addMapElement(mapElementType, geometry);
    }

    /**
     * Waypoint flags carry the name as text and are marked by POI category rather than a number.
     */
    public void addWaypointFlag(ILocation location, String name) {
        MapElementType mapElementType = new MapElementType(2, 0);
        mapElementType.setDisplayGroup(1);
        mapElementType.setPoi(true);
        mapElementType.setPoiCategory(MAP_CONFIG_WAYPOINT_NUMBER);

        Geometry geometry = new Geometry(location);
        addMapElement(mapElementType, geometry, name);
    }

    public void addStopOverFlag(ILocation location) {
        MapElementType mapElementType = new MapElementType(2, 0);
        mapElementType.setDisplayGroup(1);
        mapElementType.setNumber(MAP_CONFIG_STOP_OVER_FLAG_NUMBER);

        Geometry geometry = new Geometry(location);
        addMapElement(mapElementType, geometry);
    }

    public void addStartFlag(ILocation location) {
        MapElementType mapElementType = new MapElementType(2, 0);
        mapElementType.setDisplayGroup(1);
        mapElementType.setNumber(MAP_CONFIG_START_FLAG_NUMBER);

        Geometry geometry = new Geometry(location);
        addMapElement(mapElementType, geometry);
    }

    public void addPin(ILocation location) {
        MapElementType mapElementType = new MapElementType(2, 0);
        mapElementType.setDisplayGroup(1);
        mapElementType.setNumber(MAP_CONFIG_PIN_NUMBER);

        Geometry geometry = new Geometry(location);
        addMapElement(mapElementType, geometry);
    }

    /**
     * Removes MapElements from the MapRenderer. It will be queued and executed with the next
     * map drawing.
     * 
     * @param mapElementType
     */
    public void removeMapElements(MapElementType mapElementType) {
        // Removes every id recorded under the type's number, passing the type with each id to the
        // session.
        synchronized (mJobQueueLock) {
            mJobQueue.add(new RemoveMapElementsJob(mapElementType));
        }
    }

    public void removeAllDestinationFlags() {
        MapElementType mapElementType = new MapElementType(2, 0);
        mapElementType.setDisplayGroup(1);
        mapElementType.setNumber(MAP_CONFIG_DESTINATION_FLAG_NUMBER);

        removeMapElements(mapElementType);
    }

    public void removeAllStopOverFlags() {
        MapElementType mapElementType = new MapElementType(2, 9);
        mapElementType.setDisplayGroup(1);
        mapElementType.setNumber(MAP_CONFIG_STOP_OVER_FLAG_NUMBER);

        removeMapElements(mapElementType);
    }

    public void removeAllStartFlags() {
        MapElementType mapElementType = new MapElementType(2, 9);
        mapElementType.setDisplayGroup(1);
        mapElementType.setNumber(MAP_CONFIG_START_FLAG_NUMBER);

        removeMapElements(mapElementType);
    }

    public void removeAllPins() {
        MapElementType mapElementType = new MapElementType(2, 9);
        mapElementType.setDisplayGroup(1);
        mapElementType.setNumber(MAP_CONFIG_PIN_NUMBER);

        removeMapElements(mapElementType);
    }

    /**
     * Like the tour, breadcrumb and track methods below, this only queues a job that reaches the
     * session at the next draw.
     */
    public void mapTour(int tourHandle, int tourDestination, int colorGroupId) {
        synchronized (mJobQueueLock) {
            mJobQueue.add(new MapTourJob(tourHandle, tourDestination, colorGroupId));
        }
    }

    public void unmapTour(int tourHandle, int tourDestination) {
        synchronized (mJobQueueLock) {
            mJobQueue.add(new UnmapTourJob(tourHandle, tourDestination));
        }
    }

    public void mapBreadcrumb(int breadcrumbHandle, int colorGroupId) {
        synchronized (mJobQueueLock) {
            mJobQueue.add(new MapBreadcrumbJob(breadcrumbHandle, colorGroupId));
        }
    }

    public void unmapBreadcrumb(int breadcrumbHandle) {
        synchronized (mJobQueueLock) {
            mJobQueue.add(new UnmapBreadcrumbJob(breadcrumbHandle));
        }
    }

    public void mapGpxTrack(int gpxTrackHandle, int colorGroupId) {
        synchronized (mJobQueueLock) {
            mJobQueue.add(new MapGpxTrackJob(gpxTrackHandle, colorGroupId));
        }
    }

    public void unmapGpxTrack(int gpxTrackHandle) {
        synchronized (mJobQueueLock) {
            mJobQueue.add(new UnmapGpxTrackJob(gpxTrackHandle));
        }
    }

    /**
     * Like every job below it looks the session up when it runs, does nothing without one, and
     * clears mMapViewParams after changing the renderer.
     */
    private class UnmapGpxTrackJob implements Runnable {
        private int mGpxTrackHandle;

        UnmapGpxTrackJob(int gpxTrackHandle) {
            mGpxTrackHandle = gpxTrackHandle;
        }

        public void run() {
            MaprendererSession mrs = mMaprendererModule.getSession(mMaprendererSessionHandle);
            if (mrs != null) {
                mrs.unmapGpxTrack(mGpxTrackHandle);
                mMapViewParams = null;
            }
        }
    }

    private class MapGpxTrackJob implements Runnable {
        private int mGpxTrackHandle;
        private int mColorGroupId;

        MapGpxTrackJob(int gpxTrackHandle, int colorGroupId) {
            mGpxTrackHandle = gpxTrackHandle;
            mColorGroupId = colorGroupId;
        }

        public void run() {
            MaprendererSession mrs = mMaprendererModule.getSession(mMaprendererSessionHandle);
            if (mrs != null) {
                mrs.mapGpxTrack(mGpxTrackHandle, mColorGroupId);
                mMapViewParams = null;
            }
        }
    }

    private class UnmapBreadcrumbJob implements Runnable {
        private int mBreadcrumbHandle;

        UnmapBreadcrumbJob(int breadcrumbHandle) {
            mBreadcrumbHandle = breadcrumbHandle;
        }

        public void run() {
            MaprendererSession mrs = mMaprendererModule.getSession(mMaprendererSessionHandle);
            if (mrs != null) {
                mrs.unmapBreadcrumb(mBreadcrumbHandle);
                mMapViewParams = null;
            }
        }
    }

    private class MapBreadcrumbJob implements Runnable {
        private int mBreadcrumbHandle;
        private int mColorGroupId;

        MapBreadcrumbJob(int breadcrumbHandle, int colorGroupId) {
            mBreadcrumbHandle = breadcrumbHandle;
            mColorGroupId = colorGroupId;
        }

        public void run() {
            MaprendererSession mrs = mMaprendererModule.getSession(mMaprendererSessionHandle);
            if (mrs != null) {
                mrs.mapBreadcrumb(mBreadcrumbHandle, mColorGroupId);
                Timber.d("brh: 0x" + Integer.toHexString(mBreadcrumbHandle) + " colorId:"
                        + Integer.toString(mColorGroupId) + " mrs: 0x"
                        + Integer.toHexString(mrs.getHandle()));
                mMapViewParams = null;
            }
        }
    }

    private class UnmapTourJob implements Runnable {
        private int mTourHandle;
        private int mTourDestination;

        UnmapTourJob(int tourHandle, int tourDestination) {
            mTourHandle = tourHandle;
            mTourDestination = tourDestination;
        }

        public void run() {
            MaprendererSession mrs = mMaprendererModule.getSession(mMaprendererSessionHandle);
            if (mrs != null) {
                mrs.unmapTour(mTourHandle, mTourDestination);
                mMapViewParams = null;
            }
        }
    }

    private class MapTourJob implements Runnable {
        private int mTourHandle;
        private int mTourDestination;
        private int mColorGroupId;

        MapTourJob(int tourHandle, int tourDestination, int colorGroupId) {
            mTourHandle = tourHandle;
            mTourDestination = tourDestination;
            mColorGroupId = colorGroupId;
        }

        public void run() {
            MaprendererSession mrs = mMaprendererModule.getSession(mMaprendererSessionHandle);
            if (mrs != null) {
                mrs.mapTour(mTourHandle, mTourDestination, mColorGroupId);
                mMapViewParams = null;
            }
        }
    }

    private class RemoveMapElementsJob implements Runnable {
        private MapElementType mMapElementType;

        RemoveMapElementsJob(MapElementType mapElementType) {
            mMapElementType = mapElementType;
        }

        public void run() {
            MaprendererSession mrs = mMaprendererModule.getSession(mMaprendererSessionHandle);
            if (mrs != null) {
                // A number with no recorded ids yields the default empty list, so nothing is
                // removed from the session.
                for (int handle : mVisibleMapElements.get(mMapElementType.getNumber(),
                        new ArrayList<Integer>())) {
                    mrs.removeMapElement(mMapElementType, handle);
                }
                // Removes the whole group, so later removals of this number find nothing.
                mVisibleMapElements.delete(mMapElementType.getNumber());
                mMapViewParams = null;
            }
        }

    }

    /**
     * Adds one element at draw time and records its returned id under the type's number so it can
     * be removed later.
     */
    private class AddMapElementJob implements Runnable {
        private MapElementType mMapElementType;
        private Geometry mGeometry;
        private String mText;
        private int mElementId;

        AddMapElementJob(MapElementType mapElementType, Geometry geometry, String text) {
            mMapElementType = mapElementType;
            mGeometry = geometry;
            mText = text;
        }

        public void run() {
            MaprendererSession mrs = mMaprendererModule.getSession(mMaprendererSessionHandle);
            if (mrs != null) {
                mElementId = mrs.addMapElement(mMapElementType, mGeometry, mText);
                // The default list is new for an unseen number, so the put below is what stores
                // it.
                ArrayList<Integer> ids = mVisibleMapElements.get(mMapElementType.getNumber(),
                        new ArrayList<Integer>());
                ids.add(mElementId);
                mVisibleMapElements.put(mMapElementType.getNumber(), ids);
                mMapViewParams = null;
            }
        }
    }

}
