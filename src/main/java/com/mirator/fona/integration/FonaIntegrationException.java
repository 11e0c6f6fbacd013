/*
 * An unchecked exception for integration failures, where each constructor passes its message
 * and/or cause straight to RuntimeException.
 */
package com.mirator.fona.integration;

public class FonaIntegrationException extends RuntimeException {
    /**
     * Fixed serial version id used for Serializable compatibility.
     */
    private static final long serialVersionUID = 5692284303329659241L;

    public FonaIntegrationException() {
        super();
    }

    public FonaIntegrationException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public FonaIntegrationException(String detailMessage) {
        super(detailMessage);
    }

    public FonaIntegrationException(Throwable throwable) {
        super(throwable);
    }

}
