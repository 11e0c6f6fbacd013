package com.mirator.userapi.common;

/**
 * Parses and formats a hemisphere letter followed by fixed-width digits: two degree digits for
 * latitude, three for longitude, then two minute digits, then decimal minutes.
 */
class GeoPosFormatSexagesimal extends GeoPosFormatBase  {

	static final int MIN_LON_WGS84         =     0;
	static final int MAX_LON_WGS84         =   180;
	static final int MIN_LAT_WGS84         =     0;
	static final int MAX_LAT_WGS84         =    85;
	
	static final int  PREFIX_LENGTH           = 1;
	static final int MINUTE_DIGITS            =        2;
	static final int MINUTE_DIGIT_MAX_VAL     =        5;
	
	static final int  DEGREE_DIGITS_LAT       = 2;
	static final int  MINUTE_POS_LAT          =  PREFIX_LENGTH + DEGREE_DIGITS_LAT;                          // 3
	static final int  DEC_MINUTE_POS_LAT      =  MINUTE_POS_LAT + MINUTE_DIGITS;                             // 5
	static final int  MAX_INPUT_CHARACTERS_LAT= 8;
	
	static final int  DEGREE_DIGITS_LON       = 3;
	static final int  MINUTE_POS_LON          = PREFIX_LENGTH + DEGREE_DIGITS_LON;                         // 4
	static final int  DEC_MINUTE_POS_LON      =  MINUTE_POS_LON + MINUTE_DIGITS;                           // 6
	static final int  MAX_INPUT_CHARACTERS_LON = 9;
	
	public GeoPosFormatSexagesimal() {

		super("L_000\u00b0_00.000'",
		      "L_00\u00b0_00.000'");
	}



  /**
   * Casts the nmea string (longitude) to a mercator value (x)
   *
   * @param longitude Nmea string (format: "E/W0°59.555'")
   *
   * @return Mercator value for longitude
   */
  public int ToMercatorX(String longitude) {

	  // Integer.MIN_VALUE marks "no value". The empty check also keeps the prefix substring in
	  // CoordinateValueWGS84 in range.
	  if (longitude.isEmpty()) { return Integer.MIN_VALUE; }
    
    double X =  CoordinateValueWGS84(longitude,true);
    
    // NaN means the prefix or a digit group did not parse.
    if (Double.isNaN(X)) { return Integer.MIN_VALUE; }
    
    return UnitConvert.WGS84ToMercator_X(X);
  }


  /**
   * Casts the nmea string (latitude) to a mercator value (y)
   *
   * @param latitude Nmea string (format: "N/S00°00.000'")
   *
   * @return Mercator value for latitude
   */
  public int ToMercatorY(String latitude) {

	  if (latitude.isEmpty()) {return Integer.MIN_VALUE;}
    
    double Y =  CoordinateValueWGS84(latitude,false);
    
    if (Double.isNaN(Y)) { return Integer.MIN_VALUE; }
    
    return UnitConvert.WGS84ToMercator_Y(Y);
  }

  /**
   * Casts a mercator longitude value (x) to an Nmea String
   *
   * @param merc Longitude value as mercator value
   *
   * @return Nmea string (format: "E/W0°59.555'")
   */
  public String FromMercatorX(int merc) {

	  double radXWs= UnitConvert.DegToRad(UnitConvert.MercatorToWGS84_X(merc));

    
    String prefix = Quantity.mEast;
    
    if (radXWs > 0) { prefix = Quantity.mWest; radXWs = -radXWs; }
    
    return String.format(Quantity.mGeoFormat, prefix, Quantity.Format(radXWs, Quantity.Type.Angle, Quantity.OutputFormat.D_SEX));

  }
  

  /**
   * Casts a mercator latitude value (y) to an Nmea String
   *
   * @param merc Latitude value as mercator value
   *
   * @return Nmea string (format: "N/S00°00.000'")
   */
  public String FromMercatorY(int merc) {

	  double radYWs= UnitConvert.DegToRad(UnitConvert.MercatorToWGS84_Y(merc));
    
    String prefix = Quantity.mNorth;
    
    if (radYWs > 0) { prefix = Quantity.mSouth; radYWs = -radYWs; }
    
    return String.format(Quantity.mGeoFormat, prefix, Quantity.Format(radYWs, Quantity.Type.Angle, Quantity.OutputFormat.D_SEX));
  }

  @Override
  public ILocation ToMercator(String valLon, String valLat) {
    // Each axis converts on its own, so one empty or malformed string yields Integer.MIN_VALUE
    // only on that axis.
    return new GeoPos( ToMercatorX(valLon), ToMercatorY(valLat) );
  }

