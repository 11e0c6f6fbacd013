/*
 * Stand-in for greenrobot EventBus 2.x (patched, with registerMethod), written from the app's
 * callers: thrown for misuse such as a double registration or an illegal cancel.
 */
package de.greenrobot.event;

public class EventBusException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public EventBusException(String message) {
        super(message);
    }
}
