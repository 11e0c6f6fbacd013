package com.mirator.fona.model.maprenderer;

import android.util.SparseArray;

import com.mirator.fona.integration.IUnavService;
import com.mirator.fona.integration.util.sequence.Holder;
import com.mirator.fona.integration.util.sequence.IFailureHandler;
import com.mirator.fona.integration.util.sequence.ISequenceContext;
import com.mirator.fona.integration.util.sequence.ISuccessHandler;
import com.mirator.fona.integration.util.sequence.SequenceBuilder;
import com.mirator.fona.integration.util.sequence.SessionFilter;
import com.mirator.fona.integration.util.sequence.UserApiError;
import com.mirator.fona.model.FonaModule;
import com.mirator.fona.model.IFonaConfig;
import com.mirator.userapi.InMsg;
import com.mirator.userapi.InMsgID;
import com.mirator.userapi.OutMsg;
import com.mirator.userapi.OutMsgID;
import com.mirator.userapi.inmsg.InMsgMaprendererCloneConfigSheet;
import com.mirator.userapi.inmsg.InMsgMaprendererConfigure;
import com.mirator.userapi.inmsg.InMsgMaprendererCreateMap;
import com.mirator.userapi.inmsg.InMsgMaprendererDeleteMap;
import com.mirator.userapi.inmsg.InMsgMaprendererLoadConfigSheet;
import com.mirator.userapi.outmsg.OutMsgMaprendererCloneConfigSheetSuccess;
import com.mirator.userapi.outmsg.OutMsgMaprendererLoadConfigSheetFailure;

import timber.log.Timber;

/**
 * Owns the handle of the base config sheet and the open map sessions. Each createMap clones the
 * base sheet, so the constructor's sequence has to have loaded it first.
 */
public class MaprendererModule extends FonaModule {

    private IUnavService mUnavService;
    private IFonaConfig mFonaConfig;

    /** Handle of the base config sheet. Used to create new config-sheets */
    private int mBaseConfigSheetHandle;

    /** map of open maprenderer sessions. MapSession handle is Userapi-Handle */
    private SparseArray<MaprendererSession> mSessions;


    /**
     * Configures the maprenderer and loads the base config sheet.
     * @param unavService service used to send the messages
     * @param fonaConfig configuration providing paths and limits
     */
    public MaprendererModule(IUnavService unavService, IFonaConfig fonaConfig)
    {
        mUnavService = unavService;
        mFonaConfig = fonaConfig;

        mSessions = new SparseArray<>();


        // Define a sequence of configure and load-config-sheet and send it
        SequenceBuilder builder = new SequenceBuilder(unavService);

        // The load-config-sheet message is built only in the configure success handler, so the
        // base sheet is loaded only after configure has succeeded.
        builder.first(InMsgID.MAPRENDERER_CONFIGURE,
                      OutMsgID.MAPRENDERER_CONFIGURE_SUCCESS,
                      OutMsgID.MAPRENDERER_CONFIGURE_FAILURE);

        builder.onSuccess(new ISuccessHandler() {
            @Override
            public InMsg onSuccess(OutMsg outMsg, ISequenceContext sequenceContext) {
                final int handle = outMsg.getHandle();
                Timber.d("MAPRENDERER_CONFIGURE_SUCCESS Handle:" + Integer.toHexString(handle));
                // The config file path is read from fonaConfig when configure succeeds, not when
                // the constructor starts.
                return new InMsgMaprendererLoadConfigSheet(mFonaConfig.getMapConfigFilePath());
            }
        });

        builder.onFailure(new IFailureHandler() {
            @Override
            public InMsg onFailure(OutMsg outMsg) {
                final int handle = outMsg.getHandle();
                Timber.e("MAPRENDERER_CONFIGURE_FAILURE Handle:" + Integer.toHexString(handle));
                return null;
            }
        });

        builder.next(InMsgID.MAPRENDERER_LOAD_CONFIG_SHEET,
                OutMsgID.MAPRENDERER_LOAD_CONFIG_SHEET_SUCCESS,
                OutMsgID.MAPRENDERER_LOAD_CONFIG_SHEET_FAILURE);

        builder.onSuccess(new ISuccessHandler() {
            @Override
            public InMsg onSuccess(OutMsg outMsg, ISequenceContext sequenceContext) {
                // If loading fails, this field keeps its default of 0, and later createMap calls
                // clone using that value.
                mBaseConfigSheetHandle = outMsg.getHandle();
                Timber.d("MAPRENDERER_LOAD_CONFIG_SHEET_SUCCESS Handle:" + Integer.toHexString(mBaseConfigSheetHandle));
                return null;
            }
        });

        builder.onFailure(new IFailureHandler() {
            @Override
            public InMsg onFailure(OutMsg outMsg) {
                // This cast holds only because this failure handler belongs to the
                // load-config-sheet step.
                OutMsgMaprendererLoadConfigSheetFailure failureMsg = (OutMsgMaprendererLoadConfigSheetFailure)outMsg;
                Timber.e("Could not load config-sheet: " + failureMsg.getFilepath()
                        + " Error: " + failureMsg.getLoadErrorCode().toString());
                return null;
            }
        });

        InMsgMaprendererConfigure configureMessage = new InMsgMaprendererConfigure(
                fonaConfig.getMaprendererResourcesBaseDir(),
                fonaConfig.getRasterBufferLimits(),
                fonaConfig.getMapDataPaths(),
                new int[]{1, 70, 3, 40, 4, 50, 6, 60, 2, 80, 7, 1500});

        // UserApiError is not caught here. If start throws, it leaves the constructor and no
        // module is created.
        builder.syncedSequence().start(configureMessage);
    }

