/*
 * Stand-in for the navigation engine (native libUserAPI): the replies for tracks and waypoints (P6): GPX recorder, GPX loader, breadcrumb.
 */
package com.mirator.userapi.standin;

final class TrackReplies {

    private TrackReplies() {}

    static void register() {
    }
}
