/*
 * Wraps three GPX loader requests (load track, read metadata, destroy track) as request/reply
 * exchanges with the unav service. Each method builds a fresh SequenceBuilder and registers the
 * request ID with its success and failure reply IDs. It then starts the synced sequence while
 * holding this module's lock, so the start calls of the three methods never overlap on one
 * instance. A UserApiError becomes null or false, so callers must check the result.
 */
package com.mirator.fona.model.tour;

import com.mirator.fona.integration.IUnavService;
import com.mirator.fona.integration.util.sequence.SequenceBuilder;
import com.mirator.fona.integration.util.sequence.UserApiError;
import com.mirator.fona.model.FonaModule;
import com.mirator.fona.model.breadcrumb.BreadcrumbSession;
import com.mirator.userapi.InMsg;
import com.mirator.userapi.InMsgID;
import com.mirator.userapi.OutMsgID;
import com.mirator.userapi.inmsg.InMsgGpxloaderLoadTrack;
import com.mirator.userapi.outmsg.OutMsgGpxloaderLoadTrackSuccess;
import com.mirator.userapi.outmsg.OutMsgGpxloaderReadMetadataSuccess;

public class TrackModule extends FonaModule {
	
	private IUnavService mUnavService;
	
	public TrackModule(IUnavService unavService){
		mUnavService = unavService;
	}
	
	public OutMsgGpxloaderLoadTrackSuccess loadTrack(String gpxFile, String kmlFile){		
		
		SequenceBuilder sbuilder = new SequenceBuilder(mUnavService);
		
		sbuilder.first(InMsgID.GPXLOADER_LOAD_TRACK, OutMsgID.GPXLOADER_LOAD_TRACK_SUCCESS, OutMsgID.GPXLOADER_LOAD_TRACK_FAILURE);
		
		// Only the GPX path is sent; the other message fields are fixed at an empty string and
		// zeros.
		InMsgGpxloaderLoadTrack inMsg = new InMsgGpxloaderLoadTrack(gpxFile, "", 0, 0);
		
		try {
			synchronized(this){
				// The reply is cast to the success type; a ClassCastException is not caught here
				// and reaches the caller.
				return (OutMsgGpxloaderLoadTrackSuccess) sbuilder.syncedSequence().start(inMsg);
			}
		} catch (UserApiError e) {
			return null;
		}
	}
	
	public OutMsgGpxloaderReadMetadataSuccess readMetaData(int handle){		
		
		SequenceBuilder sbuilder = new SequenceBuilder(mUnavService);
		
		sbuilder.first(InMsgID.GPXLOADER_READ_METADATA, OutMsgID.GPXLOADER_READ_METADATA_SUCCESS, OutMsgID.GPXLOADER_READ_METADATA_FAILURE);
		
		InMsg inMsg = new InMsg(InMsgID.GPXLOADER_READ_METADATA, handle);
		
		try {
			synchronized(this){
				return (OutMsgGpxloaderReadMetadataSuccess) sbuilder.syncedSequence().start(inMsg);
			}
		} catch (UserApiError e) {
			return null;
		}
	}
	
	public boolean destroy(BreadcrumbSession breadcrumbSession){
		
		// A null session returns false without contacting the service.
		if(breadcrumbSession == null){
			return false;
		}
		
		// Unlike the other two methods, the builder here also gets the session handle.
		SequenceBuilder sbuilder = new SequenceBuilder(mUnavService, breadcrumbSession.getHandle());
		
		sbuilder.first(InMsgID.GPXLOADER_DESTROY_TRACK, OutMsgID.GPXLOADER_DESTROY_TRACK_SUCCESS, OutMsgID.GPXLOADER_DESTROY_TRACK_FAILURE);
		
		InMsg inMsg = new InMsg(InMsgID.GPXLOADER_DESTROY_TRACK, breadcrumbSession.getHandle());
		
		try {
			synchronized(this){
				 sbuilder.syncedSequence().start(inMsg);
				 // True only means start returned without a UserApiError; the reply itself is
				 // discarded.
				 return true;
			}
		} catch (UserApiError e) {
			return false;
		}
	}

}
