/*
 * Stand-in for the navigation engine (native libUserAPI): the replies for settings: the engine requests that settings send.
 */
package com.mirator.userapi.standin;

final class SettingsReplies {

    private SettingsReplies() {}

    static void register() {
    }
}
