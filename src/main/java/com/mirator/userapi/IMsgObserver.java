/*
 * Observer callback that is handed each received OutMsg.
 */
package com.mirator.userapi;

public interface IMsgObserver {
    void messageReceived(OutMsg outMsg);
}
