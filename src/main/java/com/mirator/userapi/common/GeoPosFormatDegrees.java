/*
 * Handles coordinates typed as a hemisphere letter followed by degree, minute and second digits,
 * read by fixed offsets in the unmasked text: one prefix letter, three degree digits for longitude
 * or two for latitude, two minute digits, two second digits, then fraction-of-second digits.
 * ValidateInput and Nvc apply the same limits while typing: at most 180°00'00 for longitude and
 * 85°00'00 for latitude, with minute and second tens digits up to 5. ToMercator parses finished
 * text through CoordinateValueWGS84 into Mercator integers, and FromMercator formats a position
 * back through Quantity.
 */
package com.mirator.userapi.common;

class GeoPosFormatDegrees extends GeoPosFormatBase
{
    public GeoPosFormatDegrees()
    {
        super("L_000°_00\'_00.99\'\'", "L_00°_00\'_00.99\'\'");
    }

    static final int PREFIX_LENGTH = 1; // length of one letter of prefix (N, S, W, E)
    static final int DEGREE_DIGITS_LAT = 2;
    static final int DEGREE_DIGITS_LON = 3;
    static final int MINUTE_DIGITS = 2;
    static final int SECOND_DIGITS = 2;
    static final int MINUTE_DIGIT_MAX_VAL = 5;
    static final int SECOND_DIGIT_MAX_VAL = 5;
    /**
     * The trailing 2 leaves room for two fraction-of-second digits, so latitude input is full at 9
     * characters.
     */
    static final int MAX_INPUT_CHARACTERS_LAT = PREFIX_LENGTH + DEGREE_DIGITS_LAT + MINUTE_DIGITS
                                                + SECOND_DIGITS + 2; // eg. "N_00°_00'_00.99''"
    /**
     * Sums to 10, one more than latitude for the third degree digit.
     */
    static final int MAX_INPUT_CHARACTERS_LON = PREFIX_LENGTH + DEGREE_DIGITS_LON + MINUTE_DIGITS
                                                + SECOND_DIGITS + 2; // eg. "E_000°_00'_00.99''"

    /**
     * Offsets in the unmasked latitude text: minutes start at 3, seconds at 5 and the fraction at
     * 7, so "N4830152" splits into N, 48, 30, 15 and 2.
     */
    static final int MINUTE_POS_LAT = PREFIX_LENGTH + DEGREE_DIGITS_LAT;
    static final int SECOND_POS_LAT = MINUTE_POS_LAT + MINUTE_DIGITS;
    static final int DEC_SECOND_POS_LAT = SECOND_POS_LAT + SECOND_DIGITS;

    /**
     * Longitude offsets are one higher because of the third degree digit: 4, 6 and 8.
     */
    static final int MINUTE_POS_LON = PREFIX_LENGTH + DEGREE_DIGITS_LON;
    static final int SECOND_POS_LON = MINUTE_POS_LON + MINUTE_DIGITS;
    static final int DEC_SECOND_POS_LON = SECOND_POS_LON + SECOND_DIGITS;

    @Override
    public ILocation ToMercator(String longitude, String latitude)
    {
        // Each axis is converted on its own, so either value of the GeoPos can be
        // Integer.MIN_VALUE when its text is empty or unreadable.
        return new GeoPos(ToMercatorX(longitude), ToMercatorY(latitude));
    }

    @Override
    public FormattedGeoPos FromMercator(GeoPos geoPos)
    {
        return new FormattedGeoPos(false, FromMercatorX(geoPos.getLongitude()), FromMercatorY(geoPos.getLatitude()));
    }

