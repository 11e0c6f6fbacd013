/*
 * Drives a chain of request/reply steps: nextStep registers this object as observer for a step's
 * reply ids and sends its InMsg, and messageReceived passes each reply to the step's handlers,
 * whose returned InMsg feeds nextStep for the following step. mCurStepIdx names the active step
 * and mSequenceState carries one-shot requests that handlers make through ISequenceContext. A
 * synchronous run blocks start on mLock's monitor until done() sets mDone, then throws a recorded
 * error or failure or returns the final success message; an asynchronous run returns null after
 * sending, and die throws errors directly.
 */
package com.mirator.fona.integration.util.sequence;

import com.mirator.fona.integration.FonaIntegrationException;
import com.mirator.fona.integration.IUnavService;
import com.mirator.fona.integration.util.SenderQueue;
import com.mirator.fona.model.FonaModelException;
import com.mirator.userapi.IMsgObserver;
import com.mirator.userapi.InMsg;
import com.mirator.userapi.InMsgID;
import com.mirator.userapi.OutMsg;
import com.mirator.userapi.OutMsgID;

import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class Sequence implements IMsgObserver,
                                 ISequenceContext {

    /**
     * One stage: the InMsg id its request must carry and the OutMsg ids that answer it; null
     * failure or update ids are not observed. SequenceBuilder fills in the handlers after
     * construction.
     */
    static class Step {
        private InMsgID             mInMsgId;
        private OutMsgID            mSuccessMsgId;
        private OutMsgID            mFailureMsgId;
        private OutMsgID            mUpdateMsgId;
        protected ISuccessHandler   mSuccessHandler  = null;
        protected IFailureHandler   mFailureHandler  = null;
        protected IUpdateHandler    mUpdateHandler   = null;

        Step(InMsgID inMsgId, OutMsgID successMsgId, OutMsgID failureMsgId, OutMsgID updateMsgId) {
            mInMsgId = inMsgId;
            mSuccessMsgId = successMsgId;
            mFailureMsgId = failureMsgId;
            mUpdateMsgId = updateMsgId;
        }

    }

    /**
     * Values of mSequenceState; a handler sets the latter two through ISequenceContext, and
     * nextStep resets the state to DEFAULT once it has acted on it.
     */
    private static final int        DEFAULT               = 0;
    private static final int        CONTINUE_WITHOUT_INMSG= 1;
    private static final int        STAY_IN_STEP          = 2;
    /**
     * Default wait in milliseconds for the overloads without a timeout; 480000 ms is eight
     * minutes.
     */
    private static final int        WAIT_TIMEOUT          = 480000;
    /**
     * Polling period in milliseconds of a synchronous start; each wake-up rechecks mDone and
     * whether the service is still started.
     */
    private static final int        WAKEUP_INTERVAL       = 1000;

    private static final boolean    USE_SEQUENCE_TRACING  = false;

    /**
     * Results handed from messageReceived to the thread blocked in start, read after it leaves the
     * monitor: an error recorded by die, the message of a handled failure, or the success message
     * that ended the run.
     */
    final Holder<RuntimeException>  mCauchtThrowable      = new Holder<>();
    final Holder<OutMsg>            mSuccessMsgHolder     = new Holder<>();
    final Holder<OutMsg>            mFailureMsgHolder     = new Holder<>();

    private IUnavService            mUnavService;
    /**
     * Index into mSteps of the active step; -1 before the first nextStep, and briefly
     * mSteps.size() after the last step succeeded.
     */
    private int                     mCurStepIdx;
    private List<Step>              mSteps;
    /**
     * Handles failure messages of steps that have no failure handler of their own.
     */
    private IFailureHandler         mDefaultFailureHandler;
    /**
     * The session filter that is used to filter outgoing messages forwarded to this sequence
     */
    private ISessionFilter          mSessionFilter;
    private int                     mSequenceState;
    /**
     * Given by start or prepare and may be null; told jobComplete when an asynchronous run ends.
     */
    private SenderQueue             mSenderQueue;
    /**
     * Id of the thread that started or prepared the run; 0 means not running, which start and
     * prepare check before beginning a run.
     */
    private long                    mThreadId;
    /**
     * Set under mLock's monitor by done() to wake a synchronous start.
     */
    private boolean                 mDone                 = false;
    /**
     * Non-null only for synchronous sequences, which is what isSynchronous tests; the same object
     * also serves as the monitor for wait and notifyAll.
     */
    private Lock                    mLock;
    /**
     * True between prepare and unprepare; while set, done and abandon keep mThreadId so unprepare
     * can check the thread.
     */
    private boolean                 mPrepared;

    /**
     * Requires at least one step and a filter; the synchronous flag only decides whether mLock is
     * created.
     */
    public Sequence(IUnavService unavService,
                    List<Step> steps,
                    IFailureHandler defaultFailureHandler,
                    ISessionFilter sessionFilter,
                    boolean synchronous) {
        if (steps.size() == 0) {
            throw new IllegalArgumentException("Sequence must have at least one step!");
        }
        if (sessionFilter == null) {
            throw new IllegalArgumentException("Sequence must have a sessionFilter instance!");
        }
        trace("Sequence: step[0]: " + steps.get(0).mInMsgId);
        mUnavService = unavService;
        mSteps = steps;
        mDefaultFailureHandler = defaultFailureHandler;
        mSessionFilter = sessionFilter;
        mSequenceState = DEFAULT;
        if (synchronous) {
            mLock = new ReentrantLock();
        }
        mPrepared = false;
    }

    /**
     * Sends the first step's message before start on the calling thread and leaves mLock held
     * until unprepare, so a later start on this thread only waits for replies.
     */
    public void prepare(SenderQueue senderQueue, InMsg inMsg, long timeout) {
        if (isSynchronous()) {
            mLock.lock();
        }
        // Stays false when a check below throws, so finally then releases the lock.
        boolean ok = false;
        try {
            // At the moment, only synchronous sequences can be prepared
            if (!isSynchronous()) {
                throw new FonaIntegrationException(
                        "Wrong usage of Sequence.prepare (must only be called for synchronous " +
                        "sequences)!");
            }
            if (mThreadId != 0) {
                throw new AssertionError("preparing a running sequence!");
            }
            if (mPrepared) {
                throw new AssertionError("preparing a prepared sequence!");
            }
            trace("prepare(" + senderQueue + ")");
            mSenderQueue = senderQueue;
            mThreadId = Thread.currentThread().getId();
            // -1 so that nextStep advances to step 0.
            mCurStepIdx = -1;
            ok = true;
            mPrepared = true;
            // In synchronous mode die records errors and calls done instead of throwing, so a
            // failing first message shows up later in start.
            nextStep(inMsg);
        } finally {
            // on success the lock stays held until unprepare()
            if (!ok && isSynchronous()) {
                mLock.unlock();
            }
        }
    }

    /**
     * Ends a prepared run and must run on the thread that called prepare. The lock is reentrant:
     * this lock() on the owning thread raises the hold count from one to two, and the two unlocks
     * bring it back to zero.
     */
    public void unprepare() {
        mLock.lock();
        try {
            if (!mPrepared) {
                throw new AssertionError("unpreparing a not-prepared sequence!");
            }
            long threadId = Thread.currentThread().getId();
            if (mThreadId != threadId) {
                throw new AssertionError(
                        "unprepare called from a different thread than prepare!");
            }
            mPrepared = false;
            mThreadId = 0;
            // releases the lock taken in prepare()
            mLock.unlock();
        } finally {
            mLock.unlock();
        }
    }

    /**
     * Runs the sequence from its first step, or for a prepared run only waits. A synchronous
     * caller blocks up to timeout milliseconds and gets the final success message or a thrown
     * error; an asynchronous caller gets null right after the first message is sent.
     */
    public OutMsg start(SenderQueue senderQueue, InMsg inMsg, long timeout) {
        if (isSynchronous()) {
            mLock.lock();
        }
        try {
            trace("start(" + senderQueue + ")");
            // A prepared run must be started on the preparing thread with the same queue, and its
            // first message is not sent again.
            if (mPrepared) {
                if (mThreadId != Thread.currentThread().getId()) {
                    throw new AssertionError("prepare and start were called in different threads!");
                }
                if (mSenderQueue != senderQueue) {
                    throw new AssertionError(
                            "prepare and start were called with different senderQueues!");
                }
            } else {
                // A non-zero id means an earlier run has not yet reached done or abandon.
                if (mThreadId != 0) {
                    throw new AssertionError("restarted a running sequence!");
                }
                mSenderQueue = senderQueue;
                mThreadId = Thread.currentThread().getId();
                mCurStepIdx = -1;
            }
            if (isSynchronous()) {
                // Refuses to block the service's messaging thread, because the wait below can only
                // end once a reply has been handled and done() has run.
                if (Thread.currentThread().getId() == mUnavService.getMessagingThreadId()) {
                    String msgID = inMsg != null ? inMsg.getMsgId().toString() : "inMsg == null";
                    throw new FonaIntegrationException(
                            "Wrong usage of synchronous sequence would cause deadlock! " + msgID);
                }

                // Uses mLock's built-in monitor, separate from the Lock hold above; done() takes
                // the same monitor to set mDone, and because mDone is tested before every wait, a
                // reply handled before the first wait is not missed.
                synchronized (mLock) {
                    if (!mPrepared) {
                        // Sending while holding the monitor makes a quick reply's done() block
                        // until wait releases it.
                        nextStep(inMsg);
                    }
                    try {
                        // Example: a timeout of 2500 gives waits with 2500, 1500 and 500 left and
                        // ends at -500, so the limit is rounded up to whole WAKEUP_INTERVALs.
                        while (!mDone && timeout > 0) {
                            mLock.wait(WAKEUP_INTERVAL);
                            timeout -= WAKEUP_INTERVAL;
                            // A stopped service will deliver no reply, so the run is given up at
                            // the next wake-up instead of waiting out the timeout.
                            if (!mDone && !mUnavService.isStarted()) {
                                abandon();
                                String msgID =
                                        inMsg != null ? inMsg.getMsgId().toString() : "inMsg " +
                                        "== null";
                                throw new FonaIntegrationException(
                                        "UNavService shutdown with a sequencer waiting! - " +
                                        msgID);
                            }
                        }
                        if (!mDone) {
                            abandon();
                            throw new FonaIntegrationException("Timeout");
                        }
                    } catch (InterruptedException e) {
                        // Wraps the checked InterruptedException in an unchecked one, since start
                        // declares no throws clause.
                        throw new FonaModelException(e);
                    }
                }
                // An error recorded by die takes precedence over a failure message, which takes
                // precedence over success.
                if (mCauchtThrowable.get() != null) {
                    throw mCauchtThrowable.get();
                }
                if (mFailureMsgHolder.get() != null) {
                    // A failure message that a handler processed is still reported to the caller,
                    // named by its message id.
                    throw new UserApiError(mFailureMsgHolder.get().getMsgId().toString(),
                            mFailureMsgHolder.get());
                }
                return mSuccessMsgHolder.get();
            } else {
                // Replies are processed later in messageReceived, and the result reaches only the
                // handlers.
                nextStep(inMsg);
            }
        } finally {
            // Releases only this method's hold; a prepared run keeps the hold taken in prepare
            // until unprepare.
            if (isSynchronous()) {
                mLock.unlock();
            }
        }
        // Reached only in asynchronous mode.
        return null;
    }

    /**
     * Overloads fill in WAIT_TIMEOUT and, where no queue is given, null, so no jobComplete is
     * reported.
     */
    public OutMsg start(SenderQueue senderQueue, InMsg inMsg) {
        return start(senderQueue, inMsg, WAIT_TIMEOUT);
    }


    public OutMsg start(InMsg inMsg) {
        return start(null, inMsg, WAIT_TIMEOUT);
    }

    public OutMsg start(InMsg inMsg, long timeout) {
        return start(null, inMsg, timeout);
    }

    public void prepare(SenderQueue senderQueue, InMsg inMsg) {
        prepare(senderQueue, inMsg, WAIT_TIMEOUT);
    }

    public void prepare(InMsg inMsg) {
        prepare(null, inMsg, WAIT_TIMEOUT);
    }

    public void prepare(InMsg inMsg, long timeout) {
        prepare(null, inMsg, timeout);
    }

    /**
     * Leaves the active step and enters the next one, sending inMsg as its request. Returns true
     * when a step is active and waiting, and false when the chain is past its last step or the
     * transition failed through die. Example with three steps, after step 2 succeeds: the
     * observers of step 2 are dropped, the index becomes 3, and false tells messageReceived that
     * the run is complete.
     */
    private boolean nextStep(InMsg inMsg) {
        trace("nextStep: " + inMsg);
        // Asynchronous runs may only be advanced on the thread recorded in mThreadId.
        if (!isSynchronous()) {
            long threadID = Thread.currentThread().getId();
            if (threadID != mThreadId) {
                throw new AssertionError(
                        String.format("nextStep: caller threadId(%d) not equal to mThreadId(%d)",
                                threadID, mThreadId));
            }
        }
        // The handler asked to stay: the index and observers are kept, and the returned inMsg is
        // ignored.
        if (mSequenceState == STAY_IN_STEP) {
            trace("nextStep:: staying in the same state, nothing is sent!");
            mSequenceState = DEFAULT;
            return true;
        }

        // Skipped on the first call, while the index is still -1.
        if (mCurStepIdx >= 0) {
            Step curStep = mSteps.get(mCurStepIdx);
            unregisterObservers(curStep);
        }

        ++mCurStepIdx;
        if (mCurStepIdx < mSteps.size()) {
            if (inMsg == null) {
                // A null request is accepted only after continueWithoutInMsg; the next step then
                // listens for its reply ids without anything being sent.
                if (mSequenceState == CONTINUE_WITHOUT_INMSG) {
                    trace("nextStep:: not sending anything");
                    Step nextStep = mSteps.get(mCurStepIdx);
                    registerObservers(nextStep);
                    mSequenceState = DEFAULT;
                    return true;
                }
                die("inMsg was null");
                return false;
            } else {
                Step nextStep = mSteps.get(mCurStepIdx);
                // The request must carry exactly the id the step was built with.
                if (inMsg.getMsgId() != nextStep.mInMsgId) {
                    die(String.format(
                            "Result of step %d did not match input for step %d. Got %s but " +
                            "expected %s",
                            mCurStepIdx - 1, mCurStepIdx, inMsg.getMsgId(), nextStep.mInMsgId));
                    return false;
                }

                // Observers are registered before the send so that an immediate reply finds them
                // in place.
                registerObservers(nextStep);

                if (mUnavService.sendMessage(inMsg)) {
                    return true;
                } else {
                    die("Error sending message with id " + inMsg.getMsgId());
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * Ends the run with an error: drops the active step's observers and records a
     * FonaIntegrationException, or a UserApiError carrying result when there is one. Synchronous
     * runs finish through done() so the waiting start rethrows the error; asynchronous runs report
     * completion to the queue and throw it on the current thread.
     */
    private void die(String errorMsg, OutMsg result) {
        trace("die: " + mSteps.get(0).mInMsgId);
        // nextStep calls die only after checking that the index is below mSteps.size(), so the
        // lookup stays in range.
        unregisterObservers(mSteps.get(mCurStepIdx));

        RuntimeException throwable;
        if (result == null) {
            throwable = new FonaIntegrationException(errorMsg);
        } else {
            throwable = new UserApiError(errorMsg, result);
        }

        mCauchtThrowable.set(throwable);

        if (isSynchronous()) {
            done();
        } else {
            if (!isSynchronous()) {
                if (mSenderQueue != null) mSenderQueue.jobComplete();
            }
            throw throwable;
        }
    }

    private void die(String errorMsg) {
        die(errorMsg, null);
    }

    /**
     * Drops the current step's observers when a synchronous start() gives up waiting. A stopped
     * service takes no unregistration, so there only the thread id is cleared.
     */
    private void abandon() {
        if (mUnavService.isStarted()) {
            unregisterObservers(mSteps.get(mCurStepIdx));
        }
        // A prepared run keeps its thread id for unprepare's check.
        if (!mPrepared) {
            mThreadId = 0;
        }
    }

    /**
     * Finishes the run: drops the active step's observers, notifies the queue (asynchronous) or
     * the waiting start (synchronous), and clears mThreadId unless the run is prepared.
     */
    private void done() {
        trace("done: " + mSteps.get(0).mInMsgId);
        unregisterObservers(mSteps.get(mCurStepIdx));
        if (!isSynchronous()) {
            if (mSenderQueue != null) mSenderQueue.jobComplete();
        }
        if (isSynchronous()) {
            synchronized (mLock) {
                mDone = true;
                mLock.notifyAll();
            }
        }
        if (!mPrepared) {
            mThreadId = 0;
        }
    }

    /**
     * Called for each OutMsg whose id this sequence registered. Messages the session filter
     * rejects are dropped; the rest are compared with the active step's success, failure and
     * update ids, in that order.
     */
    @Override
    public void messageReceived(OutMsg outMsg) {
        if (!mSessionFilter.isMessageRelevant(outMsg)) {
            // Filter handle mismatch -> message not relevant
            trace("filtered message with id: " + outMsg.getMsgId() +
                  " got handle: " + Integer.toHexString(outMsg.getHandle()));
            return;
        }

        OutMsgID outMsgID = outMsg.getMsgId();
        trace("messageReceived: " + outMsgID);

        Step currentStep = mSteps.get(mCurStepIdx);
        if (outMsgID == currentStep.mSuccessMsgId) {
            // redo is true when nextStep has made another step active, so the run goes on.
            boolean redo = false;
            InMsg inMsg;
            if (currentStep.mSuccessHandler != null) {
                // The returned request, together with any state the handler set through this
                // context, decides what nextStep does.
                inMsg = currentStep.mSuccessHandler.onSuccess(outMsg, this);
                redo = nextStep(inMsg);
            } else if (mCurStepIdx != mSteps.size() - 1) {
                die("no success handler for " + currentStep.mSuccessMsgId);
            }
            if (redo && mCurStepIdx < mSteps.size()) {
                return;
            }

            // After the last step, nextStep has moved the index to mSteps.size(); it is set back
            // so done can look up that step.
            if (mCurStepIdx == mSteps.size()) mCurStepIdx = mSteps.size() - 1;
            trace("lastStep");
            // This message is what a synchronous start returns.
            mSuccessMsgHolder.set(outMsg);
            done();
        } else if (outMsgID == currentStep.mFailureMsgId) {
            // Failure handlers only observe the message; their return value is not used, and the
            // run ends as failed either way.
            if (currentStep.mFailureHandler != null) {
                currentStep.mFailureHandler.onFailure(outMsg);
            } else if (mDefaultFailureHandler != null) {
                mDefaultFailureHandler.onFailure(outMsg);
            } else {
                // With no handler at all, die records a UserApiError that carries this message.
                die("Received failure-message " + outMsgID, outMsg);
                return;
            }
            // A synchronous start throws a UserApiError for this message after done.
            mFailureMsgHolder.set(outMsg);
            done();
        } else if (outMsgID == currentStep.mUpdateMsgId) {
            if (currentStep.mUpdateHandler != null) {
                // Only the update observer is removed; the success and failure ids stay registered
                // for the active step, and mDone is not set.
                if (currentStep.mUpdateHandler.onUpdate(outMsg, this)) {
                    /**
                     * Update successful, just set the threadId to 0 and unregister the Observer
                     */

                    mThreadId = 0;
                    mUnavService.unregisterObserver(currentStep.mUpdateMsgId, this);
                }
            }
        } else {
            // An id that matches none of the active step's ids ends the run with an error.
            die(
                "Unexpected outMsg " + outMsgID + " expected: " + currentStep.mSuccessMsgId + " " +
                "or " + currentStep.mFailureMsgId);
        }
    }

    /**
     * mLock is assigned only in the constructor, so the mode never changes.
     */
    private boolean isSynchronous() {
        return mLock != null;
    }

    /**
     * The success id is always observed; the failure and update ids only when the step has them.
     */
    private void registerObservers(Step nextStep) {
        trace("nextStep::register success-observer");
        mUnavService.registerObserver(nextStep.mSuccessMsgId, this);
        if (nextStep.mFailureMsgId != null) {
            trace("nextStep::register failure-observer");
            mUnavService.registerObserver(nextStep.mFailureMsgId, this);
        }
        if (nextStep.mUpdateMsgId != null) {
            trace("nextStep::register update-observer");
            mUnavService.registerObserver(nextStep.mUpdateMsgId, this);
        }
    }

    /**
     * Counterpart of registerObservers for the same ids.
     */
    private void unregisterObservers(Step curStep) {
        trace("nextStep::unregistering success-observer");
        mUnavService.unregisterObserver(curStep.mSuccessMsgId, this);
        if (curStep.mFailureMsgId != null) {
            trace("nextStep::unregistering failure-observer");
            mUnavService.unregisterObserver(curStep.mFailureMsgId, this);
        }
        if (curStep.mUpdateMsgId != null) {
            trace("nextStep::unregistering update-observer");
            mUnavService.unregisterObserver(curStep.mUpdateMsgId, this);
        }
    }

    /**
     * Discards its argument; callers still build the string.
     */
    private void trace(String string) {
    }

    /**
     * Makes the next nextStep accept a null inMsg and enter the following step without sending.
     */
    @Override
    public void continueWithoutInMsg() {
        mSequenceState = CONTINUE_WITHOUT_INMSG;
    }

    /**
     * Makes the next nextStep keep the current step, so its reply ids keep being handled by the
     * same handlers.
     */
    @Override
    public void stayInStep() {
        mSequenceState = STAY_IN_STEP;
    }

    @Override
    public ISessionFilter getSessionFilter() {
        return mSessionFilter;
    }
}
