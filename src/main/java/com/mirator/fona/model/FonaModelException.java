package com.mirator.fona.model;

/**
 * Generic model exception.
 */
public class FonaModelException extends RuntimeException {

	/**
	 * A fixed serial version keeps serialized instances readable while the class shape is
	 * unchanged. As a RuntimeException, it needs no throws clause.
	 */
	private static final long serialVersionUID = 5238047010059695342L;

	/**
	 * Constructor for FonaModelException.
	 */
	public FonaModelException() {
	}

	/**
	 * Constructor for FonaModelException.
	 * 
	 * @param message
	 *            String
	 * @param cause
	 *            Throwable
	 */
	public FonaModelException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * Constructor for FonaModelException.
	 * 
	 * @param cause
	 *            Throwable
	 */
	public FonaModelException(Throwable cause) {
		super(cause);
	}

	/**
	 * Constructor for FonaModelException.
	 * 
	 * @param message
	 *            String
	 */
	public FonaModelException(String message) {
		super(message);
	}

}
