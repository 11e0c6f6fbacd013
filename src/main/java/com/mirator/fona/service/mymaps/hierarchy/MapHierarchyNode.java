/*
 * Tree node of the map hierarchy. Gson fills sku and childskus recursively. The parent link and
 * the MapDetails are transient and are attached after parsing: MapHierarchyProvider sets the
 * parents by walking down from the roots, then matches details by SKU.
 */
package com.mirator.fona.service.mymaps.hierarchy;

import com.google.gson.annotations.SerializedName;
import com.mirator.fona.service.mymaps.entities.MapDetails;

import java.util.ArrayList;
import java.util.List;

public class MapHierarchyNode {

    @SerializedName("sku")
    private String mSKU;
    @SerializedName("childskus")
    private List<MapHierarchyNode> mChildSKUs = new ArrayList<>();
    /**
     * Transient so serialization does not loop back from child to parent.
     */
    private transient MapHierarchyNode mParent;
    private transient MapDetails mMapDetails;

    public MapHierarchyNode() {
    }

    public MapHierarchyNode(String SKU) {
        mSKU = SKU;
    }

    /**
     * Appends only; the child's parent link is not set here.
     */
    public void addChild(MapHierarchyNode childSKU) {
        mChildSKUs.add(childSKU);
    }

    public String getSKU() {
        return mSKU;
    }

    public void setSKU(String sku) {
        mSKU = sku;
    }

    /**
     * Returns the live list, so changes affect this node.
     */
    public List<MapHierarchyNode> getChildren() {
        return mChildSKUs;
    }

    public void setChildSKUs(List<MapHierarchyNode> mChildSKUs) {
        this.mChildSKUs = mChildSKUs;
    }

    public MapHierarchyNode getParent() {
        return mParent;
    }

    public void setParent(MapHierarchyNode parent) {
        mParent = parent;
    }

    public MapDetails getMapDetails() {
        return mMapDetails;
    }

    public void setMapDetails(MapDetails mapDetails) {
        mMapDetails = mapDetails;
    }
}
