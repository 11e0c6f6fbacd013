/*
 * Converts between Mercator integer positions and UTM text. The longitude field holds a two-digit
 * zone, a hemisphere letter and the easting, and the latitude field holds the northing. ToMercator
 * parses both fields, inverts the transverse Mercator projection with series terms around a
 * footpoint latitude, and passes degrees to UnitConvert. FromMercator runs the forward projection
 * with the same ellipsoid constants. ValidateInput and Nvc check partly typed text against the
 * same rules: zone 1 to 60, an N or S letter at index 2, and the easting and northing caps.
 */
package com.mirator.userapi.common;

import java.text.DecimalFormat;

class GeoPosFormatUTM extends GeoPosFormatBase {


	static final double WGS84_SEMIMAJORAXIS = 6378137.0;
	static final double WGS84_OBLATENESS = 0.00335281066474748;
	static final double WGS84_EXZENT = 0.006694379990141316;
	static final double WGS84_EXZENT2 = 0.006739496742276433;
	static final double WGS84_EXZENT4 = 4.5420816339154656e-05;
	static final double WGS84_EXZENT6 = 3.06113443749269e-07;
	static final double WGS84_EXZENT8 = 2.0630505569152187e-09;
	/**
	 * Polar radius of curvature, equal to the semimajor axis divided by one minus the oblateness
	 * (6378137 / 0.99664719 ≈ 6399593.63); both directions divide it by sqrt(1 + e'² cos²φ) to get
	 * nu.
	 */
	static final double WGS84_POL = 6399593.625758493;

	static final double PI_BY_180 = (Math.PI / 180.0);
	static final double PI_INV_180 = (180.0 / Math.PI);

	static final double COEFFTOM0 = 111132.95254894684;
	static final double COEFFTOM2 = 0.14431813257978757;
	static final double COEFFTOM4 = 0.00021204879806496847;
	static final double COEFFTOM6 = 4.2669548159001636e-07;

	static final double UTM_FACTOR = 0.9996;
	static final double UTM_FALSE_EASTING = 500000.0;
	static final double UTM_SOUTHERN_HEMISP_OFFSET = 10000000.0;

	/**
	 * Eight-degree latitude bands starting at -80°. X appears twice so that 84° gives (84 + 80) /
	 * 8 = 20.5, truncated to index 20, which is still inside this 21-character string.
	 */
	static final String UTM_BAND = "CDEFGHJKLMNPQRSTUVWXX";
	/**
	 * Band letters that sort before this one lie south of the equator; FromMercator uses the
	 * comparison only to pick the hemisphere letter.
	 */
	static final String UTM_FIRST_NORTHERN_BAND = "N";

	static final double MIN_WIDTH = -80.0;
	static final double MAX_WIDTH = 84.0;
	static final double MIN_LENGTH = -180.0;
	static final double MAX_LENGTH = 180.0;

	/**
	 * Meridian arc series: COEFF0 is metres per degree and the sine terms correct for the
	 * ellipsoid, so geoLat_parm is the arc length from the equator in metres.
	 */
	static final double COEFF0 = 111132.95254894684;
	static final double COEFF2 = -16038.508613916461;
	static final double COEFF4 = 16.832627271237076;
	static final double COEFF6 = -0.02198090692030859;

	static final int UTM_BAND_POS = 2;
	static final int UTM_BAND_HEIGHT = 8;

	static final int UTM_LAT_MIN = 0;
	/**
	 * The northing cap has 8 digits and the easting cap 7, which matches the input limits below: 8
	 * characters for latitude, and 3 prefix characters plus 7 for longitude.
	 */
	static final int UTM_LAT_MAX = 10000000;
	static final int UTM_LON_MIN = 0;
	static final int UTM_LON_MAX = 1000000;

	static final int UTM_ZONE_MIN = 01;
	static final int UTM_ZONE_MAX = 60;
	static final int UTM_ZONE_WIDTH = 6;

