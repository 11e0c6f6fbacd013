package com.mirator.fona.model;

/**
 * Can be registered to a {@link ServiceStatePublisher} instance to get notified
 * about any state changes of the publisher.
 */
public interface ServiceStateListener<T> {
	/**
	 * Called when the service has been put in running state.
	 * 
	 * @param param
	 *            parameter provided by the notifier of the running event
	 */
	void onServiceRunning(T param);

	/**
	 * Called when the service has been put in paused state.
	 * <p/>
	 * 
	 * @param param
	 *            parameter provided by the notifier of the paused event
	 */
	void onServicePaused(T param);

	/**
	 * Called when the service has been put in stopped state.
	 * <p/>
	 * 
	 * @param param
	 *            parameter provided by the notifier of the stopped event
	 */
	void onServiceStopped(T param);
}