    /**
     * Creates a map of size width x height,
     * drawn as pixel-format pixelFormat
     * @param width width of the map
     * @param height height of the map
     * @param pixelFormat pixel format of the map
     * @return (Userapi-)handle of the map (=sessionHandle), -1 on failure
     */
    public int createMap(final int width, final int height, final InMsgMaprendererCreateMap.PixelDataFormat pixelFormat)
    {
        // Setup a sequence that first clones the base config sheet
        // and uses the result to create a new map
        final Holder<Integer> clonedConfigHandle = new Holder<>();
        // The holder is preset to -1 so it reads -1 when the clone step never reports success.
        clonedConfigHandle.set(-1);


        // The session filter starts on the base sheet handle. It is set to -1 before create-map
        // and to the new map handle after it.
        SequenceBuilder builder = new SequenceBuilder(mUnavService, mBaseConfigSheetHandle);

        builder.first(InMsgID.MAPRENDERER_CLONE_CONFIG_SHEET,
                OutMsgID.MAPRENDERER_CLONE_CONFIG_SHEET_SUCCESS,
                OutMsgID.MAPRENDERER_CLONE_CONFIG_SHEET_FAILURE);

        builder.onSuccess(new ISuccessHandler() {
            @Override
            public InMsg onSuccess(OutMsg outMsg, ISequenceContext sequenceContext) {
                OutMsgMaprendererCloneConfigSheetSuccess cloneSuccess = (OutMsgMaprendererCloneConfigSheetSuccess)outMsg;
                // The cloned sheet id goes into a holder because the anonymous handler can only
                // capture final locals. It is read again after the sequence to build the session.
                clonedConfigHandle.set(cloneSuccess.getClonedConfigSheetId());
                Timber.d("MAPRENDERER_CLONE_CONFIG_SHEET_SUCCESS Handle:" + Integer.toHexString(clonedConfigHandle.get()));

                // the map handle is not known yet, so disable the session filter
                final SessionFilter filter = (SessionFilter)sequenceContext.getSessionFilter();
                filter.setFilterSessionHandle(-1);

                return new InMsgMaprendererCreateMap(width, height, pixelFormat, clonedConfigHandle.get());
            }
        });

        builder.onFailure(new IFailureHandler() {
            @Override
            public InMsg onFailure(OutMsg outMsg) {
                final int handle = outMsg.getHandle();
                Timber.e("MAPRENDERER_CLONE_CONFIG_SHEET_FAILURE Handle:" + Integer.toHexString(handle));
                return null;
            }
        });

        builder.next(InMsgID.MAPRENDERER_CREATE_MAP,
                OutMsgID.MAPRENDERER_CREATE_MAP_SUCCESS,
                OutMsgID.MAPRENDERER_CREATE_MAP_FAILURE);

        builder.onSuccess(new ISuccessHandler() {
            @Override
            public InMsg onSuccess(OutMsg outMsg, ISequenceContext sequenceContext) {
                final int handle = outMsg.getHandle();

                // use the new map handle as filter
                final SessionFilter filter = (SessionFilter)sequenceContext.getSessionFilter();
                filter.setFilterSessionHandle(handle);
                Timber.d("MAPRENDERER_CREATE_MAP_SUCCESS Handle:" + Integer.toHexString(handle));
                return null;
            }
        });

        builder.onFailure(new IFailureHandler() {
            @Override
            public InMsg onFailure(OutMsg outMsg) {
                final int handle = outMsg.getHandle();
                Timber.e("MAPRENDERER_CREATE_MAP_FAILURE Handle:" + Integer.toHexString(handle));
                return null;
            }
        });

        InMsgMaprendererCloneConfigSheet startMessage = new InMsgMaprendererCloneConfigSheet(mBaseConfigSheetHandle);

        try
        {
            // Creation and registration hold the module lock that deleteMap also takes, so create
            // and delete sequences never interleave.
            synchronized (this) {
                final OutMsg mapOutMsg = builder.syncedSequence().start(startMessage);
                // The handle of the reply returned by start is both the session handle and the key
                // in mSessions.
                final int handle = mapOutMsg.getHandle();
                addSession(handle, new MaprendererSession(handle, clonedConfigHandle.get(), width, height, mUnavService));
                return handle;
            }
        }
        catch(UserApiError error)
        {
            // Both a failed clone and a failed create end here with -1.
            Timber.e("error creating new MaprendererSession");
            return -1;
        }
    }



