/*
 * Turns per-trackpoint extension data into a string.
 */
package com.mirator.userapi;

public interface ITrackpointExtensionListener {
    String onTrackpointExtension(PerTrackpointExtData data);
}
