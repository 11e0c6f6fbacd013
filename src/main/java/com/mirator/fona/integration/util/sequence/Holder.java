/*
 * Mutable single-value box; Sequence uses it to pass results from messageReceived to start.
 */
package com.mirator.fona.integration.util.sequence;

public class Holder<T> {
    T mObj = null;

    public Holder() { }

    public Holder(T val) {
        mObj = val;
    }

    public void set(T val) {
        mObj = val;
    }

    public T get() {
        return mObj;
    }
}
