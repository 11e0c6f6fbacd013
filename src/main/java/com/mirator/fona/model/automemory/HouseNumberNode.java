/*
 * Leaf node holding a house-number item, which matches a filter when findStartIndex finds the text
 * in its name.
 */
package com.mirator.fona.model.automemory;

import com.mirator.fona.integration.GeocoderItemHelper;
import com.mirator.userapi.common.GeocoderHouseNumberItem;

public class HouseNumberNode
        extends Node<GeocoderHouseNumberItem> {

    public HouseNumberNode(GeocoderHouseNumberItem item) {
        super(item);
    }

    @Override
    public boolean matches(String filter) {
        return (GeocoderItemHelper.findStartIndex(mItem.getName(), filter) >= 0);
    }

}
