package com.mirator.fona.model.gpxrecorder;

import com.mirator.fona.integration.IUnavService;
import com.mirator.fona.integration.util.sequence.SequenceBuilder;
import com.mirator.fona.integration.util.sequence.UserApiError;
import com.mirator.fona.model.FonaSession;
import com.mirator.fona.model.breadcrumb.BreadcrumbSession;
import com.mirator.fona.model.positioning.PositionChainModule;
import com.mirator.fona.model.tripcomputer.TripComputer;
import com.mirator.fona.model.util.UpdateHandler;
import com.mirator.fona.model.utils.PayloadUpdateEvent;
import com.mirator.userapi.ITrackpointExtensionListener;
import com.mirator.userapi.InMsg;
import com.mirator.userapi.InMsgID;
import com.mirator.userapi.OutMsgID;
import com.mirator.userapi.PerTrackpointExtData;
import com.mirator.userapi.common.GeoPos;
import com.mirator.userapi.inmsg.InMsgGpxrecorderChangeLoopfilter;
import com.mirator.userapi.inmsg.InMsgGpxrecorderStart;
import com.mirator.userapi.inmsg.InMsgGpxrecorderWriteMetadata;
import com.mirator.userapi.inmsg.InMsgGpxrecorderWriteTrackname;
import com.mirator.userapi.inmsg.InMsgGpxrecorderWriteTrackpoint;

import java.util.concurrent.atomic.AtomicInteger;

/** Object representing a gpx recorder session.
 *
 * A new recorder session can be created by call to
 *
 * {@link GpxRecorderModule#createRecorder(String)}
 *
 * @see GpxRecorderModule
 */
public class GpxRecorderSession extends FonaSession implements ITrackpointExtensionListener {

    private GpxRecorderModule mGpxRecorderModule;
    private BreadcrumbSession mBreadcrumbSession;
    private PositionChainModule mPositionChainModule;
    private IUnavService mUnavService;
    private String mFileName;
    /**
     * Set from GpxRecorderModule.messageReceived and read without the session lock, hence atomic.
     */
    private AtomicInteger mState;
    private TripComputer mTripComputer;

    /**
     * GpxRecoderStateChange update event
     */
    public static class GpxRecorderStateChangeEvent extends PayloadUpdateEvent<Integer> {

        public GpxRecorderStateChangeEvent(Integer newState) {
            super(newState);
        }

    }

    /**
     * Handler of GpxRecoderStateChange events
     */
    public static abstract class GpxRecorderStateChangeHandler extends UpdateHandler<GpxRecorderStateChangeEvent> {

        public GpxRecorderStateChangeHandler() {
            super(GpxRecorderStateChangeEvent.class);
        }

    }

    @Override
    public String onTrackpointExtension(PerTrackpointExtData data) {
	// Data for another session's handle gets no extensions from this session.
	if (data.mRecorderSessionHandle==getHandle()) {
	    // Without a trip computer nothing is added, even when the data carries pressure, heading
	    // or velocity.
	    if (mTripComputer==null)
		return null;

	    String ret = "<extensions>";
	    boolean foundGpxData = false;

	    int hr = mTripComputer.getHeartRate();
	    // Zero and negative readings count as absent and produce no element.
	    if (hr>0) {
		foundGpxData = true;
		ret += ("<gpxdata:hr>" + String.valueOf(hr) + "</gpxdata:hr>");
	    }

	    double cadence = mTripComputer.getCadence();
	    if (cadence>0.0) {
		foundGpxData = true;
		// Cadence is rounded to a whole number, e.g. 87.6 becomes 88.
		ret += ("<gpxdata:cadence>" + String.valueOf(java.lang.Math.round(cadence)) + " </gpxdata:cadence>");
	    }

	    if (data.mBaroPressure>0) {
		foundGpxData = true;
		ret += ("<gpxdata:pressure>" + String.valueOf(data.mBaroPressure) + " </gpxdata:pressure>");
	    }

	    if (data.mHeading>0) {
		foundGpxData = true;
		ret += ("<gpxdata:heading>" + String.valueOf(data.mHeading) + " </gpxdata:heading>");
	    }

	    if (data.mVelocity>0) {
		foundGpxData = true;
		ret += ("<gpxdata:velocity>" + String.valueOf(data.mVelocity) + " </gpxdata:velocity>");
	    }

	    ret += "</extensions>";

	    // Null rather than an empty extensions element when no value was positive; heart rate 120
	    // alone gives one hr element wrapped in extensions.
	    if (foundGpxData)
		return ret;
	}

	return null;
    }   

    /** Constructor
     *
     * Protected so that sessions are only created through {@link GpxRecorderModule}
     */
    protected GpxRecorderSession(GpxRecorderModule gpxRecorderModule, int handle, String fileName, BreadcrumbSession breadcrumbSession,
            PositionChainModule positionChainModule, IUnavService unavService) {
        super(handle);
        this.mGpxRecorderModule = gpxRecorderModule;
        this.mPositionChainModule = positionChainModule;
        this.mUnavService = unavService;
        this.mFileName = fileName;
        this.mBreadcrumbSession = breadcrumbSession;

        // 0 matches none of isRecording, isStopped or isPaused until the first state change
        // arrives.
        mState = new AtomicInteger(0);
    }

