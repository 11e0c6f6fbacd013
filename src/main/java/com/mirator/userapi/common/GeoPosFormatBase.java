package com.mirator.userapi.common;

public abstract class GeoPosFormatBase {
	/**
	 * Mask characters: '0' is a required digit, '9' an optional digit, 'L' a letter, '_' a space
	 * and '.' the decimal separator. Any other mask character skips one input character.
	 */
	protected static final String NVC_NUMBERS = "0123456789";
	protected static final char MASK_DIGIT_REQUIRED_CHAR = '0';
	protected static final char MASK_DIGIT_OPTIONAL_CHAR = '9';
	protected static final char MASK_ALPHA_CHAR = 'L';
	protected static final char MASK_SPACE_CHAR = '_';
	protected final static char MASK_DECIMAL_CHAR = '.';

	/**
	 * Holds the two formatted parts and the order in which they are shown.
	 */
	public static class FormattedGeoPos {
		private boolean mStartWithLongitude;
		private String mLongitude;
		private String mLatitude;

		public FormattedGeoPos(boolean startWithLongitude, String longitude, String latitude) {
			mStartWithLongitude = startWithLongitude;
			mLongitude = longitude;
			mLatitude = latitude;
		}
		public boolean getStartWithLongitude() { return mStartWithLongitude; }
		public String getLongitude() { return mLongitude; }
		public String getLatitude() { return mLatitude; }

		public String toString(String separator) {
			if (mStartWithLongitude)
				return mLongitude + separator + mLatitude;
			return mLatitude + separator + mLongitude;
		}
		@Override
		public String toString() { return toString(", "); }
	}

	public enum CoordType { Longitude, Latitude }

	private final String MASK_LON, MASK_LAT;

	public GeoPosFormatBase(String maskMaskLon, String maskMaskLat) {
		MASK_LON = maskMaskLon;
		MASK_LAT = maskMaskLat;
	}

	public String Mask(CoordType coordType) {
		return coordType == CoordType.Longitude ? MASK_LON : MASK_LAT;
	}

	abstract public boolean ValidateInput(String input, CoordType coordType);

	abstract public String Nvc(String input, CoordType coordType);

	abstract public ILocation ToMercator(String longitude, String latitude);

	abstract public FormattedGeoPos FromMercator(GeoPos mercatorPos);

	/**
	 * This function takes, as the input, a masked coordinate (longitude or latitude) containing a user-input string,
	 * and returns a raw-string NVC.
	 * @return The converted NVC.
	 * @param input Masked input string.
	 * @param coordType The coordinate type: longitude or latitude.
	 */
	public String Unmask(String input, CoordType coordType) {
		char curInputChar;
		char curMaskChar;
		int replacedLeadingDigitRequiredCharCnt;
		if (input == null || input == "")
			return "";
		String mask = Mask(coordType);
		String result = "";
		int curInputPos = 0;
		int curMaskPos = 0;
		while (curInputPos < input.length() && curMaskPos < mask.length()) {
			curInputChar = input.charAt(curInputPos);
			curMaskChar = mask.charAt(curMaskPos);
			// A run of '0' and '9' mask characters is consumed as one unit against the run of
			// input digits. Example: mask "000" with input "45" gives "045".
			if (curMaskChar == MASK_DIGIT_REQUIRED_CHAR || curMaskChar == MASK_DIGIT_OPTIONAL_CHAR) {
				int actualDigits = Character.isDigit(curInputChar) ? 1 : 0;
				int requiredDigits = curMaskChar == MASK_DIGIT_REQUIRED_CHAR ? 1 : 0;
				int optionalDigits = curMaskChar == MASK_DIGIT_OPTIONAL_CHAR ? 1 : 0;

				// The mask can have more than one digitRequired/digitOptional char. Count them in order to read the same number of chars from input.
				int curLookupInputPos = curInputPos;
				while (++curLookupInputPos < input.length()
					&& Character.isDigit(input.charAt(curLookupInputPos))) {
					++actualDigits;
				}

				int curLookupMaskPos = curMaskPos;
				while (++curLookupMaskPos < mask.length()) {
					char cur = mask.charAt(curLookupMaskPos);
					if (cur == MASK_DIGIT_REQUIRED_CHAR)
						++requiredDigits;
					else if (cur == MASK_DIGIT_OPTIONAL_CHAR)
						++optionalDigits;
					else
						break;
				}
				// Missing digits are padded as leading zeros, up to the number of required digits
				// only.
				if (actualDigits < requiredDigits) { // Replace leading digit-requireds with zeros.
					replacedLeadingDigitRequiredCharCnt = requiredDigits - actualDigits;
					for (int k = 0; k < replacedLeadingDigitRequiredCharCnt; ++k)
						result += "0";
				}				
				// Every consecutive input digit is copied, even past the length of the mask run.
				for (int k = 0; k < actualDigits; ++k)
					result += input.charAt(curInputPos + k);
				curInputPos += actualDigits;
				curMaskPos += requiredDigits + optionalDigits;
			} else if (curMaskChar == MASK_ALPHA_CHAR) {
				// On a mismatch the result built so far is returned.
				if (Character.isLetter(curInputChar)) {   // Letters are copied to the result.
					result += input.charAt(curInputPos);
					++curMaskPos;
					++curInputPos;
				} else	// input does not match mask
					return result;
			} else if (curMaskChar == MASK_SPACE_CHAR) {
				// Spaces are consumed but not copied.
				if (curInputChar == ' ') {
					++curInputPos;
					++curMaskPos;
				} else   // input does not match mask
					return result;
			} else if (curMaskChar == MASK_DECIMAL_CHAR) {
			// The separator is consumed but not copied, so the NVC carries no decimal point. Its
			// position comes from the mask.
			if (curInputChar == Quantity.getPercentDecimalSeparator())   // skip the percent decimal separator
				{
					++curInputPos;
					++curMaskPos;
				} else   // input does not match mask
					return result;
			} else { // Char in mask is not format character - ignore and move to next char in input
				// A literal mask character skips one input character, whatever that character is.
				++curInputPos;
				++curMaskPos;
			}
		}
		// The loop stops at the end of either string. Unmatched trailing mask characters add no
		// padding, and extra input is dropped.
		return result;
	}
}
