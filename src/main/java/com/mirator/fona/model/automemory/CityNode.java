/*
 * Holds a remembered city with a bounded street list sized by maxStreetPerCity. The config is kept
 * so each street created by addStreet gets maxHouseNumbersPerStreet as its capacity.
 */
package com.mirator.fona.model.automemory;

import com.mirator.fona.integration.GeocoderItemHelper;
import com.mirator.userapi.common.GeocoderCityItem;
import com.mirator.userapi.common.GeocoderStreetItem;

public class CityNode extends Node<GeocoderCityItem> {
    NodeList<StreetNode> mStreetNodes;
    private AutoMemoryService.Config mConfig;

    public CityNode(GeocoderCityItem item, AutoMemoryService.Config config) {
        super(item);
        this.mStreetNodes = new NodeList<StreetNode>(config.maxStreetPerCity);
        mConfig = config;
    }

    public StreetNode addStreet(GeocoderStreetItem streetItem) {
        StreetNode node = new StreetNode(streetItem, mConfig.maxHouseNumbersPerStreet);
        // Returns the stored equal street when one exists, so callers must use the returned node
        // to add house numbers.
        return mStreetNodes.add(node);
    }

    public StreetNode findStreet(GeocoderStreetItem street) {
        return (StreetNode) mStreetNodes.findNode(street);
    }

    @Override
    public boolean matches(String text) {
        // A city matches when findStartIndex finds the text in its name, that is, when the index
        // is zero or greater.
        return GeocoderItemHelper.findStartIndex(mItem.getCity(), text) >= 0;
    }
}
