/*
 * Parses and formats WGS84 decimal-degree strings made of a hemisphere letter, fixed-width degree
 * digits and trailing fraction digits without a point, and converts them to and from Mercator.
 * ToMercator runs each string through CoordinateValueWGS84 and UnitConvert, and any string it
 * cannot read becomes Integer.MIN_VALUE. FromMercator goes the other way through UnitConvert and
 * Quantity.Format. ValidateInput checks a whole string against the 180 and 85 degree limits, while
 * Nvc lists which characters may be typed next under the same limits.
 */
package com.mirator.userapi.common;

public class GeoPosFormatDecimal  extends GeoPosFormatBase {
        
    /**
     * These are the lengths at which Nvc stops offering characters: the letter, then three or two
     * degree digits, then room for six fraction digits.
     */
    final int MAX_INPUT_CHARACTERS_LON = 10;
    final int MAX_INPUT_CHARACTERS_LAT = 9;
    /**
     * The hemisphere letter occupies only index 0, and the degree digits start right after it.
     */
    final int PREFIX_LENGTH = 1; //hemisphere letter
    final int DEGREE_DIGITS_LON = 3;
    final int DEGREE_DIGITS_LAT = 2;
    /**
     * This is the index where fraction digits begin, one past the letter and the degree digits.
     */
    final int DECIMAL_POS_LON = 4;
    final int DECIMAL_POS_LAT = 3;
    
    public GeoPosFormatDecimal() {
        super(
                "L_000.000099°", 
                "L_00.000099°"
        );
    }
    
    /**
     * Integer.MIN_VALUE marks input that CoordinateValueWGS84 could not read; ToMercator passes it
     * into GeoPos unchanged.
     */
    public int ToMercatorX(String input) {
        double x = CoordinateValueWGS84(input, true);
        if (Double.isNaN(x))
            return Integer.MIN_VALUE;
        else
            return UnitConvert.WGS84ToMercator_X(x);
    }
    
    public int ToMercatorY(String input) {
        double y = CoordinateValueWGS84(input, false);
        if (Double.isNaN(y))
            return Integer.MIN_VALUE; 
        else
            return UnitConvert.WGS84ToMercator_Y(y);
    }
    
    /**
     * Converts the Mercator x to WGS84, passes it through DegToRad, picks the hemisphere letter by
     * sign, and formats the value with the D_DEC angle format.
     */
    public String FromMercatorX(int x) {
        double mWGSx = UnitConvert.MercatorToWGS84_X(x);
        mWGSx = UnitConvert.DegToRad(mWGSx);
        double value = mWGSx;
        String letter = Quantity.mEast;
        if (mWGSx > 0) 
        {
            letter = Quantity.mWest;
            value = -mWGSx;
        }        
        return String.format(Quantity.mGeoFormat, letter, Quantity.Format(value, Quantity.Type.Angle, Quantity.OutputFormat.D_DEC));
    }
    
    public String FromMercatorY(int y) {
        double mWGSy = UnitConvert.MercatorToWGS84_Y(y);
        mWGSy = UnitConvert.DegToRad(mWGSy);
        double value = mWGSy;
        String letter = Quantity.mNorth;            
        if (mWGSy > 0) 
        {
            letter = Quantity.mSouth;
            value = -mWGSy;
        }        
        return String.format(Quantity.mGeoFormat, letter, Quantity.Format(value, Quantity.Type.Angle, Quantity.OutputFormat.D_DEC));
    }

    @Override
    public ILocation ToMercator(String easting, String northing) {
        // Each axis is parsed on its own, so one bad string gives MIN_VALUE for that axis only.
        return new GeoPos(ToMercatorX(easting), ToMercatorY(northing));
    }
    
    @Override
    public FormattedGeoPos FromMercator(GeoPos gt) {
        return new FormattedGeoPos(false, FromMercatorX(gt.getLongitude()), FromMercatorY(gt.getLatitude()));
    }
    
    private double CoordinateValueWGS84(String input, boolean isLon)
    {        
        // Empty input and an unknown leading letter both yield NaN.
        if (input.isEmpty())
            return Double.NaN;
        
        int coordSign = 1;
        String hemisphere = String.valueOf(input.charAt(0));
        
        // The letter sets the sign: the east or north letter keeps it positive, and the west or
        // south letter makes it negative.
        if (hemisphere.equals(isLon ? Quantity.mEast : Quantity.mNorth)) {
            coordSign = 1;
        } else if (hemisphere.equals(isLon ? Quantity.mWest : Quantity.mSouth)) {
            coordSign = -1;
        }
        else
            return Double.NaN;
            
        
        int digitsStartPos = PREFIX_LENGTH;
        // digitsEndPos is inclusive: index 3 for longitude and 2 for latitude.
        int digitsEndPos = digitsStartPos + (isLon ? DEGREE_DIGITS_LON : DEGREE_DIGITS_LAT) - 1;
        
        double degrees = 0.0d;
        int fractLength = 0;
    
        try 
        {
            degrees = Double.valueOf(input.substring(digitsStartPos, digitsEndPos + 1));
            // Every character after the degree digits is a fraction digit. For example, a
            // longitude letter followed by 0071234 has length 8, so degrees are "007" = 7,
            // fractLength is 4, and 1234 * 10^-4 gives 7.1234.
            fractLength = input.length() - (isLon ? DECIMAL_POS_LON : DECIMAL_POS_LAT);            
            degrees += Double.valueOf(input.substring(digitsEndPos + 1, digitsEndPos + 1 + fractLength))
                    * Math.pow(10d,-fractLength);
        } catch (Exception e) {
            // A string that is too short, has a non-digit, or has no fraction digit at all ends
            // here as NaN, because an empty substring does not parse.
            return Double.NaN;
        }
        
        return degrees * coordSign;
    }
    
