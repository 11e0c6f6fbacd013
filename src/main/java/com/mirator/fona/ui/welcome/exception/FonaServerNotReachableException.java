package com.mirator.fona.ui.welcome.exception;

/**
 * This exception is thrown when the server is not reachable.
 */
public class FonaServerNotReachableException extends Exception {

    /**
     * Fixed so serialized instances stay compatible even when this class changes.
     */
    private static final long serialVersionUID = -272847845681974903L;

}
