/*
 * Collects Step objects through a fluent chain and turns them into Sequence instances. first and
 * next append a step; onSuccess, onFailure and onUpdate attach a handler to the most recently
 * appended step; setDefaultFailureHandler and setSessionFilter apply to every sequence built
 * afterwards. Every method returns this, so the narrower interface types only guide the call
 * order. sequence() builds an asynchronous run and syncedSequence() a blocking one, and both may
 * be called repeatedly.
 */
package com.mirator.fona.integration.util.sequence;

import com.mirator.fona.integration.IUnavService;
import com.mirator.fona.integration.util.sequence.Sequence.Step;
import com.mirator.userapi.InMsgID;
import com.mirator.userapi.OutMsgID;

import java.util.ArrayList;
import java.util.List;

public class SequenceBuilder implements ISequenceStart, ISequencePartial, ISequence {
    protected List<Step>    mSteps = new ArrayList<>();
    protected IUnavService  mUnavService;
    protected IFailureHandler mDefaultFailureHandler;
    /**
     * Session handle for the default SessionFilter; -1, the value the one-argument constructor
     * passes, disables filtering.
     */
    private int mHandle;
    private ISessionFilter mSessionFilter;

    public SequenceBuilder(IUnavService unavService) {
        this(unavService, -1);
    }

    public SequenceBuilder(IUnavService unavService, int handle) {
        mUnavService = unavService;
        mHandle = handle;
    }

    /**
     * Returns a new list holding the builder's own Step objects, so handlers attached to an
     * existing step later are seen by sequences already built, while steps appended later are not.
     */
    protected List<Step> cloneSteps(List<Step> steps) {
        List<Step> clonedSteps = new ArrayList<>(steps.size());
        for (Step step : mSteps) {
            clonedSteps.add(step);
        }
        return clonedSteps;
    }

    private Sequence createSequence(boolean doSyncCall) {
        // Without an explicit filter, a SessionFilter for mHandle is created once and kept, so
        // later sequences share it.
        if (mSessionFilter == null) {
            mSessionFilter = new SessionFilter();
            ((SessionFilter) mSessionFilter).setFilterSessionHandle(mHandle);
        }
        return new Sequence(
                mUnavService,
                cloneSteps(mSteps),
                mDefaultFailureHandler,
                mSessionFilter,
                doSyncCall);
    }

     public Sequence sequence() {
         return createSequence(false);
     }

     public Sequence syncedSequence() {
         return createSequence(true);
     }

    @Override
    public ISequenceStart setDefaultFailureHandler(IFailureHandler defaultFailureHandler) {
        mDefaultFailureHandler = defaultFailureHandler;
        return this;
    }

    @Override
    public ISequenceStart setSessionFilter(ISessionFilter sessionFilter) {
        mSessionFilter = sessionFilter;
        return this;
    }

    @Override
    public ISequencePartial first(InMsgID inMsgId, OutMsgID successMsgId, OutMsgID failureMsgId,
                                  OutMsgID updateMsgId) {
        // Appends in the same way as next; nothing requires the list to be empty.
        mSteps.add(new Step(inMsgId, successMsgId, failureMsgId, updateMsgId));
        return this;
    }

    @Override
    public ISequencePartial first(InMsgID inMsgId, OutMsgID successMsgId, OutMsgID failureMsgId) {
        return first(inMsgId, successMsgId, failureMsgId, null);
    }

    @Override
    public ISequencePartial first(InMsgID inMsgId, OutMsgID successMsgId) {
        return first(inMsgId, successMsgId, null, null);
    }

    @Override
    public ISequencePartial first(OutMsgID successMsgId, OutMsgID failureMsgId) {
        return first(null, successMsgId, failureMsgId, null);
    }

    @Override
    public ISequencePartial next(InMsgID inMsgId, OutMsgID successMsgId, OutMsgID failureMsgId,
            OutMsgID updateMsgId) {
        mSteps.add(new Step(inMsgId, successMsgId, failureMsgId, updateMsgId));
        return this;
    }

    @Override
    public ISequencePartial next(InMsgID inMsgId, OutMsgID successMsgId, OutMsgID failureMsgId) {
        return next(inMsgId, successMsgId, failureMsgId, null);
    }

    public ISequencePartial next(InMsgID inMsgId, OutMsgID successMsgId) {
        return next(inMsgId, successMsgId, null, null);
    }

    /**
     * These overloads give the step USERAPI_INVALID as its request id; such a step can be entered
     * with a null request after continueWithoutInMsg, because only a non-null request is checked
     * against the id.
     */
    public ISequencePartial next(OutMsgID successMsgId, OutMsgID failureMsgId, OutMsgID updateMsg) {
        mSteps.add(new Step(InMsgID.USERAPI_INVALID, successMsgId, failureMsgId, updateMsg));
        return this;
    }

    public ISequencePartial next(OutMsgID successMsgId, OutMsgID failureMsgId) {
        return next(InMsgID.USERAPI_INVALID, successMsgId, failureMsgId, null);
    }

    public ISequencePartial next(OutMsgID successMsgId) {
        return next(InMsgID.USERAPI_INVALID, successMsgId, null, null);
    }

    @Override
    public ISequence onSuccess(ISuccessHandler successHandler) {
        // Applies to the last appended step; with no step yet, index -1 makes get throw
        // IndexOutOfBoundsException.
        mSteps.get(mSteps.size() - 1).mSuccessHandler = successHandler;
        return this;
    }

    @Override
    public ISequence onFailure(IFailureHandler failureHandler) {
        mSteps.get(mSteps.size() - 1).mFailureHandler = failureHandler;
        return this;
    }

    @Override
    public ISequence onUpdate(IUpdateHandler updateHandler) {
        mSteps.get(mSteps.size() - 1).mUpdateHandler = updateHandler;
        return this;
    }

}
