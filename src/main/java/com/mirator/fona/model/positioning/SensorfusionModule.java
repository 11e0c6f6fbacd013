/*
 * Starts and stops the sensor fusion calculation on the device and forwards its data updates to
 * registered handlers. Start and stop each run a one-step request sequence over the unav service,
 * addressed with the sensor fusion handle from the position chain module. Both return false until
 * that module reports it is initialized. A lock-guarded handler count keeps the service observer
 * attached only while at least one update handler is registered.
 */
package com.mirator.fona.model.positioning;

import com.mirator.fona.integration.IUnavService;
import com.mirator.fona.integration.util.sequence.IFailureHandler;
import com.mirator.fona.integration.util.sequence.ISequenceContext;
import com.mirator.fona.integration.util.sequence.ISuccessHandler;
import com.mirator.fona.integration.util.sequence.SequenceBuilder;
import com.mirator.fona.integration.util.sequence.UserApiError;
import com.mirator.fona.model.FonaModule;
import com.mirator.fona.model.util.UpdateHandler;
import com.mirator.fona.model.utils.PayloadUpdateEvent;
import com.mirator.userapi.IMsgObserver;
import com.mirator.userapi.InMsg;
import com.mirator.userapi.InMsgID;
import com.mirator.userapi.OutMsg;
import com.mirator.userapi.OutMsgID;
import com.mirator.userapi.common.SensorfusionData;
import com.mirator.userapi.common.SensorfusionModeOptions;
import com.mirator.userapi.inmsg.InMsgSensorfusionStart;
import com.mirator.userapi.outmsg.OutMsgSensorfusionDataUpdated;

import timber.log.Timber;

public class SensorfusionModule extends FonaModule implements IMsgObserver {

	private IUnavService mUnavService;
	private PositionChainModule mPositionChainModule;

	/**
	 * Makes check-and-register and decrement-and-unregister single steps across threads.
	 */
	private Object mUpdateRegistrationLock;
	/**
	 * Number of registered update handlers; the observer is attached on the change from 0 to 1 and
	 * detached on the change from 1 to 0.
	 */
	private int mUpdateHandlerCount;

	public SensorfusionModule(IUnavService unavService, PositionChainModule positionChainModule) {
		mUnavService = unavService;
		mPositionChainModule = positionChainModule;

		mUpdateRegistrationLock = new Object();
		mUpdateHandlerCount = 0;
	}

	public abstract static class SensorfusionUpdateHandler extends
	UpdateHandler<SensorfusionUpdateEvent> {
		public SensorfusionUpdateHandler() {
			super(SensorfusionUpdateEvent.class);
		}
	}

	public static class SensorfusionUpdateEvent extends PayloadUpdateEvent<SensorfusionData> {
		public SensorfusionUpdateEvent(SensorfusionData data) {
			super(data);
		}
	}

	/**
	 * Registers with the base module first, then attaches the observer only for the first handler:
	 * with two handlers the count goes 0 to 1 (observer registered), then 1 to 2 (no service
	 * call).
	 */
	public void registerUpdateHandler(final SensorfusionUpdateHandler handler) {
		super.registerHandlerSticky(handler);

		synchronized (mUpdateRegistrationLock) {
			if(mUpdateHandlerCount == 0) {
				mUnavService.registerObserver(OutMsgID.SENSORFUSION_DATA_UPDATED, this);
			}

			++mUpdateHandlerCount;
		}
	}

	public void unregisterUpdateHandler(final SensorfusionUpdateHandler handler) {
		super.unregisterHandler(handler);

		synchronized (mUpdateRegistrationLock) {
			// Decrementing before the test removes the observer when the last counted handler
			// leaves: 2 to 1 keeps it, 1 to 0 removes it.
			--mUpdateHandlerCount;
			if(mUpdateHandlerCount == 0) {
				mUnavService.unregisterObserver(OutMsgID.SENSORFUSION_DATA_UPDATED, this);
			}
		}
	}

