/*
 * Stand-in for the navigation engine (native libUserAPI): the replies for guidance (P5): starting and stopping guidance, guidance updates, trip computer and loop filter data.
 */
package com.mirator.userapi.standin;

final class GuidanceReplies {

    private GuidanceReplies() {}

    static void register() {
    }
}