    /**
     * Starts the recorder session
     *
     * The gpxrecorder only starts to record produced trackpoints if the session is started.
     *
     * @param afterMapMatching If true, the loopfilter after map matching is used
     *                         If false, the loopfilter before map matching is used
     * @param fusePositionsAfterMapMatching Flag passed on with the start request
     */
    public synchronized boolean start(boolean afterMapMatching, boolean fusePositionsAfterMapMatching) {

        int handle;
        // Same choice as switchToMapMatchedPositions; the handle decides which loopfilter both the
        // breadcrumbs and the recorder read from.
        if (afterMapMatching) {
            handle = mPositionChainModule.getLoopFilterHandleAfterMM();
        }
        else {
            handle = mPositionChainModule.getLoopFilterHandleBeforeMM();
        }

        if (mBreadcrumbSession != null) {
            // The breadcrumb session starts before the recorder request is sent.
            mBreadcrumbSession.start(handle);
        }

        SequenceBuilder startBuilder = new SequenceBuilder(mUnavService, getHandle());
        startBuilder.first(InMsgID.GPXRECORDER_START, OutMsgID.GPXRECORDER_START_SUCCESS,
                OutMsgID.GPXRECORDER_START_FAILURE);

        try {
            startBuilder.syncedSequence().start(
                    new InMsgGpxrecorderStart(getHandle(), handle, fusePositionsAfterMapMatching));
            // Becomes the active recorder only after the service accepts the start; any previous
            // active recorder is destroyed, and a failure there does not change the true result.
            mGpxRecorderModule.replaceActiveRecorder(this);
            // Registered only once the start request has succeeded.
            mUnavService.setTrackpointExtensionListener(this);
        } catch (UserApiError ex) {
            return false;
        }

        return true;
    }

    /**
     * Sets the {@link TripComputer} to the valid session
     */
    public void setTripComputer(TripComputer tripComputer) {
        this.mTripComputer = tripComputer;
    }

    /**
     * Stops the recorder session
     *
     * @return true if successful, false otherwise
     */
    public synchronized boolean stop() {
        if (mBreadcrumbSession != null) {
            mBreadcrumbSession.stop();
        }

        SequenceBuilder stopBuilder = new SequenceBuilder(mUnavService, getHandle());
        stopBuilder.first(InMsgID.GPXRECORDER_STOP, OutMsgID.GPXRECORDER_STOP_SUCCESS,
                OutMsgID.GPXRECORDER_STOP_FAILURE);

        try {
            // The result reflects destroying the active recorder, which may be another session; a
            // destroyed session's handle is no longer in the module's map.
            stopBuilder.syncedSequence().start(new InMsg(InMsgID.GPXRECORDER_STOP, getHandle()));
            /* Destroy and unregister the active recorder */
            return mGpxRecorderModule.replaceActiveRecorder(null);
        } catch (UserApiError ex) {
            return false;
        }
    }

    /**
     * Pauses the recorder session
     *
     * @return true if successful, false otherwise
     */
    public synchronized boolean pause() {
        // Breadcrumbs pause first, independently of the request's result.
        if (mBreadcrumbSession != null) {
            mBreadcrumbSession.pause();
        }

        SequenceBuilder pauseBuilder = new SequenceBuilder(mUnavService, getHandle());
        pauseBuilder.first(InMsgID.GPXRECORDER_PAUSE, OutMsgID.GPXRECORDER_PAUSE_SUCCESS,
                OutMsgID.GPXRECORDER_PAUSE_FAILURE);

        try {
            pauseBuilder.syncedSequence().start(new InMsg(InMsgID.GPXRECORDER_PAUSE, getHandle()));
        } catch (UserApiError ex) {
            return false;
        }
        return true;
    }

    /**
     * Resumes the recorder session
     *
     * @return true if successful, false otherwise
     */
    public synchronized boolean resume() {
        if (mBreadcrumbSession != null) {
            mBreadcrumbSession.resume();
        }

        SequenceBuilder resumeBuilder = new SequenceBuilder(mUnavService, getHandle());
        resumeBuilder.first(InMsgID.GPXRECORDER_RESUME, OutMsgID.GPXRECORDER_RESUME_SUCCESS,
                OutMsgID.GPXRECORDER_RESUME_FAILURE);

        try {
            resumeBuilder.syncedSequence().start(new InMsg(InMsgID.GPXRECORDER_RESUME, getHandle()));
        } catch (UserApiError ex) {
            return false;
        }

        return true;
    }

