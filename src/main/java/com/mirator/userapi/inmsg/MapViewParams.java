package com.mirator.userapi.inmsg;

import com.mirator.userapi.IInMsgStruct;

import java.nio.ByteBuffer;

//\brief The abstract base class for a map view. Do NOT use directly.
public abstract class MapViewParams implements IInMsgStruct
{
    /**
     * The ordinal of these constants is sent as the view type, so inserting or reordering them
     * changes the wire value.
     */
    public enum Type
    {
        //The view type determines which subclass of MapViewParams
        //the parameters belong to.
        MVPT_2D_CENTER_RES_ROT, //Consisting of a center, resolution and rotation. Used by \ref
                                //MapViewParams2DCenterResRot.
        MVPT_2_5_D_CENTER_RES_ROT_TILT //Consisting of a center, resolution, view angle and rotation. Used
                                       //by  \ref MapViewParams25DCenterResRotTilt.
    }

    protected Type mType;
    protected MapViewParams(Type type)
    {
        mType = type;
    }

    @Override
    public void serialize(ByteBuffer bb)
    {
        bb.putInt(mType.ordinal());
    }

    //Returns true if a different map is expected for the given \a other_view.
    public boolean differentMapExpected(MapViewParams other_view)
    {
        // A missing view always counts as needing a different map; subclasses call this first and
        // then compare their own fields.
        if(other_view == null)
        {
            return true;
        }
        return mType != other_view.mType;
    }

    @Override
    public int getSerializedSize()
    {
        return 4;
    }
}
