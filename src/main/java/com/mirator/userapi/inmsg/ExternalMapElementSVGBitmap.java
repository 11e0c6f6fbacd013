/*
 * Map element that carries a heading as well as the shared parts; the heading goes out as one int
 * after everything the base writes.
 */
package com.mirator.userapi.inmsg;

import com.mirator.userapi.common.Geometry;
import com.mirator.userapi.common.MapElementID;
import com.mirator.userapi.common.MapElementType;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class ExternalMapElementSVGBitmap extends ExternalMapElement {
	
	private int mHeading; // @TODO Is this part of geometry?
	
    public ExternalMapElementSVGBitmap (
            MapElementType           mapElementType,
            MapElementID             id,
            Geometry                 geometry,
            ArrayList<MapElementID>  dependencies,
            int heading) {
        super(mapElementType, id, geometry, dependencies);
        mHeading = heading;
        }
    
    @Override
    public void serialize(ByteBuffer out) {
    	super.serialize(out);
    	// Written last, after the dependency list, so its offset depends on how many dependencies
    	// there are.
    	out.putInt(mHeading);
    }
    
    @Override
    public int getSerializedSize() {
    	// 32/8 is the four bytes of the heading int.
    	return super.getSerializedSize() + (32/8);    	
    }    
}