	/**
	 * Latitude text has no prefix; longitude text starts with two zone digits and a band letter,
	 * so the easting begins at index 3.
	 */
	static final int PREFIX_LENGTH_LAT = 0;
	static final int PREFIX_LENGTH_LON = 3;
	static final int MAX_INPUT_CHARACTERS_LAT = 8;
	static final int MAX_INPUT_CHARACTERS_LON = 10;
	static final int PREFIX_LENGTH_BAND = 1;
	static final int PREFIX_LENGTH_ZONE = PREFIX_LENGTH_LON - PREFIX_LENGTH_BAND;

	public GeoPosFormatUTM() {
		super("00L_0000009", "00000009");
	}

	/**
	 * Calculates the point using UTM coordinates
	 *
	 * @param valLon Longitude value for the new point ("00L_0000000")
	 * @param valLat Latitude value for the new point ("00000000")
	 */
	@Override
	public ILocation ToMercator(String valLon, String valLat)
	{
		// Footpoint latitude series: the first guess is the northing divided by metres per degree,
		// and sine corrections in 2φ, 4φ and 6φ refine it.
		final double CoeffTM0 = 111132.95254894684;
		final double CoeffTM2 = 0.14431813257978757;
		final double CoeffTM4 = 0.00021204879806496847;
		final double CoeffTM6 = 4.2669548159001636e-7;

		int Zone;
		String Band;
		double Lon, Lat;

		// A short or non-numeric field ends the conversion with Quantity.UNDEFINED_IGEOPOSITION;
		// the easting is everything after the third character.
		try{
			Zone = Integer.valueOf(valLon.substring(0,2));
			Band = valLon.substring(2,3);
			Lon = Double.valueOf(valLon.substring(3));
			Lat= Double.valueOf(valLat.substring(0));
		} catch(Exception e){return Quantity.UNDEFINED_IGEOPOSITION;}

		// Removing the 10,000,000 m southern false northing leaves a negative arc length, so fi1
		// comes out negative; e.g. 5,000,000 gives -5,000,000.
		if ("S".equals(Band)) {
			Lat -= UTM_SOUTHERN_HEMISP_OFFSET;
		}
		// Undoes the 0.9996 central scale factor before the value is treated as true arc length.
		Lat /= UTM_FACTOR;
		double fi1 = (Lat / CoeffTM0);

		// The corrections are evaluated at the first guess only; fi1_rad is recomputed below from
		// the corrected value.
		double fi1_rad = fi1 * (Math.PI / 180.0);
		fi1 +=  CoeffTM2 * Math.sin(2.0 * fi1_rad);
		fi1 +=  CoeffTM4 * Math.sin(4.0 * fi1_rad);
		fi1 +=  CoeffTM6 * Math.sin(6.0 * fi1_rad);

		// calculate auxiliary variables
		fi1_rad = fi1 * (PI_BY_180);

		final double cos_fi1 = Math.cos(fi1_rad);
		final double tan_fi1 = Math.tan(fi1_rad);
		final double tan_fi1_q = tan_fi1 * tan_fi1;
		final double tan_fi1_a = tan_fi1_q * tan_fi1_q;
		final double exzent_fi1 = (WGS84_EXZENT2 * (cos_fi1 * cos_fi1));
		final double nu_fi1 = (WGS84_POL / Math.sqrt(1.0 + exzent_fi1));
		final double nu_fi1_q = nu_fi1 * nu_fi1;
		final double nu_fi1_k = nu_fi1_q * nu_fi1;
		// Zone becomes relative to zone 30, so Zone * 6 - 3 in the mercX line is the central
		// meridian in degrees; e.g. zone 32 gives 2 * 6 - 3 = 9°E.
		Zone -= UTM_ZONE_MAX / 2;
		// Removing the 500,000 m false easting and the scale factor gives the signed distance from
		// the central meridian in metres.
		Lon -= UTM_FALSE_EASTING;
		Lon /= UTM_FACTOR;

		final double d3 = (-1.0) * Lon * Lon * Lon;
		final double d2 = 2.0 * tan_fi1_q + exzent_fi1 + 1.0;
		final double d4 = 6.0 * nu_fi1_k * cos_fi1;
		// Longitude offset from the central meridian in radians, built from first-, third- and
		// fifth-order terms in that distance.
		final double lonRad = (Lon / (nu_fi1 * cos_fi1)) + (d3 * d2 / d4) + ((5.0 + 28.0 * tan_fi1_q + 24.0 * tan_fi1_a) * (Lon * Lon * Lon * Lon * Lon) / 
				(120.0 * (nu_fi1_k * nu_fi1_q) * cos_fi1));
		final int mercX = UnitConvert.WGS84ToMercator_X(Zone * UTM_ZONE_WIDTH - UTM_ZONE_WIDTH / 2.0 + (lonRad) * PI_INV_180);

		
		// Latitude in degrees: fi1 plus even-order corrections in the distance, computed in
		// radians and converted with PI_INV_180.
		Lat = fi1 + ((Lon * Lon * (-tan_fi1) * (1.0 + exzent_fi1) / (nu_fi1_q * 2.0)) + 
				   (Lon * Lon * Lon * Lon * tan_fi1 * (5.0 + 3.0 * tan_fi1_q + 6.0 * 
						   exzent_fi1 * (1.0 - tan_fi1_q)) / (24.0 * nu_fi1_k * nu_fi1)) + 
				   (Lon * Lon * Lon * Lon * Lon * Lon * (-tan_fi1) * (61.0 + 90.0 * tan_fi1_q + 
						   45.0 * tan_fi1_a) / (720.0 * (nu_fi1_k * nu_fi1_k)))) * PI_INV_180;
		Lat =UnitConvert.WGS84ToMercator_Y(Lat);

		// The int cast truncates the Mercator latitude toward zero.
		return new GeoPos(mercX,(int)Lat);
	}


