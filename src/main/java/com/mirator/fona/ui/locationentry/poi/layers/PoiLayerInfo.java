/*
 * Holds one POI layer: its display name, the string resource id of that name, a selection flag set
 * from the layer list, and its categories in insertion order. Lookups by category id scan the list
 * and take the first match. An optional callback can be attached for continuing from the POI
 * detail; it is transient, so it is left out of serialization.
 */
package com.mirator.fona.ui.locationentry.poi.layers;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public class PoiLayerInfo
{
    String mLayerName;
    int mLayerId;
    boolean mSelected;
    /**
     * Transient, so Gson leaves it out and a layer restored from JSON has it null.
     */
    transient Callable<Boolean> mOnPoiDetailContinued = null;
    /**
     * Returned directly by getCategories, so callers can modify it.
     */
    ArrayList<Category> mCategories = new ArrayList<Category>();


    public PoiLayerInfo(final String layerName, final int layerId, final boolean selected)
    {
        mLayerName = layerName;
        mLayerId = layerId;
        this.mSelected = selected;
    }


    /**
     * @return the selected
     */
    public boolean isSelected()
    {
        return mSelected;
    }


    /**
     * @param checked the checked to set
     */
    public void setSelected(final boolean checked)
    {
        mSelected = checked;
    }


    public ArrayList<Category> getCategories()
    {
        return mCategories;
    }


    public void addCategory(final Category category)
    {
        mCategories.add(category);
    }


    /**
     * Copies every field of the given category onto the first stored one with the same id and
     * returns true; returns false and adds nothing when no id matches.
     */
    public boolean updateCategory(final Category category)
    {
        for (Category cat : mCategories)
        {
            if (cat.getCategoryID() == category.getCategoryID())
            {
                cat.setCategoryIconID(category.getCategoryIconID());
                cat.setCategoryID(category.getCategoryID());
                cat.setCategoryName(category.getCategoryName());
                cat.setSearcheable(category.isSearcheable());
                cat.setSearchRadius(category.getSearchRadius());
                return true;
            }
        }
        return false;
    }


    public String getLayerName()
    {
        return mLayerName;
    }


    /**
     * PoiLayerConfig calls this to replace the raw key with the localized name, which the
     * comparator then sorts by.
     */
    public void setLayerName(final String name)
    {
        mLayerName = name;
    }


    /**
     * @return the layerId
     */
    public int getLayerId()
    {
        return mLayerId;
    }


    /**
     * @param layerId the layerId to set
     */
    public void setLayerId(final int layerId)
    {
        mLayerId = layerId;
    }


    /**
     * Returns null when no category has the id, unlike PoiLayerConfig, which falls back to a dummy
     * icon.
     */
    public String getCategoryIcon(final int categoryID)
    {
        for (Category cat : mCategories)
        {
            if (cat.getCategoryID() == categoryID)
            {
                return cat.getCategoryIconID();
            }
        }
        return null;
    }


    public String getCategoryName(final int categoryID)
    {
        for (Category cat : mCategories)
        {
            if (cat.getCategoryID() == categoryID)
            {
                return cat.getCategoryName();
            }
        }
        return null;
    }


    /**
     * Defines what happens when POI detail continues
     */
    public Callable<Boolean> getOnPoiDetailContinued()
    {
        return mOnPoiDetailContinued;
    }


    public void setOnPoiDetailContinued(Callable<Boolean> onPoiDetailContinued)
    {
        this.mOnPoiDetailContinued = onPoiDetailContinued;
    }

}
