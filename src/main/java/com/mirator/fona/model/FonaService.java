package com.mirator.fona.model;

import com.mirator.fona.model.util.CallHandler;
import com.mirator.fona.model.util.IFailureEvent;
import com.mirator.fona.model.util.IModelEvent;
import com.mirator.fona.model.util.ISuccessEvent;
import com.mirator.fona.model.util.IUpdateEvent;
import com.mirator.fona.model.util.UpdateHandler;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.EventBusBuilder;

/**
 * Model service base for components that listen and notify (post) results to listeners using the event bus.
 */
public class FonaService {
	/**
	 * Each service owns a private EventBus, not the default one. Events posted here reach only
	 * handlers registered with this same service instance.
	 */
	private EventBus mEventBus;

	/**
	 * Constructor for FonaService.
	 * 
	 * @param logNoSubscriberMessages
	 *            boolean
	 */
	public FonaService(final boolean logNoSubscriberMessages) {
		EventBusBuilder builder = EventBus.builder();
		// When false, posting an event that has no subscriber is not logged.
		builder.logNoSubscriberMessages(logNoSubscriberMessages);
		mEventBus = builder.build();
	}

	/**
	 * Constructor for FonaService.
	 */
	public FonaService() {
		this(true);
	}

	/**
	 * Registers a {@link CallHandler} with the event bus.
	 *
	 * @see CallHandler
	 *
	 * @param callHandler
	 *            handler that should get result or error events
	 */
	public void registerHandler(
			CallHandler<? extends ISuccessEvent, ? extends IFailureEvent> callHandler) {
		// A null handler is ignored here and by the other register and unregister methods.
		if (callHandler != null) {
			callHandler.register(mEventBus);
		}
	}

	/**
	 * See {@link #registerHandler(CallHandler)} and {@link EventBus#registerSticky(Object)}.
	 *
	 * @param callHandler
	 *            handler that should get result or error events
	 */
	public void registerHandlerSticky(
			CallHandler<? extends ISuccessEvent, ? extends IFailureEvent> callHandler) {
		// Under EventBus sticky semantics, the handler also receives the latest event of its type
		// that was posted with postSticky().
		if (callHandler != null) {
			callHandler.registerSticky(mEventBus);
		}
	}

	/**
	 * Registers an {@link UpdateHandler} with the event bus. Callbacks will be invoked from the
	 * thread handling the post() calls from service.
	 *
	 * @see UpdateHandler
	 *
	 * @param updateHandler
	 *            handler that should get periodical update events
	 */
	public void registerHandler(UpdateHandler<? extends IUpdateEvent> updateHandler) {
		if (updateHandler != null) {
			updateHandler.register(mEventBus);
		}
	}

	/**
	 * See {@link #registerHandler(UpdateHandler)} and {@link EventBus#registerSticky(Object)}.
	 *
	 * @param updateHandler
	 *            handler that should get periodical update events
	 */
	public void registerHandlerSticky(UpdateHandler<? extends IUpdateEvent> updateHandler) {
		if (updateHandler != null) {
			updateHandler.registerSticky(mEventBus);
		}
	}

	/**
	 * Unregisters an {@link UpdateHandler} from the event bus.
	 * 
	 * @param updateHandler
	 *            UpdateHandler<? extends IUpdateEvent>
	 */
	public void unregisterHandler(final UpdateHandler<? extends IUpdateEvent> updateHandler) {
		if (updateHandler != null) {
			updateHandler.unregister(mEventBus);
		}
	}

	/**
	 * Unregisters an {@link CallHandler} from the event bus.
	 * 
	 * @param callHandler
	 *            CallHandler<? extends ISuccessEvent, ? extends IFailureEvent>
	 */
	public void unregisterHandler(
			final CallHandler<? extends ISuccessEvent, ? extends IFailureEvent> callHandler) {
		if (callHandler != null) {
			callHandler.unregister(mEventBus);
		}
	}

	/**
	 * Returns true when the given {@link UpdateHandler} is registered with the event bus.
	 * 
	 * @param updateHandler
	 *            UpdateHandler<? extends IUpdateEvent>
	 * @return boolean
	 */
	public boolean isHandlerRegistered(final UpdateHandler<? extends IUpdateEvent> updateHandler) {
		return mEventBus.isRegistered(updateHandler);
	}

	/**
	 * Posts the {@link IModelEvent} to the event bus, so the eventually registered
	 * {@link UpdateHandler}s will get the event in the thread required by them.
	 * 
	 * @param event
	 *            IModelEvent
	 */
	protected void post(IModelEvent event) {
		// A plain post is delivered only to handlers registered at that moment and is not kept for
		// later ones.
		mEventBus.post(event);
	}

	/**
	 * Invoke {@link EventBus#postSticky(Object)}.
	 *
	 * @param event an {@link IModelEvent} to post
	 */
	public void postSticky(IModelEvent event) {
		// The event stays stored per event class, replacing the previous one, until
		// removeStickyEvent() is called for that class.
		mEventBus.postSticky(event);
	}

	/**
	 * Invoke {@link EventBus#removeStickyEvent(Class)}
	 *
	 * @param eventType The event type to remove
	 */
	protected void removeStickyEvent(Class<? extends IModelEvent> eventType) {
		mEventBus.removeStickyEvent(eventType);
	}
}