    @Override
    public boolean ValidateInput(String input, CoordType type)
    {
        if (input.isEmpty())
            return true;

        boolean isLongitude = (type == CoordType.Longitude);

        // The early return for empty input is what keeps substring(0, 1) from throwing here.
        String inputSubstring = input.substring(0, 1);

        if (isLongitude)
        {
            if (!inputSubstring.equals(Quantity.mEast) && !inputSubstring.equals(Quantity.mWest))
                return false;
        }
        else
        {
            if (!inputSubstring.equals(Quantity.mNorth) && !inputSubstring.equals(Quantity.mSouth))
                return false;
        }

        boolean lowerDegreeBand = false; // lower degree band means not being close to 180 nor -180 for longitude, and not being close to 85 nor -85 for latitude
        int valueAtPosition;
        // Every later character must be one digit, since Integer.valueOf throws on anything else.
        // While lowerDegreeBand is false, the degrees typed so far equal the limit's leading
        // digits, so each digit is capped by the limit's digit. Once a digit falls below the
        // limit's digit, later digits face only the minute and second checks.
        for (int i = 1; i < input.length(); ++i)
        {
            try
            {
                valueAtPosition = Integer.valueOf(input.substring(i, i + 1));
            }
            catch (Exception e)
            {
                return false;
            }

            if (!lowerDegreeBand)
            {
                if (isLongitude)
                {
                    // Longitude limit 180: "E18" accepts "E180" but rejects "E181", because after
                    // 18 every further digit must be 0, while "E17" enters the lower band and
                    // "E179" passes.
                    switch (i)
                    {
                        case 1:
                            if (valueAtPosition > 1)
                                return false;
                            if (valueAtPosition < 1)
                                lowerDegreeBand = true;
                            break;
                        case 2:
                            if (valueAtPosition > 8)
                                return false;
                            if (valueAtPosition < 8)
                                lowerDegreeBand = true;
                            break;
                        default:
                            if (valueAtPosition != 0)
                                return false;
                            break;
                    }
                }
                else
                {
                    // Latitude limit 85 works the same way: "N8" allows a second digit up to 5,
                    // and "N85" forces every later digit to 0.
                    switch (i)
                    {
                        case 1:
                            if (valueAtPosition > 8)
                                return false;
                            if (valueAtPosition < 8)
                                lowerDegreeBand = true;
                            break;
                        case 2:
                            if (valueAtPosition > 5)
                                return false;
                            if (valueAtPosition < 5)
                                lowerDegreeBand = true;
                            break;
                        default:
                            if (valueAtPosition != 0)
                                return false;
                            break;
                    }
                }
            }
            else
            {
                // In the lower band only the minute and second tens digits are limited, to 0..5,
                // which keeps each value below 60.
                if (isLongitude)
                {
                    if (i == MINUTE_POS_LON && valueAtPosition > MINUTE_DIGIT_MAX_VAL)
                        return false;
                    if (i == SECOND_POS_LON && valueAtPosition > SECOND_DIGIT_MAX_VAL)
                        return false;
                }
                else
                {
                    if (i == MINUTE_POS_LAT && valueAtPosition > MINUTE_DIGIT_MAX_VAL)
                        return false;
                    if (i == SECOND_POS_LAT && valueAtPosition > SECOND_DIGIT_MAX_VAL)
                        return false;
                }
            }
        }

        return true;
    }

    /**
     * Returns the characters allowed at the next position of the unmasked input, with the same
     * limits as ValidateInput; an empty string means nothing may follow.
     */
    @Override
    public String Nvc(String unmaskedInput, CoordType type)
    {
        boolean isLongitude = (type == CoordType.Longitude);

        if (unmaskedInput.isEmpty())
        {
            if (isLongitude)
                return Quantity.mEast + Quantity.mWest;
            else
                return Quantity.mNorth + Quantity.mSouth;
        }

        if (unmaskedInput.length() >= (isLongitude ? MAX_INPUT_CHARACTERS_LON : MAX_INPUT_CHARACTERS_LAT))
            return "";

        // After the letter comes the first degree digit: 0 or 1 for longitude, 0..8 for latitude.
        if (unmaskedInput.length() == 1)
        {
            if (isLongitude)
                return "01";
            else
                return "012345678";
        }

        int degreeVal;
        try
        {
            // Parses every digit after the prefix, and a non-digit yields no allowed characters;
            // the value itself is used only at length 2, where it is the first degree digit.
            degreeVal = Integer.valueOf(unmaskedInput.substring(1, unmaskedInput.length()+1-1));
        }
        catch (Exception e)
        {
            return "";
        }

        if (isLongitude)
        {
            if (unmaskedInput.length() == 2)
            {
                if (degreeVal < 1)
                    return "0123456789";
                if (degreeVal == 1)
                    return "012345678";
                if (degreeVal > 1)
                    return "";
            }
            else if (unmaskedInput.length() >= 3)
            {
                // From three characters on, only the first two degree digits decide. Below 18,
                // length 4 or 6 means the next digit is a minute or second tens digit held to
                // 0..5. At exactly 18 only zeros may follow, so "E18" offers "0".
                int degrees = Integer.valueOf(unmaskedInput.substring(1, 3));
                if (degrees < 18)
                {
                    if (unmaskedInput.length() == 4 || unmaskedInput.length() == 6)
                        return "012345";
                    else
                        return "0123456789";
                }
                else if (degrees == 18)
                    return "0";
                else if (degrees > 18)
                    return "";
            }
        }
        else
        {
            if (unmaskedInput.length() == 2)
            {
                if (degreeVal < 8)
                    return "0123456789";
                if (degreeVal == 8)
                    return "012345";
                if (degreeVal > 8)
                    return "";
            }
            else if (unmaskedInput.length() >= 3)
            {
                // Tens digits come at lengths 3 and 5 here, so "N48" offers 0..5 and "N85" offers
                // only "0".
                int degrees = Integer.valueOf(unmaskedInput.substring(1, 3));
                if (degrees < 85)
                {
                    if (unmaskedInput.length() == 3 || unmaskedInput.length() == 5)
                        return "012345";
                    else
                        return "0123456789";
                }
                else if (degrees == 85)
                    return "0";
                else if (degrees > 85)
                    return "";
            }
        }

        return "";
    }