  @Override
  public GeoPosFormatBase.FormattedGeoPos FromMercator(GeoPos merc) {
    return new GeoPosFormatBase.FormattedGeoPos(false, this.FromMercatorX(merc.getLongitude()), this.FromMercatorY(merc.getLatitude()));
  }

  /**
   * Casts the format string to a WGS84 degree number
   *
   * @param value Nmea string (format: (N/S or E/W)0°59.555')
   *
   * @return WGS84 degree number for latitude/longitude
   */
  private double CoordinateValueWGS84(String value, boolean longitude)
  {
    // The sign comes only from the hemisphere letter. East and North give +1, West and South give
    // -1, and any other letter gives NaN.
    int degValSign = 0;
    
    String LonLatPrefix = value.substring(0, PREFIX_LENGTH);
    
    if (LonLatPrefix.equals(longitude ? Quantity.mEast : Quantity.mNorth )) { degValSign = 1; }
    else if (LonLatPrefix.equals(longitude ? Quantity.mWest : Quantity.mSouth)) { degValSign = -1; }
    else return Double.NaN;
    
    
    int pos = PREFIX_LENGTH;
    // get degree value without sign
    int DegNr = longitude ? DEGREE_DIGITS_LON : DEGREE_DIGITS_LAT;
    double degValue;
    
    // Positions assume only digits follow the prefix, with no degree sign or decimal point. Any
    // non-digit or a too-short string ends in NaN.
    try {degValue = Double.valueOf(value.substring(pos, pos + DegNr));} 
    catch (Exception e) {return Double.NaN;} 
    
    pos += DegNr;
    
    // get the minute values
    
    double minuteValue;
    
    try {minuteValue = Double.valueOf(value.substring(pos , pos + 2));} 
    catch (Exception e) {return Double.NaN;}
    
    pos +=MINUTE_DIGITS;
    
    // get the minute decimal value
    
    double Minutedecimal;
    
    // All remaining characters are decimal minute digits. With none left, the empty substring
    // fails to parse and the result is NaN.
    int MdecValCount = value.length() -(longitude ? DEC_MINUTE_POS_LON : DEC_MINUTE_POS_LAT) ;
    
    try {Minutedecimal = Double.valueOf(value.substring(pos, pos+ MdecValCount));} 
    catch (Exception e) {return Double.NaN;}
    
    
    // Example: "E0123012" gives 12 degrees, 30 minutes and decimal "12" over two digits, so 30.12
    // minutes and 12.502 degrees.
    minuteValue += Minutedecimal * Math.pow(10.0,-MdecValCount);  	  
    
    return (degValue + (minuteValue/60) ) *(double)degValSign;
  }


