/*
 * Holds one coordinate format object chosen from a Quantity.OutputFormat value and forwards every
 * parse, format, validation and mask call to it, so the active format changes only through
 * InstanciateFormat.
 */
package com.mirator.userapi.common;

public class GeoPosFormatController {
    
    private Quantity.OutputFormat mFormatType;
    private GeoPosFormatBase mGeoPosFormat;
    
    public GeoPosFormatController()
    {
        // Because this call runs in the constructor, mGeoPosFormat is set before any forwarding
        // method runs.
        InstanciateFormat(Quantity.OutputFormat.WGS_SEXAGESIMAL);
    }
    
    public void InstanciateFormat(Quantity.OutputFormat format)
    {
        
        // Asking for the current format again keeps the existing instance and does not create a
        // new one.
        if (mFormatType == format)
            return;
        
        // A null request falls back to sexagesimal. Null never equals the stored non-null type, so
        // such a request always builds a fresh instance.
        mFormatType = (format == null) ? Quantity.OutputFormat.WGS_SEXAGESIMAL : format;
        
        switch(mFormatType)
        {
            case WGS_DECIMAL:
                mGeoPosFormat = new GeoPosFormatDecimal();
                break;
            case WGS:
                mGeoPosFormat = new GeoPosFormatDegrees();
                break;
            case UTM:
                mGeoPosFormat = new GeoPosFormatUTM();
                break;
            case GK:
                mGeoPosFormat = new GeoPosFormatGK();
                break;
            case CH:
                mGeoPosFormat = new GeoPosFormatCH();
                break;
            case Mercator:
                mGeoPosFormat = new GeoPosFormatMercator();
                break;
            // The default branch covers WGS_SEXAGESIMAL and any constant without its own case.
            default:
                mGeoPosFormat = new GeoPosFormatSexagesimal();
        }
    }
    
    public ILocation ToMercator(String easting, String northing)
    {
        return mGeoPosFormat.ToMercator(easting, northing);
    }
    
    public GeoPosFormatBase.FormattedGeoPos FromMercator(GeoPos gt)
    {
        return mGeoPosFormat.FromMercator(gt);
    }
    
    public boolean ValidateInput(String input, GeoPosFormatBase.CoordType coord)
    {
        return mGeoPosFormat.ValidateInput(input, coord);
    }
    
    public String Nvc(String input, GeoPosFormatBase.CoordType coord)
    {
        return mGeoPosFormat.Nvc(input, coord);
    }
    
    public String Mask(GeoPosFormatBase.CoordType coord)
    {
        return mGeoPosFormat.Mask(coord);
    }
    
    public String Unmask(String inMasked, GeoPosFormatBase.CoordType ct)
    {
        return mGeoPosFormat.Unmask(inMasked, ct);
    }
    
}
