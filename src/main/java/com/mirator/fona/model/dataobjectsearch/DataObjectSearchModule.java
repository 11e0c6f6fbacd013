/*
 * Runs a blocking radial search for data objects and returns its results. The sequence has three
 * steps: send the search and wait for the started reply carrying a search handle, then wait
 * without sending for the search's success or failure reply, then destroy that handle. The second
 * step's success and failure handlers both return the destroy message, so the handle is released
 * on either outcome. A failed destroy is only logged. Results leave the handlers through a Holder.
 */
package com.mirator.fona.model.dataobjectsearch;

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
import com.mirator.userapi.inmsg.InMsgDataobjectsearchRadialSearch;
import com.mirator.userapi.inmsg.RadialSearchParams;
import com.mirator.userapi.outmsg.DataObjectSearchResults;
import com.mirator.userapi.outmsg.OutMsgDataobjectsearchRadialSearchSuccess;

import timber.log.Timber;

public class DataObjectSearchModule extends FonaModule{
	
	private IUnavService mUnavService;
	
	public DataObjectSearchModule (IUnavService unavService) {
		mUnavService = unavService;
	}
	
	public DataObjectSearchResults search(RadialSearchParams params) {
		// A Holder is used because the anonymous handlers cannot assign a local. The explicit null
		// means the method returns null unless the search-success handler runs.
		final Holder<DataObjectSearchResults> dataObjectSearchResults = new Holder<DataObjectSearchResults>();
		dataObjectSearchResults.set(null);
		
		SequenceBuilder sequenceBuilder = new SequenceBuilder(mUnavService);
		
		sequenceBuilder.first(InMsgID.DATAOBJECTSEARCH_RADIAL_SEARCH, OutMsgID.DATAOBJECTSEARCH_STARTED);
		sequenceBuilder.onSuccess(new ISuccessHandler(){

			@Override
			public InMsg onSuccess(OutMsg outMsg, ISequenceContext sequenceContext) {
				// The started reply's handle narrows the sequence's session filter before the step
				// that waits for the search outcome.
				int handle = outMsg.getHandle();
				Timber.d("DATAOBJECTSEARCH_STARTED Handle: " + Integer.toHexString(handle));
				((SessionFilter)sequenceContext.getSessionFilter()).setFilterSessionHandle(handle);
				
				// Wait for the search result without sending another message
				sequenceContext.continueWithoutInMsg();
				return null;
			}
			
		});
		
		// This step has no InMsgID; it only waits for the outcome of the search started above.
		sequenceBuilder.next(OutMsgID.DATAOBJECTSEARCH_RADIAL_SEARCH_SUCCESS, OutMsgID.DATAOBJECTSEARCH_RADIAL_SEARCH_FAILURE);
		sequenceBuilder.onSuccess(new ISuccessHandler(){
			@Override
			public InMsg onSuccess(OutMsg outMsg, ISequenceContext sequenceContext) {
				// The cast relies on replies with the success ID being this subclass.
				OutMsgDataobjectsearchRadialSearchSuccess searchSuccess = (OutMsgDataobjectsearchRadialSearchSuccess) outMsg;
				dataObjectSearchResults.set(searchSuccess.getSearchResults());
				
				return new InMsg(InMsgID.DATAOBJECTSEARCH_DESTROY, outMsg.getHandle());
			}
		});
		
		sequenceBuilder.onFailure(new IFailureHandler(){

			@Override
			public InMsg onFailure(OutMsg outMsg) {		
				// Regardless of what happened above, we need this search destroyed!
				return new InMsg(InMsgID.DATAOBJECTSEARCH_DESTROY, outMsg.getHandle());
			}
			
		});
		
		sequenceBuilder.next(InMsgID.DATAOBJECTSEARCH_DESTROY, OutMsgID.DATAOBJECTSEARCH_DESTROY_SUCCESS, OutMsgID.DATAOBJECTSEARCH_DESTROY_FAILURE);
		sequenceBuilder.onSuccess(new ISuccessHandler(){
			@Override
			public InMsg onSuccess(OutMsg outMsg, ISequenceContext sequenceContext) {
				// Nothing follows destroy, so no further message is returned.
				return null;
			}	
		});
		
		sequenceBuilder.onFailure(new IFailureHandler(){
			@Override
			public InMsg onFailure(OutMsg outMsg) {
				Timber.e("DATAOBJECTSEARCH_DESTROY Could not destroy handle: 0x" + Integer.toHexString(outMsg.getHandle()));
				
				// Should do nothing here, we received the results already
				return null;
			}	
		});
		
		InMsgDataobjectsearchRadialSearch searchMessage = new InMsgDataobjectsearchRadialSearch(params);
		
		// Not wrapped in a try, so a UserApiError from the sequence reaches the caller instead of
		// producing a null result.
		sequenceBuilder.syncedSequence().start(searchMessage);
		
		return dataObjectSearchResults.get();
	}
	
}
