/*
 * Stand-in for the navigation engine (native libUserAPI): the replies for the welcome path: tile, grid and region map data handling beyond MapFiles.
 */
package com.mirator.userapi.standin;

final class WelcomeReplies {

    private WelcomeReplies() {}

    static void register() {
    }
}
