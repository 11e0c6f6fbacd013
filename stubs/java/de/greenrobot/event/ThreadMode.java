/*
 * Stand-in for greenrobot EventBus 2.x (patched, with registerMethod), written from the app's
 * callers: the thread a subscriber method is called on.
 */
package de.greenrobot.event;

public enum ThreadMode {
    /** Called on the posting thread, before post() returns. Only these may cancel delivery. */
    PostThread,
    /** Called on the Android main thread: directly when posted there, else via its Looper. */
    MainThread,
    /** Called on the posting thread unless that is the main thread; then on one background thread, in order. */
    BackgroundThread,
    /** Always called on a pool thread of its own. */
    Async
}
