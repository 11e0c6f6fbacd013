/*
 * Converts between Mercator positions and a grid of 3-degree zones on the Bessel ellipsoid, whose
 * easting starts with the zone number and carries a 500 km false easting. ToMercator parses
 * easting and northing, inverts the projection by series to Bessel latitude and longitude, shifts
 * the datum to WGS84 through cartesian coordinates and hands off to UnitConvert. FromMercator runs
 * that chain backwards and puts GK_PREFIX before the easting, which ToMercator and Unmask strip
 * again. ValidateInput and Nvc limit typing to a zone digit 2..5 plus six easting digits, or up to
 * eight northing digits.
 */
package com.mirator.userapi.common;

class GeoPosFormatGK extends GeoPosFormatBase
{
    public GeoPosFormatGK()
    {
        super("0000000", "00000009");
    }

    /**
     * Added before formatted eastings; ToMercator and Unmask accept longitude text with or without
     * it.
     */
    static final String GK_PREFIX = "GK ";
    static final int PREFIX_LENGTH_LAT = 0;
    static final int PREFIX_LENGTH_LON = 1;
    static final int ZONE_MIN = 2;
    static final int ZONE_MAX = 5;
    static final int LAT_MIN = 0;
    static final int LAT_MAX = 60000000;
    static final int LON_MIN = 0;
    static final int LON_MAX = 999999;
    static final int LON_OFFSET = 500000;
    /**
     * A full entry is 8 northing digits, or a zone digit plus 6 easting digits.
     */
    static final int MAX_INPUT_CHARACTERS_LAT = 8;
    static final int MAX_INPUT_CHARACTERS_LON = 7;

    // Datum shifting from Potsdam (Bessel ellipsoid) to WGS84.
    static final double POTSDAM_DATUM_SHIFT_X = 587.0;
    static final double POTSDAM_DATUM_SHIFT_Y = 16.0;
    static final double POTSDAM_DATUM_SHIFT_Z = 393.0;

    // Bessel ellipsoid
    static final double BESSEL_SEMIMAJORAXIS = 6377397.155;
    static final double BESSEL_FLATTENING = 0.003342773182;
    static final double BESSEL_EXCENT = 0.006674372231453701;
    static final double BESSEL_POLE_WARPING = 6.398786848073074E06; // polar radius of curvature a / (1 - f) in meters

    // WGS84 ellipsoid
    static final double WGS84_SEMIMAJORAXIS = 6378137.0;
    static final double WGS84_FLATTENING = 0.00335281066474748;
    static final double WGS84_EXCENT = 0.006694379990141316;

    static final double PI_BY_180 = Math.PI / 180.0;
    static final double PI_INV_180 = 180.0 / Math.PI;

    // second eccentricity squared of the Bessel ellipsoid and its powers
    static final double EXCENT2 = 0.006719218798821619;
    static final double EXCENT4 = 4.5147901266437844e-05;
    static final double EXCENT6 = 3.0335862691679154e-07;
    static final double EXCENT8 = 2.03833298876402e-09;

    // coefficients Phi[m] to m[Phi]
    static final double COEFFFROMM0 = 111120.6196058277;
    /**
     * COEFFFROMM0 multiplies latitude in degrees, so it is meters of meridian arc per degree; the
     * rest multiply sines of multiples of the latitude.
     */
    static final double COEFFFROMM2 = -15988.638485389289;
    static final double COEFFFROMM4 = 16.729967699455127;
    static final double COEFFFROMM6 = -0.0217813563258543;

    // coefficients m[Phi] to Phi[m]
    static final double COEFFTOM0 = 111120.6196058277;
    /**
     * ToMercator divides northing by COEFFTOM0 for a first latitude estimate in degrees, and these
     * three give degree corrections on sines of it.
     */
    static final double COEFFTOM2 = 0.14388535795094956;
    static final double COEFFTOM4 = 0.00021077894071993726;
    static final double COEFFTOM6 = 0.00000042286850015139924;