    @Override
    public boolean ValidateInput(String input, CoordType coord)
    {        
        // Empty input passes. Otherwise the first character must be a hemisphere letter for this
        // coordinate.
        if (input.isEmpty())
            return true;
        
        boolean isLon = (coord == CoordType.Longitude) ? true : false;
                
        String hemisphere = input.substring(0 , PREFIX_LENGTH);
        
        if (isLon)
        {
            if (!hemisphere.equals(Quantity.mEast) && !hemisphere.equals(Quantity.mWest))
                return false;
        }
        else
        {
            if (!hemisphere.equals(Quantity.mNorth) && !hemisphere.equals(Quantity.mSouth))
                return false;
        }
        
        // posFirstDecimal turns true once a digit falls below the limit's digit at that place.
        // After that, the remaining characters only have to be digits.
        boolean posFirstDecimal = false;
        
        for (int i = 0; i < input.length()-1; i++)
        {            
            int digit = 0;
            
            try {
                
                // Loop index i reads the character at i + 1, so the letter is skipped.
                digit = Integer.valueOf(input.substring(i + 1, i + 1 + 1));
                
            }
            catch (Exception ex)
            {
                return false;
            }
            
            if(posFirstDecimal == false)
            {
                if (isLon)
                {
                    // The longitude limit is 180: the first digit may be at most 1, the second at
                    // most 8 while still at the limit, then only zeros follow. So 1800000 passes
                    // but 1801 fails.
                    switch (i)
                    {
                        case 0:
                            if (digit > 1)
                                return false;
                            else if (digit < 1)
                                posFirstDecimal = true;
                            break;
                        case 1:
                            if (digit > 8)
                                return false;
                            else if (digit < 8)
                                posFirstDecimal = true;
                            break;
                        default:
                            if(digit != 0) //must full with '0's after this
                                return false;
                            break;							
                    }
                }
                else
                {
                    switch (i)
                    {
                        // The latitude limit is 85: the first digit may be at most 8, the second
                        // at most 5, then only zeros follow. 84999 passes because 4 < 5 frees the
                        // later digits, while 851 fails.
                        case 0:
                            if (digit > 8)
                                return false;
                            else if (digit < 8)
                                posFirstDecimal = true;
                            break;
                        case 1:
                            if (digit > 5)
                                return false;
                            else if (digit < 5)
                                posFirstDecimal = true;
                            break;
                        default:
                            if(digit != 0) //must full with '0's after this
                                return false;
                            break;
                    }
                }
            }		
        }		
        return true;        
    }
    
    @Override
    public String Nvc(String input, CoordType coord)
    {        
        String symbolsDigits = "0123456789";
        boolean isLon = (coord == CoordType.Longitude) ? true : false;
        
        // With nothing typed, only the two hemisphere letters for this coordinate are offered.
        if (input.isEmpty())
        {
            if (isLon)
                return Quantity.mEast + Quantity.mWest;
            else
                return Quantity.mNorth + Quantity.mSouth;
        }
        
        if (input.length() >= (isLon ? MAX_INPUT_CHARACTERS_LON : MAX_INPUT_CHARACTERS_LAT))
            return "";

        int lastPos = input.length() - 1;
        
        if (lastPos == 0) //just hemisphere
        {
            // After the letter alone, the longitude hundreds digit may be 0 or 1, and the latitude
            // tens digit 0 to 8.
            if (isLon)
                return "01";
            else
                return "012345678"; 
        }
                
        int value = 0;
        
        try {
            
            // At most eight digits reach this parse, which fits in an int; any non-digit returns
            // no choices.
            value = Integer.valueOf(input.substring(1, lastPos + 1));
            
        }
        catch (Exception e)
        {
            return "";
        }
        
        if (isLon)
        {
            if (lastPos == 1) //first digit
            {
                if (value == 0)
                    return symbolsDigits;
                else if (value == 1)
                    return "012345678";
                else if (value > 1)
                    return "";
            }
            else if (lastPos >= 2) //second digit
            {
                // From the second digit on, the first two degree digits decide: below 18 any
                // digit, exactly 18 only "0" so the value cannot pass 180, and above 18 nothing.
                int degrees = Integer.valueOf(input.substring(1, 3));
                
                if (degrees < 18)
                    return symbolsDigits;
                else if (degrees == 18)
                    return "0";
                else if (degrees > 18)
                    return "";
            }
        }
        else
        {	
            if (lastPos == 1) //first digit
            {
                if (value < 8)
                    return symbolsDigits;
                else if (value == 8)
                    return "012345";
                else if (value > 8)
                    return "";
            }
            else if (lastPos >= 2) //second digit
            {
                // The same rule applies with 85: "85" allows only "0" from here on, while "84"
                // allows any digit.
                int degrees = Integer.valueOf(input.substring(1, 3));
                
                if (degrees < 85)
                    return symbolsDigits;
                else if (degrees == 85)
                    return "0";
                else if (degrees > 85)
                    return "";
            }
        }
        
        // Fallback when no branch above chose a set: no characters are allowed.
        return "";
    }
    
}
