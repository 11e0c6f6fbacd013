/*
 * Converts CH grid easting and northing strings to Mercator positions and back by way of WGS84
 * degrees, and guides digit-by-digit entry of those grid values. ToMercator parses both strings,
 * turns them into WGS84 latitude and longitude with the polynomials in CHtoWGSlat and CHtoWGSlng,
 * and hands those to UnitConvert. FromMercator runs the opposite path through WGStoCHy and
 * WGStoCHx. Those two need arc seconds, which DecToSexAngle followed by SexAngleToSeconds supply.
 * ValidateInput, Nvc and Unmask serve the input field, each working on one coordinate string at a
 * time.
 */
package com.mirator.userapi.common;

public class GeoPosFormatCH extends GeoPosFormatBase {
    
    /**
     * Optional leading marker on grid strings; ToMercator and Unmask both check for it, but strip
     * it differently.
     */
    final static String CH_PREFIX = "CH ";
    final static int PREFIX_LENGTH_LAT = 0;
    final static int PREFIX_LENGTH_LON = 0;
    /**
     * Nvc offers no further character once an input reaches this length, so a typed value has at
     * most six digits.
     */
    static final int MAX_INPUT_CHARACTERS_LAT = 6;
    static final int MAX_INPUT_CHARACTERS_LON = 6;
    static final int LAT_MIN = 0;
    /**
     * Only Nvc reads these bounds: LAT_MAX when the coordinate is not Longitude, LON_MAX when it
     * is.
     */
    static final int LAT_MAX = 300000;
    static final int LON_MIN = 0;
    static final int LON_MAX = 900000;
    static final double PI_BY_180 = 0.017453292519943295;

    
    /**
     * Hands the base class a six-digit pattern for each coordinate, matching the six-character
     * entry limit.
     */
    public GeoPosFormatCH() {
        super(
                "000000", 
                "000000"
                );
    }
    
    @Override
    public ILocation ToMercator(String easting, String northing) {
        
        double ce;
        double cn;
        
        try {
            
                // Cutting at length-1 removes only "CH" and keeps the space; Double.valueOf
                // ignores leading whitespace, so "CH 600000" still parses to 600000.
                if (easting.startsWith(CH_PREFIX))
                    easting = easting.substring(CH_PREFIX.length()-1);
                
                ce = Double.valueOf(easting);

                if (northing.startsWith(CH_PREFIX))
                    northing = northing.substring(CH_PREFIX.length()-1);
                
                cn = Double.valueOf(northing);
            
        }
        catch (Exception e)
        {
            // A null string, a non-number or any other parse failure yields the undefined position
            // instead of an exception.
            return Quantity.UNDEFINED_IGEOPOSITION;
        }

        double wgs_lat, wgs_lng;
        
        // The easting is passed as X and the northing as Y; at 600000/200000 both offsets are
        // zero, giving about 46.951 degrees latitude and 7.439 degrees longitude.
        wgs_lat = CHtoWGSlat(ce, cn);
        wgs_lng = CHtoWGSlng(ce, cn);
        
        return new GeoPos(UnitConvert.WGS84ToMercator_X(wgs_lng), UnitConvert.WGS84ToMercator_Y(wgs_lat));
        
    }

    @Override
    public FormattedGeoPos FromMercator(GeoPos gt) {
        
        double wgs_lng = UnitConvert.MercatorToWGS84_X(gt.getLongitude());
        double wgs_lat = UnitConvert.MercatorToWGS84_Y(gt.getLatitude());
        
        // The y formula yields the easting and the x formula the northing, which is why the names
        // cross here.
        double easting = GeoPosFormatCH.WGStoCHy(wgs_lat, wgs_lng);
        double northing = GeoPosFormatCH.WGStoCHx(wgs_lat, wgs_lng);
        
        // The int cast truncates toward zero and drops the fraction, so 600072.9 becomes "600072".
        String eastingString = Integer.toString((int)easting);
        String northingString = Integer.toString((int)northing);
        
        return new FormattedGeoPos(false, eastingString, northingString);
    }