 /**
   * Validate the given nmea string for latitude/longitude
   *
   * @param value Coordinate for a longitude/latitude
   * @param type  Longitude or latitude
   *
   * @return True, if valid coordinate; otherwise false.
   */
  @Override
  public boolean ValidateInput(String value, GeoPosFormatBase.CoordType type) {

    // An empty field counts as valid, so a cleared input is accepted.
    if (value.isEmpty()) { return true; }
    
    final boolean longitude = (type == GeoPosFormatBase.CoordType.Longitude ? true : false);
    
    // check hemisphere identfier
    String LonLatPrefix = value.substring(0, PREFIX_LENGTH);
    
    if (longitude) {
    		if (!LonLatPrefix.equals(Quantity.mEast) && !LonLatPrefix.equals(Quantity.mWest)) { return false; }
    }
    else
    {
    		if (!LonLatPrefix.equals(Quantity.mNorth) && !LonLatPrefix.equals(Quantity.mSouth)) { return false; }
    }
    
    // inDecMinute is set once a degree digit falls below its maximum. Example: "E17" sets it at
    // the 7, while "E18" keeps checking, so every later digit must be 0.
    int pos = PREFIX_LENGTH;
    // set once the degree value is below the maximum latitude/longitude
    boolean inDecMinute = false;
    while (pos < value.length()) {
    	
      // convert character to digit value
      int d;
           
      // A single non-digit character makes the whole value invalid.
      try {d = Integer.valueOf(value.substring(pos,pos+1));} 
      catch (Exception e) {return false;} 
      
      if (inDecMinute) {
    	  if (longitude) {
    		  switch (pos) {
	          // Position 4 is the first minute digit of a longitude (prefix plus three degree
	          // digits).
	          case MINUTE_POS_LON: // check for maximum first minute digit value
	            if (d > MINUTE_DIGIT_MAX_VAL) { return false; } // invalid input
	            break;
    		  }
          }
          else
          {
	          switch (pos) {
	          // Position 3 is the first minute digit of a latitude (prefix plus two degree
	          // digits).
	          case MINUTE_POS_LAT: // check for maximum first minute digit value
		          if (d > MINUTE_DIGIT_MAX_VAL) { return false; } // invalid input
		          break;
	          }
          }
      } else {
        // switch through digit positions and validate maximum possible value depending on current index
    	if (longitude) {
	        switch (pos) {
		        case PREFIX_LENGTH: // max. degree first digit value
		          if (d > 1) { return false; } // invalid input
		          else if (d < 1) { inDecMinute = true; }
		          break;
		        case PREFIX_LENGTH + 1: // max. degree second digit value
		          if (d > 8) { return false; } // invalid input
		          else if (d < 8) { inDecMinute = true; }
		          break;
		        default: // all further digits must be 0 at the maximum longitude of 180°
		          if (d != 0) { return false; } // wrong input
		          break;
	        }
    	} else {
	        switch (pos) {
		        case PREFIX_LENGTH: // max. degree first digit value
		          if (d > 8) { return false; } // invalid input
		          else if (d < 8) { inDecMinute = true; }
		          break;
		        case PREFIX_LENGTH + 1: // max. degree second digit value
		          if (d > 5) { return false; } // invalid input
		          else if (d < 5) { inDecMinute = true; }
		          break;
    	        default: // all further digits must be 0 at the maximum latitude of 85°
    	          if (d != 0) { return false; } // wrong input
    	          break;
	        }
    	}
      }
      pos++;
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
  public String Nvc(String text, GeoPosFormatBase.CoordType type) {

    final boolean longitude = (type == GeoPosFormatBase.CoordType.Longitude ? true : false);
    
    if (text.isEmpty()) {
      return (longitude ? Quantity.mEast + Quantity.mWest : Quantity.mNorth + Quantity.mSouth);
    }

    if (longitude) { if (text.length() >= 9) { return ""; } }
    else {			if (text.length() >= 8) { return ""; } }

    // index is the position of the last typed character. The returned set applies to position
    // index + 1.
    int index = text.length() - 1;

    // first degree digit
    if (index == 0) {
    	// This is the first degree digit: longitude goes up to 1 (for 180) and latitude up to 8
    	// (for 85).
    	return (longitude ? "01" : "012345678");
    }

    // continue with number. Text should only contain digits, except for index=0
    int d;
    // This parses every digit after the prefix as one number. For index 1 that is just the first
    // degree digit.
    try { d = Integer.valueOf(text.substring(1, text.length() + 1-1));} 
    catch (Exception e) { return ""; }
    
    if (longitude)
    {
    	if (index == 1)
    	{
        	if (d == 0) {return "0123456789"; }
            else
        	{
                if (d == 1) { return "012345678"; }
                else if (d > 1) { return ""; } // incorrect input
       	}
    	}else
        if (index >= 2)
        {
        	// These are the first two degree digits. Example: "E17" gives 17, so any third degree
        	// digit is allowed, while "E18" allows only 0.
        	int LonDeg10 = Integer.valueOf(text.substring(1, 3));
        	if (LonDeg10 < 18)
        	{
        		// Index 3 means three degree digits are typed, so the next character is the first
        		// minute digit.
        		if (index == 3) { return "012345"; } // first minute digit: 0 to 5
        		else  {return "0123456789"; } 		// other digits: 0 to 9
        	} else if (LonDeg10 == 18) // 18 degrees?
        	{
        		return "0"; // only "0" allowed, maximum is 180°
        	} else if (LonDeg10 > 18)
        	{
        		return ""; // incorrect input
        	}
        }

    } else
    	{
	    	if (index == 1) { 
	    		if (d < 8) { return "0123456789"; }
	    		else if (d == 8) { return "012345"; } // second degree digit: maximum is 85°
	    		else if (d > 8) { return ""; } // incorrect input
	    	}else if (index >= 2)
	    	{
	    		// get both latitude degree digits
	    		int LatDeg10 = Integer.valueOf(text.substring(1, 3));
	    		if (LatDeg10<85)
	    		{
	    			// Index 2 means both degree digits are typed, so the next character is the
	    			// first minute digit.
	    			if (index == 2) {return "012345"; } // first minute digit: 0 to 5
	    			else {return "0123456789"; } 		// other digits: 0 to 9
	    		} else if (LatDeg10 == 85)
	    		{
	    			return "0"; 	// "0" => not allowed to exceed the maximal latitude
	    		} else if (LatDeg10 > 85) 
	    		{
	    			return ""; 		// incorrect input
	    		}
          }
    	}

    // This is reached when no digit rule matched, so no further character is offered.
    return "";
  }

}
