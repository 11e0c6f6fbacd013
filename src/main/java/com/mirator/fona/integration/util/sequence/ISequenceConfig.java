/*
 * Handler-attaching builder stage that returns the step-adding ISequence.
 */
package com.mirator.fona.integration.util.sequence;

public interface ISequenceConfig {
    ISequence onSuccess(ISuccessHandler successHandler);
    ISequence onFailure(IFailureHandler failureHandler);
}