	/**
	 * Arguments go unchanged into the start message; returns false if the chain is not initialized
	 * or starting the sequence throws UserApiError, otherwise true.
	 */
	public boolean startSensorfusion(int updateMode, int updateFrequency, SensorfusionModeOptions accelOptions, SensorfusionModeOptions gyroOptions, boolean useCompass, SensorfusionModeOptions compassOptions) {
		//start the sensorfusion calculation on the SystemDevice
		if (!mPositionChainModule.isInitialized()) {
			return false;
		}

		SequenceBuilder sequenceBuilder = new SequenceBuilder(mUnavService);
		// Sends SENSORFUSION_START and ends on either the start-success or the start-failure
		// reply.
		sequenceBuilder.first(InMsgID.SENSORFUSION_START,
				OutMsgID.SENSORFUSION_START_SUCCESS,
				OutMsgID.SENSORFUSION_START_FAILURE);

		sequenceBuilder.onSuccess(new ISuccessHandler() {

			@Override
			public InMsg onSuccess(final OutMsg finalMessage, final ISequenceContext context) {
				// Logs the reply handle in hex; handle 255 prints as 0xff.
				Timber.d("SENSORFUSION_START_SUCCESS Handle: 0x" + Integer.toHexString(finalMessage.getHandle()));
				return null;
			}
		});
		sequenceBuilder.onFailure(new IFailureHandler() {

			@Override
			public InMsg onFailure(final OutMsg finalMessage) {
				Timber.d("SENSORFUSION_START_FAILURE Handle: 0x" + Integer.toHexString(finalMessage.getHandle()));
				return null;
			}
		});

		InMsgSensorfusionStart inMsg = new InMsgSensorfusionStart(mPositionChainModule.getSensorFusionHandle(), updateMode, updateFrequency, accelOptions, gyroOptions, useCompass, compassOptions);

		try {
			sequenceBuilder.syncedSequence().start(inMsg);
			return true;
		} catch (final UserApiError e) {
			return false;
		}
	}

	public boolean stopSensorfusion() {
		//stop the sensorfusion calculation on the SystemDevice
		if (!mPositionChainModule.isInitialized()) {
			return false;
		}

		SequenceBuilder sequenceBuilder = new SequenceBuilder(mUnavService);
		sequenceBuilder.first(InMsgID.SENSORFUSION_STOP,
				OutMsgID.SENSORFUSION_STOP_SUCCESS,
				OutMsgID.SENSORFUSION_STOP_FAILURE);

		sequenceBuilder.onSuccess(new ISuccessHandler() {

			@Override
			public InMsg onSuccess(final OutMsg finalMessage, final ISequenceContext context) {
				Timber.d("SENSORFUSION_STOP_SUCCESS Handle: 0x" + Integer.toHexString(finalMessage.getHandle()));
				return null;
			}
		});
		sequenceBuilder.onFailure(new IFailureHandler() {

			@Override
			public InMsg onFailure(final OutMsg finalMessage) {
				Timber.d("SENSORFUSION_STOP_FAILURE Handle: 0x" + Integer.toHexString(finalMessage.getHandle()));
				return null;
			}
		});

		// Stop has no options, so a plain InMsg with the ID and handle is enough.
		InMsg inMsg = new InMsg(InMsgID.SENSORFUSION_STOP, mPositionChainModule.getSensorFusionHandle());

		try {
			sequenceBuilder.syncedSequence().start(inMsg);
			return true;
		} catch (final UserApiError e) {
			return false;
		}
	}

	@Override
	public void messageReceived(final OutMsg msg) {
		// Updates for any other handle are dropped.
		if(msg.getHandle() == mPositionChainModule.getSensorFusionHandle()) {
			// This cast holds because the only observer registration here is for
			// SENSORFUSION_DATA_UPDATED.
			OutMsgSensorfusionDataUpdated message = (OutMsgSensorfusionDataUpdated) msg;
			postSticky(new SensorfusionUpdateEvent(message.getSensorfusionData()));
		}
	}
}
