/*
 * Builds and releases a positioning chain in the service reached through IUnavService, using
 * scripted request and reply exchanges. initialize() builds one SequenceBuilder run in which each
 * success handler reads the reply, stores the handle it carries in a field and returns the next
 * request. The run goes through an init request, a series of add requests, a finish request,
 * configure steps for the standstill filter, map matcher and both loop filters, an optional
 * compass start, and a final sensor fusion start. Later steps and the getters read the stored
 * handles, so the steps only work in the order they are built. clear() releases the chain by its
 * handle.
 */
package com.mirator.fona.model.positioning;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;

import com.mirator.fona.integration.IUnavService;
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
import com.mirator.userapi.common.SPHItemType;
import com.mirator.userapi.inmsg.InMsgCompassStart;
import com.mirator.userapi.inmsg.InMsgLoopfilterConfigure;
import com.mirator.userapi.inmsg.InMsgMapmatcherConfigure;
import com.mirator.userapi.inmsg.InMsgSensorfusionStart;
import com.mirator.userapi.inmsg.InMsgSensorpositionhandlingAdd;
import com.mirator.userapi.inmsg.InMsgStandstillfilterConfigure;
import com.mirator.userapi.outmsg.OutMsgSensorpositionhandlingAddSuccess;

import java.util.Locale;

import timber.log.Timber;

public class PositionChainModule extends FonaModule {

    /**
     * Chain handle taken from the init reply; -1 before that and again after a successful clear().
     * Every add and the finish request carry it, and an add reply is accepted only when its handle
     * equals it.
     */
    private int mPosChainHandle = -1;
    /**
     * Item handles taken from the add replies, each -1 until its add step succeeds; clear() does
     * not reset any of them.
     */
    private int mGpsSupplierHandle = -1;
    private int mStandStillHandle = -1;
    private int mCompassHandle = -1;
    private int mSensorFusionHandle = -1;
    private int mDTMHandle = -1;
    /**
     * The chain gets two loop filters: the first is added right after sensor fusion and before the
     * map matcher, the second right after the map matcher, which is how the BeforeMM and AfterMM
     * getters tell them apart.
     */
    private int mLoopFilterHandle1 = -1;
    private int mMapMatcherHandle = -1;
    private int mLoopFilterHandle2 = -1;

    /**
     * Set only by the success handler of the last step, once sensor fusion has started; nothing in
     * this class sets it back to false.
     */
    private boolean mChainInitialized = false;

    /**
     * True only while initialize(boolean) runs, telling initialize() to take the compass choice
     * from mParamStartCompass rather than from the configuration.
     */
    private boolean mUseParameter = false;
    private boolean mParamStartCompass;

    private IUnavService mUnavService;
    private IFonaConfig mFonaConfig;

    /**
     * Keeps the service that every request goes through and whose context the platform checks use,
     * and the configuration read for the compass flag and the standstill filter, map matcher and
     * sensor fusion settings.
     */
    public PositionChainModule(IUnavService unavService, IFonaConfig fonaConfig) {
        super();
        mUnavService = unavService;
        mFonaConfig = fonaConfig;
    }

    /**
     * Runs initialize() with an explicit compass choice; the finally block clears the flag even
     * when a failure handler's IllegalStateException escapes, so a later plain initialize() goes
     * back to the configured value.
     */
    public boolean initialize(boolean startCompass) {
        mUseParameter = true;
        mParamStartCompass = startCompass;
        try {
            return initialize();
        } finally {
            mUseParameter = false;
        }
    }

