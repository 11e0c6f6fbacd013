/*
 * Declares one callback, with no arguments, for crash-log exceptions.
 */
package com.mirator.userapi;

public interface IExceptionCallback {
    public void crashlogExceptionCallback();
}
