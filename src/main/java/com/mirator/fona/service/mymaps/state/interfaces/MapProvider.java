/*
 * Map operations on the device: starting a download or an upgrade for a SKU with its order id and
 * purchase token. It also answers the queries MapStateProvider relies on: the download state
 * checked against the server skeleton info and grid version, where null means no override; whether
 * tile auth exists; and whether the map is on internal storage.
 */
package com.mirator.fona.service.mymaps.state.interfaces;

import android.content.Context;

import com.mirator.fona.service.mymaps.entities.MapDetails;
import com.mirator.fona.service.mymaps.entities.MapSkeletonServerInfo;
import com.mirator.fona.service.mymaps.state.MapState;

public interface MapProvider
{
    void downloadMap(MapDetails mapDetail, String sku, String orderId, String purchaseToken, Context context);
    void upgradeMap(MapDetails mapDetail, String sku, String orderId, String purchaseToken, Context context);
    MapState getMapStateDependingOnDownloadState(String sku, MapSkeletonServerInfo[] skeletonServerInfoList, int gridVersion);
    boolean internal(String sku, Context context);
    boolean tileAuthExists(String sku);
}