    /**
     * Builds the whole step list first and only then sends the init request; returns true when
     * starting the sequence yields a reply. The compass is added and started only when both the
     * compass choice and the device feature are true, e.g. a choice of true on a device without
     * the compass feature builds the no-compass path.
     */
    public boolean initialize() {

        boolean startCompass;
        if(mUseParameter) {
            startCompass = mParamStartCompass;
        }
        else {
            startCompass = mFonaConfig.isCompassActive();
        }

        // Read once, before building, so the branches at both compass decisions below see the same
        // value.
        boolean hasCompassSensor = isCompassAvailable();

        final SequenceBuilder seq = new SequenceBuilder(mUnavService);
        // First step: the init reply's handle becomes the chain handle, and the session filter is
        // pointed at it for all the add steps and the finish step that follow.
        seq.first(InMsgID.SENSORPOSITIONHANDLING_INIT, OutMsgID.SENSORPOSITIONHANDLING_INIT_SUCCESS, OutMsgID.SENSORPOSITIONHANDLING_INIT_FAILURE);
        seq.onSuccess(new ISuccessHandler() {
            @Override
            public InMsg onSuccess(final OutMsg msg, final ISequenceContext context) {
                Timber.d("INIT_SUCCESS Handle: 0x" + Integer.toHexString(msg.getHandle()));
                mPosChainHandle = msg.getHandle();
                ((SessionFilter)context.getSessionFilter()).setFilterSessionHandle(mPosChainHandle);
                return new InMsgSensorpositionhandlingAdd(mPosChainHandle, SPHItemType.SPH_GPS_SUPPLIER);
            }
        });
        seq.onFailure(new IFailureHandler() {
            @Override
            public InMsg onFailure(OutMsg msg) {
                // Each failure handler logs and throws with its own step number, from 1 to 17; the
                // message ends with the reply id and the handle as eight hex digits, e.g. handle
                // 255 gives 000000ff.
                String errstr = String.format(Locale.getDefault(), "Failed to initialize positioning: error 1-%s-%08x", msg.getMsgId(), msg.getHandle());
                Timber.e(errstr);
                throw new IllegalStateException(errstr);
            }
        });
        // Every add step follows one pattern: the reply is cast to the add-success type and
        // accepted only if it names this chain and the item type just requested. The item handle
        // is then stored and the add request for the next item returned. A reply that does not
        // match returns null instead of a request.
        seq.next(InMsgID.SENSORPOSITIONHANDLING_ADD, OutMsgID.SENSORPOSITIONHANDLING_ADD_SUCCESS, OutMsgID.SENSORPOSITIONHANDLING_ADD_FAILURE);
        seq.onSuccess(new ISuccessHandler() {
            @Override
            public InMsg onSuccess(OutMsg msg, ISequenceContext context) {
                OutMsgSensorpositionhandlingAddSuccess addmsg = (OutMsgSensorpositionhandlingAddSuccess) msg;
                if(addmsg.getHandle() == mPosChainHandle &&
                        addmsg.getType() == SPHItemType.SPH_GPS_SUPPLIER) {
                    mGpsSupplierHandle = addmsg.getItemHandle();
                    return new InMsgSensorpositionhandlingAdd(mPosChainHandle, SPHItemType.SPH_STANDSTILL_FILTER);
                }
                else {
                    return null;
                }
            }
        });
        seq.onFailure(new IFailureHandler() {
            @Override
            public InMsg onFailure(OutMsg msg) {
                String errstr = String.format(Locale.getDefault(), "Failed to initialize positioning: error 2-%s-%08x", msg.getMsgId(), msg.getHandle());
                Timber.e(errstr);
                throw new IllegalStateException(errstr);
            }
        });
        // This add reply answers the standstill filter request; what it asks for next depends on
        // the compass branch.
        seq.next(InMsgID.SENSORPOSITIONHANDLING_ADD, OutMsgID.SENSORPOSITIONHANDLING_ADD_SUCCESS, OutMsgID.SENSORPOSITIONHANDLING_ADD_FAILURE);

        // Compass path: after the standstill filter the compass is added, and the compass reply
        // then requests the DTM, so this path has one more add step than the other.
        if(hasCompassSensor && startCompass) {
            seq.onSuccess(new ISuccessHandler() {
                @Override
                public InMsg onSuccess(OutMsg msg, ISequenceContext context) {
                    OutMsgSensorpositionhandlingAddSuccess addmsg = (OutMsgSensorpositionhandlingAddSuccess) msg;
                    if (addmsg.getHandle() == mPosChainHandle &&
                            addmsg.getType() == SPHItemType.SPH_STANDSTILL_FILTER) {
                        mStandStillHandle = addmsg.getItemHandle();
                        return new InMsgSensorpositionhandlingAdd(mPosChainHandle, SPHItemType.SPH_COMPASS);
                    } else {
                        return null;
                    }
                }
            });
            seq.onFailure(new IFailureHandler() {
                @Override
                public InMsg onFailure(OutMsg msg) {
                    String errstr = String.format(Locale.getDefault(), "Failed to initialize positioning: error 3-%s-%08x", msg.getMsgId(), msg.getHandle());
                    Timber.e(errstr);
                    throw new IllegalStateException(errstr);
                }
            });
            seq.next(InMsgID.SENSORPOSITIONHANDLING_ADD, OutMsgID.SENSORPOSITIONHANDLING_ADD_SUCCESS, OutMsgID.SENSORPOSITIONHANDLING_ADD_FAILURE);
            seq.onSuccess(new ISuccessHandler() {
                @Override
                public InMsg onSuccess(OutMsg msg, ISequenceContext context) {
                    OutMsgSensorpositionhandlingAddSuccess addmsg = (OutMsgSensorpositionhandlingAddSuccess) msg;
                    if (addmsg.getHandle() == mPosChainHandle &&
                            addmsg.getType() == SPHItemType.SPH_COMPASS) {
                        mCompassHandle = addmsg.getItemHandle();
                        return new InMsgSensorpositionhandlingAdd(mPosChainHandle, SPHItemType.SPH_DTM);
                    } else {
                        return null;
                    }
                }
            });
            seq.onFailure(new IFailureHandler() {
                @Override
                public InMsg onFailure(OutMsg msg) {
                    String errstr = String.format(Locale.getDefault(), "Failed to initialize positioning: error 4-%s-%08x", msg.getMsgId(), msg.getHandle());
                    Timber.e(errstr);
                    throw new IllegalStateException(errstr);
                }
            });
        }
        else {
            // No-compass path: the standstill reply goes straight to the DTM request, so
            // mCompassHandle keeps its previous value.
            seq.onSuccess(new ISuccessHandler() {
                @Override
                public InMsg onSuccess(OutMsg msg, ISequenceContext context) {
                    OutMsgSensorpositionhandlingAddSuccess addmsg = (OutMsgSensorpositionhandlingAddSuccess) msg;
                    if(addmsg.getHandle() == mPosChainHandle &&
                            addmsg.getType() == SPHItemType.SPH_STANDSTILL_FILTER) {
                        mStandStillHandle = addmsg.getItemHandle();
                        return new InMsgSensorpositionhandlingAdd(mPosChainHandle, SPHItemType.SPH_DTM);
                    }
                    else {
                        return null;
                    }
                }
            });
        }

        // From here both paths continue the same way: DTM, sensor fusion, first loop filter, map
        // matcher, second loop filter.
        seq.next(InMsgID.SENSORPOSITIONHANDLING_ADD, OutMsgID.SENSORPOSITIONHANDLING_ADD_SUCCESS, OutMsgID.SENSORPOSITIONHANDLING_ADD_FAILURE);
        seq.onSuccess(new ISuccessHandler() {
            @Override
            public InMsg onSuccess(OutMsg msg, ISequenceContext context) {
                OutMsgSensorpositionhandlingAddSuccess addmsg = (OutMsgSensorpositionhandlingAddSuccess) msg;
                if(addmsg.getHandle() == mPosChainHandle &&
                        addmsg.getType() == SPHItemType.SPH_DTM) {
                    mDTMHandle = addmsg.getItemHandle();
                    return new InMsgSensorpositionhandlingAdd(mPosChainHandle, SPHItemType.SPH_SENSOR_FUSION);
                }
                else {
                    return null;
                }
            }
        });
        seq.onFailure(new IFailureHandler() {
            @Override
            public InMsg onFailure(OutMsg msg) {
                String errstr = String.format(Locale.getDefault(), "Failed to initialize positioning: error 5-%s-%08x", msg.getMsgId(), msg.getHandle());
                Timber.e(errstr);
                throw new IllegalStateException(errstr);
            }
        });
        seq.next(InMsgID.SENSORPOSITIONHANDLING_ADD, OutMsgID.SENSORPOSITIONHANDLING_ADD_SUCCESS, OutMsgID.SENSORPOSITIONHANDLING_ADD_FAILURE);
        seq.onSuccess(new ISuccessHandler() {
            @Override
            public InMsg onSuccess(OutMsg msg, ISequenceContext context) {
                OutMsgSensorpositionhandlingAddSuccess addmsg = (OutMsgSensorpositionhandlingAddSuccess) msg;
                if(addmsg.getHandle() == mPosChainHandle &&
                        addmsg.getType() == SPHItemType.SPH_SENSOR_FUSION) {
                    mSensorFusionHandle = addmsg.getItemHandle();
                    return new InMsgSensorpositionhandlingAdd(mPosChainHandle, SPHItemType.SPH_LOOP_FILTER);
                }
                else {
                    return null;
                }
            }
        });
        seq.onFailure(new IFailureHandler() {
            @Override
            public InMsg onFailure(OutMsg msg) {
                String errstr = String.format(Locale.getDefault(), "Failed to initialize positioning: error 6-%s-%08x", msg.getMsgId(), msg.getHandle());
                Timber.e(errstr);
                throw new IllegalStateException(errstr);
            }
        });
        seq.next(InMsgID.SENSORPOSITIONHANDLING_ADD, OutMsgID.SENSORPOSITIONHANDLING_ADD_SUCCESS, OutMsgID.SENSORPOSITIONHANDLING_ADD_FAILURE);
        seq.onSuccess(new ISuccessHandler() {
            @Override
            public InMsg onSuccess(OutMsg msg, ISequenceContext context) {
                OutMsgSensorpositionhandlingAddSuccess addmsg = (OutMsgSensorpositionhandlingAddSuccess) msg;
                if(addmsg.getHandle() == mPosChainHandle &&
                        addmsg.getType() == SPHItemType.SPH_LOOP_FILTER) {
                    mLoopFilterHandle1 = addmsg.getItemHandle();
                    return new InMsgSensorpositionhandlingAdd(mPosChainHandle, SPHItemType.SPH_MAP_MATCHER);
                }
                else {
                    return null;
                }
            }
        });
        seq.onFailure(new IFailureHandler() {
            @Override
            public InMsg onFailure(OutMsg msg) {
                String errstr = String.format(Locale.getDefault(), "Failed to initialize positioning: error 7-%s-%08x", msg.getMsgId(), msg.getHandle());
                Timber.e(errstr);
                throw new IllegalStateException(errstr);
            }
        });
        seq.next(InMsgID.SENSORPOSITIONHANDLING_ADD, OutMsgID.SENSORPOSITIONHANDLING_ADD_SUCCESS, OutMsgID.SENSORPOSITIONHANDLING_ADD_FAILURE);
        seq.onSuccess(new ISuccessHandler() {
            @Override
            public InMsg onSuccess(OutMsg msg, ISequenceContext context) {
                OutMsgSensorpositionhandlingAddSuccess addmsg = (OutMsgSensorpositionhandlingAddSuccess) msg;
                if(addmsg.getHandle() == mPosChainHandle &&
                        addmsg.getType() == SPHItemType.SPH_MAP_MATCHER) {
                    mMapMatcherHandle = addmsg.getItemHandle();
                    // The loop filter type is requested a second time; the next handler stores
                    // this reply's item handle separately in mLoopFilterHandle2.
                    return new InMsgSensorpositionhandlingAdd(mPosChainHandle, SPHItemType.SPH_LOOP_FILTER);
                }
                else {
                    return null;
                }
            }
        });
        seq.onFailure(new IFailureHandler() {
            @Override
            public InMsg onFailure(OutMsg msg) {
                String errstr = String.format(Locale.getDefault(), "Failed to initialize positioning: error 8-%s-%08x", msg.getMsgId(), msg.getHandle());
                Timber.e(errstr);
                throw new IllegalStateException(errstr);
            }
        });
        seq.next(InMsgID.SENSORPOSITIONHANDLING_ADD, OutMsgID.SENSORPOSITIONHANDLING_ADD_SUCCESS, OutMsgID.SENSORPOSITIONHANDLING_ADD_FAILURE);
        seq.onSuccess(new ISuccessHandler() {
            @Override
            public InMsg onSuccess(OutMsg msg, ISequenceContext context) {
                OutMsgSensorpositionhandlingAddSuccess addmsg = (OutMsgSensorpositionhandlingAddSuccess) msg;
                if(addmsg.getHandle() == mPosChainHandle &&
                        addmsg.getType() == SPHItemType.SPH_LOOP_FILTER) {
                    mLoopFilterHandle2 = addmsg.getItemHandle();
                    // After the last add, the chain-level finish request is sent, still carrying
                    // the chain handle.
                    return new InMsg(InMsgID.SENSORPOSITIONHANDLING_FINISH, mPosChainHandle);
                }
                else {
                    return null;
                }
            }
        });
        seq.onFailure(new IFailureHandler() {
            @Override
            public InMsg onFailure(OutMsg msg) {
                String errstr = String.format(Locale.getDefault(), "Failed to initialize positioning: error 9-%s-%08x", msg.getMsgId(), msg.getHandle());
                Timber.e(errstr);
                throw new IllegalStateException(errstr);
            }
        });
        // Configuration starts only after finish succeeds. Each configure handler first points the
        // session filter at the item handle it is about to address, because from here on requests
        // target item handles rather than the chain handle.
        seq.next(InMsgID.SENSORPOSITIONHANDLING_FINISH, OutMsgID.SENSORPOSITIONHANDLING_FINISH_SUCCESS, OutMsgID.SENSORPOSITIONHANDLING_FINISH_FAILURE);
        seq.onSuccess(new ISuccessHandler() {
            @Override
            public InMsg onSuccess(OutMsg msg, ISequenceContext context) {
                ((SessionFilter)context.getSessionFilter()).setFilterSessionHandle(mStandStillHandle);
                // The standstill filter settings are read from the configuration when this step
                // runs, not when the sequence is built.
                return new InMsgStandstillfilterConfigure(mStandStillHandle, mFonaConfig.getStandstillfilterConfig());
            }
        });
        seq.onFailure(new IFailureHandler() {
            @Override
            public InMsg onFailure(OutMsg msg) {
                String errstr = String.format(Locale.getDefault(), "Failed to initialize positioning: error 10-%s-%08x", msg.getMsgId(), msg.getHandle());
                Timber.e(errstr);
                throw new IllegalStateException(errstr);
            }
        });
        seq.next(InMsgID.STANDSTILLFILTER_CONFIGURE, OutMsgID.STANDSTILLFILTER_CONFIGURE_SUCCESS, OutMsgID.STANDSTILLFILTER_CONFIGURE_FAILURE);
        seq.onSuccess(new ISuccessHandler() {
            @Override
            public InMsg onSuccess(OutMsg msg, ISequenceContext context) {
                ((SessionFilter)context.getSessionFilter()).setFilterSessionHandle(mMapMatcherHandle);
                return new InMsgMapmatcherConfigure(mMapMatcherHandle, mFonaConfig.getMapmatcherConfig());
            }
        });
        seq.onFailure(new IFailureHandler() {
            @Override
            public InMsg onFailure(OutMsg msg) {
                String errstr = String.format(Locale.getDefault(), "Failed to initialize positioning: error 11-%s-%08x", msg.getMsgId(), msg.getHandle());
                Timber.e(errstr);
                throw new IllegalStateException(errstr);
            }
        });
        seq.next(InMsgID.MAPMATCHER_CONFIGURE, OutMsgID.MAPMATCHER_CONFIGURE_SUCCESS, OutMsgID.MAPMATCHER_CONFIGURE_FAILURE);
        seq.onSuccess(new ISuccessHandler() {
            @Override
            public InMsg onSuccess(OutMsg msg, ISequenceContext context) {
                ((SessionFilter)context.getSessionFilter()).setFilterSessionHandle(getLoopFilterHandleBeforeMM());
                // Both loop filters are configured with the same three literal arguments, first
                // the one before the map matcher, then the one after.
                return new InMsgLoopfilterConfigure(getLoopFilterHandleBeforeMM(), 20, 5, 0);
            }
        });
        seq.onFailure(new IFailureHandler() {
            @Override
            public InMsg onFailure(OutMsg msg) {
                String errstr = String.format(Locale.getDefault(), "Failed to initialize positioning: error 12-%s-%08x", msg.getMsgId(), msg.getHandle());
                Timber.e(errstr);
                throw new IllegalStateException(errstr);
            }
        });
        seq.next(InMsgID.LOOPFILTER_CONFIGURE, OutMsgID.LOOPFILTER_CONFIGURE_SUCCESS, OutMsgID.LOOPFILTER_CONFIGURE_FAILURE);
        seq.onSuccess(new ISuccessHandler() {
            @Override
            public InMsg onSuccess(OutMsg msg, ISequenceContext context) {
                ((SessionFilter)context.getSessionFilter()).setFilterSessionHandle(getLoopFilterHandleAfterMM());
                return new InMsgLoopfilterConfigure(getLoopFilterHandleAfterMM(), 20, 5, 0);
            }
        });
        seq.onFailure(new IFailureHandler() {
            @Override
            public InMsg onFailure(OutMsg msg) {
                String errstr = String.format(Locale.getDefault(), "Failed to initialize positioning: error 13-%s-%08x", msg.getMsgId(), msg.getHandle());
                Timber.e(errstr);
                throw new IllegalStateException(errstr);
            }
        });

        // The compass is started, with false and an empty string, only on the path where it was
        // added; both paths then start sensor fusion with the configured settings.
        if(hasCompassSensor && startCompass) {
            seq.next(InMsgID.LOOPFILTER_CONFIGURE, OutMsgID.LOOPFILTER_CONFIGURE_SUCCESS, OutMsgID.LOOPFILTER_CONFIGURE_FAILURE);
            seq.onSuccess(new ISuccessHandler() {
                @Override
                public InMsg onSuccess(OutMsg msg, ISequenceContext context) {
                    ((SessionFilter) context.getSessionFilter()).setFilterSessionHandle(mCompassHandle);
                    return new InMsgCompassStart(mCompassHandle, false, "");
                }
            });
            seq.onFailure(new IFailureHandler() {
                @Override
                public InMsg onFailure(OutMsg msg) {
                    String errstr = String.format(Locale.getDefault(), "Failed to initialize positioning: error 14-%s-%08x", msg.getMsgId(), msg.getHandle());
                    Timber.e(errstr);
                    throw new IllegalStateException(errstr);
                }
            });
            seq.next(InMsgID.COMPASS_START, OutMsgID.COMPASS_START_SUCCESS, OutMsgID.COMPASS_START_FAILURE);
            seq.onSuccess(new ISuccessHandler() {
                @Override
                public InMsg onSuccess(OutMsg msg, ISequenceContext context) {
                    ((SessionFilter) context.getSessionFilter()).setFilterSessionHandle(mSensorFusionHandle);
                    return new InMsgSensorfusionStart(mSensorFusionHandle, mFonaConfig.getSensorfusionConfig());
                }
            });
            seq.onFailure(new IFailureHandler() {
                @Override
                public InMsg onFailure(OutMsg msg) {
                    String errstr = String.format(Locale.getDefault(), "Failed to initialize positioning: error 15-%s-%08x", msg.getMsgId(), msg.getHandle());
                    Timber.e(errstr);
                    throw new IllegalStateException(errstr);
                }
            });
        }
        else{
            seq.next(InMsgID.LOOPFILTER_CONFIGURE, OutMsgID.LOOPFILTER_CONFIGURE_SUCCESS, OutMsgID.LOOPFILTER_CONFIGURE_FAILURE);
            seq.onSuccess(new ISuccessHandler() {
                @Override
                public InMsg onSuccess(OutMsg msg, ISequenceContext context) {
                    ((SessionFilter) context.getSessionFilter()).setFilterSessionHandle(mSensorFusionHandle);
                    return new InMsgSensorfusionStart(mSensorFusionHandle, mFonaConfig.getSensorfusionConfig());
                }
            });
            seq.onFailure(new IFailureHandler() {
                @Override
                public InMsg onFailure(OutMsg msg) {
                    String errstr = String.format(Locale.getDefault(), "Failed to initialize positioning: error 16-%s-%08x", msg.getMsgId(), msg.getHandle());
                    Timber.e(errstr);
                    throw new IllegalStateException(errstr);
                }
            });
        }

        // Last step: only a successful sensor fusion start marks the chain initialized, and the
        // handler returns null because no step follows.
        seq.next(InMsgID.SENSORFUSION_START, OutMsgID.SENSORFUSION_START_SUCCESS, OutMsgID.SENSORFUSION_START_FAILURE);
        seq.onSuccess(new ISuccessHandler() {
            @Override
            public InMsg onSuccess(OutMsg msg, ISequenceContext context) {
                mChainInitialized = true;
                return null;
            }
        });
        seq.onFailure(new IFailureHandler() {
            @Override
            public InMsg onFailure(OutMsg msg) {
                String errstr = String.format(Locale.getDefault(), "Failed to initialize positioning: error 17-%s-%08x", msg.getMsgId(), msg.getHandle());
                Timber.e(errstr);
                throw new IllegalStateException(errstr);
            }
        });

        // The init request carries no handle, since the chain handle only becomes known from its
        // reply. start() runs the built steps in turn and its result decides the return value;
        // this method does not catch an IllegalStateException thrown by a failure handler.
        InMsg mio = new InMsg(InMsgID.SENSORPOSITIONHANDLING_INIT);
        OutMsg rep = seq.syncedSequence().start(mio);
        return rep!=null;
    }

