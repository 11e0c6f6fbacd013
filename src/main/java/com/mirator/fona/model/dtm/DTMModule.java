package com.mirator.fona.model.dtm;

import com.mirator.fona.integration.IUnavService;
import com.mirator.fona.integration.util.sequence.Sequence;
import com.mirator.fona.integration.util.sequence.SequenceBuilder;
import com.mirator.fona.model.FonaService;
import com.mirator.fona.model.IFonaConfig;
import com.mirator.userapi.InMsgID;
import com.mirator.userapi.OutMsgID;
import com.mirator.userapi.common.BufferLimits;
import com.mirator.userapi.inmsg.InMsgDtmConfigure;

import java.util.ArrayList;

/**
 * This class is used to control the DTM subsystem. It manages a DTMSession object, that is provided
 * to clients.
 */
//TODO Why is this extending service again?
public class DTMModule extends FonaService {

    private IUnavService mUnavService;
    private IFonaConfig mFonaConfig;

    /**
     * The DTMModule is initialized with a reference to the unav_service and performs the initial
     * configuration of the DTM subsystem with the buffer limits and paths from the config.
     * @param service The unav_service.
     * @param config The config providing DTM buffer limits and paths.
     */
    public DTMModule(IUnavService service, IFonaConfig config) {
        super();
        mUnavService = service;
        mFonaConfig = config;

        // The sequence is started in the constructor, so DTM configuration is sent before
        // createSession can be called on this instance.
        SequenceBuilder builder = new SequenceBuilder(mUnavService);
        // The only step sends DTM_CONFIGURE and waits for either the success or the failure reply.
        builder.first(InMsgID.DTM_CONFIGURE, OutMsgID.DTM_CONFIGURE_SUCCESS, OutMsgID.DTM_CONFIGURE_FAILURE);
        Sequence seq = builder.syncedSequence();

        BufferLimits limits = mFonaConfig.getDtmBufferLimits();
        ArrayList<String> paths = mFonaConfig.getDtmPaths();
        seq.start(new InMsgDtmConfigure(limits, paths));
    }


    /**
     * Functions for clients.
     */

    public DTMSession createSession() {
        // Each call returns a new session, and all sessions share the same service.
        return new DTMSession(mUnavService);
    }
}
