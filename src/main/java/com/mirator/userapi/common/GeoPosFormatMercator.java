/*
 * Handles coordinates typed as integer Mercator values, with longitude limited to
 * ±π·UnitConvert.EARTH_RADIUS and latitude to ±20000000. ToInt turns unreadable text into
 * Integer.MIN_VALUE, which ToMercator passes on and ValidateInput rejects as below both minimums.
 * Nvc offers only the digits that keep the typed number in range.
 */
package com.mirator.userapi.common;

class GeoPosFormatMercator extends GeoPosFormatBase
{
    public GeoPosFormatMercator()
    {
        super("L9999999", "L9999999");
    }

    final int MIN_LON = (int)(-Math.PI * UnitConvert.EARTH_RADIUS);
    final int MAX_LON = (int)(Math.PI * UnitConvert.EARTH_RADIUS);
    final int MIN_LAT = -20000000;
    final int MAX_LAT = 20000000;

    public int ToInt(String s)
    {
        try
        {
            return Integer.valueOf(s);
        }
        catch (Exception e)
        {
            return Integer.MIN_VALUE;
        }
    }

    @Override
    public ILocation ToMercator(String longitude, String latitude)
    {
        return new GeoPos(ToInt(longitude), ToInt(latitude));
    }

    @Override
    public FormattedGeoPos FromMercator(GeoPos geoPos)
    {
        return new FormattedGeoPos(true,
                Quantity.Format(geoPos.getLongitude(), Quantity.Type.Integer),
                Quantity.Format(geoPos.getLatitude(), Quantity.Type.Integer));
    }

    @Override
    public boolean ValidateInput(String input, CoordType type)
    {
        if (input.isEmpty())
            return true;

        int value = ToInt(input);

        int minVal = (type == CoordType.Longitude ? MIN_LON : MIN_LAT);
        int maxVal = (type == CoordType.Longitude ? MAX_LON : MAX_LAT);

        return !(value < minVal || value > maxVal);
    }

    @Override
    public String Nvc(String unmaskedInput, CoordType type)
    {
        if (unmaskedInput.isEmpty())
            return "0123456789-";

        // Only the minus typed so far: any digit.
        if (unmaskedInput.equals("-"))
            return "0123456789";

        int integerInInput;
        try
        {
            integerInInput = Integer.valueOf(unmaskedInput);
        }
        catch (Exception e)
        {
            return "";
        }

        int minVal = (type == CoordType.Longitude ? MIN_LON : MIN_LAT);
        int maxVal = (type == CoordType.Longitude ? MAX_LON : MAX_LAT);

        boolean negative = (unmaskedInput.charAt(0) == '-');

        String nvc = "";
        // Each digit is appended with the number's sign, so latitude "2000000" allows only 0
        // because 20000001 and up exceed MAX_LAT, and "-2000000" likewise allows only 0.
        for (int i = 0; i < 10; ++i)
        {
            int n = integerInInput*10 + (negative ? -1 : +1) * i;
            if (n < minVal || n > maxVal)
                continue;

            nvc += String.valueOf(i);
        }
        return nvc;
    }
}
