/*
 * Sets the unav service's DAL caching limits from the config's buffer limits once, at
 * construction, with a one-step sequence.
 */
package com.mirator.fona.model.dal;

import com.mirator.fona.integration.IUnavService;
import com.mirator.fona.integration.util.sequence.SequenceBuilder;
import com.mirator.fona.model.IFonaConfig;
import com.mirator.userapi.InMsgID;
import com.mirator.userapi.OutMsgID;
import com.mirator.userapi.inmsg.InMsgDalConfigureCaching;

public class DalModule {

	public DalModule(IUnavService unavService, IFonaConfig config) {
		
		
		// Only a success reply ID is registered and nothing is caught, so a UserApiError from the
		// sequence leaves the constructor.
		SequenceBuilder sequence = new SequenceBuilder(unavService);

		sequence.first(InMsgID.DAL_CONFIGURE_CACHING, OutMsgID.DAL_CONFIGURE_CACHING_SUCCESS);
		
		sequence.syncedSequence().start(new InMsgDalConfigureCaching(config.getDalBufferLimits()));
	}
}