    /**
     * Sends the clear request for the current chain handle in a one-step sequence. It runs under
     * the object's monitor, which isCompassAvailable() also uses, and resets the handle to -1 only
     * after start() returns. A UserApiError makes the method return false and keeps the handle.
     * Item handles and mChainInitialized keep their values.
     */
    public boolean clear() {
        final SequenceBuilder seq = new SequenceBuilder(mUnavService);
        seq.first(InMsgID.SENSORPOSITIONHANDLING_CLEAR, OutMsgID.SENSORPOSITIONHANDLING_CLEAR_SUCCESS, OutMsgID.SENSORPOSITIONHANDLING_CLEAR_FAILURE);

        try {
            synchronized (this) {
                InMsg mio = new InMsg(InMsgID.SENSORPOSITIONHANDLING_CLEAR, mPosChainHandle);
                seq.syncedSequence().start(mio);
                mPosChainHandle = -1;
                return true;
            }
        } catch (UserApiError e) {
            return false;
        }
    }

    /**
     * Becomes true once the final sensor fusion step succeeds, and clear() does not reset it.
     */
    public boolean isInitialized() {
        return mChainInitialized;
    }

    /**
     * Returns the handle stored by the GPS supplier add step, or -1 before that step.
     */
    public int getGpsSupplierHandle() {
        return  mGpsSupplierHandle;
    }

