/*
 * Screen that shows an InfoAboutFragment under the info-about title; the info-about flow's only
 * state displays it.
 */
package com.mirator.fona.ui.settings.info;

import com.mirator.common.ui.flow.BaseScreen;

import de.unitednavigation.fona.R;

public class InfoAboutScreen extends BaseScreen<InfoAboutFragment> {

    public InfoAboutScreen() {
        super(false);
    }

    @Override
    protected InfoAboutFragment createFragment() {
        return new InfoAboutFragment();
    }

    @Override
    public int getTitleId() {
        return R.string.settings_info_about;
    }
}
