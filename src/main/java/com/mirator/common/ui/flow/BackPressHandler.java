package com.mirator.common.ui.flow;

import de.greenrobot.event.EventBus;

/**
 * A simple back press handler. Registers itself as a subscriber for {@link BackPressedEvent}
 * on a {@link EventBus}.
 *
 */
public class BackPressHandler {
    private EventBus mEventBus;
    private int mEventBusPrio;

    public BackPressHandler(EventBus eventBus, int eventBusPrio) {
        mEventBus = eventBus;
        mEventBusPrio = eventBusPrio;

        // Registration happens in the constructor, so the handler receives events as soon as it
        // exists. Higher priorities see BackPressedEvent first.
        mEventBus.register(this, eventBusPrio);
    }

    public void onEvent(BackPressedEvent event) {
        if (handleBackPress()) {
            // Stops lower-priority subscribers from also acting on the same back press.
            getEventBus().cancelEventDelivery(event);
        }
    }

    protected int getEventBusPrio() {
        return mEventBusPrio;
    }

    protected EventBus getEventBus() {
        return mEventBus;
    }

    /**
     * Subclasses return true to consume the press.
     */
    protected boolean handleBackPress() {
        boolean isHandled;
        // Handled in subclass
        isHandled = false;
        return isHandled;
    }
}
