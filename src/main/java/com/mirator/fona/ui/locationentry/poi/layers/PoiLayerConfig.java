/*
 * Lazily loaded singleton holding the POI layers and their categories, read from a CSV asset. The
 * first getInstance call reads the file, sorts its lines and groups consecutive lines with the
 * same first column into one PoiLayerInfo. It then replaces each layer's key with its localized
 * name and sorts the layers by that name. Later calls reuse the loaded list, which getLayerInfo
 * and getIconResourceByCategoryID search by category id.
 */
package com.mirator.fona.ui.locationentry.poi.layers;

import android.content.Context;
import android.content.res.Resources;

import com.mirator.fona.util.AssetCSVReader;
import com.mirator.userapi.common.Poi;

import de.unitednavigation.fona.R;

import java.util.ArrayList;
import java.util.Collections;

import timber.log.Timber;

public class PoiLayerConfig
{
    /**
     * Icon name returned when the id is not positive or no category matches.
     */
    public static final String DUMMY_POI_ICON = "ic_poi_dummy";
    private static final String PREFIX_CATEGORY_NAMES = "poi_category_";
    /**
     * Single shared instance; its layer list is filled once and handed to callers directly.
     */
    private static final PoiLayerConfig OBJ = new PoiLayerConfig();
    private ArrayList<PoiLayerInfo> mPoiLayers = new ArrayList<>();
    private Context mContext;
    /**
     * Set after the first read, so the CSV is parsed only once and the context of later calls is
     * ignored.
     */
    private boolean mConfigLoaded = false;


    private PoiLayerConfig()
    {
        //empty to prevent default constructor
    }


    public static PoiLayerConfig getInstance(final Context context)
    {
        if (!OBJ.mConfigLoaded)
        {
            OBJ.readConfig(context);
            OBJ.mConfigLoaded = true;
        }
        return OBJ;
    }


    private void readConfig(final Context context)
    {
        // The application context is kept so the long-lived singleton does not hold on to the
        // caller's context.
        mContext = context.getApplicationContext();
        AssetCSVReader reader = new AssetCSVReader();
        ArrayList<String> dataSet = reader.readCsv(context, "poi_layer_config/poi_layer_config.csv");
        // Sorting the raw lines puts all lines of one layer together, since they share the leading
        // layer key; the grouping below relies on this.
        Collections.sort(dataSet);
        PoiLayerInfo actLayer = null;
        for (final String sRecord : dataSet)
        {
            // Columns: 0 layer key, 1 category name key, 2 category id, 3 icon name, 4 searchable
            // flag, 5 search radius.
            String rec[] = sRecord.split(";");
            Category category = new Category();

            try
            {
                category.setCategoryID(Integer.parseInt(rec[2]));
            } catch (NumberFormatException e)
            {
                // keep the default category ID
            }

            // The header line is recognised by its first column equalling a string resource and is
            // skipped.
            if (rec[0].equals(mContext.getResources().getString(R.string.poi_layer_csv_header)))
            {
                continue;
            }

            // Category names come from string resources named by the prefix plus column 1;
            // getIdentifier returns 0 when none exists, getString then throws, and the name stays
            // empty.
            int nameResourceID = mContext.getResources().getIdentifier(PREFIX_CATEGORY_NAMES + rec[1], "string", mContext.getPackageName());
            try
            {
                category.setCategoryName(mContext.getResources().getString(nameResourceID));
            } catch (Resources.NotFoundException nfe)
            {
                category.setCategoryName("");
                Timber.w("readConfig: Resource string not found for category name ID: " + rec[1]);
            }
            try
            {
                // Any positive number marks the category searchable, e.g. "2" gives true and "0"
                // gives false.
                category.setSearcheable(Integer.parseInt(rec[4]) > 0);
            } catch (NumberFormatException e4)
            {
                // keep the default searchable flag
            }
            try
            {
                category.setSearchRadius(Integer.parseInt(rec[5]));
            } catch (NumberFormatException e3)
            {
                // keep the default search radius
            }

            // A new layer starts whenever the first column differs from the current layer's name;
            // its name stays the raw key until localizePoiLayers runs.
            if (actLayer == null || !actLayer.getLayerName().equals(rec[0]))
            {
                int layerNameID = mContext.getResources().getIdentifier(rec[0], "string", mContext.getPackageName());
                actLayer = new PoiLayerInfo(rec[0], layerNameID, false);
                category.setCategoryIconID(rec[3]);
                actLayer.addCategory(category);
                mPoiLayers.add(actLayer);
            } else
            {
                category.setCategoryIconID(rec[3]);
                actLayer.addCategory(category);
            }

        }
        localizePoiLayers();
    }


    /**
     * Replaces the name of each layer that has a positive resource id with its localized string,
     * then sorts by display name; it re-reads the resources on every getAvailablePoiLayers call.
     */
    private void localizePoiLayers()
    {
        for (PoiLayerInfo layer : mPoiLayers)
        {
            int id = layer.getLayerId();
            if (id > 0)
            {
                try
                {
                    String name = mContext.getResources().getString(id);
                    layer.setLayerName(name);
                } catch (Resources.NotFoundException e)
                {
                    Timber.w("localizePoiLayers: localized name for id " + id + " not found!");
                }
            }
        }
        Collections.sort(mPoiLayers, new PoiLayerComparator());
    }


    /**
     * Returns the shared list itself, so selection changes made by callers change the singleton's
     * layers.
     */
    public ArrayList<PoiLayerInfo> getAvailablePoiLayers()
    {
        localizePoiLayers();
        return mPoiLayers;
    }


    /**
     * Returns the first layer, in sorted order, that has a category with the POI's id; null for a
     * null POI or when nothing matches.
     */
    public PoiLayerInfo getLayerInfo(final Poi poi)
    {
        if (poi != null)
        {
            int catID = poi.getCategoryID();
            for (PoiLayerInfo layerInfo : mPoiLayers)
            {
                ArrayList<Category> cats = layerInfo.getCategories();
                for (Category cat : cats)
                {
                    if (cat.getCategoryID() == catID)
                    {
                        return layerInfo;
                    }
                }
            }
        }
        return null;
    }


    /**
     * Ids of zero or below go straight to the dummy icon.
     */
    public String getIconResourceByCategoryID(final int categoryID)
    {
        if (categoryID > 0)
        {
            for (PoiLayerInfo layerInfo : mPoiLayers)
            {
                ArrayList<Category> cats = layerInfo.getCategories();
                for (Category cat : cats)
                {
                    if (cat.getCategoryID() == categoryID)
                    {
                        return cat.getCategoryIconID();
                    }
                }
            }
        }
        return DUMMY_POI_ICON;
    }

}
