/*
 * Holds one shared GsonBuilder, set up in a static block with byte-array adapters for three
 * geocoder item structs, class-tagging adapters for each location type and the bounding-box
 * adapter. gsonInstance() builds a fresh Gson from it on every call. The Bundle helpers use such a
 * Gson to save locations as JSON strings next to their concrete class names, and the load helpers
 * use those names to pick the class when reading back.
 */
package com.mirator.fona.integration.util;

import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mirator.fona.integration.gson.InMsgStructGsonAdapter;
import com.mirator.fona.model.FonaModelException;
import com.mirator.userapi.common.AABoundingBox;
import com.mirator.userapi.common.Address;
import com.mirator.userapi.common.GeoPos;
import com.mirator.userapi.common.GeocoderAddress;
import com.mirator.userapi.common.GeocoderCityItem;
import com.mirator.userapi.common.GeocoderHouseNumberItem;
import com.mirator.userapi.common.GeocoderStreetItem;
import com.mirator.userapi.common.IAddress;
import com.mirator.userapi.common.ILocation;
import com.mirator.userapi.common.Poi;
import com.mirator.userapi.common.RoutePoint;

/**
 * This class provides the preconfigured GSON instance.
 * Further it provides the save and load methods of {@link com.mirator.userapi.common.ILocation}s in a {@link Bundle}.
 * <p>
 * Therefore if there is a need for GSON, then use the {@link GsonHelper} as shown below:
 * <pre>
 * {@code
 * Gson gson = GsonHelper.gsonInstance();
 * }
 * </pre>
 *
 */
public class GsonHelper
{
    /**
     * Static and shared by all callers. Adapters are registered on it once, and every
     * gsonInstance() call builds from it.
     */
    private static GsonBuilder mGsonBuilder = new GsonBuilder();
    /**
     * Appended to a Bundle key to form the key for the matching class name; for example, key
     * "dest" stores its class under "dest::class".
     */
    private static final String CLASS_SUFFIX = "::class";
    
    static
    {
        // The geocoder items are InMsgStructs, so they are stored as byte arrays rather than field
        // by field.
        mGsonBuilder.registerTypeAdapter(GeocoderCityItem.class, new InMsgStructGsonAdapter<GeocoderCityItem>(GeocoderCityItem.class));
        mGsonBuilder.registerTypeAdapter(GeocoderStreetItem.class, new InMsgStructGsonAdapter<GeocoderStreetItem>(GeocoderStreetItem.class));
        mGsonBuilder.registerTypeAdapter(GeocoderHouseNumberItem.class, new InMsgStructGsonAdapter<GeocoderHouseNumberItem>(GeocoderHouseNumberItem.class));
        // Each location type is registered on its own, because registerTypeAdapter matches the
        // exact declared type, not its subtypes.
        mGsonBuilder.registerTypeAdapter(ILocation.class, new ILocationGsonAdapter<ILocation>());
        mGsonBuilder.registerTypeAdapter(IAddress.class, new ILocationGsonAdapter<IAddress>());
        mGsonBuilder.registerTypeAdapter(GeoPos.class, new ILocationGsonAdapter<GeoPos>());
        mGsonBuilder.registerTypeAdapter(GeocoderAddress.class, new ILocationGsonAdapter<GeocoderAddress>());
        mGsonBuilder.registerTypeAdapter(Poi.class, new ILocationGsonAdapter<Poi>());
        mGsonBuilder.registerTypeAdapter(RoutePoint.class, new ILocationGsonAdapter<RoutePoint>());
        mGsonBuilder.registerTypeAdapter(Address.class, new ILocationGsonAdapter<Address>());
        mGsonBuilder.registerTypeAdapter(AABoundingBox.class, new AABoundingBoxGsonAdapter());
    }

    public static Gson gsonInstance()
    {
        // Returns a new Gson on every call. Callers that store or load many values can build one
        // and pass it to the overloads that take a Gson.
        return mGsonBuilder.create();
    }
    
    /*
     * ILocation
     */
    public static void storeLocation(Gson gson, Bundle outState, String key, ILocation value)
    {
        // A null location stores nothing, so loadLocation() later finds no class name and returns
        // null.
        if (value != null)
        {
            outState.putString(key + CLASS_SUFFIX, value.getClass().getName());
            String json = gson.toJson(value);
            outState.putString(key, json);
        }
    }

    public static void storeLocations(Gson gson, Bundle outState, String key, ILocation[] value)
    {
        if (value != null)
        {
            // Both arrays keep the input's length and positions, and a null entry leaves null in
            // both arrays at its index.
            String[] locationJsonStrings = new String[value.length];
            String[] locationClassNames = new String[value.length];
            for (int indexleft = 0; indexleft < value.length; indexleft++)
            {
                if (value[indexleft] != null)
                {
                    locationJsonStrings[indexleft] = gson.toJson(value[indexleft]);
                    locationClassNames[indexleft] = value[indexleft].getClass().getName();
                }
            }
            outState.putStringArray(key + CLASS_SUFFIX, locationClassNames);
            outState.putStringArray(key, locationJsonStrings);
        }
    }

    public static void storeLocations(Bundle outState, String key, ILocation[] value)
    {
        storeLocations(gsonInstance(), outState, key, value);
    }

    public static void storeLocation(Bundle outState, String key, ILocation value)
    {
        storeLocation(gsonInstance(), outState, key, value);
    }

    public static ILocation loadLocation(Gson gson, Bundle inState, String key)
    {
        ILocation poi = null;
        String className = inState.getString(key + CLASS_SUFFIX);
        if (className != null)
        {
            Class<? extends Object> clazz = null;
            try
            {
                // The class is resolved through the class loader that loaded Gson. A name it
                // cannot find is rethrown as a FonaModelException.
                clazz = gson.getClass().getClassLoader().loadClass(className);
                poi = (ILocation) gson.fromJson(inState.getString(key), clazz);
            }
            catch (ClassNotFoundException e)
            {
                throw new FonaModelException(e);
            }
        }
        return poi;
    }

    public static ILocation loadLocation(Bundle inState, String key)
    {
        return loadLocation(gsonInstance(), inState, key);
    }

    public static ILocation[] loadLocations(Gson gson, Bundle inState, String key)
    {
        ILocation[] poi = null;
        String[] storedClasses = inState.getStringArray(key + CLASS_SUFFIX);
        if (storedClasses != null)
        {
            // The result has one slot per stored class name. If the JSON array is missing, every
            // slot stays null.
            poi = new ILocation[storedClasses.length];
            String[] storedLocations = inState.getStringArray(key);
            if (storedLocations != null)
            {
                Class<? extends Object> clazz = null;
                try
                {
                    for (int i = 0; i < storedLocations.length; i++)
                    {
                        // null entries were stored without a class name and stay null
                        if (storedClasses[i] == null)
                        {
                            continue;
                        }
                        clazz = gson.getClass().getClassLoader().loadClass(storedClasses[i]);
                        // Each element is read with its own recorded class, so one array can mix
                        // location types.
                        poi[i] = (ILocation) gson.fromJson(storedLocations[i], clazz);
                    }
                }
                catch (ClassNotFoundException e)
                {
                    throw new FonaModelException(e);
                }
            }
        }
        return poi;
    }
    
    public static ILocation[] loadLocations(Bundle inState, String key)
    {
        return loadLocations(gsonInstance(), inState, key);
    }

}