    /**
     * Integer.MIN_VALUE marks a missing value, both for an empty field and for text
     * CoordinateValueWGS84 cannot read.
     */
    public int ToMercatorX(String longitude)
    {
        if (longitude.isEmpty())
            return Integer.MIN_VALUE;

        double longitudeWGS84 = CoordinateValueWGS84(longitude, true);
        if (Double.isNaN(longitudeWGS84))
            return Integer.MIN_VALUE;

        return UnitConvert.WGS84ToMercator_X(longitudeWGS84);
    }

    public int ToMercatorY(String latitude)
    {
        if (latitude.isEmpty())
            return Integer.MIN_VALUE;

        double latitudeWGS84 = CoordinateValueWGS84(latitude, false);
        if (Double.isNaN(latitudeWGS84))
            return Integer.MIN_VALUE;

        return UnitConvert.WGS84ToMercator_Y(latitudeWGS84);
    }

    /**
     * Mercator X goes to WGS84 degrees through UnitConvert and then through UnitConvert.DegToRad
     * before Quantity.Format renders it as degrees, minutes and seconds. String.format then joins
     * the prefix and that text with Quantity.mGeoFormat.
     */
    public String FromMercatorX(int longitude)
    {
        double longitudeWGS84 = UnitConvert.DegToRad(UnitConvert.MercatorToWGS84_X(longitude));

        String prefix = Quantity.mEast;
        double value = longitudeWGS84;
        if (value > 0)
        {
            prefix = Quantity.mWest;
            value = -value;
        }

        String dms = Quantity.Format(value, Quantity.Type.Angle, Quantity.OutputFormat.D_M_S);

        return String.format(Quantity.mGeoFormat, prefix, dms);
    }

    public String FromMercatorY(int latitude)
    {
        double latitudeWGS84 = UnitConvert.DegToRad(UnitConvert.MercatorToWGS84_Y(latitude));

        String prefix = Quantity.mNorth;
        double value = latitudeWGS84;
        if (value > 0)
        {
            prefix = Quantity.mSouth;
            value = -value;
        }

        String dms = Quantity.Format(value, Quantity.Type.Angle, Quantity.OutputFormat.D_M_S);

        return String.format(Quantity.mGeoFormat, prefix, dms);
    }

    /**
     * Yields signed decimal degrees, or NaN when the prefix is not a letter of this axis or a
     * fixed field is unreadable. Text shorter than the seconds field makes substring throw, and
     * the catch turns that into NaN, so latitude needs at least 7 characters and longitude 8.
     */
    private double CoordinateValueWGS84(String input, boolean isLongitude)
    {
        String inputSubstring = input.substring(0, PREFIX_LENGTH);

        double sign;
        if (inputSubstring.equals(isLongitude ? Quantity.mEast : Quantity.mNorth))
            sign = +1.0;
        else if (inputSubstring.equals(isLongitude ? Quantity.mWest : Quantity.mSouth))
            sign = -1.0;
        else
            return Double.NaN;

        double degrees;
        double minutes;
        double seconds;
        double decimalpartofseconds;
        int decimalpartlength;

        try
        {
            degrees = Double.valueOf(input.substring(PREFIX_LENGTH, PREFIX_LENGTH + (isLongitude ?
                                                    DEGREE_DIGITS_LON : DEGREE_DIGITS_LAT)));
        }
        catch (Exception e)
        {
            return Double.NaN;
        }

        try
        {
            minutes = Double.valueOf(input.substring((isLongitude ? MINUTE_POS_LON : MINUTE_POS_LAT),
                    (isLongitude ? MINUTE_POS_LON : MINUTE_POS_LAT) + MINUTE_DIGITS));
        }
        catch (Exception e)
        {
            return Double.NaN;
        }

        try
        {
            seconds = Double.valueOf(input.substring((isLongitude ? SECOND_POS_LON : SECOND_POS_LAT),
                    (isLongitude ? SECOND_POS_LON : SECOND_POS_LAT) + SECOND_DIGITS));
        }
        catch (Exception e)
        {
            return Double.NaN;
        }

        try
        {
            // Anything after the seconds is the fraction; with nothing there it counts as 0.
            decimalpartlength = input.length() - (isLongitude ? DEC_SECOND_POS_LON : DEC_SECOND_POS_LAT);
            decimalpartofseconds = decimalpartlength <= 0 ? 0.0 : Double.valueOf(input.substring((isLongitude ? DEC_SECOND_POS_LON : DEC_SECOND_POS_LAT),
                    (isLongitude ? DEC_SECOND_POS_LON : DEC_SECOND_POS_LAT) + decimalpartlength));
        }
        catch (Exception e)
        {
            return Double.NaN;
        }

        // The fraction is scaled by its digit count: "N48301525" has fraction 25 over 2 digits,
        // giving 15.25 seconds, 30.2542 minutes and 48.5042 degrees.
        double wholeseconds = seconds + decimalpartofseconds * Math.pow(10.0, -decimalpartlength);
        double minutesWithTheirSeconds = minutes + wholeseconds / 60.0;

        double result = degrees + minutesWithTheirSeconds/60.0;

        return sign*result;
    }
}
