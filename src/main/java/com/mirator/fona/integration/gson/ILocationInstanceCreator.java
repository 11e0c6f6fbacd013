package com.mirator.fona.integration.gson;

import com.google.gson.InstanceCreator;
import com.mirator.userapi.common.GeoPos;
import com.mirator.userapi.common.ILocation;

import java.lang.reflect.Type;

/**
 * Instance creator for ILocations.
 * 
 * Creates a {@link GeoPos} when a GeoPos is requested and returns null for any other type.
 * 
 * @see com.google.gson.GsonBuilder#registerTypeAdapter
 */
public class ILocationInstanceCreator implements InstanceCreator<ILocation>
{

    /**
     * The type is compared by identity, so any type other than exactly GeoPos, including a
     * subclass, gets null.
     */
    @Override
    public ILocation createInstance(Type type)
    {
        System.out.println("new createInstance: " + type);
        if (type == GeoPos.class)
        {
            return new GeoPos();
        }
        else
        {
            return null;
        }
    }
}
