package com.mirator.fona.model.maprenderer;

import android.graphics.Bitmap;

import com.mirator.fona.integration.IUnavService;
import com.mirator.fona.integration.util.sequence.SequenceBuilder;
import com.mirator.fona.integration.util.sequence.UserApiError;
import com.mirator.fona.model.FonaSession;
import com.mirator.userapi.InMsgID;
import com.mirator.userapi.OutMsgID;
import com.mirator.userapi.common.AABoundingBox;
import com.mirator.userapi.common.ExtendedRouteHandle;
import com.mirator.userapi.common.Geometry;
import com.mirator.userapi.common.MapElementGroup;
import com.mirator.userapi.common.MapElementType;
import com.mirator.userapi.common.MapElementValueMaskPair;
import com.mirator.userapi.inmsg.InMsgMaprendererAddElements;
import com.mirator.userapi.inmsg.InMsgMaprendererDrawMap;
import com.mirator.userapi.inmsg.InMsgMaprendererMapBreadcrumb;
import com.mirator.userapi.inmsg.InMsgMaprendererMapRouteOrGpxTrack;
import com.mirator.userapi.inmsg.InMsgMaprendererMapTour;
import com.mirator.userapi.inmsg.InMsgMaprendererRemoveElements;
import com.mirator.userapi.inmsg.InMsgMaprendererSwitchElements;
import com.mirator.userapi.inmsg.InMsgMaprendererUnmapBreadcrumb;
import com.mirator.userapi.inmsg.InMsgMaprendererUnmapRouteOrGpxTrack;
import com.mirator.userapi.inmsg.InMsgMaprendererUnmapTour;
import com.mirator.userapi.inmsg.MapElementToAdd;
import com.mirator.userapi.inmsg.MapViewParams;
import com.mirator.userapi.outmsg.OutMsgMaprendererAddElementSuccess;
import com.mirator.userapi.outmsg.OutMsgMaprendererDrawMapSuccess;

import java.util.ArrayList;

import timber.log.Timber;

/**
 * Abstraction of a Maprenderer/Map.
 */
public class MaprendererSession extends FonaSession
{
    /**
     * Struct for the result of a drawMap operation. Contains the result returned by UserApi
     */
    public static class DrawMapResult
    {
        /**
         * The getters return these array references themselves, so callers share them with this
         * result.
         */
        private int[] mMissingTiles;
        private int[] mLoadedTiles;

        /**
         *
         * @param successMsg result of the drawMap operation returned by UserApi
         */
        public DrawMapResult(OutMsgMaprendererDrawMapSuccess successMsg)
        {
            // The message's missed tiles are stored as missing tiles.
            mMissingTiles = successMsg.getMissedTiles();
            mLoadedTiles = successMsg.getLoadedTiles();
        }

        /**
         * @return List of loaded tiles
         */
        public int[] getLoadedTiles()
        {
            return this.mLoadedTiles;
        }

        /**
         * @return List of tiles that could not be loaded
         */
        public int[] getMissingTiles()
        {
            return this.mMissingTiles;
        }
    }

    /** Width of the map */
    private int mWidth;

    /** Height of the map */
    private int mHeight;

    /** The bounding-box of the currently rendered maprenderer-section.
     * Is set in drawMap */
    private AABoundingBox mMapBB;

    /** true/false based on whether the current map is progressive.
     * Set during drawMap */
    private boolean mIsProgressive;

    /** service used to send the messages of this session */
    private IUnavService mUnavService;

    /**
     * @param handle The session handle
     * @param configSheetHandle the handle of the maprenderer-config-sheet used by this session
     * @param width width of the map
     * @param height height of the map
     * @param unavService service used to send the messages
     */
    protected MaprendererSession(int handle, int configSheetHandle, int width, int height, IUnavService unavService) {
        // One session per map. Its sequences filter replies on this handle, and its
        // message-sending methods lock the session, so they run one at a time.
        super(handle);

        mWidth = width;
        mHeight = height;
        mUnavService = unavService;

        // The box is allocated once and updated in place by drawMap. A reference taken from
        // getBoundingBox therefore reflects later successful draws.
        mMapBB = new AABoundingBox();
        // This stays false until the first successful drawMap.
        mIsProgressive = false;
    }

