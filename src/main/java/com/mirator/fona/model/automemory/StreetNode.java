/*
 * Holds a remembered street and its house numbers in a NodeList whose capacity comes from the
 * constructor. addHouseNumber and matches mirror the city-level logic one level down.
 */
package com.mirator.fona.model.automemory;

import com.mirator.fona.integration.GeocoderItemHelper;
import com.mirator.userapi.common.GeocoderHouseNumberItem;
import com.mirator.userapi.common.GeocoderStreetItem;

public class StreetNode extends Node<GeocoderStreetItem> {
    NodeList<HouseNumberNode> mHouseNumberNodes;

    /**
     * Only this constructor creates the house-number list; the id parameter of the other one is
     * not read.
     */
    public StreetNode(GeocoderStreetItem item, int maxHouseNumber) {
        super(item);
        this.mHouseNumberNodes = new NodeList<HouseNumberNode>(maxHouseNumber);
    }

    public StreetNode(long id, GeocoderStreetItem item) {
        super(item);
    }

    public HouseNumberNode addHouseNumber(GeocoderHouseNumberItem item) {
        HouseNumberNode node = new HouseNumberNode(item);
        // NodeList.add hands back an already stored equal house number in place of the new node.
        return mHouseNumberNodes.add(node);
    }

    @Override
    public boolean matches(String filter) {
        return (GeocoderItemHelper.findStartIndex(mItem.getName(), filter) >= 0);
    }
}
