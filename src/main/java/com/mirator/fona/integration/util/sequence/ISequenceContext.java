/*
 * Lets a handler steer the next step transition and read the filter.
 */
package com.mirator.fona.integration.util.sequence;

public interface ISequenceContext {

    void continueWithoutInMsg();
    void stayInStep();
    ISessionFilter getSessionFilter();
}
