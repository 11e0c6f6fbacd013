/*
 * Configures and resets the standstill filter on the device through the unav service. Each
 * operation checks that the position chain module is initialized and addresses the filter with its
 * standstill handle. It then runs a one-step request sequence whose success or failure reply is
 * only logged. Each returns false if the chain is not ready or the sequence throws UserApiError,
 * and true otherwise.
 */
package com.mirator.fona.model.positioning;

import com.mirator.fona.integration.IUnavService;
import com.mirator.fona.integration.util.sequence.IFailureHandler;
import com.mirator.fona.integration.util.sequence.ISequenceContext;
import com.mirator.fona.integration.util.sequence.ISuccessHandler;
import com.mirator.fona.integration.util.sequence.SequenceBuilder;
import com.mirator.fona.integration.util.sequence.UserApiError;
import com.mirator.fona.model.FonaModule;
import com.mirator.userapi.InMsg;
import com.mirator.userapi.InMsgID;
import com.mirator.userapi.OutMsg;
import com.mirator.userapi.OutMsgID;
import com.mirator.userapi.common.StandstillfilterConfig;
import com.mirator.userapi.inmsg.InMsgStandstillfilterConfigure;

import timber.log.Timber;

public class StandstillfilterModule extends FonaModule {

	private IUnavService mUnavService;
	private PositionChainModule mPositionChainModule;

	public StandstillfilterModule(IUnavService unavService, PositionChainModule positionChainModule) {
		mUnavService = unavService;
		mPositionChainModule = positionChainModule;
	}

	/**
	 * config goes unchanged into the configure message together with the standstill handle.
	 */
	public boolean configure(final StandstillfilterConfig config) {
		//configure the standstill filter on the SystemDevice
		if (!mPositionChainModule.isInitialized()) {
			// Nothing is sent to the device until the chain reports initialized.
			return false;
		}

		SequenceBuilder sequenceBuilder = new SequenceBuilder(mUnavService);
		// The request ends on either the configure-success or the configure-failure reply; both
		// handlers below only log the handle in hex, so handle 26 prints as 0x1a.
		sequenceBuilder.first(InMsgID.STANDSTILLFILTER_CONFIGURE,
				OutMsgID.STANDSTILLFILTER_CONFIGURE_SUCCESS,
				OutMsgID.STANDSTILLFILTER_CONFIGURE_FAILURE);

		sequenceBuilder.onSuccess(new ISuccessHandler() {

			@Override
			public InMsg onSuccess(final OutMsg finalMessage, final ISequenceContext context) {
				Timber.d("STANDSTILLFILTER_CONFIGURE_SUCCESS Handle: 0x" + Integer.toHexString(finalMessage.getHandle()));
				return null;
			}
		});
		sequenceBuilder.onFailure(new IFailureHandler() {

			@Override
			public InMsg onFailure(final OutMsg finalMessage) {
				Timber.d("STANDSTILLFILTER_CONFIGURE_FAILURE Handle: 0x" + Integer.toHexString(finalMessage.getHandle()));
				return null;
			}
		});

		InMsgStandstillfilterConfigure inMsg = new InMsgStandstillfilterConfigure(mPositionChainModule.getStandStillHandle(), config);

		try {
			// true here means only that starting the sequence did not throw UserApiError.
			sequenceBuilder.syncedSequence().start(inMsg);
			return true;
		} catch (final UserApiError e) {
			return false;
		}		
	}
	
	/**
	 * Same pattern as configure, but the reset message carries no payload beyond the ID and
	 * handle.
	 */
	public boolean reset() {
		//reset the standstill filter on the SystemDevice
		if (!mPositionChainModule.isInitialized()) {
			return false;
		}

		SequenceBuilder sequenceBuilder = new SequenceBuilder(mUnavService);
		sequenceBuilder.first(InMsgID.STANDSTILLFILTER_RESET,
				OutMsgID.STANDSTILLFILTER_RESET_SUCCESS,
				OutMsgID.STANDSTILLFILTER_RESET_FAILURE);

		sequenceBuilder.onSuccess(new ISuccessHandler() {

			@Override
			public InMsg onSuccess(final OutMsg finalMessage, final ISequenceContext context) {
				Timber.d("STANDSTILLFILTER_RESET_SUCCESS Handle: 0x" + Integer.toHexString(finalMessage.getHandle()));
				return null;
			}
		});
		sequenceBuilder.onFailure(new IFailureHandler() {

			@Override
			public InMsg onFailure(final OutMsg finalMessage) {
				Timber.d("STANDSTILLFILTER_RESET_FAILURE Handle: 0x" + Integer.toHexString(finalMessage.getHandle()));
				return null;
			}
		});

		// A plain InMsg is enough because reset needs only the message ID and the standstill
		// handle.
		InMsg inMsg = new InMsg(InMsgID.STANDSTILLFILTER_RESET, mPositionChainModule.getStandStillHandle());

		try {
			sequenceBuilder.syncedSequence().start(inMsg);
			return true;
		} catch (final UserApiError e) {
			return false;
		}		
	}
}
