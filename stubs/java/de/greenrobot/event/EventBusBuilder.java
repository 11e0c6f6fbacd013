/*
 * Stand-in for greenrobot EventBus 2.x (patched, with registerMethod), written from the app's
 * callers: configures a new EventBus (only the option the app sets).
 */
package de.greenrobot.event;

public class EventBusBuilder {
    boolean mLogNoSubscriberMessages = true;

    EventBusBuilder() {
    }

    /** Whether posting an event that no one subscribes to is logged (default true). */
    public EventBusBuilder logNoSubscriberMessages(boolean logNoSubscriberMessages) {
        mLogNoSubscriberMessages = logNoSubscriberMessages;
        return this;
    }

    public EventBus build() {
        return new EventBus(this);
    }
}
