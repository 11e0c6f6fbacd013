/*
 * Registers a single onUpdate callback on an EventBus for one IUpdateEvent class given at
 * construction, with delivery on the main thread. Sticky registration also passes the sticky flag,
 * and unregister removes this handler from the bus.
 */
package com.mirator.fona.model.util;

import com.mirator.fona.model.FonaModelException;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.ThreadMode;

import java.lang.reflect.Method;

public abstract class UpdateHandler<U extends IUpdateEvent> {
    private Class<U> mUpdateType;

    public UpdateHandler(Class<U> updateType) {
        mUpdateType = updateType;
    }

    abstract public void onUpdate(U event);

    public void register(EventBus eventBus, boolean sticky, int priority) {
        try {
            // The lookup uses the erased parameter IUpdateEvent. A subclass that overrides
            // onUpdate with a concrete event type gets a language-generated bridge method with
            // this signature, which casts and forwards to the override.
            Method updateMethod = getClass().getMethod("onUpdate", IUpdateEvent.class);
            updateMethod.setAccessible(true);
            // Delivery is limited to mUpdateType, so the bridge's cast to the subclass's event
            // type always matches.
            eventBus.registerMethod(this, updateMethod, ThreadMode.MainThread, mUpdateType, sticky, priority);
        } catch (NoSuchMethodException e) {
            throw new FonaModelException(e);
        }
    }

    public void register(EventBus eventBus) {
        register(eventBus, false, 0);
    }

    public void registerSticky(EventBus eventBus) {
        register(eventBus, true, 0);
    }

    public void unregister(EventBus eventBus) {
        eventBus.unregister(this);
    }
}