    @Override
    public ILocation ToMercator(String longitude, String latitude)
    {
        double longitudeGK;
        double latitudeGK;

        // A parse failure in either field yields Quantity.UNDEFINED_IGEOPOSITION instead of an
        // exception.
        try
        {
            // keeps the blank of the prefix, which Double.valueOf ignores
            if (longitude.startsWith(GK_PREFIX))
                longitudeGK = Double.valueOf(longitude.substring(GK_PREFIX.length() - 1));
            else
                longitudeGK = Double.valueOf(longitude);
            latitudeGK = Double.valueOf(latitude);
        }
        catch (Exception e)
        {
            return Quantity.UNDEFINED_IGEOPOSITION;
        }

        // Footpoint latitude: northing 5500000 m over about 111120.6 m per degree gives about
        // 49.5°, which the series refines; both parts are converted to radians.
        double w = (latitudeGK / COEFFTOM0) * PI_BY_180;
        double Bgk = w + (COEFFTOM2*Math.sin(2.0 * w) + COEFFTOM4*Math.sin(4.0 * w) +
            COEFFTOM6*Math.sin(6.0 * w)) * PI_BY_180;

        // terms of the footpoint latitude
        double t_ = Math.tan(Bgk);
        double t = t_*t_;
        double t2 = t*t;
        double n_ = Math.cos(Bgk);
        // n is the second eccentricity squared times cos², so N0 = c / sqrt(1 + n) is the
        // prime-vertical radius at the footpoint.
        double n = EXCENT2*(n_*n_);
        double eta = 1.0 + n;
        double N0 = BESSEL_POLE_WARPING / Math.sqrt(eta);
        double N02 = N0*N0;
        double N04 = N02*N02;

        // Easting 3512345 gives zone 3 and dl = 12345 m from the zone's central meridian, which
        // dlam puts at zone × 3°, here 9°.
        int zone = (int)(longitudeGK/1000000.0);

        double dl = longitudeGK - (zone*1000000.0 + LON_OFFSET); // 500 km false easting
        double dl2 = dl*dl;
        double dl3 = dl2*dl;
        double dl4 = dl2*dl2;
        double dl5 = dl4*dl;
        double dl6 = dl3*dl3;

        // latitude on the Bessel ellipsoid
        double Bphi = Bgk-dl2*(t_*eta/(2.0* N02)) +
                dl4*t_*(5.0+3.0*t+6.0*n*(1.0-t))/(24.0*N04) -
                dl6*t_*(61.0+90.0*t+45.0*t2)/(720.0*N04*N02);
        // longitude on the Bessel ellipsoid, zones are 3 degrees wide
        double dlam = zone*3*PI_BY_180 + dl/(N0*Math.cos(Bgk))-dl3*(1.0+2.0*t+n)/(6.0*N02*N0*Math.cos(Bgk)) +
                dl5*(5.0+28.0*t+24.0*t*t)/(120.0*N04*N0*Math.cos(Bgk));

        // geographic to cartesian coordinates on the Bessel ellipsoid
        double N = BESSEL_SEMIMAJORAXIS/Math.sqrt(1.0-BESSEL_EXCENT*Math.sin(Bphi)*Math.sin(Bphi));
        // Height is taken as zero, and the datum shift below is a pure translation that
        // FromMercator subtracts again.
        double x1 = N*Math.cos(Bphi)*Math.cos(dlam);
        double y1 = N*Math.cos(Bphi)*Math.sin(dlam);
        double z1 = (1-BESSEL_EXCENT)*N*Math.sin(Bphi);

        // datum shift to WGS84
        double x2 = x1 + POTSDAM_DATUM_SHIFT_X;
        double y2 = y1 + POTSDAM_DATUM_SHIFT_Y;
        double z2 = z1 + POTSDAM_DATUM_SHIFT_Z;

        // cartesian to geographic coordinates in degrees
        double latitudeWGS84 = Math.atan(z2 / Math.sqrt(x2*x2+y2*y2) / (1-WGS84_EXCENT)) *
                PI_INV_180;
        double longitudeWGS84;
        // For negative x2 the arctangent is shifted by +180 or -180 according to the sign of y2.
        if (x2 > 0)
            longitudeWGS84 = Math.atan(y2/x2)*PI_INV_180;
        else
            longitudeWGS84 = 0;
        if (x2 < 0 && y2 > 0)
            longitudeWGS84 = Math.atan(y2/x2)*PI_INV_180+180;
        if (x2 < 0 && y2 < 0)
            longitudeWGS84 = Math.atan(y2/x2)*PI_INV_180-180;

        return new GeoPos(UnitConvert.WGS84ToMercator_X(longitudeWGS84), UnitConvert.WGS84ToMercator_Y(latitudeWGS84));
    }