    @Override
    public boolean ValidateInput(String input, CoordType coord) {
        
        // Empty input passes. Otherwise only the characters present are checked; no length or
        // range limit is applied here, which is left to Nvc.
        if (input.isEmpty())
            return true;

        boolean check = true;
        
        // Every character is tested as a single digit. The first character
        // is examined as well.
        for (int i = 0; i < input.length(); i++)
        {
            try {
                
                // Each one-character substring must parse as an integer, so a sign, space or
                // letter fails the whole string.
                Integer.valueOf(input.substring(i, i+1));
                
            }
            catch (Exception ex)
            {
                check = false;
                break;
            }
        }
        return check;
        
    }

    /**
     * Returns the characters allowed as the next keystroke: every digit, only "0", or none as an
     * empty string.
     */
    @Override
    public String Nvc(String input, CoordType coord) {
        
        String symbols_digits = "0123456789";
        String symbol_digit = "0";
        boolean isLon = (coord == CoordType.Longitude) ? true : false;
        
        if (input.isEmpty())
            return symbols_digits;
        
        if (isLon)
        {
           if (input.length() >= MAX_INPUT_CHARACTERS_LON)
                return "";
        }
        else
        {
            if (input.length() >= MAX_INPUT_CHARACTERS_LAT)
                return "";
        }
        
        int value;
        
        try {
            
            // substring(0) is the whole input. At most five characters reach this point, so value
            // stays below 100000 and value * 10 + 9 cannot overflow.
            value = Integer.valueOf(input.substring(0));
            
        }
        catch (Exception e)
        {
            return "";
        }
        
        int absMax = isLon ? LON_MAX : LAT_MAX;

        if (value < 0 || value > absMax)
        {
            return "";
        }
        else if (value * 10 + 9 <= absMax)
        {
            // Any appended digit stays within range; for example, northing "29999" can grow at
            // most to 299999, which is within 300000.
            return symbols_digits;
        }
        else if (value * 10 == absMax)
        {
            // Only a zero lands exactly on the bound: "30000" may become only 300000, while
            // "30001" or "40000" gets no further digit.
            return symbol_digit;
        }
        else
            return "";
    }

    @Override
    public String Unmask(String inMasked, CoordType ct) {

        // Null and empty inputs both unmask to an empty string without reaching the base class.
        if (inMasked == null || inMasked.isEmpty())
            return "";
        
        // The full three-character prefix is stripped, for either coordinate.
        if (inMasked.startsWith(CH_PREFIX))
            return super.Unmask(inMasked.substring(CH_PREFIX.length()), ct);
        
        return super.Unmask(inMasked, ct);
    }     

    
    private static double WGStoCHy(double lat, double lng) 
    // converts geodetic WGS lat/long  to (CH) y coord
    { 
        double  lat_aux, lng_aux, y; 
        // Degrees are first packed as degrees.minutesseconds and then reduced to total arc
        // seconds; 46.5 becomes 46.30 and then 167400.
        lat = DecToSexAngle(lat);
        lng = DecToSexAngle(lng);
        lat = SexAngleToSeconds(lat);
        lng = SexAngleToSeconds(lng);
        // Convert angle measure to (fractional) sec above 169028.66
        lat_aux = (lat - 169028.66) / 10000;
        // Convert angle measure to (fractional) sec above 26782.5
        lng_aux = (lng - 26782.5) / 10000;
        // The offsets are in units of 10000 seconds from the reference angles, and with both
        // offsets zero the easting is 600072.37.
        y = 600072.37 + (211455.93 * lng_aux) - (10938.51 * lng_aux * lat_aux) - (0.36 * lng_aux * Math.pow(lat_aux,2)) - (44.54 * Math.pow(lng_aux,3));
        return y;
    } 
    
