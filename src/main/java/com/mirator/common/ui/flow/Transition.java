package com.mirator.common.ui.flow;

import android.content.Intent;

import com.mirator.FonaException;
import com.mirator.fona.model.util.ArgUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.EventBusException;
import de.greenrobot.event.ThreadMode;

import java.lang.reflect.Method;

import timber.log.Timber;

/**
 * Handles one event type. For each event, onTrigger must pick an outcome: next state, activity
 * launch or termination. That outcome is then applied to the flow.
 */
public abstract class Transition<E extends IFlowEvent> {
    private boolean mNextStateCalled;
    private boolean mTerminateCalled;
    private boolean mStartActivityCalled;
    private State mNextState;
    private Intent mIntent;
    private IFlowEvent mTerminationEvent;
    private Class<E> mEventType;
    private Flow<?> mFlow;

    public Transition(Class<E> eventType) {
        mNextStateCalled = false;
        mTerminateCalled = false;
        mStartActivityCalled = false;
        mIntent = null;
        mNextState = null;
        mTerminationEvent = null;
        mFlow = null;

        mEventType = eventType;
    }

    /**
     * Get the type of event the transition is tied to
     * 
     * @return the event type
     */
    public Class<E> getEventType() {
        return mEventType;
    }

    /**
     * Get the string representation of the transition. The event type is
     * appended to the string.
     *
     * @return the string representation of the transition
     */
    public String toString() {
        return String.format("Transition %s", mEventType.getSimpleName());
    }

    /**
     * Provides the implementation of the transition. The call to
     * {@link Transition#onTrigger(IFlowEvent)} must call one of the following:
     * {@link Transition#nextState(State)},
     * {@link Transition#startActivity(Intent, State)}
     * or {@link Transition#terminate(IFlowEvent)}.
     *
     * @param event
     *            the event that triggers the transition
     */
    public void onReceiveEvent(E event) {
        trace("onReceiveEvent: "+event.getClass().getSimpleName());

        // The same instance handles every event of its type, so the outcome flags are reset per
        // event. mIntent is not reset here.
        mNextStateCalled = false;
        mTerminateCalled = false;
        mStartActivityCalled = false;
        mTerminationEvent = null;
        mNextState = null;

        mFlow.checkSubFlowComplete();

        onTrigger(event);

        // Consumes the event: a sticky copy is removed, and otherwise delivery to further
        // subscribers is cancelled.
        if (!mFlow.getEventBus().removeStickyEvent(event)) {
            mFlow.getEventBus().cancelEventDelivery(event);
        }

        // Checked after the event is consumed, so an onTrigger that picks no outcome still stops
        // the event before the exception.
        if (!mNextStateCalled && !mTerminateCalled && !mStartActivityCalled) {
            throw new IllegalStateException(formatError(
                    "onTrigger() must not return without having called nextState(), terminate() or startActivity()"));
        }

        // An intent takes precedence, and mNextState then holds the return state given with it.
        if (mIntent != null) {
            Intent intent = mIntent;
            // Cleared before the launch because the per-event reset does not clear mIntent.
            mIntent = null;
            mFlow.startActivity(intent, mNextState);
        }
        else {
            if (mNextStateCalled) {
                mFlow.nextState(mNextState);
                mNextState = null;
            }
            if (mTerminateCalled) {
                mFlow.terminate(mTerminationEvent);
            }
        }
    }

    /**
     * Transitions the flow into the next state.
     * 
     * @param state
     *            the state to transition to
     */
    protected void nextState(State state) {
        if (state == null) {
            throw new IllegalArgumentException(formatError("state may not be null"));
        }
        // Each outcome may be chosen only once per event.
        if (mNextStateCalled) {
            throw new IllegalStateException(formatError("nextState() already called"));
        }
        if (mTerminateCalled) {
            throw new IllegalStateException(formatError(
                    "may not call nextState() after terminate() has been called"));
        }
        if (mStartActivityCalled) {
            throw new IllegalStateException(formatError(
                    "may not call nextState() after startActivity() has been called"));
        }

        mNextState = state;
        mNextStateCalled = true;
    }

    /**
     * Starts an activity.
     * 
     * @param intent
     *            the intent to use for the activity launch
     * @param returnState
     *            the state handed to the flow together with the intent
     */
    protected void startActivity(Intent intent, State returnState) {
        if (mNextStateCalled) {
            throw new IllegalStateException(formatError(
                    "may not call startActivity() after nextState() has been called"));
        }

        if (mTerminateCalled) {
            throw new IllegalStateException(formatError(
                    "may not call startActivity() after terminate() has been called"));
        }

        mIntent = intent;
        mNextState = returnState;
        mStartActivityCalled = true;
    }

    /**
     * Allows a transition to cause flow termination with the specified event.
     * 
     * @param event
     *            the termination event
     */
    protected void terminate(IFlowEvent event) {
        if (event == null) {
            throw new IllegalArgumentException(formatError("event may not be null"));
        }
        if (mTerminateCalled) {
            throw new IllegalStateException(formatError("terminate() already called"));
        }
        if (mNextStateCalled) {
            throw new IllegalStateException(formatError(
                    "may not call terminate() after nextState() has been called"));
        }

        mTerminationEvent = event;
        mTerminateCalled = true;
    }

    
    protected void setFlow(Flow<?> flow) {
        mFlow = flow;
    }

    
    /**
     * Registers the transition at a desired priority
     * 
     * @param eventBus
     *            the event bus to register the transition with
     * @param priority
     *            the priority to register the transition at
     */
    protected void register(EventBus eventBus, int priority) {
        ArgUtils.checkArgNotNull(mEventType, "mEventType was null");

        try {
            // Looked up by its erased signature, onReceiveEvent(IFlowEvent), which getMethod finds
            // because it is public. It is subscribed only for mEventType, at the given priority.
            Method md = this.getClass().getMethod("onReceiveEvent", IFlowEvent.class);
            md.setAccessible(true);
            eventBus.registerMethod(this, md, ThreadMode.PostThread, mEventType, true, priority);
        } catch (NoSuchMethodException | SecurityException | EventBusException e) {
            throw new FonaException(formatError("Caught exception"), e);
        }
    }

    /**
     * Unregisters the transition to protect against stale events
     * 
     * @param eventBus
     *            the event bus to unregister the transition from
     */
    protected void unregister(EventBus eventBus) {
        // Removes every subscription this instance has on the bus.
        eventBus.unregister(this);
    }

    /**
     * Example output: [LoginFlow,DoneEvent]: msg. Requires setFlow to have been called.
     */
    protected String formatError(String msg) {
        return String.format(
                "[%s,%s]: %s",
                mFlow.getClass().getSimpleName(),
                mEventType.getSimpleName(),
                msg);
    }

    /**
     * This is called when an event for which the transition was registered is
     * received.
     * 
     * @param event
     *            the event received
     */
    abstract public void onTrigger(E event);

    protected void trace(String msg) {
        String sh = toString();
        sh = sh.substring(sh.length() - 3, sh.length());
        sh = getClass().getSimpleName() + ":" + sh;
        msg = String.format("[%s]: %s", sh, msg);
        Timber.d(msg);
    }

    /**
     * Two transitions are equal when they handle the same event type, matching how State
     * de-duplicates them.
     */
    @Override
    public boolean equals(Object other) {
        if (other instanceof Transition<?>) {
            return ((Transition<?>) other).getEventType().equals(getEventType());            
        }
        
        return false;
    }
}