    /**
     * Writes a trackpoint to the recorded track
     *
     * @return true if successful, false otherwise
     */
    public boolean writeTrackPoint(
    	GeoPos g, 
    	int elev, 
    	int heading, 
    	int velocity, 
    	int bearing, 
    	int timeutc, 
    	int numsat,
        int hdop, 
        int vdop, 
        int pdop) {
        // The builder is set up outside the lock; only the send and wait run under the session
        // monitor, so a write cannot interleave with start, stop, pause, resume or other writes.
        SequenceBuilder recordBuilder = new SequenceBuilder(mUnavService, getHandle());
        recordBuilder.first(InMsgID.GPXRECORDER_WRITE_TRACKPOINT,
        		OutMsgID.GPXRECORDER_WRITE_TRACKPOINT_SUCCESS,
        		OutMsgID.GPXRECORDER_WRITE_TRACKPOINT_FAILURE);

        try {
        	synchronized(this) {
        		recordBuilder.syncedSequence().start(new InMsgGpxrecorderWriteTrackpoint(getHandle(), g, elev, heading, 
        			    velocity, bearing, timeutc, numsat, hdop, vdop, pdop));
        	}
        } catch (UserApiError ex) {
        	return false;
        }
        
        return true;
    }

    /**
     * Writes text to record metadata
     *
     * @param metadata Metadata
     *
     * @return true if successful, false otherwise
     */
    public boolean writeMetadata(String metadata) {
        SequenceBuilder recordBuilder = new SequenceBuilder(mUnavService, getHandle());
        recordBuilder.first(InMsgID.GPXRECORDER_WRITE_METADATA,
        		OutMsgID.GPXRECORDER_WRITE_METADATA_SUCCESS,
        		OutMsgID.GPXRECORDER_WRITE_METADATA_FAILURE);

        try {
        	synchronized(this) {
        		recordBuilder.syncedSequence().start(new InMsgGpxrecorderWriteMetadata(getHandle(), metadata));
        	}
        } catch (UserApiError ex) {
        	return false;
        }
        
        return true;
    }

    /**
     * Writes trackname
     *
     * @param trackname Name to be inserted
     * @return true if successful, false otherwise
     */
    public boolean writeTrackname(String trackname) {
        SequenceBuilder builder = new SequenceBuilder(mUnavService, getHandle());
        builder.first(InMsgID.GPXRECORDER_WRITE_TRACKNAME,
        		OutMsgID.GPXRECORDER_WRITE_TRACKNAME_SUCCESS,
        		OutMsgID.GPXRECORDER_WRITE_TRACKNAME_FAILURE);

        try {
        	synchronized(this) {
        		builder.syncedSequence().start(new InMsgGpxrecorderWriteTrackname(getHandle(), trackname));
        	}
        } catch (UserApiError ex) {
        	return false;
        }
        
        return true;
    }

    /**
     * Changes the loopfilter recorded breadcrumbs are obtained from
     *
     * @param loopfilterHandle Loopfilter handle; usually one of the handles provided by
     *                         {@link PositionChainModule}
     * @return true if successful, false otherwise
     */
    public synchronized boolean changeLoopfilter(int loopfilterHandle) {
        if (mBreadcrumbSession != null) {
            // The breadcrumb session switches before the recorder, both to the same handle.
            mBreadcrumbSession.changeLoopfilter(loopfilterHandle);
        }

        SequenceBuilder changeBuilder = new SequenceBuilder(mUnavService, getHandle());
        changeBuilder.first(InMsgID.GPXRECORDER_CHANGE_LOOPFILTER,
                OutMsgID.GPXRECORDER_CHANGE_LOOPFILTER_SUCCESS,
                OutMsgID.GPXRECORDER_CHANGE_LOOPFILTER_FAILURE);
        try {
            changeBuilder.syncedSequence().start(
                    new InMsgGpxrecorderChangeLoopfilter(getHandle(), loopfilterHandle));
        } catch (UserApiError ex) {
            return false;
        }

        return true;
    }

    /**
     * Continue writing raw or fused breadcrumbs to recorder session
     *
     * Changes loop filter between before and after map matching.
     *
     * @param afterMapMatching Decides which loopfilter handle of the {@link PositionChainModule} to take
     *
     * @return true if successful, false otherwise
     */
    public boolean switchToMapMatchedPositions(boolean afterMapMatching) {
        int handle;
        if (afterMapMatching) {
            handle = mPositionChainModule.getLoopFilterHandleAfterMM();
        }
        else {
            handle = mPositionChainModule.getLoopFilterHandleBeforeMM();
        }
        // The session lock is taken inside changeLoopfilter; this method itself holds none.
        return changeLoopfilter(handle);
    }

    /**
     * Name of the recorded file
     */
    public String getFileName() {
        return mFileName;
    }

    /**
     * Handle object for associated breadcrumb session
     */
    public BreadcrumbSession getBreadcrumbSession() {
        return mBreadcrumbSession;
    }

    public int getState() {
        return mState.get();
    }

    public void setState(int state) {
        mState.set(state);
    }

    public boolean isRecording() {
        // Recording, stopped and paused are the state values 1, 2 and 9 set through setState; any
        // other value makes all three false.
        return mState.get() == 1;
    }

    public boolean isPaused() {
        return mState.get() == 9;
    }

    public boolean isStopped() {
        return mState.get() == 2;
    }

}
