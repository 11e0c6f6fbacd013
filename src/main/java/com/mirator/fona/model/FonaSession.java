package com.mirator.fona.model;

/**
 * FonaSession is the root class for Model components that provide services for model clients.
 */
public abstract class FonaSession extends FonaModule {
	/**
	 * The handle can change after construction, so callers should read getHandle() rather than
	 * keep a copy.
	 */
	private int mHandle;

	/**
	 * Creates a session with a given handle.
	 * 
	 * @param handle
	 *            API session handle that the session object represents
	 */
	protected FonaSession(int handle) {
		mHandle = handle;
	}

	/**
	 * Returns the handle of the session.
	 * 
	 * @return the handle
	 */
	public int getHandle() {
		return mHandle;
	}

	/**
	 * Sets the handle of the session.
	 * 
	 * @param handle
	 *            the handle
	 */
	public void setHandle(int handle) {
		mHandle = handle;
	}

}