	@Override
	public GeoPosFormatBase.FormattedGeoPos FromMercator(GeoPos merc) {

		double geoLon = UnitConvert.MercatorToWGS84_X(merc.getLongitude());
		double geoLat = UnitConvert.MercatorToWGS84_Y(merc.getLatitude());

		// Positions outside UTM coverage (-80° to 84° latitude, longitude above -180° up to 180°)
		// return dash placeholders instead of numbers.
		if((geoLon <= -180) || (geoLon > 180) || (geoLat < -80) || (geoLat > 84)) {
			return new GeoPosFormatBase.FormattedGeoPos(true, "-", "-");
		}
		else {

			// Six-degree zones numbered from 1 at -180°; e.g. 9.5°E gives (int)(189.5 / 6) + 1 =
			// 32. The cap keeps exactly 180° in zone 60 instead of 61.
			int LongitudeZone =  Math.min((int) ((geoLon + 180.0) / 6.0 ) + 1, UTM_ZONE_MAX);
			// One-based band index; e.g. 48° gives (int)(128 / 8) + 1 = 17, which selects U.
			int LatitudeZoneASCII =  ( (int) ((geoLat + 80.0) / 8) + 1);

			final String LongitudeBand = UTM_BAND.substring(LatitudeZoneASCII - 1, LatitudeZoneASCII - 1 + 1);
			// The output text carries only the hemisphere letter, not the band letter, so 48° at
			// 9.5°E becomes 32 followed by Quantity.mNorth.
			final String LatitudeBand = LongitudeBand.compareTo(UTM_FIRST_NORTHERN_BAND) < 0 ? Quantity.mSouth : Quantity.mNorth;

			DecimalFormat df_Zone = new DecimalFormat("00");        

			String Longitude_Zone = df_Zone.format(LongitudeZone);
			String Latitude_Band = LatitudeBand;
			String LongitudeZoneText = String.format("%s%s", Longitude_Zone, Latitude_Band); //"32U"

			final double geoLat_sp = geoLat;
			geoLat = geoLat_sp * PI_BY_180;

			final double Lat_tan = Math.tan(geoLat); // tan
			final double Lat_tan2q = Lat_tan*Lat_tan; // tan^2
			final double Lat_tan4q = Lat_tan2q * Lat_tan2q; // tan^4
			final double Lat_cos = Math.cos(geoLat); // cos
			final double Lat_cosq = Lat_cos*Lat_cos; // cos^2
			final double Lat_cosk = Lat_cosq * Lat_cos; // cos^3
			final double Lat_cos2q = Lat_cosq * Lat_cosq; // cos^4
			final double Lat_exzent = WGS84_EXZENT2 * Lat_cosq;
			final double Lat_nu = WGS84_POL / Math.sqrt(1.0 + Lat_exzent);
			// Meridian arc length from the equator in metres; it forms the base of the northing.
			final double geoLat_parm = (COEFF0 * geoLat_sp + COEFF2 * Math.sin(2.0 * geoLat) + COEFF4 * Math.sin(4.0 * geoLat) + COEFF6 * Math.sin(6.0 * geoLat));

			// longitude difference to the zone's central meridian in radians
			geoLon = (geoLon - ((LongitudeZone - 30) * UTM_ZONE_WIDTH - UTM_ZONE_WIDTH /2.0)) * PI_BY_180;

			//X
			final double x1 = Lat_nu * Lat_cos;
			final double x4 = Lat_nu * Lat_cosk;
			final double x6 = Lat_nu * Lat_cosk * Lat_cosq;
			final double x5 = (1.0 - Lat_tan2q + Lat_exzent);    
			final double x7 = (5.0 - 18.0 * Lat_tan2q + Lat_tan4q); 

			final double gLon = geoLon;
			// Easting series in the radian offset from the central meridian, before the scale
			// factor and false easting are applied.
			double xQuer = (x1 * gLon) + (x4 * (gLon * gLon * gLon) * x5 / 6.0) + (x6 * (gLon * gLon * gLon * gLon * gLon) * x7 / 120.0);

			//Y
			final double x2 = Lat_nu * Lat_tan;
			final double x3 = x2 * Lat_cosq;
			final double x9 = x2 * Lat_cos2q;
			final double x11 = (5.0 - Lat_tan2q + 9.0 * Lat_exzent); 

			// Northing series: the arc length plus second- and fourth-order terms.
			double yQuer = geoLat_parm + ((gLon * gLon * x3 / 2.0) + (gLon * gLon * gLon * gLon * x9 * x11 / 24.0));

			FormattedGeoPos res;
			// Southern latitudes get the 10,000,000 m false northing so the northing stays
			// positive; both branches truncate metres by casting to int.
			if(geoLat_sp < 0) {
				yQuer = yQuer * UTM_FACTOR + UTM_SOUTHERN_HEMISP_OFFSET;
				xQuer = xQuer * UTM_FACTOR + UTM_FALSE_EASTING;

				res = new FormattedGeoPos(true, String.format("%s %d", LongitudeZoneText, (int)xQuer), String.valueOf((int)yQuer));
			}
			else {
				xQuer = xQuer * UTM_FACTOR + UTM_FALSE_EASTING;
				yQuer = yQuer * UTM_FACTOR;

				res = new FormattedGeoPos(true, String.format("%s %d", LongitudeZoneText, (int)xQuer), String.valueOf((int)yQuer));

			}
			return res;
		}
	}

