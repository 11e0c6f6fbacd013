package com.mirator.fona.service.mymaps.state.mockups;

import android.content.Context;

import com.mirator.fona.service.mymaps.entities.MapDetails;
import com.mirator.fona.service.mymaps.entities.MapSkeletonServerInfo;
import com.mirator.fona.service.mymaps.state.MapState;
import com.mirator.fona.service.mymaps.state.interfaces.MapProvider;

/**
 * Class represents map state manager functionality that is not connected with map server.
 * That class is implementation of MapProvider interface.
 */
public class MapProviderMockUp implements MapProvider {
    /**
     * NORTH_GERMANY, SOUTH_FRANCE and the Belgium SKUs are not declared here, so they reach the
     * default branch.
     */
    private final String EAST_GERMANY = "EAST_GERMANY";
    private final String SOUTH_GERMANY = "SOUTH_GERMANY";
    private final String WEST_GERMANY = "WEST_GERMANY";
    private final String FRANCE = "FRANCE";
    private final String NORTH_FRANCE = "NORTH_FRANCE";
    private final String AUSTRIA = "AUSTRIA";

    public MapProviderMockUp(){

    }

    /**
     * Retrieves map status depending on map name.
     *
     * @param mapSKU - name(SKU) of the map.
     * @param serverMapArray - list of available maps from server.
     * @return - status of the map.
     */
    @Override
    public MapState getMapStateDependingOnDownloadState(String mapSKU, MapSkeletonServerInfo[] serverMapArray, int localMapVersion) {
        // serverMapArray and localMapVersion are ignored, so the result depends only on the SKU. A
        // null SKU throws NullPointerException, and an unlisted SKU is reported as BOUGHT.
        switch (mapSKU) {
            case EAST_GERMANY:
            case FRANCE:
            case NORTH_FRANCE:
                return MapState.DOWNLOADED;
            case SOUTH_GERMANY:
                return MapState.UPGRADE_AVAILABLE;
            case WEST_GERMANY:
            case AUSTRIA:
                return MapState.DOWNLOADING;
            default:
                return MapState.BOUGHT;
        }
    }

    /**
     * Returns true for any geofeatureId, including null.
     */
    @Override
    public boolean tileAuthExists(String geofeatureId) {
        return true;
    }

    /**
     * downloadMap and upgradeMap do nothing, so calling them never changes the state returned
     * above.
     */
    @Override
    public void downloadMap(MapDetails map, String geofeatureId, String token, String myprofileToken, Context context) {}

    @Override
    public void upgradeMap(MapDetails map, String geofeatureId, String token, String myprofileToken, Context context) {}

    /**
     * Returns true for every input.
     */
    @Override
    public boolean internal(String geofeatureId, Context context) {
        return true;
    }
}
