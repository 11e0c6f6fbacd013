package com.mirator.userapi.outmsg;

/**
 * Returns the status of a cfg-sheet loading activity.
 * It will clarify if it was successful, or which kind of problem occurred.
 */
public enum ConfigSheetLoadingErrors {
	/**
	 * Each id is given explicitly and currently equals the ordinal. A new constant also needs a
	 * case in mapIntToEnum, or it decodes as CSLE_FAILED_UNKNOWN.
	 */
	CSLE_NONE(0),									/// loading was successful
	CSLE_FAILED_UNKNOWN(1),							/// general problem, cause unknown probably caused by broken xml-file
	CSLE_FAILED_CANNOT_OPEN_FILE(2),				/// configsheet, font or raster file cannot be opened
	CSLE_FAILED_CFGVERSION(3),
	CSLE_FAILED_FILESIZE(4),
	CSLE_FAILED_PIXELDATA(5),
	CSLE_FAILED_GLOBALHORIZON(6),
	CSLE_FAILED_FONT(7),
	CSLE_FAILED_RASTERDATA(8),
	CSLE_FAILED_AMOUTLIMITGROUP(9),
	CSLE_FAILED_AMOUTLIMITGROUP_ID(10),
	CSLE_FAILED_AMOUTLIMITGROUP_INSERT(11),
	CSLE_FAILED_AMOUTLIMITGROUP_LAYOUTID(12),
	CSLE_FAILED_FONTNAME(13),
	CSLE_FAILED_IMAGENAME(14),
	CSLE_FAILED_RASTERNAME(15),
	CSLE_FAILED_UNKNOWN_TYPE(16),					/// this will be returned by the documentbuilder in case of broken xml-file
	CSLE_FAILED_XML_FORMAT(17),						/// this will be returned by the documentbuilder in case of misformatted xml-file
	CSLE_FAILED_REFERENCE_CFG_NOT_FOUND(18);

	/**
	 * Wire value of the constant, returned by getValue. It is independent of declaration order.
	 */
	private final int mId;

	private ConfigSheetLoadingErrors(int id) {
		mId = id;
	}

	public int getValue() {
		return mId;
	}

	/**
	 * Decoding never throws. Any code outside 0 to 18, e.g. 19 or -1, becomes CSLE_FAILED_UNKNOWN
	 * and looks the same as a received code 1.
	 */
	public static ConfigSheetLoadingErrors mapIntToEnum(int type) {
		switch (type) {
		case 0:
			return ConfigSheetLoadingErrors.CSLE_NONE;
		case 1:
			return ConfigSheetLoadingErrors.CSLE_FAILED_UNKNOWN;
		case 2:
			return ConfigSheetLoadingErrors.CSLE_FAILED_CANNOT_OPEN_FILE;
		case 3:
			return ConfigSheetLoadingErrors.CSLE_FAILED_CFGVERSION;
		case 4:
			return ConfigSheetLoadingErrors.CSLE_FAILED_FILESIZE;
		case 5:
			return ConfigSheetLoadingErrors.CSLE_FAILED_PIXELDATA;
		case 6:
			return ConfigSheetLoadingErrors.CSLE_FAILED_GLOBALHORIZON;
		case 7:
			return ConfigSheetLoadingErrors.CSLE_FAILED_FONT;
		case 8:
			return ConfigSheetLoadingErrors.CSLE_FAILED_RASTERDATA;
		case 9:
			return ConfigSheetLoadingErrors.CSLE_FAILED_AMOUTLIMITGROUP;
		case 10:
			return ConfigSheetLoadingErrors.CSLE_FAILED_AMOUTLIMITGROUP_ID;
		case 11:
			return ConfigSheetLoadingErrors.CSLE_FAILED_AMOUTLIMITGROUP_INSERT;
		case 12:
			return ConfigSheetLoadingErrors.CSLE_FAILED_AMOUTLIMITGROUP_LAYOUTID;
		case 13:
			return ConfigSheetLoadingErrors.CSLE_FAILED_FONTNAME;
		case 14:
			return ConfigSheetLoadingErrors.CSLE_FAILED_IMAGENAME;
		case 15:
			return ConfigSheetLoadingErrors.CSLE_FAILED_RASTERNAME;
		case 16:
			return ConfigSheetLoadingErrors.CSLE_FAILED_UNKNOWN_TYPE;
		case 17:
			return ConfigSheetLoadingErrors.CSLE_FAILED_XML_FORMAT;
		case 18:
			return ConfigSheetLoadingErrors.CSLE_FAILED_REFERENCE_CFG_NOT_FOUND;
		default:
			return ConfigSheetLoadingErrors.CSLE_FAILED_UNKNOWN;
		}
	}

};
