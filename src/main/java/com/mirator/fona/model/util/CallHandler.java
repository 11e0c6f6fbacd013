/*
 * Binds a pair of callbacks to an EventBus: one for a success event class and one for a failure
 * event class. The subclass's onSuccess and onFailure are found by reflection and both are
 * registered for main-thread delivery. Register before the awaited events are posted; unregister
 * removes this object from the bus.
 */
package com.mirator.fona.model.util;

import com.mirator.fona.model.FonaModelException;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.ThreadMode;

import java.lang.reflect.Method;

public abstract class CallHandler<S extends ISuccessEvent, E extends IFailureEvent> {
    private Class<S> mSuccessType;
    private Class<E> mFailureType;

    public CallHandler(Class<S> successType, Class<E> failureType) {
        mSuccessType = successType;
        mFailureType = failureType;
    }

    abstract public void onSuccess(S event);
    abstract public void onFailure(E event);

    public void register(EventBus eventBus, boolean sticky, int priority) {
        try {
            // The lookup uses the exact event classes given to the constructor. The subclass must
            // therefore declare public onSuccess and onFailure taking exactly those classes, or
            // NoSuchMethodException is rethrown as FonaModelException.
            Method successMethod = getClass().getMethod("onSuccess", mSuccessType);
            Method failureMethod = getClass().getMethod("onFailure", mFailureType);
            // This lets the bus invoke the methods even when the subclass is an anonymous or
            // otherwise non-public class, whose methods reflection cannot call from another
            // package without it.
            successMethod.setAccessible(true);
            failureMethod.setAccessible(true);
            eventBus.registerMethod(this, successMethod, ThreadMode.MainThread, mSuccessType, sticky, priority);
            eventBus.registerMethod(this, failureMethod, ThreadMode.MainThread, mFailureType, sticky, priority);
        } catch (NoSuchMethodException e) {
            throw new FonaModelException(e);
        }
    }

    /**
     * Delegates with priority 0; the overloads below also fix sticky, false for register and true
     * for registerSticky.
     */
    public void register(EventBus eventBus, boolean sticky) {
        register(eventBus, sticky, 0);
    }

    public void register(EventBus eventBus) {
        register(eventBus, false, 0);
    }

    public void unregister(EventBus eventBus) {
        eventBus.unregister(this);
    }

    public void registerSticky(EventBus eventBus) {
        register(eventBus, true, 0);
    }
}