    @Override
    public FormattedGeoPos FromMercator(GeoPos geoPos)
    {
        double longitude = UnitConvert.MercatorToWGS84_X(geoPos.getLongitude());
        double latitude = UnitConvert.MercatorToWGS84_Y(geoPos.getLatitude());

        longitude = longitude * PI_BY_180;
        latitude = latitude * PI_BY_180;

        // Southern latitudes are not converted; both fields show "-".
        if (latitude < 0)
            return new FormattedGeoPos(true, "-", "-");

        // radius of curvature in the prime vertical (WGS84)
        double pf = WGS84_SEMIMAJORAXIS / Math.sqrt(1-(WGS84_EXCENT*Math.sin(latitude)*Math.sin(latitude)));

        // Datum shifting from WGS84 to Potsdam (Bessel ellipsoid).
        double xPrim = Math.cos(latitude) * pf * Math.cos(longitude);
        double yPrim = Math.cos(latitude) * pf * Math.sin(longitude);
        double zPrim = (1-WGS84_EXCENT) * pf * Math.sin(latitude);
        xPrim -= POTSDAM_DATUM_SHIFT_X;
        yPrim -= POTSDAM_DATUM_SHIFT_Y;
        zPrim -= POTSDAM_DATUM_SHIFT_Z;

        // cartesian to geographic coordinates on the Bessel ellipsoid in degrees
        latitude = Math.atan(zPrim/Math.sqrt(xPrim*xPrim+yPrim*yPrim) / (1-BESSEL_EXCENT)) * PI_INV_180;

        // From here latitude and longitude hold Bessel degrees; w below is the radian copy.
        if (xPrim > 0)
            longitude = Math.atan(yPrim/xPrim)*PI_INV_180;
        else
            longitude = 0;
        if (xPrim < 0 && yPrim > 0)
            longitude = Math.atan(yPrim/xPrim)*PI_INV_180+180;
        if (xPrim < 0 && yPrim < 0)
            longitude = Math.atan(yPrim/xPrim)*PI_INV_180-180;

        double w = latitude * PI_BY_180;

        double tPhi_ = Math.tan(w);
        double tPhi = tPhi_*tPhi_;
        double cPhi_ = Math.cos(w);
        double cPhi = cPhi_*cPhi_;
        double cPhi3 = cPhi*cPhi_;
        // Same footpoint terms as ToMercator, at the point's own latitude; m adds the degree-based
        // first arc term to sine terms in w.
        double nPhi = EXCENT2*cPhi;
        double eta = 1 + nPhi;
        double N0 = BESSEL_POLE_WARPING/Math.sqrt(eta);

        // meridian arc length
        double m = COEFFFROMM0*latitude + COEFFFROMM2*Math.sin(2.0*w)+ COEFFFROMM4*Math.sin(4.0*w) +
                COEFFFROMM6*Math.sin(w*6.0);
        // Adding 1.5 before truncation picks the nearest central meridian: 10.2° gives 11.7 / 3,
        // so zone 3 and dl = 1.2° in radians.
        int zone = (int)((longitude+1.5)/3.0);		// width 3
        double dl = (longitude - zone*3) * PI_BY_180;

        double dl2 = Math.pow(dl,2);
        double dl3 = Math.pow(dl,3);
        double dl4 = Math.pow(dl,4);
        double dl5 = Math.pow(dl,5);

        // northing (Hochwert)
        double y = m + cPhi * N0 * tPhi_ * dl2 / 2.0 + cPhi * cPhi * N0 * tPhi_ *
            (5.0-tPhi+9.0*nPhi) * dl4 / 24.0;
        // easting (Rechtswert) with zone number and 500 km false easting
        double x = cPhi_ * N0 * dl + cPhi3 * N0 * (1.0-tPhi+nPhi)*dl3/6.0 +
            N0 * (cPhi3 * cPhi) *
            (5.0-18.0*tPhi+tPhi*tPhi) * dl5 / 120.0 + zone*1000000.0 + LON_OFFSET;

        // Both values are truncated to whole meters, giving strings such as "GK 3512345".
        return new FormattedGeoPos(true, GK_PREFIX + String.valueOf((int)x), String.valueOf((int)y));
    }