    /**
     * Also the target of the standstill filter configure step during initialize().
     */
    public int getStandStillHandle() {
        return  mStandStillHandle;
    }

    /**
     * Stays -1 unless an initialize() run took the compass path.
     */
    public int getCompassHandle() {
        return  mCompassHandle;
    }

    /**
     * Answers from the compass feature the platform declares through PackageManager, without
     * opening a sensor; initialize() combines it with the compass choice.
     */
    public synchronized boolean isCompassAvailable() {
        PackageManager packageManager = mUnavService.getContext().getPackageManager();
        if(packageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_COMPASS)) {
            return true;
        }
        else{
            return false;
        }
    }

    /**
     * True when the platform's LocationManager lists the GPS provider among all its providers,
     * whether that provider is enabled or not.
     */
    public boolean isGpsProviderAvailable() {
        LocationManager lm = (LocationManager)mUnavService.getContext().getSystemService(Context.LOCATION_SERVICE);
        return lm.getAllProviders().contains(LocationManager.GPS_PROVIDER);
    }

    /**
     * Target of the sensor fusion start, the final step of initialize().
     */
    public int getSensorFusionHandle() {
        return  mSensorFusionHandle;
    }

    /**
     * Target of the map matcher configure step, which uses the configured map matcher settings.
     */
    public int getMapMatcherHandle() {
        return  mMapMatcherHandle;
    }

    /**
     * Handle of the loop filter added before the map matcher; it is configured right after the map
     * matcher.
     */
    public int getLoopFilterHandleBeforeMM() {
        return  mLoopFilterHandle1;
    }

    /**
     * Handle of the loop filter added after the map matcher; it is configured second of the two.
     */
    public int getLoopFilterHandleAfterMM() {
        return  mLoopFilterHandle2;
    }
    /**
     * Stored by the DTM add step; no configure step in initialize() addresses it.
     */
    public int getDTMHandle() { return  mDTMHandle; }
}
