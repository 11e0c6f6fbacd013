/*
 * Arrow map element that adds no fields of its own: it passes all four parts to the shared base,
 * so its bytes are laid out exactly as the base writes them.
 */
package com.mirator.userapi.inmsg;

import com.mirator.userapi.common.Geometry;
import com.mirator.userapi.common.MapElementID;
import com.mirator.userapi.common.MapElementType;

import java.util.ArrayList;

public class ExternalMapElementArrow extends ExternalMapElement {
    public ExternalMapElementArrow (
            MapElementType           mapElementType,
            MapElementID             id,
            Geometry                 geometry,
            ArrayList<MapElementID>  dependencies) {
        super(mapElementType, id, geometry, dependencies);
    }
}