    /**
     * Checks partial input: easting must start with a zone digit 2..5 followed by digits forming
     * 0..999999, and northing must form 0..60000000; "3512345" passes, "6..." fails at the zone
     * digit.
     */
    @Override
    public boolean ValidateInput(String input, CoordType type)
    {
        if (input.isEmpty())
            return true;

        boolean isLongitude = (type == CoordType.Longitude);

        if (isLongitude)
        {
            String zone = input.substring(0, PREFIX_LENGTH_LON);
            int zoneVal;
            try
            {
                zoneVal = Integer.valueOf(zone);
            }
            catch (Exception e)
            {
                return false;
            }

            if (zoneVal < ZONE_MIN || zoneVal > ZONE_MAX)
                return false;
        }

        if (input.length() <= (isLongitude ? PREFIX_LENGTH_LON : PREFIX_LENGTH_LAT))
            return true;

        int pos = isLongitude ? PREFIX_LENGTH_LON : PREFIX_LENGTH_LAT;
        int valueAtPosition;
        int maxValue;
        try
        {
            valueAtPosition = Integer.valueOf(input.substring(pos));
            maxValue = isLongitude ? LON_MAX : LAT_MAX;
        }
        catch (Exception e)
        {
            return false;
        }

        return (valueAtPosition >= LON_MIN && valueAtPosition <= maxValue);
    }

    /**
     * Returns the characters allowed next: zone digits first for easting, 0..6 as the first
     * northing digit, any digit after the zone digit, and none once the entry is full or out of
     * range.
     */
    @Override
    public String Nvc(String unmaskedInput, CoordType type)
    {
        boolean isLongitude = (type == CoordType.Longitude);

        if (unmaskedInput.isEmpty())
        {
            if (isLongitude)
                return "2345";
            else
                return "0123456";
        }

        if (unmaskedInput.length() == (isLongitude ? PREFIX_LENGTH_LON : PREFIX_LENGTH_LAT))
            return "0123456789";

        if (isLongitude)
        {
            if (unmaskedInput.length() >= MAX_INPUT_CHARACTERS_LON)
                return "";
        }
        else
        {
            if (unmaskedInput.length() >= MAX_INPUT_CHARACTERS_LAT)
                return "";
        }

        int pos = isLongitude ? PREFIX_LENGTH_LON : PREFIX_LENGTH_LAT;
        int enteredValue;
        int maxValue;
        try
        {
            enteredValue = Integer.valueOf(unmaskedInput.substring(pos));
            maxValue = isLongitude ? LON_MAX : LAT_MAX;
        }
        catch (Exception e)
        {
            return "";
        }

        if (enteredValue < LON_MIN || enteredValue > maxValue)
            return "";

        // Tests the value as if a 0 were appended: northing "6000000" becomes 60000000, equal to
        // LAT_MAX, so only "0" is offered.
        enteredValue *= 10; // value once another digit is added

        if (enteredValue < maxValue)
            return "0123456789";

        if (enteredValue == maxValue)
            return "0";

        return "";
    }

    /**
     * FromMercator's easting carries GK_PREFIX, which is cut off before base unmasking so the zone
     * digit leads again.
     */
    @Override
    public String Unmask(String input, CoordType type)
    {
        if (input == null || input.isEmpty())
            return "";

        if (type == CoordType.Longitude && input.startsWith(GK_PREFIX))
            return super.Unmask(input.substring(GK_PREFIX.length()), type);

        return super.Unmask(input, type);
    }
}
