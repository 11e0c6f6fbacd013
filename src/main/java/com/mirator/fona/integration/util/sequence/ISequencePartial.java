/*
 * Builder stage after a step is added: attaches handlers to that latest step.
 */
package com.mirator.fona.integration.util.sequence;

public interface ISequencePartial {
    ISequence onSuccess(ISuccessHandler successHandler);
    ISequence onFailure(IFailureHandler failureHandler);
    ISequence onUpdate(IUpdateHandler updateHandler);
}