	private static double WGStoCHx(double lat, double lng) 
	// converts geodetic WGS lat/long  to (CH) x coord
	{ 
		double  lat_aux, lng_aux,x; 
		lat = DecToSexAngle(lat);
		lng = DecToSexAngle(lng);
		lat = SexAngleToSeconds(lat);
		lng = SexAngleToSeconds(lng);
		// Convert angle measure to (fractional) sec above 169028.66
		lat_aux = (lat - 169028.66) / 10000;
		// Convert angle measure to (fractional) sec above 26782.5
		lng_aux = (lng - 26782.5) / 10000;
		// At the reference point the northing is 200147.07; lng_aux only enters squared, so east
		// and west offsets shift it alike at first order.
		x = 200147.07 + (308807.95 * lat_aux) + (3745.25 * Math.pow(lng_aux,2)) + (76.63 * Math.pow(lat_aux, 2)) - (194.56 * Math.pow(lng_aux, 2) * lat_aux) + (119.79 * Math.pow(lat_aux, 3));
		return x;
	}
    
    private static double CHtoWGSlat(double X, double Y) {
        //* Convert CH y/x to Ch e/n
        double Y_aux, X_aux, Lat;
        // Y_aux comes from X (the easting) and X_aux from Y (the northing), each as an offset from
        // 600000 or 200000 divided by one million.
        Y_aux = (X - 600000) / 1000000;
        X_aux = (Y - 200000) / 1000000;
        Lat = 16.9023892 + (3.238272 * X_aux) - (0.270978 * Math.pow(Y_aux,2)) - (0.002528 * Math.pow(X_aux,2)) - (0.0447 * Math.pow(Y_aux, 2) * X_aux) - (0.0140 * Math.pow(X_aux,3));
        //* Unit 10000" to 1" and convert seconds to degrees (dec)
        Lat = (Lat * 100) / 36;
        return Lat;
    }
    
    private static double CHtoWGSlng(double X, double Y)  {
        //* Convert CH y/x to Ch e/n
        double Y_aux, X_aux, Lng;
        Y_aux = (X - 600000) / 1000000;
        X_aux = (Y - 200000) / 1000000;
        // Uses the same offsets as CHtoWGSlat. The result is in units of 10000 seconds, and
        // multiplying by 10000/3600 equals the 100/36 scaling that follows.
        Lng = 2.6779094 + (4.728982 * Y_aux) + (0.791484 * Y_aux * X_aux) + (0.1306 * Y_aux * Math.pow(X_aux, 2)) - (0.0436 * Math.pow(Y_aux, 3));
        //* Unit 10000" to 1" and convert seconds to degrees (dec)
        Lng = (Lng * 100) / 36;
        return Lng;
    }

    /**
     * Inverse of DecToSexAngle: 46.30 splits into 46 degrees, 30 minutes and 0 seconds, which
     * gives 46.5.
     */
    public static double SexToDecAngle(double inAngle) {
        double deg, min, sec;
        //Extract DMS
        //Extract degrees
        deg = Math.floor(inAngle);
        sec = (inAngle - deg) * 100;
        //Extract min
        min = Math.floor(sec);
        //Result in degrees sex. (degree, min, sec)
        sec = (sec - min)* 100;
        //Convert to decimal
        return (deg + (min/60) + (sec/3600));
    }

    /**
     * Packs an angle as degrees plus minutes/100 plus seconds/10000. Because floor is used, -7.5
     * becomes -8 + 0.30, which SexAngleToSeconds turns back into -27000 seconds.
     */
    public static double DecToSexAngle(double dec) {
        double deg, min, sec;
        //Extract DMS
        //Extract degrees
        deg = (int)(Math.floor(dec));
        sec = (dec - deg) * 60;
        //Extract min
        min = (int)(Math.floor(sec));
        //Result in degrees sex. (degree, min, sec)
        sec = (sec - min)* 60;
        //Convert to sexagesimal
        return (deg + (min / 100) + (sec / 10000));
    }
    
    /**
     * Unpacks the degrees.minutesseconds form from DecToSexAngle into total seconds; 46.30 gives
     * 46*3600 + 30*60 = 167400.
     */
    public static double SexAngleToSeconds(double sexAngleDegrees) {
        //* Extract DMS
        double deg = Math.floor(sexAngleDegrees);
        sexAngleDegrees = (sexAngleDegrees - deg) * 100;
        // Extract minutes
        double min = Math.floor(sexAngleDegrees);
        // Extract seconds
        double sec = (sexAngleDegrees - min) * 100;
        // Result in seconds
        return sec + (min * 60) + (deg * 3600);
    }
    
}
