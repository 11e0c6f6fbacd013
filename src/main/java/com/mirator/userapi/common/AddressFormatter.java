package com.mirator.userapi.common;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Class for formatting addresses.
 */
public final class AddressFormatter {

	/** List of default address formats, most detailed first. */
	private static final List<String> DEFormatList = Arrays.asList("r h|i z c/s", "r h|i z c", "r|i z c/s", "r|i z c",
			"g|i z c/s", "r h|i c/s", "r h|i c", "r|i c/s", "r|i c", "g|i c/s", "g|i z c", "g|i c", "g");

	private static final List<String> BGFormatList = Arrays.asList("r h|i s z c", "r h|i z c", "r|i s z c", "r|i z c",
			"g|i s z c", "r h|s|i c", "r h|i c", "r|s|i c", "r|i c", "g|i s c", "g|i z c", "g|i c", "g");

	/**
	 * GB formats put the house number before the street.
	 */
	private static final List<String> GBFormatList = Arrays.asList("h r|s i c z", "h r|i c z ", "r|s i c z", "r|i c z",
			"g|s i z c", "h r|s i c", "h r|i c", "r|s i c", "r|i c", "g|i s c", "g|i z c", "g|i c", "g");

	/**
	 * Maps a country code to its ordered format list. Format letters: i country code, z zip, c
	 * city, h house number, r street, s suburb, g position, | line break. Any other character,
	 * including spaces and '/', is copied literally.
	 */
	private static final HashMap<String, List<String>> sFormat = new HashMap<>();

	static {
		configureFormat("DE", DEFormatList);
		configureFormat("BG", BGFormatList);
		configureFormat("GB", GBFormatList);
	}

	/** Configure an address format for a country. */
	public static void configureFormat(String code, List<String> format) {
		// Replaces any list already stored for the code. HashMap is unsynchronized, so changing
		// formats while other threads format needs outside coordination.
		sFormat.put(code, format);
	}

	/**
	 * formats a multiline address
	 *
	 * @return null if there is not enough information to format the address
	 *         according to the current configuration
	 */
	public static String formatMultiline(IAddress address) {
		return format(address, "\n");
	}

	/**
	 * formats a single line address
	 *
	 * @return null if there is not enough information to format the address
	 *         according to the current configuration
	 */
	public static String formatSingleLine(IAddress address) {
		return format(address, ", ");
	}

	/**
	 * formats the address using the given character sequence as newline.
	 *
	 * @return null if there is not enough information to format the address
	 *         according to the current configuration
	 */
	public static String format(IAddress address, String eol) {
		if (address == null) {
			return null;
		}
		// An unknown or null country code falls back to the DE list.
		List<String> formats = sFormat.get(address.getCountryCode());
		if (formats == null) {
			formats = DEFormatList;
		}
		String format = null;
		Iterator<String> lFormatIterator = formats.iterator();
		// The first suitable format wins, so lists run from most to least detailed. Each built-in
		// list ends with "g", which needs no text and always matches.
		while (lFormatIterator.hasNext()) {
			final String tmpFormat = lFormatIterator.next();
			if (suitable(tmpFormat, address)) {
				format = tmpFormat;
				break;
			}
		}
		if (format == null) {
			return null;
		}
		return format(format, eol, address);
	}

	/**
	 * creates the formatted version of the address using the format above and
	 * the given character sequence as newline
	 */
	private static String format(String lFormat, String eol, IAddress address) {
		StringBuilder lBuilder = new StringBuilder();

		for (Character lControlChar : lFormat.toCharArray()) {
			switch (lControlChar) {
			case 'i':
				lBuilder.append(address.getCountryCode());
				break;
			case 'z':
				lBuilder.append(address.getZipCode());
				break;
			case 'c':
				lBuilder.append(address.getCity());
				break;
			case 'h':
				lBuilder.append(address.getHouseNumber());
				break;
			case 'r':
				lBuilder.append(address.getStreet());
				break;
			case 's':
				lBuilder.append(address.getSuburb());
				break;
			case '|':
				lBuilder.append(eol);
				break;
			case 'g':
				// eol is passed through so the position text can also span lines.
				lBuilder.append(Quantity.Format(address.getGeoPos(), Quantity.Type.GeoPosition, eol));
				break;

			default:
				lBuilder.append(lControlChar);
				break;
			}
		}
		return lBuilder.toString();
	}

	/**
	 * check whether we have some piece of address for all information required
	 * by the format string
	 */
	private static boolean suitable(String lFormat, IAddress address) {
		// 'g' is not checked here; the position is assumed to be present.
		for (final char lControlChar : lFormat.toCharArray()) {
			switch (lControlChar) {
			case 'i':
				if (TextUtils.isEmpty(address.getCountryCode())) {
					return false;
				}
				break;
			case 'z':
				if (TextUtils.isEmpty(address.getZipCode())) {
					return false;
				}
				break;
			case 'c':
				if (TextUtils.isEmpty(address.getCity())) {
					return false;
				}
				break;
			case 'h':
				if (TextUtils.isEmpty(address.getHouseNumber())) {
					return false;
				}
				break;
			case 'r':
				if (TextUtils.isEmpty(address.getStreet())) {
					return false;
				}
				break;
			case 's':
				if (TextUtils.isEmpty(address.getSuburb())) {
					return false;
				}
				break;
			case '|':
				break;
			default:
				break;
			}
		}
		return true;
	}

}
