/*
 * Orders layers by display name with the default locale's collator at secondary strength, so case
 * differences are ignored but accents still count.
 */
package com.mirator.fona.ui.locationentry.poi.layers;

import java.text.Collator;
import java.util.Comparator;

public class PoiLayerComparator implements Comparator<PoiLayerInfo>
{
    @Override
    public int compare(final PoiLayerInfo poiLayerInfo1, final PoiLayerInfo poiLayerInfo2)
    {
        Collator usCollator = Collator.getInstance();
        usCollator.setStrength(Collator.SECONDARY);
        return usCollator.compare(poiLayerInfo1.getLayerName(), poiLayerInfo2.getLayerName());
    }
}
