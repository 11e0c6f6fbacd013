package com.mirator.fona.service.billing.util;

/**
 * Exception thrown when something went wrong with in-app billing.
 * An IabException has an associated IabResult (an error).
 * To get the IabResult that caused this exception, call getResult().
 */
public class IabException extends Exception {
    private IabResult mResult;
    /**
     * A fixed serialVersionUID keeps serialized forms compatible while the class shape stays the
     * same.
     */
    private static final long serialVersionUID = -3463611148066071461L;

    public IabException(IabResult r) {
        this(r, null);
    }
    public IabException(int response, String message) {
        this(new IabResult(response, message));
    }
    public IabException(IabResult r, Exception cause) {
        // The message is read from the result, so r must not be null.
        super(r.getMessage(), cause);
        mResult = r;
    }
    public IabException(int response, String message, Exception cause) {
        this(new IabResult(response, message), cause);
    }

    public IabResult getResult() {
        return mResult; 
    }
}
