/*
 * Serializes an axis-aligned bounding box as a four-number JSON array in the order left, bottom,
 * right, top, and reads that same order back.
 */
package com.mirator.fona.integration.util;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.mirator.userapi.common.AABoundingBox;

import java.io.IOException;

public class AABoundingBoxGsonAdapter extends TypeAdapter<AABoundingBox>
{

    @Override
    public AABoundingBox read(JsonReader reader) throws IOException
    {
        if (reader.peek() == JsonToken.NULL)
        {
            reader.nextNull();
            return null;
        }
        reader.beginArray();
        // The order must match write(): [1,2,3,4] gives left 1, bottom 2, right 3, top 4. With
        // fewer than four numbers, nextInt() throws; with more, endArray() throws.
        int left = reader.nextInt();
        int bottom = reader.nextInt();
        int right = reader.nextInt();
        int top = reader.nextInt();
        reader.endArray();
        return new AABoundingBox(left, bottom, right, top);
    }

    @Override
    public void write(JsonWriter writer, AABoundingBox value) throws IOException
    {
        // A null box is written as JSON null, which read() maps back to null.
        if (value != null)
        {
            writer.beginArray();
            writer.value(value.getLeft());
            writer.value(value.getBottom());
            writer.value(value.getRight());
            writer.value(value.getTop());
            writer.endArray();
        }
        else
        {
            writer.nullValue();
        }
    }

}
