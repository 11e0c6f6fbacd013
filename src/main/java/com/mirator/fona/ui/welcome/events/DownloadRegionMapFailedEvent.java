/*
 * Posted by AsyncRegionMapDownloader to its screen when the download fails.
 */
package com.mirator.fona.ui.welcome.events;

import com.mirator.common.ui.flow.events.FlowEvent;

public class DownloadRegionMapFailedEvent
    extends FlowEvent {
}
