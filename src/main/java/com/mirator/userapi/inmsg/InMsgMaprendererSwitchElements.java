/*
 * Asks the map renderer to switch a list of map elements in one display group's config sheet;
 * serialize writes the header, the display group, a count and then each value/mask pair in list
 * order.
 */
package com.mirator.userapi.inmsg;

import com.mirator.userapi.InMsg;
import com.mirator.userapi.InMsgID;
import com.mirator.userapi.common.MapElementValueMaskPair;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class InMsgMaprendererSwitchElements extends InMsg
{
    /**
     *  Target configsheet.
     */
    final int mDisplayGroup;
    /**
     *  List of map elements to be switched in display group configsheet.
     */
    final ArrayList<MapElementValueMaskPair> mElements;

    /**
     * Default constructor
     */
    public InMsgMaprendererSwitchElements(int requestID, int displayGroup, ArrayList<MapElementValueMaskPair> elements)
    {
        super(InMsgID.MAPRENDERER_SWITCH_ELEMENTS,requestID);

        mDisplayGroup = displayGroup;
        mElements = elements;
    }

    @Override
    public void serialize(ByteBuffer buffer)
    {
        super.serialize(buffer);
        buffer.putInt(mDisplayGroup);
        // The count written is twice the number of pairs, not the pair count: three pairs write 6.
        buffer.putInt(mElements.size()*2);
        for(MapElementValueMaskPair o:mElements)
        {
            o.serialize(buffer);
        }
    }

    @Override
    public int getSerializedSize()
    {
        // The size is taken from the first pair and multiplied by the pair count, so every pair
        // must serialize to the same length; an empty list gives 0 and never calls get(0).
        int elementsSize = mElements.size()!=0?mElements.get(0).getSerializedSize():0;
        return super.getSerializedSize()
                + Integer.SIZE/8
                + Integer.SIZE/8
                + mElements.size()*elementsSize;

    }
}