    /**
     * Wrapper for the InMsgMaprendererDeleteMap message
     * @param session the session whose map is deleted
     * @return true if the map was deleted, else false
     */
    public boolean deleteMap(MaprendererSession session)
    {
        // Replies are filtered on the handle of the map being deleted.
        SequenceBuilder builder = new SequenceBuilder(mUnavService, session.getHandle());

        builder.first(InMsgID.MAPRENDERER_DELETE_MAP,
                OutMsgID.MAPRENDERER_DELETE_MAP_SUCCESS,
                OutMsgID.MAPRENDERER_DELETE_MAP_FAILURE);

        try {
            synchronized (this) {
                builder.syncedSequence().start(new InMsgMaprendererDeleteMap(session.getHandle()));
                // The session is removed only after the delete succeeded. On UserApiError it stays
                // registered and false is returned.
                removeSession(session.getHandle());
                return true;
            }
        }
        catch(UserApiError error)
        {
        }

        return false;
    }

    /**
     * returns the session identified by sessionHandle handle.
     * @param sessionHandle
     * @return the session, if the handle is valid, else null
     */
    public MaprendererSession getSession(final int sessionHandle)
    {
        MaprendererSession session = null;
        synchronized (mSessions) {
            // This locks mSessions, not the module, so lookups do not wait for a running create or
            // delete. An unknown handle yields null.
            session = mSessions.get(sessionHandle, null);
        }
        return session;
    }


    /**
     * add the session to the session map
     * @param handle
     * @param session
     */
    protected void addSession(int handle, MaprendererSession session)
    {
        synchronized (mSessions)
        {
            // put replaces any session already stored under the same handle.
            mSessions.put(handle, session);
        }
    }

    /**
     * remove the session identified by handle
     * @param handle
     */
    protected void removeSession(final int handle)
    {
        synchronized (mSessions)
        {
            // Removing a handle that is not present leaves the map unchanged.
            mSessions.remove(handle);
        }
    }

}
