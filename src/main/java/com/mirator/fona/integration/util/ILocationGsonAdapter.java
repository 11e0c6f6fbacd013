package com.mirator.fona.integration.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.mirator.fona.model.FonaModelException;
import com.mirator.userapi.common.GeoPos;
import com.mirator.userapi.common.ILocation;
import com.mirator.userapi.common.Poi;

import java.io.IOException;

/**
 * GSON cannot create instances of abstract classes like {@link com.mirator.userapi.common.ILocation}. This adapter
 * writes the concrete class name ("clazz") together with the JSON of the location ("location") and uses the
 * class name to deserialize it again.
 * <br>
 * {@link Poi}s are serialized with a separate Gson which has this adapter registered for ILocation and GeoPos.
 *
 * @param <T>
 */
public class ILocationGsonAdapter<T extends ILocation> extends TypeAdapter<T>
{

    
    /**
     * A plain Gson without this adapter, used for every class except Poi.
     */
    Gson mGson = new Gson();
    /**
     * Shared Poi Gson, built only by the first adapter constructed. It wraps nested ILocation and
     * GeoPos fields with this adapter.
     */
    static Gson mGsonPoi;
    static boolean buildingGsonPoi;
    
    public ILocationGsonAdapter()
    {
        GsonBuilder gsonBuilder = new GsonBuilder();
        synchronized(mGson)
        {
            if (!buildingGsonPoi)
            {
                // The flag is set before the nested adapters are created, so their constructors
                // skip this block instead of building again without end.
                buildingGsonPoi  = true;
                gsonBuilder.registerTypeAdapter(ILocation.class, new ILocationGsonAdapter<ILocation>());
                gsonBuilder.registerTypeAdapter(GeoPos.class, new ILocationGsonAdapter<GeoPos>());
                mGsonPoi = gsonBuilder.create();
            }
        }
    }

    @Override
    public T read(JsonReader reader) throws IOException
    {
        T location = null;
        reader.beginObject();

        // Expects the "clazz" field first and then "location". The field names are read but not
        // checked.
        reader.nextName();
        String className = reader.nextString();
        reader.nextName();
        // The location is stored as a JSON string nested inside the outer object, not as an
        // object.
        String pos = reader.nextString();
        try
        {
            Class<? extends Object> clazz = this.getClass().getClassLoader().loadClass(className);
            location = (T) gson(clazz).fromJson(pos, clazz);
        }
        catch (ClassNotFoundException e)
        {
            throw new FonaModelException(e);
        }
        reader.endObject();
        return location;
    }

    @Override
    public void write(JsonWriter writer, T location) throws IOException
    {
        if (location != null)
        {
            writer.beginObject();
            writer.name("clazz").value(location.getClass().getName());
            // Produces e.g. {"clazz":"com.mirator.userapi.common.GeoPos","location":"{...}"}.
            String value = gson(location.getClass()).toJson(location);
            writer.name("location").value(value);
            writer.endObject();
        }
        else
        {
            writer.nullValue();
        }
    }

    protected Gson gson(Class<?> clazz)
    {
        if (clazz == Poi.class)
        {
            return mGsonPoi;
        }
        else
        {
            return mGson;
        }
    }
}
