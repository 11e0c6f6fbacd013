/*
 * Creates and tears down breadcrumb sessions through the unav service, and keeps the live ones in
 * a map keyed by handle. create runs a two-step sequence, create and then configure, and registers
 * a BreadcrumbSession under the handle it gets back. destroy runs a one-step destroy for a
 * session's handle and then unregisters it. Both hold this module's lock while their sequence
 * runs; the map has its own lock, which they take inside the module lock.
 */
package com.mirator.fona.model.breadcrumb;

import android.util.SparseArray;

import com.mirator.fona.integration.IUnavService;
import com.mirator.fona.integration.util.sequence.IFailureHandler;
import com.mirator.fona.integration.util.sequence.ISequenceContext;
import com.mirator.fona.integration.util.sequence.ISuccessHandler;
import com.mirator.fona.integration.util.sequence.SequenceBuilder;
import com.mirator.fona.integration.util.sequence.SessionFilter;
import com.mirator.fona.integration.util.sequence.UserApiError;
import com.mirator.fona.model.FonaModule;
import com.mirator.userapi.InMsg;
import com.mirator.userapi.InMsgID;
import com.mirator.userapi.OutMsg;
import com.mirator.userapi.OutMsgID;
import com.mirator.userapi.inmsg.InMsgBreadcrumbConfigure;

public class BreadcrumbModule extends FonaModule {
	
	private IUnavService mUnavService;
	
	/**
	 * Live sessions keyed by handle. Only the three accessors below touch it, each under the map's
	 * own monitor.
	 */
	private SparseArray<BreadcrumbSession> mSessions;
	
	public BreadcrumbModule(IUnavService unavService) {
		this.mUnavService = unavService;
		this.mSessions = new SparseArray<BreadcrumbSession>();
	}
	
	/**
	 * Returns the registered session, or null when any step throws UserApiError. The three
	 * settings only reach the configure message.
	 */
	public BreadcrumbSession create(final int dataCount, final int dataCountSaved, final int distance) {
		
		SequenceBuilder sequenceBuilder = new SequenceBuilder(mUnavService);
		// A one-element array, so the anonymous handler can record the handle. It stays null
		// unless the create step succeeded.
		final Integer[] createdHandle = new Integer[1];
		
		sequenceBuilder.first(
				InMsgID.BREADCRUMB_CREATE, OutMsgID.BREADCRUMB_CREATE_SUCCESS, OutMsgID.BREADCRUMB_CREATE_FAILURE);
		sequenceBuilder.onSuccess(new ISuccessHandler() {
			@Override
			public InMsg onSuccess(OutMsg outMsg, ISequenceContext sequenceContext) {
				SessionFilter sessionFilter = (SessionFilter)sequenceContext.getSessionFilter();
				createdHandle[0] = outMsg.getHandle();
				
				sessionFilter.setFilterSessionHandle(outMsg.getHandle());
				
				// The configure message carries the new handle and the caller's settings, matching
				// the BREADCRUMB_CONFIGURE step registered below.
				return new InMsgBreadcrumbConfigure(outMsg.getHandle(), dataCount, dataCountSaved, distance);
			}
		});
		sequenceBuilder.onFailure(new IFailureHandler() {
			@Override
			public InMsg onFailure(OutMsg outMsg) {
				return null;
			}
		});
		sequenceBuilder.next(
				InMsgID.BREADCRUMB_CONFIGURE, OutMsgID.BREADCRUMB_CONFIGURE_SUCCESS, OutMsgID.BREADCRUMB_CONFIGURE_FAILURE);
		
		
		try {
			synchronized (this) {
				// The session takes its handle from the last reply of the sequence, which is the
				// configure reply.
				OutMsg latestOutMsg = sequenceBuilder.syncedSequence().start(new InMsg(InMsgID.BREADCRUMB_CREATE, 0));
				
				BreadcrumbSession breadcrumbSession = new BreadcrumbSession(latestOutMsg.getHandle(), mUnavService);
				addSession(latestOutMsg.getHandle(), breadcrumbSession);
				
				return breadcrumbSession;
			}
		} catch (UserApiError userApiError) {
			// If create succeeded but configure failed, a temporary session wrapper destroys the
			// half-made handle. It was never added to the map, so the removal inside destroy finds
			// nothing.
			if (createdHandle[0] != null)
				destroy(new BreadcrumbSession(createdHandle[0], mUnavService));
			return null;
		}
	}
	
	/**
	 * Returns false for null or on UserApiError. In that case the session stays registered.
	 */
	public boolean destroy(BreadcrumbSession session) {
		if (session == null)
			return false;
		
		SequenceBuilder sequenceBuilder = new SequenceBuilder(mUnavService, session.getHandle());
		
		sequenceBuilder.first(
				InMsgID.BREADCRUMB_DESTROY, OutMsgID.BREADCRUMB_DESTROY_SUCCESS, OutMsgID.BREADCRUMB_DESTROY_FAILURE);
		
		
		try {
			synchronized (this) {
				sequenceBuilder.syncedSequence().start(new InMsg(InMsgID.BREADCRUMB_DESTROY, session.getHandle()));
				// The session is unregistered only after the destroy sequence returned without
				// throwing.
				removeSession(session.getHandle());
				return true;
			}
		} catch (UserApiError userApiError) {
			return false;
		}
	}
	
	public BreadcrumbSession getSession (int handle) {
		synchronized (mSessions) {
			// An unknown handle yields null.
			return mSessions.get(handle, null);
		}
	}
	
	protected void addSession (int handle, BreadcrumbSession session) {
		synchronized (mSessions) {
			mSessions.put(handle, session);
		}
	}
	
	protected void removeSession (int handle) {
		synchronized (mSessions) {
			mSessions.remove(handle);
		}
	}
}
