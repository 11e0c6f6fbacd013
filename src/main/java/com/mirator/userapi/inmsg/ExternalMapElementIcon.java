/*
 * Icon map element with no fields of its own: the constructor hands every part to the shared base,
 * whose serialize and size methods it uses unchanged.
 */
package com.mirator.userapi.inmsg;

import com.mirator.userapi.common.Geometry;
import com.mirator.userapi.common.MapElementID;
import com.mirator.userapi.common.MapElementType;

import java.util.ArrayList;

public class ExternalMapElementIcon extends ExternalMapElement {
    public ExternalMapElementIcon (
            MapElementType           mapElementType,
            MapElementID             id,
            Geometry                 geometry,
            ArrayList<MapElementID>  dependencies) {
        super(mapElementType, id, geometry, dependencies);
    }
}
