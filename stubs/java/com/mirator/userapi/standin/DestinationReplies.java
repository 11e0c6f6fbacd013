/*
 * Stand-in for the navigation engine (native libUserAPI): the replies for destination entry (P3): geocoder, reverse geocoder, POI search, DTM elevation.
 */
package com.mirator.userapi.standin;

final class DestinationReplies {

    private DestinationReplies() {}

    static void register() {
    }
}
