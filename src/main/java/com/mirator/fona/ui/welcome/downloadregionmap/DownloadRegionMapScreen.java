/*
 * Flow screen that creates a fresh DownloadRegionMapFragment on each createFragment call.
 */
package com.mirator.fona.ui.welcome.downloadregionmap;

import com.mirator.common.ui.flow.BaseScreen;

public class DownloadRegionMapScreen
    extends BaseScreen<DownloadRegionMapFragment> {

    public DownloadRegionMapScreen() {
        super(false);
    }
    @Override
    protected DownloadRegionMapFragment createFragment() {
        return new DownloadRegionMapFragment();
    }
}
