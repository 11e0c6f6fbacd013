/*
 * Unchecked exception that the flow classes throw for failures such as an argument class that
 * cannot be loaded or a missing event bus.
 */
package com.mirator;

public class FonaException extends RuntimeException {
    private static final long serialVersionUID = 4912030613271363591L;

    public FonaException() { super(); }
    public FonaException(String message, Throwable cause) { super(message, cause); }
    public FonaException(String message) { super(message); }
    public FonaException(Throwable cause) {
        super(cause);
    }
}
