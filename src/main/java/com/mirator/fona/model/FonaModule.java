package com.mirator.fona.model;

/**
 * Root class for Model components that provide and operate the core logic.
 */
public abstract class FonaModule extends FonaService {
	/**
	 * At most one controller is attached at a time; null means none.
	 */
	private IModelController mController = null;

	/**
	 * Attaches the controller to this object. If a different controller is already attached, an
	 * error is thrown.
	 *
	 * @param controller model controller to attach
	 */
	protected void attachController(IModelController controller) {
		// Attaching the controller that is already attached is accepted and changes nothing.
		if (mController != null && controller != mController) {
			throw new FonaModelException("Already attached");
		} else {
			mController = controller;
		}
	}

	/**
	 * Detaches the given controller from this object.
	 *
	 * @param controller model controller to detach
	 * @return true when a controller was detached
	 */
	protected boolean detachController(IModelController controller) {
		// Detaching a controller that is not attached leaves the current one in place and returns
		// false. Passing null while none is attached returns true.
		if (mController == controller) {
			mController = null;
			return true;
		} else {
			return false;
		}
	}

	/**
	 * @see #detachController(IModelController) detachController()
	 */
	public void detach(IModelController controller) {

	}

	/**
	 * Throws an error if given controller is not attached to this object.
	 *
	 * @param controller model controller to check
	 */
	protected void assertAttached(IModelController controller) {
		// This also throws for a null argument when no controller is attached.
		if (mController == null) {
			throw new FonaModelException("No controller attached!");
		} else if (mController != controller) {
			throw new FonaModelException("This controller is not attached");
		}
	}

	/**
	 * Throws an {@link IllegalStateException} if no object needed for a certain operation is
	 * registered.
	 *
	 * @param registeredHandler object registered as the handler
	 * @param handlerClass type of the handler
	 * @param <T> type of the handler
	 */
	protected <T> void assertHandler(T registeredHandler,
			Class<T> handlerClass) {
		// handlerClass serves only to name the missing handler type in the message.
		if (registeredHandler == null) {
			throw new IllegalStateException("No "
					+ handlerClass.getSimpleName() + " registered");
		}
	}

}
