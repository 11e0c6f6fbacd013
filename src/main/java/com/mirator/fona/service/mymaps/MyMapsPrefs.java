/*
 * Persists the my-maps data as one preference object: the category list, the map hierarchy, a list
 * of SKUs queued for deletion, a user id and a base bounding box. Each static helper loads a fresh
 * instance through the inherited loader, changes or reads one field and, when it changes
 * something, saves it again. Every changing helper is therefore a complete read-modify-write, and
 * an instance loaded earlier does not see changes made by later helper calls.
 */
package com.mirator.fona.service.mymaps;

import com.mirator.fona.model.preferences.PreferenceBase;
import com.mirator.fona.service.mymaps.entities.MapCategory;
import com.mirator.fona.service.mymaps.hierarchy.MapHierarchyNode;

import java.util.ArrayList;
import java.util.List;

public class MyMapsPrefs extends PreferenceBase {

    /**
     * Storage key and version that load() hands to the inherited loader.
     */
    public static final String KEY = "MY_MAPS_KEY";
    public static final int VERSION = 1;

    private List<MapCategory> mMapCategories = new ArrayList<>();
    private List<MapHierarchyNode> mMapHierarchy = new ArrayList<>();
    /**
     * Read through getDeletedSkus(), which replaces null with an empty list, so clearDeleteList()
     * can store null here.
     */
    private List<String> mDeletedSkus = new ArrayList<>();

    private String mUserId = null;
    private BoundingBox mBaseBoundingBox = null;

    public MyMapsPrefs(String key) {
        super(key);
    }

    public static MyMapsPrefs load() {
        return load(KEY, MyMapsPrefs.class, VERSION);
    }

    /**
     * SKUs are appended without a duplicate check, so the same SKU can appear several times;
     * removeSkuFromDeleteList() removes every copy.
     */
    public static void addSkuToDeleteList(String sku) {
        MyMapsPrefs prefs = MyMapsPrefs.load();
        prefs.getDeletedSkus().add(sku);
        prefs.save();
    }

    public static boolean removeSkuFromDeleteList(String sku) {
        boolean changed = false;

        MyMapsPrefs prefs = MyMapsPrefs.load();
        List<String> deletedSkuList = prefs.getDeletedSkus();

        // Example: list [a, b, a] and sku a. Index 0 is removed and i returns to 0, b stays, then
        // the a now at index 1 is removed, leaving [b]. The preference is saved once and true is
        // returned.
        for (int i = 0; i < deletedSkuList.size(); i++) {
            if (deletedSkuList.get(i).equals(sku)) {
                deletedSkuList.remove(i);
                // stay on the same index, the following element moved into it
                i--;
                changed = true;
            }
        }

        // Saving only when something was removed avoids writing the preference when the SKU was
        // not in the list.
        if (changed) {
            prefs.save();
            return true;
        }

        return false;
    }

    public static void clearDeleteList() {
        MyMapsPrefs prefs = MyMapsPrefs.load();
        prefs.setDeletedSkus(null);
        prefs.save();
    }

    public static void saveMapCategories(List<MapCategory> categories) {
        MyMapsPrefs prefs = MyMapsPrefs.load();
        prefs.setMapCategories(categories);
        prefs.save();
    }

    public static void saveMapHierarchy(List<MapHierarchyNode> hierarchy) {
        MyMapsPrefs prefs = MyMapsPrefs.load();
        prefs.setMapHierarchy(hierarchy);
        prefs.save();
    }

    public static void saveUserId(String userId) {
        MyMapsPrefs prefs = MyMapsPrefs.load();
        prefs.setUserId(userId);
        prefs.save();
    }

    public static List<MapCategory> loadMapCategories() {
        MyMapsPrefs prefs = MyMapsPrefs.load();
        return prefs.getMapCategories();
    }

    public static List<MapHierarchyNode> loadMapHierarchy() {
        MyMapsPrefs prefs = MyMapsPrefs.load();
        return prefs.getMapHierarchy();
    }

    @Override
    public void setDefaultValues() {
        // Only the categories get a default here; the hierarchy and delete list keep their field
        // initialisers.
        this.setMapCategories(new ArrayList<MapCategory>());
    }

    public List<MapCategory> getMapCategories() {
        return mMapCategories;
    }

    public void setMapCategories(List<MapCategory> mapCategories) {
        this.mMapCategories = mapCategories;
    }

    public List<MapHierarchyNode> getMapHierarchy() {
        return mMapHierarchy;
    }

    public void setMapHierarchy(List<MapHierarchyNode> hierarchy) {
        this.mMapHierarchy = hierarchy;
    }

    public List<String> getDeletedSkus() {
        // Lazy creation means callers never get null here, even after setDeletedSkus(null).
        if (mDeletedSkus == null) {
            mDeletedSkus = new ArrayList<>();
        }
        return mDeletedSkus;
    }

    public void setDeletedSkus(List<String> deletedSkus) {
        this.mDeletedSkus = deletedSkus;
    }

    public String getUserId() {
        return mUserId;
    }

    public void setUserId(String mUserId) {
        this.mUserId = mUserId;
    }

    public BoundingBox getMapBaseBoundingBox() {
        return mBaseBoundingBox;
    }

    public void setMapBaseBoundingBox(BoundingBox boundingBox) {
        this.mBaseBoundingBox = boundingBox;
    }

    public static void updateMapBaseBoundingBox(BoundingBox boundingBox) {
        MyMapsPrefs prefs = MyMapsPrefs.load();
        prefs.setMapBaseBoundingBox(boundingBox);
        prefs.save();
    }

    public static BoundingBox loadMapBaseBoundingBox() {
        MyMapsPrefs prefs = MyMapsPrefs.load();
        return prefs.getMapBaseBoundingBox();
    }
}