    /**
     * Draw the map with a known mode and scale-value.
     * @param mapMode which mode to set the map to
     * @param scale the zoom level to set for the map-view
     * @param mapViewParams the view parameters of the map
     * @return DrawMapResult if successful, else null
     */
    public DrawMapResult drawMap(final int mapMode, final float scale, final MapViewParams mapViewParams)
    {
        // Define a single-shot sequence for draw-map and send it
        SequenceBuilder builder = new SequenceBuilder(mUnavService, getHandle());

        // This step has no handlers. The reply returned by start is the draw-map success message
        // that the cast below expects.
        builder.first(InMsgID.MAPRENDERER_DRAW_MAP,
                OutMsgID.MAPRENDERER_DRAW_MAP_SUCCESS,
                OutMsgID.MAPRENDERER_DRAW_MAP_FAILURE);

        try
        {
            // This is the same lock the synchronized methods use, so a draw never overlaps other
            // messages of this session.
            synchronized (this) {
                final OutMsgMaprendererDrawMapSuccess result = (OutMsgMaprendererDrawMapSuccess)
                        builder.syncedSequence().start(new InMsgMaprendererDrawMap(getHandle(),
                                mapMode,
                                scale,
                                mapViewParams));

                // The bounding box and progressive flag change only on success. After a failure
                // they keep the values of the previous draw.
                mMapBB.setLowerLeft(result.getDataArea().getLowerLeft());
                mMapBB.setUpperRight(result.getDataArea().getUpperRight());
                mIsProgressive = result.isProgressive();

                return new DrawMapResult(result);
            }
        }
        catch(UserApiError error)
        {
            // %08x prints the handle as eight hex digits, e.g. 42 as 0x0000002a.
            Timber.e("MapRendererSession: drawMap failed with msg-id: %s, session handle 0x%08x",
                    error.getOutMsg().getMsgId().toString(),
                    error.getOutMsg().getHandle());
        }

        return null;
    }

    /**
     * Draw the map to the bitmap
     * @param bitmap bitmap to draw to, of the size of this map
     * @return true if successful, else false
     */
    public synchronized boolean requestBitmap(final Bitmap bitmap)
    {
        // Locks are taken session first, then bitmap. Keep that order wherever both are held, so
        // no lock cycle forms.
        boolean result = false;

        // the bitmap is locked while the service writes to it
        synchronized (bitmap)
        {
            // Per the javadoc, the bitmap is expected to match this map's size.
            result = mUnavService.sdkGetMapBitmap(getHandle(), bitmap);
        }

        return result;
    }

    /**
     * @return the current width of the map
     */
    public int getWidth()
    {
        // Width and height are fixed at construction and never change in this class.
        return mWidth;
    }

    /**
     * @return the currently used height of the map
     */
    public int getHeight()
    {
        return mHeight;
    }

    /**
     * @return true if the current view is progressive
     */
    public boolean isProgressive()
    {
        return mIsProgressive;
    }

    /**
     * @return the current bounding-box of the map-view
     */
    public AABoundingBox getBoundingBox()
    {
        return mMapBB;
    }

    /**
     * sends a message to enable disable elements by elements and an additional vector of sub-elements
     * @param mapElementValues elements whose sub-types to activate/deactivate.
     * @param value the new value for the elements
     * @return SUCCESS/FAILURE
     */
    public boolean switchElements(ArrayList<MapElementValueMaskPair> mapElementValues, final int value)
    {
        // This method is not synchronized itself. The session lock is taken in sendSwitchMessage.
        return sendSwitchMessage(value, mapElementValues);
    }

    /**
     * sends a message to enable disable elements from a MapElementGroup
     * @param group the group to enable/disable
     * @param value the new value for the elements
     * @return SUCCESS/FAILURE
     */
    public boolean switchElements(final int group, final int value)
    {
        // Add MapElementValueMaskPair for all mapelements in the certain group
        final ArrayList<MapElementValueMaskPair> mapElementsToAdapt = MapElementGroup.getMapElementTypes(group, value);
        // The value is passed both to MapElementGroup, to build the pairs, and to the message.
        return sendSwitchMessage(value, mapElementsToAdapt);
    }

