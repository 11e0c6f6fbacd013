/*
 * Wraps one breadcrumb session handle and sends its control commands through the unav service.
 * Each method builds a one-step sequence bound to the handle, sends a single message and waits for
 * the success or failure reply. It returns true only when no UserApiError is thrown. Calls on the
 * same object run one at a time, because each holds the object's lock while its sequence runs.
 */
package com.mirator.fona.model.breadcrumb;

import com.mirator.fona.integration.IUnavService;
import com.mirator.fona.integration.util.sequence.SequenceBuilder;
import com.mirator.fona.integration.util.sequence.UserApiError;
import com.mirator.fona.model.FonaSession;
import com.mirator.userapi.InMsg;
import com.mirator.userapi.InMsgID;
import com.mirator.userapi.OutMsgID;
import com.mirator.userapi.inmsg.InMsgBreadcrumbChangeLoopfilter;
import com.mirator.userapi.inmsg.InMsgBreadcrumbStart;

public class BreadcrumbSession extends FonaSession {

	private IUnavService mUnavService;
	
	/**
	 * Protected, so instances are made inside this package. BreadcrumbModule.create makes them and
	 * registers each one under its handle.
	 */
	protected BreadcrumbSession(int handle, IUnavService unavService) {
		super(handle);
		
		mUnavService = unavService;
	}

	/**
	 * interval goes into the start message unchanged; no range check is done here.
	 */
	public boolean start(int interval) {
		SequenceBuilder sequenceBuilder = new SequenceBuilder(mUnavService, getHandle());
		
		sequenceBuilder.first(
				InMsgID.BREADCRUMB_START, OutMsgID.BREADCRUMB_START_SUCCESS, OutMsgID.BREADCRUMB_START_FAILURE);
		
		try {
			synchronized (this) {
				sequenceBuilder.syncedSequence().start(new InMsgBreadcrumbStart(getHandle(), interval));
				return true;
			}
		} catch (UserApiError userApiError) {
			return false;
		}
	}
	
	/**
	 * Like the other commands, a failure reply surfaces only as false. The object holds no state
	 * besides the handle and service, so nothing here needs undoing.
	 */
	public boolean stop() {
		SequenceBuilder sequenceBuilder = new SequenceBuilder(mUnavService, getHandle());
		
		sequenceBuilder.first(
				InMsgID.BREADCRUMB_STOP, OutMsgID.BREADCRUMB_STOP_SUCCESS, OutMsgID.BREADCRUMB_STOP_FAILURE);
		
		try {
			synchronized (this) {
				sequenceBuilder.syncedSequence().start(new InMsg(InMsgID.BREADCRUMB_STOP, getHandle()));
				return true;
			}
		} catch (UserApiError userApiError) {
			return false;
		}
	}
	
	public boolean pause() {
		SequenceBuilder sequenceBuilder = new SequenceBuilder(mUnavService, getHandle());
		
		sequenceBuilder.first(
				InMsgID.BREADCRUMB_PAUSE, OutMsgID.BREADCRUMB_PAUSE_SUCCESS, OutMsgID.BREADCRUMB_PAUSE_FAILURE);
		
		try {
			synchronized (this) {
				sequenceBuilder.syncedSequence().start(new InMsg(InMsgID.BREADCRUMB_PAUSE, getHandle()));
				return true;
			}
		} catch (UserApiError userApiError) {
			return false;
		}
	}
	
	public boolean resume() {
		SequenceBuilder sequenceBuilder = new SequenceBuilder(mUnavService, getHandle());
		
		sequenceBuilder.first(
				InMsgID.BREADCRUMB_RESUME, OutMsgID.BREADCRUMB_RESUME_SUCCESS, OutMsgID.BREADCRUMB_RESUME_FAILURE);
		
		try {
			synchronized (this) {
				sequenceBuilder.syncedSequence().start(new InMsg(InMsgID.BREADCRUMB_RESUME, getHandle()));
				return true;
			}
		} catch (UserApiError userApiError) {
			return false;
		}
	}
	
	public boolean reset() {
		SequenceBuilder sequenceBuilder = new SequenceBuilder(mUnavService, getHandle());
		
		sequenceBuilder.first(
				InMsgID.BREADCRUMB_RESET, OutMsgID.BREADCRUMB_RESET_SUCCESS, OutMsgID.BREADCRUMB_RESET_FAILURE);
		
		try {
			synchronized (this) {
				sequenceBuilder.syncedSequence().start(new InMsg(InMsgID.BREADCRUMB_RESET, getHandle()));
				return true;
			}
		} catch (UserApiError userApiError) {
			return false;
		}
	}
	
	/**
	 * loopfilter is sent as given in the change message. The device's answer is reduced to true or
	 * false.
	 */
	public boolean changeLoopfilter(int loopfilter) {
		SequenceBuilder sequenceBuilder = new SequenceBuilder(mUnavService, getHandle());
		
		sequenceBuilder.first(
				InMsgID.BREADCRUMB_CHANGE_LOOPFILTER, 
				OutMsgID.BREADCRUMB_CHANGE_LOOPFILTER_SUCCESS,
				OutMsgID.BREADCRUMB_CHANGE_LOOPFILTER_FAILURE);

		try {
			synchronized (this) {
				sequenceBuilder.syncedSequence().start(new InMsgBreadcrumbChangeLoopfilter(getHandle(), loopfilter));
				return true;
			}
		} catch (UserApiError userApiError) {
			return false;
		}
	}
}
