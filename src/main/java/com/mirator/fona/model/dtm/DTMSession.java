package com.mirator.fona.model.dtm;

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
import com.mirator.userapi.common.ElevationPoint;
import com.mirator.userapi.common.GeoPos;
import com.mirator.userapi.inmsg.InMsgDtmGenerateElevationprofileGeoCoordinates;
import com.mirator.userapi.outmsg.OutMsgDtmGenerateElevationprofileSuccess;

import java.util.ArrayList;

import timber.log.Timber;

/**
 * This class provides interfaces for clients of the digital terrain model (DTM). It implements a
 * request for an elevation profile.
 */
public class DTMSession extends FonaModule {

    private IUnavService mUnavService;

    protected DTMSession(IUnavService service) {
        mUnavService = service;
    }

    /**
     * This function prepares a sequence that would return a profile of consecutive geo positions.
     * Every GeoPos in the list is hence related to its direct predecessor with a respective number
     * of ElevationPoints in between. The user must know what to do with such a profile ;)
     *
     * Nontheless, granularity of the altitude information depends on the number of GeoPos's in the
     * request. A list of just a few positions would result in only a few altitude values (duh).
     *
     * @param geoPos Positions of consecutive, thus related points a profile is to be returned for
     * @return ArrayList of pure ElevationPoint's like GeoPos and altitude. No information about
     *          slope, direction or whatever. Empty if the request failed.
     */
    synchronized public ArrayList<ElevationPoint> requestElevationProfileGeoCoordinates(
                                                        ArrayList<GeoPos> geoPos) {

        SequenceBuilder builder = new SequenceBuilder(mUnavService);
        builder.first(InMsgID.DTM_GENERATE_ELEVATION_PROFILE, OutMsgID.DTM_GENERATE_ELEVATION_PROFILE_STARTED_SUCCESS, OutMsgID.DTM_GENERATE_ELEVATION_PROFILE_STARTED_FAILURE);
        // The first reply only confirms that generation started. The handle it carries marks the
        // replies of this request.
        builder.onSuccess(new ISuccessHandler() {
            @Override
            public InMsg onSuccess(OutMsg msg, ISequenceContext context) {
                Timber.d("DTM_GENERATE_ELEVATION_PROFILE_STARTED_SUCCESS Handle: 0x" + Integer.toHexString(msg.getHandle()));
                ((SessionFilter)context.getSessionFilter()).setFilterSessionHandle(msg.getHandle());
                // Moves on to the next step without sending another message. The final result
                // arrives unasked.
                context.continueWithoutInMsg();
                return null;
            }
        });
        builder.onFailure(new IFailureHandler() {
            @Override
            public InMsg onFailure(OutMsg msg) {
                Timber.d("DTM_GENERATE_ELEVATION_PROFILE_STARTED_FAILURE Handle: 0x" + Integer.toHexString(msg.getHandle()));
                return null;
            }
        });
        // Second step: waits for the final profile result of the handle recorded above.
        builder.next(OutMsgID.DTM_GENERATE_ELEVATION_PROFILE_SUCCESS, OutMsgID.DTM_GENERATE_ELEVATION_PROFILE_FAILURE);
        Sequence seq = builder.syncedSequence();

        ArrayList<ElevationPoint> elevPoints;
        try {
            InMsg inMsg = new InMsgDtmGenerateElevationprofileGeoCoordinates(geoPos);
            // On success, start yields the reply of the last step, which is
            // DTM_GENERATE_ELEVATION_PROFILE_SUCCESS.
            OutMsgDtmGenerateElevationprofileSuccess outMsg = (OutMsgDtmGenerateElevationprofileSuccess)seq.start(inMsg);
            elevPoints = outMsg.getElevationPoints();
        } catch (UserApiError e) {
            // Any UserApiError becomes an empty list, which callers read as failure.
            elevPoints = new ArrayList<>();
        }

        return elevPoints;
    }
}
