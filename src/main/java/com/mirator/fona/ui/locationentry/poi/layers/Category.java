/*
 * Settable record for one POI category as read from the layer config: numeric id, icon resource
 * name, display name, a searchable flag and a search radius. The defaults mean "not set": id -1,
 * empty strings, not searchable and radius 0.
 */
package com.mirator.fona.ui.locationentry.poi.layers;

public class Category
{
    /**
     * PoiLayerConfig keeps -1 when the CSV id fails to parse, and its icon lookup ignores ids of
     * zero or below.
     */
    private int mCategoryID = -1;
    private String mCategoryIconID = "";
    private String mCategoryName = "";
    private boolean mSearcheable = false;
    private int mSearchRadius = 0;


    public int getCategoryID()
    {
        return mCategoryID;
    }


    public void setCategoryID(int mCategoryID)
    {
        this.mCategoryID = mCategoryID;
    }


    public String getCategoryIconID()
    {
        return mCategoryIconID;
    }


    public void setCategoryIconID(String mCategoryIconID)
    {
        this.mCategoryIconID = mCategoryIconID;
    }


    public String getCategoryName()
    {
        return mCategoryName;
    }


    public void setCategoryName(String mCategoryName)
    {
        this.mCategoryName = mCategoryName;
    }


    public boolean isSearcheable()
    {
        return mSearcheable;
    }


    public void setSearcheable(boolean mSearcheable)
    {
        this.mSearcheable = mSearcheable;
    }


    public int getSearchRadius()
    {
        return mSearchRadius;
    }


    public void setSearchRadius(int mSearchRadius)
    {
        this.mSearchRadius = mSearchRadius;
    }
}
