/*
 * Stand-in for greenrobot EventBus 2.x (patched, with registerMethod), written from the app's
 * callers (flows, Transition, BackPressHandler, CallHandler, UpdateHandler, FonaService,
 * DownloadService). Dispatch follows 2.x:
 * - register(subscriber) subscribes its public one-argument methods named onEvent<ThreadMode>
 *   ("onEvent" alone is PostThread; the app also writes onEventPostThread, so any ThreadMode name
 *   is taken as the suffix); registerMethod(...) subscribes one given method to one event type.
 * - An event goes to the subscribers of its class, its super classes and its interfaces; for each
 *   type, higher priority first (equal priorities in registration order).
 * - A PostThread subscriber may cancelEventDelivery() the event it is handling; the lower
 *   priorities of that type then do not get it.
 * - Events posted while the thread is already delivering are queued and delivered afterwards.
 * - postSticky keeps the latest event per class; a sticky registration gets it at once.
 * - A subscriber's exception is logged, not thrown, as 2.x does by default.
 */
package de.greenrobot.event;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class EventBus {
    private static final String TAG = "Event";
    private static final String ON_EVENT = "onEvent";
    /** Abstract, static, bridge and synthetic methods are never subscribers. */
    private static final int IGNORED_MODIFIERS = Modifier.ABSTRACT | Modifier.STATIC | 0x40 | 0x1000;

    private static final Map<Class<?>, List<Class<?>>> sEventTypes = new HashMap<>();

    private static final ExecutorService sExecutor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "EventBus");
            thread.setDaemon(true);
            return thread;
        }
    });

    private final Map<Class<?>, CopyOnWriteArrayList<Subscription>> mSubscriptionsByEventType = new HashMap<>();
    private final Map<Object, List<Class<?>>> mTypesBySubscriber = new IdentityHashMap<>();
    private final Map<Class<?>, Object> mStickyEvents = new HashMap<>();
    private final ArrayDeque<Runnable> mBackgroundQueue = new ArrayDeque<>();
    private boolean mBackgroundRunning;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final boolean mLogNoSubscriberMessages;

    private final ThreadLocal<PostingState> mPostingState = new ThreadLocal<PostingState>() {
        @Override
        protected PostingState initialValue() {
            return new PostingState();
        }
    };

    public static EventBusBuilder builder() {
        return new EventBusBuilder();
    }

    public EventBus() {
        this(new EventBusBuilder());
    }

    EventBus(EventBusBuilder builder) {
        mLogNoSubscriberMessages = builder.mLogNoSubscriberMessages;
    }

    public void register(Object subscriber) {
        register(subscriber, false, 0);
    }

    public void register(Object subscriber, int priority) {
        register(subscriber, false, priority);
    }

    public void registerSticky(Object subscriber) {
        register(subscriber, true, 0);
    }

    private synchronized void register(Object subscriber, boolean sticky, int priority) {
        for (Map.Entry<Method, ThreadMode> entry : findSubscriberMethods(subscriber.getClass()).entrySet()) {
            Method method = entry.getKey();
            subscribe(subscriber, method, entry.getValue(), method.getParameterTypes()[0], sticky, priority);
        }
    }

    /**
     * The patch's addition: subscribes one method, whatever its name, to eventType (and the
     * event type's sub classes), on the given thread and at the given priority.
     */
    public synchronized void registerMethod(Object subscriber, Method method, ThreadMode threadMode,
            Class<?> eventType, boolean sticky, int priority) {
        subscribe(subscriber, method, threadMode, eventType, sticky, priority);
    }

    public synchronized boolean isRegistered(Object subscriber) {
        return mTypesBySubscriber.containsKey(subscriber);
    }

    /** Removes every subscription of the subscriber. */
    public synchronized void unregister(Object subscriber) {
        List<Class<?>> types = mTypesBySubscriber.remove(subscriber);
        if (types == null) {
            Log.w(TAG, "Subscriber to unregister was not registered before: " + subscriber.getClass());
            return;
        }
        for (Class<?> type : types) {
            List<Subscription> subscriptions = mSubscriptionsByEventType.get(type);
            if (subscriptions != null) {
                for (Subscription subscription : subscriptions) {
                    if (subscription.subscriber == subscriber) {
                        subscription.active = false;
                        subscriptions.remove(subscription);
                    }
                }
            }
        }
    }

    public void post(Object event) {
        PostingState state = mPostingState.get();
        state.queue.add(event);
        if (state.posting) {
            return;
        }
        state.mainThread = isMainThread();
        state.posting = true;
        try {
            Object next;
            while ((next = state.queue.poll()) != null) {
                postSingleEvent(next, state);
            }
        } finally {
            state.posting = false;
            state.mainThread = false;
        }
    }

    /** Keeps the event as the latest of its class, then posts it. */
    public void postSticky(Object event) {
        synchronized (mStickyEvents) {
            mStickyEvents.put(event.getClass(), event);
        }
        post(event);
    }

    /** Removes and returns the sticky event of the given class, or null. */
    public <T> T removeStickyEvent(Class<T> eventType) {
        synchronized (mStickyEvents) {
            return eventType.cast(mStickyEvents.remove(eventType));
        }
    }

    /** Removes the event if it is the sticky event of its class; returns whether it was. */
    public boolean removeStickyEvent(Object event) {
        synchronized (mStickyEvents) {
            Class<?> eventType = event.getClass();
            if (event.equals(mStickyEvents.get(eventType))) {
                mStickyEvents.remove(eventType);
                return true;
            }
            return false;
        }
    }

    /**
     * Stops delivery of the event being posted to the remaining (lower priority) subscribers of
     * the current event type. Only allowed in a PostThread subscriber handling that very event.
     */
    public void cancelEventDelivery(Object event) {
        PostingState state = mPostingState.get();
        if (!state.posting) {
            throw new EventBusException("This method may only be called from inside event handling methods on the posting thread");
        } else if (event == null) {
            throw new EventBusException("Event may not be null");
        } else if (state.event != event) {
            throw new EventBusException("Only the currently handled event may be aborted");
        } else if (state.subscription.threadMode != ThreadMode.PostThread) {
            throw new EventBusException("Event handlers may only abort the incoming event");
        }
        state.canceled = true;
    }

    private void subscribe(Object subscriber, Method method, ThreadMode threadMode, Class<?> eventType,
            boolean sticky, int priority) {
        CopyOnWriteArrayList<Subscription> subscriptions = mSubscriptionsByEventType.get(eventType);
        if (subscriptions == null) {
            subscriptions = new CopyOnWriteArrayList<>();
            mSubscriptionsByEventType.put(eventType, subscriptions);
        }
        for (Subscription subscription : subscriptions) {
            if (subscription.subscriber == subscriber && subscription.method.equals(method)) {
                throw new EventBusException("Subscriber " + subscriber.getClass() + " already registered to event " + eventType);
            }
        }
        try {
            method.setAccessible(true);
        } catch (RuntimeException e) {
            Log.w(TAG, "Could not make " + method + " accessible", e);
        }
        Subscription added = new Subscription(subscriber, method, threadMode, priority);
        int index = 0;
        while (index < subscriptions.size() && subscriptions.get(index).priority >= priority) {
            index++;
        }
        subscriptions.add(index, added);

        List<Class<?>> types = mTypesBySubscriber.get(subscriber);
        if (types == null) {
            types = new ArrayList<>();
            mTypesBySubscriber.put(subscriber, types);
        }
        types.add(eventType);

        if (sticky) {
            Object stickyEvent;
            synchronized (mStickyEvents) {
                stickyEvent = mStickyEvents.get(eventType);
            }
            if (stickyEvent != null) {
                deliver(added, stickyEvent, isMainThread());
            }
        }
    }

    private void postSingleEvent(Object event, PostingState state) {
        boolean found = false;
        for (Class<?> type : eventTypesOf(event.getClass())) {
            CopyOnWriteArrayList<Subscription> subscriptions;
            synchronized (this) {
                subscriptions = mSubscriptionsByEventType.get(type);
            }
            if (subscriptions == null || subscriptions.isEmpty()) {
                continue;
            }
            found = true;
            // Iterates a snapshot: subscribers added meanwhile do not get this event.
            for (Subscription subscription : subscriptions) {
                boolean canceled;
                state.event = event;
                state.subscription = subscription;
                try {
                    deliver(subscription, event, state.mainThread);
                    canceled = state.canceled;
                } finally {
                    state.event = null;
                    state.subscription = null;
                    state.canceled = false;
                }
                if (canceled) {
                    break;
                }
            }
        }
        if (!found && mLogNoSubscriberMessages) {
            Log.d(TAG, "No subscribers registered for event " + event.getClass());
        }
    }

    private void deliver(final Subscription subscription, final Object event, boolean onMainThread) {
        Runnable later = new Runnable() {
            @Override
            public void run() {
                if (subscription.active) {
                    invoke(subscription, event);
                }
            }
        };
        switch (subscription.threadMode) {
            case PostThread:
                invoke(subscription, event);
                break;
            case MainThread:
                if (onMainThread) {
                    invoke(subscription, event);
                } else {
                    mMainHandler.post(later);
                }
                break;
            case BackgroundThread:
                if (onMainThread) {
                    enqueueBackground(later);
                } else {
                    invoke(subscription, event);
                }
                break;
            case Async:
                sExecutor.execute(later);
                break;
        }
    }

    /** Runs background deliveries one after another on a pool thread. */
    private void enqueueBackground(Runnable delivery) {
        synchronized (mBackgroundQueue) {
            mBackgroundQueue.add(delivery);
            if (mBackgroundRunning) {
                return;
            }
            mBackgroundRunning = true;
        }
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    Runnable next;
                    synchronized (mBackgroundQueue) {
                        next = mBackgroundQueue.poll();
                        if (next == null) {
                            mBackgroundRunning = false;
                            return;
                        }
                    }
                    next.run();
                }
            }
        });
    }

    private void invoke(Subscription subscription, Object event) {
        try {
            subscription.method.invoke(subscription.subscriber, event);
        } catch (InvocationTargetException e) {
            Log.e(TAG, "Could not dispatch event: " + event.getClass() + " to subscribing class "
                    + subscription.subscriber.getClass(), e.getCause());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("Unexpected exception", e);
        }
    }

    private static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /** The public one-argument onEvent* methods of the class and its app super classes. */
    private static Map<Method, ThreadMode> findSubscriberMethods(Class<?> subscriberClass) {
        Map<Method, ThreadMode> found = new LinkedHashMap<>();
        Set<String> keys = new HashSet<>();
        for (Class<?> clazz = subscriberClass; clazz != null; clazz = clazz.getSuperclass()) {
            String name = clazz.getName();
            if (name.startsWith("java.") || name.startsWith("javax.") || name.startsWith("android.")) {
                break;
            }
            for (Method method : clazz.getDeclaredMethods()) {
                int modifiers = method.getModifiers();
                if (!method.getName().startsWith(ON_EVENT) || (modifiers & Modifier.PUBLIC) == 0
                        || (modifiers & IGNORED_MODIFIERS) != 0 || method.getParameterTypes().length != 1) {
                    continue;
                }
                String suffix = method.getName().substring(ON_EVENT.length());
                ThreadMode threadMode;
                try {
                    threadMode = suffix.isEmpty() ? ThreadMode.PostThread : ThreadMode.valueOf(suffix);
                } catch (IllegalArgumentException e) {
                    throw new EventBusException("Illegal onEvent method, check for typos: " + method);
                }
                // An override in a sub class hides the super class's method.
                if (keys.add(method.getName() + '>' + method.getParameterTypes()[0].getName())) {
                    found.put(method, threadMode);
                }
            }
        }
        if (found.isEmpty()) {
            throw new EventBusException("Subscriber " + subscriberClass + " has no public methods called " + ON_EVENT);
        }
        return found;
    }

    /** The class, its super classes and all their interfaces. */
    private static List<Class<?>> eventTypesOf(Class<?> eventClass) {
        synchronized (sEventTypes) {
            List<Class<?>> types = sEventTypes.get(eventClass);
            if (types == null) {
                types = new ArrayList<>();
                for (Class<?> clazz = eventClass; clazz != null; clazz = clazz.getSuperclass()) {
                    types.add(clazz);
                    addInterfaces(types, clazz.getInterfaces());
                }
                sEventTypes.put(eventClass, types);
            }
            return types;
        }
    }

    private static void addInterfaces(List<Class<?>> types, Class<?>[] interfaces) {
        for (Class<?> type : interfaces) {
            if (!types.contains(type)) {
                types.add(type);
                addInterfaces(types, type.getInterfaces());
            }
        }
    }

    private static final class Subscription {
        final Object subscriber;
        final Method method;
        final ThreadMode threadMode;
        final int priority;
        volatile boolean active = true;

        Subscription(Object subscriber, Method method, ThreadMode threadMode, int priority) {
            this.subscriber = subscriber;
            this.method = method;
            this.threadMode = threadMode;
            this.priority = priority;
        }
    }

    private static final class PostingState {
        final ArrayDeque<Object> queue = new ArrayDeque<>();
        boolean posting;
        boolean mainThread;
        boolean canceled;
        Object event;
        Subscription subscription;
    }
}
