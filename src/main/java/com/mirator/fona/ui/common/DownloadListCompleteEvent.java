/*
 * Flow event that carries the DownloadList given to its constructor to the flow transitions that
 * react to it; getDownloadList returns that same reference.
 */
package com.mirator.fona.ui.common;

import com.mirator.common.ui.flow.IFlowEvent;
import com.mirator.fona.service.download.DownloadList;

public class DownloadListCompleteEvent implements IFlowEvent {
    private DownloadList mDownloadList;

    public DownloadListCompleteEvent(DownloadList downloadList) {
        mDownloadList = downloadList;
    }

    public DownloadList getDownloadList() {
        return mDownloadList;
    }
}
