package com.mirator.fona.model.geocoder;

import android.util.SparseArray;

import com.mirator.fona.integration.IUnavService;
import com.mirator.fona.integration.util.sequence.Holder;
import com.mirator.fona.integration.util.sequence.IFailureHandler;
import com.mirator.fona.integration.util.sequence.ISequenceContext;
import com.mirator.fona.integration.util.sequence.ISuccessHandler;
import com.mirator.fona.integration.util.sequence.SequenceBuilder;
import com.mirator.fona.integration.util.sequence.SessionFilter;
import com.mirator.fona.model.FonaModule;
import com.mirator.userapi.InMsg;
import com.mirator.userapi.InMsgID;
import com.mirator.userapi.OutMsg;
import com.mirator.userapi.OutMsgID;
import com.mirator.userapi.inmsg.InMsgGeocoderCreateSession;

import timber.log.Timber;

public class GeocoderModule extends FonaModule {
	
	/**
	 * Sessions keyed by SDK session handle. Every access locks the map, because SparseArray is not
	 * thread-safe.
	 */
	private SparseArray<GeocoderSession> mSessionMap = new SparseArray<GeocoderSession>();
	private IUnavService mUnavService;

	public GeocoderModule(IUnavService unavService) {
		mUnavService = unavService;
	}

	/**
	 * Starts a new geocoder session. It sets up the geocoder module in the
	 * SDK and returns the geocoder session handle, which is needed as the
	 * first parameter in all messages of this session.
	 * @param countryCode country code like ITA, DEU, USA
	 * @return a GeocoderSession object
	 */
    public GeocoderSession createSession(final String countryCode) {
    	Timber.d("createSession for countryCode: " + countryCode);
		// Filled by the success handler and read after the sequence has been started.
		final Holder<Integer> sessionHandle = new Holder<Integer>();
    	SequenceBuilder builder = new SequenceBuilder(mUnavService);
		builder.first(
		   InMsgID.GEOCODER_CREATE_SESSION, 
		   OutMsgID.GEOCODER_CREATE_SESSION_SUCCESS, 
		   OutMsgID.GEOCODER_CREATE_SESSION_FAILURE
		);
		builder.onSuccess(new ISuccessHandler() {
			@Override
			public InMsg onSuccess(OutMsg msg, ISequenceContext context) {
				sessionHandle.set(msg.getHandle());
				
				Timber.d("Created GeocoderSession with handle " + Integer.toHexString(sessionHandle.get()));
				// Restricting the filter to the new handle lets the following step match only
				// replies for this session.
				SessionFilter filter = (SessionFilter) context.getSessionFilter();
				filter.setFilterSessionHandle(sessionHandle.get());
				
				// Continues the sequence without sending another message for the next step.
				context.continueWithoutInMsg();
				return null;
			}
		});
		builder.onFailure(new IFailureHandler() {
			@Override
			public InMsg onFailure(OutMsg msg) {
				// A failure sends no further message.
				return null;
			}
			
		});
		// Waits for the set-country reply to the create message's country code.
		builder.next(
			OutMsgID.GEOCODER_SET_COUNTRY_SUCCESS, 
			OutMsgID.GEOCODER_SET_COUNTRY_FAILURE
		);
		builder.syncedSequence()
		   .start(new InMsgGeocoderCreateSession(countryCode));
		// Reads the handle stored on success. The session is registered under it so getSession can
		// find it.
		GeocoderSession session = new GeocoderSession(sessionHandle.get(), mUnavService);
		addSession(sessionHandle.get(), session);
    	return session; 
	}

	/**
	 * Finishes the geocoder session with sessionhandle and frees the geocoder module
	 * resources, like allocated infoblocks, orthography info blocks and geocoder item
	 * info blocks.
	 */
	public void destroySession(final int sessionHandle) {
		// Passing the handle scopes this sequence to the session being destroyed.
		SequenceBuilder builder = new SequenceBuilder(mUnavService, sessionHandle);
		builder.first(
			InMsgID.GEOCODER_DESTROY_SESSION, 
			OutMsgID.GEOCODER_DESTROY_SESSION_SUCCESS, 
			OutMsgID.GEOCODER_DESTROY_SESSION_FAILURE
		);
		OutMsg outMsg = builder.syncedSequence().start(new InMsg(InMsgID.GEOCODER_DESTROY_SESSION, sessionHandle));
		// The session stays registered unless the reply carries the same handle.
		if (outMsg.getHandle() == sessionHandle) {
			removeSession(sessionHandle);
		}
		
	}

	/**
	 * Finishes the geocoder session with sessionhandle and frees the geocoder module
	 * resources, like allocated infoblocks, orthography info blocks and geocoder item
	 * info blocks.
	 */
	public void destroySession(GeocoderSession session) {
		destroySession(session.getHandle());
	}

	/**
	 * Returns a GeocoderSession for a given handle or null if none  is available.
	 */
	public GeocoderSession getSession(int pHandle) {
		synchronized (mSessionMap) {
			return mSessionMap.get(pHandle);
		}
	}

	/**
	 * adds a created session and its handle to the map
	 * @param pHandle sessionhandle of session
	 */
	protected void addSession(int pHandle, GeocoderSession pSession) {
		synchronized (mSessionMap) {
			mSessionMap.put(pHandle, pSession);
		}
	}

	/**
	 * removes a session for the given handle from the map
	 * @param pHandle handle
	 */
	protected void removeSession(int pHandle) {
		synchronized (mSessionMap) {
			mSessionMap.remove(pHandle);
		}
	}

}
