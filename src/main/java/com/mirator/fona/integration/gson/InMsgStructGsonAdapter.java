/*
 * Converts one InMsgStruct type to and from JSON as an array of its signed byte values.
 * InMsgStructHelper turns the struct into bytes and back, and mItemType selects the class to
 * rebuild.
 */
package com.mirator.fona.integration.gson;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.mirator.userapi.IInMsgStruct;
import com.mirator.userapi.InMsgStructHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Gson adapter for InMsgStructs.
 * 
 * A struct is serialized as a JSON array of its raw bytes.
 * 
 * @see InMsgStructHelper#inMsgToBytes
 * @see InMsgStructHelper#bytesToInMsg
 * 
 *
 * @param <T> {@link com.mirator.userapi.IInMsgStruct} type
 */
public class InMsgStructGsonAdapter<T extends IInMsgStruct> extends TypeAdapter<T>
{
    /**
     * Passed to bytesToInMsg so it knows which struct type to build from the raw bytes.
     */
    private Class<T> mItemType;

    public InMsgStructGsonAdapter(Class<T> itemtype)
    {
        mItemType = itemtype;
    }

    @Override
    public T read(JsonReader reader) throws IOException
    {
        List<Byte> rawBytes = new ArrayList<Byte>();
        // A JSON null reads back as null.
        if (reader.peek() == JsonToken.NULL)
        {
            reader.nextNull();
            return null;
        }
        else 
        {
            int val;
            reader.beginArray();
            while (reader.hasNext())
            {
                val = reader.nextInt();
                // Each value is narrowed to a byte, so only values in -128..127 survive unchanged;
                // for example, 200 would become -56.
                rawBytes.add((byte) val);
            }
            reader.endArray();
        }
        // An empty array, which write() produces for a null struct, also reads back as null.
        if (rawBytes.size() > 0)
        {
            return InMsgStructHelper.bytesToInMsg(listToBytes(rawBytes), mItemType);
        }
        return null;
    }

    @Override
    public void write(JsonWriter writer, T inMsgStruct) throws IOException
    {
        System.out.println("[InMsgStructGsonAdapter] start writing");
        byte[] bytes;
        if (inMsgStruct != null)
        {
            bytes = InMsgStructHelper.inMsgToBytes(inMsgStruct);
        }
        else 
        {
            bytes = new byte[0];
        }
        writer.beginArray();
        for (byte b : bytes)
        {
            // Bytes are written signed, so 0xFF becomes -1, which read() casts back to the same
            // byte.
            writer.value((int) b);
        }
        writer.endArray();
        System.out.println("[InMsgStructGsonAdapter] done writing " + bytes.length + " bytes");
    }
    
    private byte[] listToBytes(List<Byte> list)
    {
        byte[] result =new byte[list.size()];
        for (int i = 0; i < result.length; i++)
        {
            result[i] = list.get(i);
        }
        return result;
    }

}
