package com.mirator.fona.model.feature;

/**
 * Exception which is thrown if a FeatureMatrix is not properly initialized, i.e. if a FeatureSet is
 * configured in a not consistent way
 *
 */
public class FeatureConfigurationException extends RuntimeException {

	/**
	 * Fixed serial version, so serialized instances stay compatible while the class shape is
	 * unchanged.
	 */
	private static final long serialVersionUID = -8742213384572390322L;

	/**
	 * Unchecked, so callers need not declare it. FeatureMatrix.checkForConflict throws it on
	 * overlapping sets.
	 */
	public FeatureConfigurationException() {
		super();
	}

	public FeatureConfigurationException(String pDetailMessage, Throwable pThrowable) {
		super(pDetailMessage, pThrowable);
	}

	public FeatureConfigurationException(String pDetailMessage) {
		super(pDetailMessage);
	}

	public FeatureConfigurationException(Throwable pThrowable) {
		super(pThrowable);
	}

}