    /**
     * Adds a map element to be drawn on the map.
     * @param mapElementType The map element type, describing the symbol to draw for the element to be added.
     * @param geometry The geometry of the map element.
     * @param label optional label for the mapelement
     * @return The internal id with which the map element was added on succeed, otherwise -1.
     */
    public synchronized int addMapElement(final MapElementType mapElementType, final Geometry geometry, final String label)
    {
        SequenceBuilder builder = new SequenceBuilder(mUnavService, getHandle());

        final int elementId = -1;

        builder.first(InMsgID.MAPRENDERER_ADD_ELEMENTS,
                OutMsgID.MAPRENDERER_ADD_ELEMENTS_SUCCESS,
                OutMsgID.MAPRENDERER_ADD_ELEMENTS_FAILURE);

        try
        {
            ArrayList<MapElementToAdd> elementsToAdd = new ArrayList<>();
            // The element and its optional label are sent in one add-elements message, so both are
            // added in a single request.
            final MapElementToAdd mapElementToAdd = new MapElementToAdd(mapElementType, geometry, -1,0,"");
            elementsToAdd.add(mapElementToAdd);

            // add a label element with the same geometry, if a label is provided
            if(label != null)
            {
                // The label type copies sub-category, display group, POI flag and POI category
                // from the element type. Only the first constructor argument differs.
                final MapElementType labelType = new MapElementType(4, mapElementType.getSubCategory());
                labelType.setDisplayGroup(mapElementType.getDisplayGroup());
                labelType.setPoi(mapElementType.isPoi());
                labelType.setPoiCategory(mapElementType.getPoiCategory());

                final MapElementToAdd labelElement = new MapElementToAdd(labelType, geometry, 0,0,label);
                elementsToAdd.add(labelElement);
            }

            final OutMsgMaprendererAddElementSuccess successMsg = (OutMsgMaprendererAddElementSuccess)
                    builder.syncedSequence().start(new InMsgMaprendererAddElements(getHandle(), elementsToAdd));

            // Only the id from the success message is returned, even when a label element was
            // added too.
            return successMsg.getElementId();
        }
        catch(UserApiError error)
        {
        }

        // Any UserApiError ends here with -1.
        return  elementId;
    }

    /**
     * Adds a map element to be drawn on the map.
     * @param mapElementType The map element type, describing the symbol to draw for the element to be added.
     * @param geometry The geometry of the map element.
     * @return The internal id with which the map element was added on succeed, otherwise -1.
     */
    public synchronized int addMapElement(final MapElementType mapElementType, final Geometry geometry)
    {
        // A null label adds the element alone.
        return addMapElement(mapElementType, geometry, null);
    }

    /**
     * Removes a map element
     * @param mapElementType the type of the element
     * @param elementId the id of the element to remove
     * @return SUCCESS/FAILURE
     */
    public synchronized boolean removeMapElement(final MapElementType mapElementType, final int elementId)
    {
        SequenceBuilder builder = new SequenceBuilder(mUnavService, getHandle());

        builder.first(InMsgID.MAPRENDERER_REMOVE_ELEMENTS,
                OutMsgID.MAPRENDERER_REMOVE_ELEMENTS_SUCCESS,
                OutMsgID.MAPRENDERER_REMOVE_ELEMENTS_FAILURE);

        try
        {
            // Only the session handle and elementId go into the message.
            builder.syncedSequence().start(new InMsgMaprendererRemoveElements(getHandle(), elementId));
            return true;
        }
        catch(UserApiError error)
        {
        }

        return false;
    }

    /**
     * Maps a tour to be drawn on the map.
     * @param tourId The id of the tour.
     * @param startIndex The first stop of the tour to be drawn.
     * @param maxStopIndex The last stop of the tour to be drawn.
     * @return TRUE on success, otherwise false.
     */
    public synchronized boolean mapTour(final int tourId,
                                        final int startIndex,
                                        final int maxStopIndex){

        SequenceBuilder builder = new SequenceBuilder(mUnavService, getHandle());

        builder.first(InMsgID.MAPRENDERER_MAP_TOUR,
                OutMsgID.MAPRENDERER_MAP_TOUR_SUCCESS,
                OutMsgID.MAPRENDERER_MAP_TOUR_FAILURE);

        try
        {
            // Start and max stop index are passed unchanged.
            builder.syncedSequence().start(
                    new InMsgMaprendererMapTour(getHandle(), tourId, startIndex, maxStopIndex));

            return true;
        }
        catch(UserApiError error)
        {
        }

        return false;
    }

    /**
     * Removes a tour from being drawn on the map.
     * @param tourId The id of the tour that is to be unmapped.
     * @param stopIndex The stop index of the tour.
     * @return TRUE on success, otherwise false.
     */
    public synchronized boolean unmapTour(final int tourId, final int stopIndex){

        SequenceBuilder builder = new SequenceBuilder(mUnavService, getHandle());

        builder.first(InMsgID.MAPRENDERER_UNMAP_TOUR,
                OutMsgID.MAPRENDERER_UNMAP_TOUR_SUCCESS,
                OutMsgID.MAPRENDERER_UNMAP_TOUR_FAILURE);

        try
        {
            builder.syncedSequence()
                    .start(new InMsgMaprendererUnmapTour(getHandle(), tourId, stopIndex));

            return true;
        }
        catch(UserApiError error)
        {
            Timber.e("MapRendererSession: unmapTour failed with msg-id: %s, session handle 0x%08x",
                    error.getOutMsg().getMsgId().toString(),
                    error.getOutMsg().getHandle());
        }

        return false;
    }

