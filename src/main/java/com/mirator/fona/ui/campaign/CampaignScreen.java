/*
 * Screen for the campaign fragment. When the user confirms the campaign, it bumps the saved start
 * counter and posts CampaignCheckedEvent, which the flow treats as completion.
 */
package com.mirator.fona.ui.campaign;

import com.mirator.common.ui.flow.BaseScreen;
import com.mirator.common.ui.flow.events.FlowEvent;
import com.mirator.fona.model.preferences.UserProfilePreferences;

public class CampaignScreen extends BaseScreen<CampaignFragment> implements
        CampaignFragment.Callback
{
    public static class CampaignCheckedEvent extends FlowEvent
    {
    }

    public CampaignScreen()
    {
        super(false);
    }

    @Override
    protected CampaignFragment createFragment()
    {
        return new CampaignFragment();
    }

    @Override
    public void onCampaignChecked()
    {
        // increase and save the number of starts since the current campaign
        UserProfilePreferences prefs = UserProfilePreferences.load();
        int startsSinceActualCampaign = prefs.getStartsSinceActualCampaign();

        // The pre-increment stores the new count, so 3 becomes 4, and saving happens before the
        // event is posted.
        prefs.setStartsSinceActualCampaign(++startsSinceActualCampaign);
        prefs.save();

        post(new CampaignCheckedEvent());
    }

}