	/**
	 * Validate the given UTM string
	 *
	 * @param value Coordinate for a longitude/latitude
	 * @param type  Longitude or latitude
	 *
	 * @return True, if valid coordinate; otherwise false.
	 */
	@Override
	public boolean ValidateInput(String value, GeoPosFormatBase.CoordType type)
	{
		if (value.isEmpty()) {
			return true;
		}
		final boolean Longitude = (type == GeoPosFormatBase.CoordType.Longitude ? true : false);
		final int Start = (Longitude ? PREFIX_LENGTH_LON : PREFIX_LENGTH_LAT);

		if (Start > 0) {

			String Zone;

			try {

				// For longitude this takes at most the first two characters as the zone, so a
				// single typed digit such as 7 is already checked against the range 1 to 60.
				Zone = value.substring(0, (Start <= PREFIX_LENGTH_ZONE) ? Start : PREFIX_LENGTH_ZONE > value.length() ? value.length() : PREFIX_LENGTH_ZONE);

				int ZoneNr = Integer.valueOf(Zone);
				if (ZoneNr < UTM_ZONE_MIN || ZoneNr > UTM_ZONE_MAX) {
					return false;
				} // invalid input
			} catch (Exception e) {
				return false;
			} // UTM Zone number should be valid


			// Once at least three characters exist, the letter at index 2 must be N or S; other
			// band letters are rejected.
			if (value.length() - 1 >= PREFIX_LENGTH_ZONE && Longitude && (!UTM_FIRST_NORTHERN_BAND.equals(Character.toString(value.charAt(UTM_BAND_POS)))) && (!"S".equals(Character.toString(value.charAt(UTM_BAND_POS))))) {
				return false;
			} // UTM Band should be valid: Only N or S is allowed!

		}
		// Longitude text of up to three characters has no easting yet and is accepted once its
		// prefix has passed.
		if (value.length() <= Start) { return true; }

		int CoordOrEasting;
		try
		{
			// For latitude Start is 0, so the whole text is the northing. It must lie within 0 to
			// 10,000,000; an easting must lie within 0 to 1,000,000.
			CoordOrEasting = Integer.valueOf(value.substring(Start));
		} catch (Exception e) { return false; }

		if (Longitude) {
			if (CoordOrEasting < UTM_LON_MIN || CoordOrEasting > UTM_LON_MAX)
			{ return false; }
		}else {
			if (CoordOrEasting < UTM_LAT_MIN || CoordOrEasting > UTM_LAT_MAX)
			{ return false; }
		}

		return true;
	}