    /**
     * Map a breadcrumb to be drawn on the map.
     * @param breadcrumbId The breadcrumb id.
     * @param type The style to be used for rendering the breadcrumb
     * @return TRUE on success, otherwise false.
     */
    public synchronized boolean mapBreadcrumb(final int breadcrumbId, final int type)
    {
        SequenceBuilder builder = new SequenceBuilder(mUnavService, getHandle());

        builder.first(InMsgID.MAPRENDERER_MAP_BREADCRUMB,
                OutMsgID.MAPRENDERER_MAP_BREADCRUMB_SUCCESS,
                OutMsgID.MAPRENDERER_MAP_BREADCRUMB_FAILURE);

        try
        {
            builder.syncedSequence().start(
                    new InMsgMaprendererMapBreadcrumb(getHandle(), breadcrumbId, type));

            return true;
        }
        catch(UserApiError error)
        {
        }

        return false;
    }

    /**
     * Remove breadcrumb from being rendered.
     * @param breadcrumbId The breadcrumb id.
     * @return TRUE on success, otherwise false.
     */
    public synchronized boolean unmapBreadcrumb(final int breadcrumbId)
    {
        SequenceBuilder builder = new SequenceBuilder(mUnavService, getHandle());

        builder.first(InMsgID.MAPRENDERER_UNMAP_BREADCRUMB,
                OutMsgID.MAPRENDERER_UNMAP_BREADCRUMB_SUCCESS,
                OutMsgID.MAPRENDERER_UNMAP_BREADCRUMB_FAILURE);

        try
        {
            builder.syncedSequence()
                    .start(new InMsgMaprendererUnmapBreadcrumb(getHandle(), breadcrumbId));

            return true;
        }
        catch(UserApiError error)
        {
        }

        return false;
    }

    /**
     * Map a GPX track as an overlay.
     * @param trackId The track id specifies the track to map.
     * @param type  The style to be used for rendering the path
     * @return TRUE on success, otherwise false.
     */
    public synchronized boolean mapGpxTrack(final int trackId, final int type)
    {
        SequenceBuilder builder = new SequenceBuilder(mUnavService, getHandle());

        builder.first(InMsgID.MAPRENDERER_MAP_ROUTE_OR_GPXTRACK,
                OutMsgID.MAPRENDERER_MAP_ROUTE_OR_GPXTRACK_SUCCESS,
                OutMsgID.MAPRENDERER_MAP_ROUTE_OR_GPXTRACK_FAILURE);

        try
        {
            // GPX tracks go through the route-or-GPX-track message as an ExtendedRouteHandle of
            // type RT_GPX_TRACK.
            builder.syncedSequence().start(
                    new InMsgMaprendererMapRouteOrGpxTrack(getHandle(), new ExtendedRouteHandle(trackId, ExtendedRouteHandle.RouteType.RT_GPX_TRACK), type));

            return true;
        }
        catch(UserApiError error)
        {
        }

        return false;
    }

    /**
     * Remove trackId from being rendered.
     * @param trackId The track id specifies the track to unmap.
     * @return TRUE on success, otherwise false.
     */
    public synchronized boolean unmapGpxTrack(final int trackId)
    {
        SequenceBuilder builder = new SequenceBuilder(mUnavService, getHandle());

        builder.first(InMsgID.MAPRENDERER_UNMAP_ROUTE_OR_GPXTRACK,
                OutMsgID.MAPRENDERER_UNMAP_ROUTE_OR_GPXTRACK_SUCCESS,
                OutMsgID.MAPRENDERER_UNMAP_ROUTE_OR_GPXTRACK_FAILURE);

        try
        {
            // This must use the same route type as mapGpxTrack so it addresses the same track.
            builder.syncedSequence().start(
                    new InMsgMaprendererUnmapRouteOrGpxTrack(getHandle(), new ExtendedRouteHandle(trackId, ExtendedRouteHandle.RouteType.RT_GPX_TRACK)));

            return true;
        }
        catch(UserApiError error)
        {
        }

        return false;
    }

    /**
     * Sends the switch-elements message
     * @param value on/off
     * @param mapElementValueMaskPairs elements to set the new value for
     */
    private synchronized boolean sendSwitchMessage(int value,
                                                   ArrayList<MapElementValueMaskPair> mapElementValueMaskPairs)
    {
        // One value applies to every pair in the list.
        SequenceBuilder builder = new SequenceBuilder(mUnavService, getHandle());

        builder.first(InMsgID.MAPRENDERER_SWITCH_ELEMENTS,
                OutMsgID.MAPRENDERER_SWITCH_ELEMENTS_SUCCESS,
                OutMsgID.MAPRENDERER_SWITCH_ELEMENTS_FAILURE);

        try
        {
            builder.syncedSequence()
                    .start(new InMsgMaprendererSwitchElements(getHandle(), value, mapElementValueMaskPairs));

            return true;
        }
        catch(UserApiError error)
        {
        }

        return false;
    }
}
