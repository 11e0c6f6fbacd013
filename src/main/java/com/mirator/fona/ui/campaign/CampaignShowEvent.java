/*
 * Empty flow event type that carries no data, so its class alone identifies it.
 */
package com.mirator.fona.ui.campaign;

import com.mirator.common.ui.flow.events.FlowEvent;

public class CampaignShowEvent extends FlowEvent
{

}
