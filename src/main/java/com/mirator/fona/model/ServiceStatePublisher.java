package com.mirator.fona.model;

import java.util.ConcurrentModificationException;
import java.util.HashSet;
import java.util.Set;

/**
 * Mixin providing management of {@link ServiceStateListener}s which
 * observe the state of a service that can be started, paused and stopped.
 */
public class ServiceStatePublisher<T> {
	/**
	 * Being a HashSet, registering the same listener twice keeps one entry, and notification order
	 * is unspecified.
	 */
	private Set<ServiceStateListener<T>> mListeners = new HashSet<ServiceStateListener<T>>();

	public static final int STATE_NONE = 0;
	public static final int STATE_RUNNING = 1;
	public static final int STATE_PAUSED = 2;
	public static final int STATE_STOPPED = 3;

	/**
	 * The state stays STATE_NONE until the first notify call and never returns to it.
	 */
	private int mState = STATE_NONE;

	/**
	 * Registers given listener with this publisher.
	 * <p/>
	 * <p/>
	 * Any current known state, if not 'none', is respectively reported immediately.
	 * <p/>
	 *
	 * @param listener
	 *            listener to register
	 * @param param
	 *            parameter for initial state
	 */
	public void registerServiceStateListenerSticky(
			ServiceStateListener<T> listener, T param) {
		// The initial callback is sent only when param is non-null and a state other than none is
		// known. The listener is added after that callback, so it misses any notification fired
		// from inside it.
		if (param != null) {
			switch (mState) {
			case (STATE_RUNNING):
				listener.onServiceRunning(param);
				break;
			case (STATE_PAUSED):
				listener.onServicePaused(param);
				break;
			case (STATE_STOPPED):
				listener.onServiceStopped(param);
				break;
			}
		}
		mListeners.add(listener);
	}

	/**
	 * Registers given listener with this publisher.
	 * <p/>
	 *
	 * @param listener
	 *            listener to register
	 */
	public void registerServiceStateListener(ServiceStateListener<T> listener) {
		mListeners.add(listener);
	}

	/**
	 * Unregisters the given listener from this publisher;
	 *
	 * @param listener
	 *            listener to unregister
	 */
	public void unregisterServiceStateListener(ServiceStateListener<T> listener) {
		mListeners.remove(listener);
	}

	/**
	 * Notify all registered handlers that the service has been put in running
	 * state.
	 * <p/>
	 *
	 * @param param
	 *            parameter to provide to handlers that will get it in
	 *            {@link ServiceStateListener#onServiceRunning(Object)}
	 */
	public void notifyRunning(T param) {
		// The state is updated before listeners run, so a sticky registration made during a
		// callback sees the new state.
		mState = STATE_RUNNING;
		for (ServiceStateListener<T> l : mListeners) {
			l.onServiceRunning(param);
		}
	}

	/**
	 * Notify all registered handlers that the service has been put in paused
	 * state.
	 * <p/>
	 *
	 * @param param
	 *            parameter to provide to handlers that will get it in
	 *            {@link ServiceStateListener#onServicePaused(Object)}
	 */
	public void notifyPaused(T param) {
		mState = STATE_PAUSED;
		for (ServiceStateListener<T> l : mListeners) {
			l.onServicePaused(param);
		}
	}

	/**
	 * Notify all registered handlers that the service has been put in stopped
	 * state.
	 * <p/>
	 *
	 * @param param
	 *            parameter to provide to handlers that will get it in
	 *            {@link ServiceStateListener#onServiceStopped(Object)}
	 */
	public void notifyStopped(T param) {
		mState = STATE_STOPPED;
		// Only the stopped notification iterates over a copy, so the listener set may change during
		// the loop. In notifyRunning and notifyPaused, such a change can throw to the caller.
		try {
			for (ServiceStateListener<T> l : new HashSet<ServiceStateListener<T>>(mListeners)) {
				l.onServiceStopped(param);
			}
		} catch (ConcurrentModificationException e) {
			// a listener threw it; the remaining listeners are skipped
		}
	}
}
