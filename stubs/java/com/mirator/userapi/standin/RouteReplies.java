/*
 * Stand-in for the navigation engine (native libUserAPI): the replies for route calculation (P4): tour creation, destinations, calculation, alternatives, elevation profile of a route.
 */
package com.mirator.userapi.standin;

final class RouteReplies {

    private RouteReplies() {}

    static void register() {
    }
}