	/**
	 * Get the valid next characters for the given latitude/longitude format string
	 *
	 * @param text Coordinate for a longitude/latitude
	 * @param type Longitude or latitude
	 *
	 * @return Text with allowed characters
	 */
	@Override
	public String Nvc(String text, GeoPosFormatBase.CoordType type)
	{
		final boolean Longitude = (type == GeoPosFormatBase.CoordType.Longitude ? true : false);
		final int Start = (Longitude ? PREFIX_LENGTH_LON : PREFIX_LENGTH_LAT);

		// Empty longitude must start with a zone digit from 1 to 6; latitude may start with any
		// digit.
		if (text.equals("")) { return (Longitude ? "123456" : "0123456789"); } // empty input is allowed

		// At the length caps nothing may follow: 10 characters for zone, letter and 7 easting
		// digits, and 8 for the northing.
		if (Longitude) { if (text.length() >= MAX_INPUT_CHARACTERS_LON) { return ""; } }
		else { if (text.length() >= MAX_INPUT_CHARACTERS_LAT) { return ""; } }

		if (Longitude) {
			if (text.length() < 2) {
				int T;
				try {
					T = Integer.valueOf(text.substring(0, 0 + text.length()));
				} catch (Exception e) { return ""; }

				// With one zone digit typed, 5 gives 50 < 60, so any second digit is allowed,
				// while 6 permits only 0, reaching zone 60.
				if ((T * 10) < UTM_ZONE_MAX) { return "0123456789"; } // any second zone digit is allowed
				else if ((T * 10) == UTM_ZONE_MAX) { return "0"; } // only "0" is allowed to allow a maximum zone number of 60
				else return ""; // invalid zone start input
			} else if (text.length() == 2) { return Quantity.mNorth + Quantity.mSouth; } // north or south band is allowed
		}

		// Only longitude reaches this line, once its three-character prefix is complete, and then
		// any first easting digit is offered.
		if (text.length() == Start) { return "0123456789"; }

		int CoordOrEasting;
		try { CoordOrEasting = Integer.valueOf(text.substring(Start, Start + text.length() - Start));} 
		catch (Exception e) { return ""; }

		int Max = (Longitude ? UTM_LON_MAX : UTM_LAT_MAX);

		if (CoordOrEasting >= UTM_LAT_MIN && CoordOrEasting <= Max)
		{
			// Another digit multiplies the value by at least 10. E.g. easting 100000 gives
			// 1,000,000, equal to the cap, so only 0 may follow; 100001 would exceed it and gets
			// nothing.
			if ((CoordOrEasting * 10) < Max)
			{
				return "0123456789";
			} else if ((CoordOrEasting * 10) == Max) {
				return "0"; // only "0" is allowed to reach the maximum value
			} else {
				return ""; // maximum would be exceeded
			}
		} else { return "";
		} // invalid input

	}

}
