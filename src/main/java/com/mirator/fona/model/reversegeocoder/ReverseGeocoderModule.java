/*
 * Runs a blocking reverse-geocoder search over the userapi message sequence and returns the found
 * results. The first step sends the search request and waits for a handle reply. On success it
 * records that handle in the sequence's session filter and continues without sending another
 * message. The second step then waits for the search success or failure reply, and the success
 * payload's result list is returned.
 */
package com.mirator.fona.model.reversegeocoder;

import com.mirator.fona.integration.IUnavService;
import com.mirator.fona.integration.util.sequence.IFailureHandler;
import com.mirator.fona.integration.util.sequence.ISequenceContext;
import com.mirator.fona.integration.util.sequence.ISuccessHandler;
import com.mirator.fona.integration.util.sequence.Sequence;
import com.mirator.fona.integration.util.sequence.SequenceBuilder;
import com.mirator.fona.integration.util.sequence.SessionFilter;
import com.mirator.fona.integration.util.sequence.UserApiError;
import com.mirator.fona.model.FonaModule;
import com.mirator.userapi.InMsg;
import com.mirator.userapi.InMsgID;
import com.mirator.userapi.OutMsg;
import com.mirator.userapi.OutMsgID;
import com.mirator.userapi.common.GeoPos;
import com.mirator.userapi.inmsg.InMsgReversegeocoderSearch;
import com.mirator.userapi.outmsg.OutMsgReversegeocoderSearchSuccess;
import com.mirator.userapi.outmsg.ReverseGeocoderSearchResult;

import java.util.ArrayList;

import timber.log.Timber;

public class ReverseGeocoderModule extends FonaModule {

    private IUnavService mUnavService;

    public ReverseGeocoderModule(IUnavService unavService) {
        mUnavService = unavService;
    }

    /**
     * The arguments go unchanged into InMsgReversegeocoderSearch. The caller gets the result list,
     * or null when the sequence throws UserApiError.
     */
    public ArrayList<ReverseGeocoderSearchResult> search(GeoPos center, int radius, int maxResults, int searchFlags) {
        SequenceBuilder sequenceBuilder = new SequenceBuilder(mUnavService);
        sequenceBuilder.first(InMsgID.REVERSEGEOCODER_SEARCH, OutMsgID.REVERSEGEOCODER_HANDLE_SUCCESS, OutMsgID.REVERSEGEOCODER_HANDLE_FAILURE);
        sequenceBuilder.onSuccess(new ISuccessHandler() {
            @Override
            public InMsg onSuccess(OutMsg outMsg, ISequenceContext sequenceContext) {
                Timber.d("REVERSEGEOCODER_HANDLE_SUCCESS Handle:" + Integer.toHexString(outMsg.getHandle()));
                ((SessionFilter) sequenceContext.getSessionFilter()).setFilterSessionHandle(outMsg.getHandle());
                sequenceContext.continueWithoutInMsg();
                return null;
            }
        });
        sequenceBuilder.onFailure(new IFailureHandler() {
            @Override
            public InMsg onFailure(OutMsg outMsg) {
                // The failure handler only logs the handle.
                Timber.d("REVERSEGEOCODER_HANDLE_FAILURE Handle:" + Integer.toHexString(outMsg.getHandle()));
                return null;
            }
        });
        sequenceBuilder.next(OutMsgID.REVERSEGEOCODER_SEARCH_SUCCESS, OutMsgID.REVERSEGEOCODER_SEARCH_FAILURE);


        InMsgReversegeocoderSearch inMsg = new InMsgReversegeocoderSearch(center, radius, maxResults, searchFlags);

        // Every call builds its own builder and sequence, so no sequence state is kept on the
        // module between searches.
        Sequence sequence = sequenceBuilder.syncedSequence();
        try {
            // Locking on the module lets only one search per module instance start and wait at a
            // time; concurrent callers block here.
            synchronized(this) {
                OutMsgReversegeocoderSearchSuccess outMsg = (OutMsgReversegeocoderSearchSuccess) sequence.start(inMsg);
                return outMsg.getResultList();
            }
        } catch (UserApiError e) {
            // Callers get null, not an empty list, when the exchange fails, and must check for it.
            return null;
        }
    }

}
