/*
 * Wraps the map data requests of the Unav service behind plain method calls. Every method follows
 * the same pattern: it builds a SequenceBuilder on the shared service and registers one request ID
 * with its reply IDs. It then turns that into a synced sequence and starts it with the request
 * message. The constructor sends the configure request once. Only addMapElements hands its reply
 * back, and all other methods ignore the value returned by start.
 */
package com.mirator.fona.model.mapdata;

import com.mirator.fona.integration.IUnavService;
import com.mirator.fona.integration.util.sequence.Sequence;
import com.mirator.fona.integration.util.sequence.SequenceBuilder;
import com.mirator.fona.model.FonaModule;
import com.mirator.fona.model.IFonaConfig;
import com.mirator.userapi.InMsgID;
import com.mirator.userapi.OutMsgID;
import com.mirator.userapi.common.BearingHandle;
import com.mirator.userapi.common.ExtendedRouteHandle;
import com.mirator.userapi.inmsg.ExternalMapElementArrow;
import com.mirator.userapi.inmsg.ExternalMapElementIcon;
import com.mirator.userapi.inmsg.ExternalMapElementPolygon;
import com.mirator.userapi.inmsg.ExternalMapElementPolyline;
import com.mirator.userapi.inmsg.ExternalMapElementSVGBitmap;
import com.mirator.userapi.inmsg.ExternalMapElementText;
import com.mirator.userapi.inmsg.InMsgMapdataAddMapElements;
import com.mirator.userapi.inmsg.InMsgMapdataConfigure;
import com.mirator.userapi.inmsg.InMsgMapdataMapBearing;
import com.mirator.userapi.inmsg.InMsgMapdataMapBreadcrumb;
import com.mirator.userapi.inmsg.InMsgMapdataMapRouteNumberToRoute;
import com.mirator.userapi.inmsg.InMsgMapdataRemoveMapElements;
import com.mirator.userapi.inmsg.InMsgMapdataUnmapAllBearings;
import com.mirator.userapi.inmsg.InMsgMapdataUnmapAllBreadcrumbs;
import com.mirator.userapi.inmsg.InMsgMapdataUnmapAllRoutes;
import com.mirator.userapi.inmsg.InMsgMapdataUnmapBearing;
import com.mirator.userapi.inmsg.InMsgMapdataUnmapBreadcrumb;
import com.mirator.userapi.inmsg.InMsgMapdataUnmapRoute;
import com.mirator.userapi.outmsg.OutMsgMapdataAddMapElementsSuccess;

import java.util.ArrayList;

/**
 * This module manages external map elements and their mapping to bearings, breadcrumbs and routes
 */
public class MapdataModule extends FonaModule {

    /**
     * The only shared state; every request is built on this service.
     */
    private IUnavService mUnavService;

    /**
     * C'tor
     * @param unavService Unav service object
     * @param config Fona configuration providing the map data buffer limits
     */
    public MapdataModule(IUnavService unavService, IFonaConfig config) {
        // config is read only here, for the buffer limits, and the module keeps no reference to
        // it.
        mUnavService = unavService;

        SequenceBuilder sb = new SequenceBuilder(mUnavService);
        // Only a success reply ID is registered for configure, while every other request here also
        // lists a failure ID.
        sb.first(InMsgID.MAPDATA_CONFIGURE,
                OutMsgID.MAPDATA_CONFIGURE_SUCCESS);

        Sequence seq = sb.syncedSequence();
        // The buffer limits come from the config; the two literal 2 arguments are passed to the
        // message as they stand.
        seq.start(new InMsgMapdataConfigure(config.getMapDataBufferLimits(), 2, 2));

    }

    /**
     * Sends all six element lists in one request, in the order polygon, polyline, arrow, icon,
     * text, bitmap, which must match the message constructor's parameter order. Returns the
     * success reply as given by start; a reply of another type makes the cast throw
     * ClassCastException.
     */
    public OutMsgMapdataAddMapElementsSuccess addMapElements(ArrayList<ExternalMapElementPolygon> polygon,
                                                             ArrayList<ExternalMapElementPolyline> polyline,
                                                             ArrayList<ExternalMapElementArrow> arrow,
                                                             ArrayList<ExternalMapElementIcon> icon,
                                                             ArrayList<ExternalMapElementText> text,
                                                             ArrayList<ExternalMapElementSVGBitmap> bitmap)
    {
        SequenceBuilder sb = new SequenceBuilder(mUnavService);
        sb.first(InMsgID.MAPDATA_ADD_MAP_ELEMENTS,
                OutMsgID.MAPDATA_ADD_MAP_ELEMENTS_SUCCESS,
                OutMsgID.MAPDATA_ADD_MAP_ELEMENTS_FAILURE);

        Sequence seq = sb.syncedSequence();
        InMsgMapdataAddMapElements data = new InMsgMapdataAddMapElements(polygon, polyline, arrow, icon, text, bitmap);

        OutMsgMapdataAddMapElementsSuccess res = (OutMsgMapdataAddMapElementsSuccess)seq.start(data);

        return res;
    }

    /**
     * Takes no arguments, so the request names no particular elements.
     */
    public void removeMapElements()
    {
        SequenceBuilder sb = new SequenceBuilder(mUnavService);
        sb.first(InMsgID.MAPDATA_REMOVE_MAP_ELEMENTS,
                OutMsgID.MAPDATA_REMOVE_MAP_ELEMENTS_SUCCESS,
                OutMsgID.MAPDATA_REMOVE_MAP_ELEMENTS_FAILURE);

        Sequence seq = sb.syncedSequence();
        seq.start(new InMsgMapdataRemoveMapElements());
    }

    /**
     * Links the map element with this ID to the given bearing handle; its counterparts are
     * unmapBearing with the same handle and unmapAllBearings.
     */
    public void mapBearing(int elementId, BearingHandle handle)
    {
        SequenceBuilder sb = new SequenceBuilder(mUnavService);
        sb.first(InMsgID.MAPDATA_MAP_BEARING,
                OutMsgID.MAPDATA_MAP_BEARING_SUCCESS,
                OutMsgID.MAPDATA_MAP_BEARING_FAILURE);

        Sequence seq = sb.syncedSequence();
        seq.start(new InMsgMapdataMapBearing(elementId, handle));
    }

    /**
     * Links the element to the breadcrumb given by the second argument, which is passed through as
     * received.
     */
    public void mapBreadcrumb(int elementId, int wapypointId)
    {
        SequenceBuilder sb = new SequenceBuilder(mUnavService);
        sb.first(InMsgID.MAPDATA_MAP_BREADCRUMB,
                OutMsgID.MAPDATA_MAP_BREADCRUMB_SUCCESS,
                OutMsgID.MAPDATA_MAP_BREADCRUMB_FAILURE);

        Sequence seq = sb.syncedSequence();
        seq.start(new InMsgMapdataMapBreadcrumb(elementId, wapypointId));
    }

    /**
     * Links the element to the route given by the handle, using the ROUTE_TO_ROUTE_NUMBER request
     * IDs; its counterparts are unmapRoute and unmapAllRoutes.
     */
    public void mapRoute(int elementId, ExtendedRouteHandle handle)
    {
        SequenceBuilder sb = new SequenceBuilder(mUnavService);
        sb.first(InMsgID.MAPDATA_MAP_ROUTE_TO_ROUTE_NUMBER,
                OutMsgID.MAPDATA_MAP_ROUTE_TO_ROUTE_NUMBER_SUCCESS,
                OutMsgID.MAPDATA_MAP_ROUTE_TO_ROUTE_NUMBER_FAILURE);

        Sequence seq = sb.syncedSequence();
        seq.start(new InMsgMapdataMapRouteNumberToRoute(elementId, handle));
    }

    /**
     * Removes a bearing link by its handle alone; no element ID is sent.
     */
    public void unmapBearing(BearingHandle handle)
    {
        SequenceBuilder sb = new SequenceBuilder(mUnavService);
        sb.first(InMsgID.MAPDATA_UNMAP_BEARING,
                OutMsgID.MAPDATA_UNMAP_BEARING_SUCCESS,
                OutMsgID.MAPDATA_UNMAP_BEARING_FAILURE);

        Sequence seq = sb.syncedSequence();
        seq.start(new InMsgMapdataUnmapBearing(handle));
    }

    /**
     * Removes a breadcrumb link by ID; no element ID is sent.
     */
    public void unmapBreadcrumb(int breadcrumbId)
    {
        SequenceBuilder sb = new SequenceBuilder(mUnavService);
        sb.first(InMsgID.MAPDATA_UNMAP_BREADCRUMB,
                OutMsgID.MAPDATA_UNMAP_BREADCRUMB_SUCCESS,
                OutMsgID.MAPDATA_UNMAP_BREADCRUMB_FAILURE);

        Sequence seq = sb.syncedSequence();
        seq.start(new InMsgMapdataUnmapBreadcrumb(breadcrumbId));
    }

    /**
     * Removes a route link by its handle alone; the reply is ignored.
     */
    public void unmapRoute(ExtendedRouteHandle handle)
    {
        SequenceBuilder sb = new SequenceBuilder(mUnavService);
        sb.first(InMsgID.MAPDATA_UNMAP_ROUTE,
                OutMsgID.MAPDATA_UNMAP_ROUTE_SUCCESS,
                OutMsgID.MAPDATA_UNMAP_ROUTE_FAILURE);

        Sequence seq = sb.syncedSequence();
        seq.start(new InMsgMapdataUnmapRoute(handle));
    }

    /**
     * Sends a request with no arguments, covering bearings as a whole rather than one handle.
     */
    public void unmapAllBearings()
    {
        SequenceBuilder sb = new SequenceBuilder(mUnavService);
        sb.first(InMsgID.MAPDATA_UNMAP_ALL_BEARINGS,
                OutMsgID.MAPDATA_UNMAP_ALL_BEARINGS_SUCCESS,
                OutMsgID.MAPDATA_UNMAP_ALL_BEARINGS_FAILURE);

        Sequence seq = sb.syncedSequence();
        seq.start(new InMsgMapdataUnmapAllBearings());
    }

    /**
     * Sends a request with no arguments, covering breadcrumbs as a whole rather than one ID.
     */
    public void unmapAllBreadcrumbs()
    {
        SequenceBuilder sb = new SequenceBuilder(mUnavService);
        sb.first(InMsgID.MAPDATA_UNMAP_ALL_BREADCRUMBS,
                OutMsgID.MAPDATA_UNMAP_ALL_BREADCRUMBS_SUCCESS,
                OutMsgID.MAPDATA_UNMAP_ALL_BREADCRUMBS_FAILURE);

        Sequence seq = sb.syncedSequence();
        seq.start(new InMsgMapdataUnmapAllBreadcrumbs());
    }

    /**
     * Sends a request with no arguments, covering routes as a whole rather than one handle.
     */
    public void unmapAllRoutes()
    {
        SequenceBuilder sb = new SequenceBuilder(mUnavService);
        sb.first(InMsgID.MAPDATA_UNMAP_ALL_ROUTES,
                OutMsgID.MAPDATA_UNMAP_ALL_ROUTES_SUCCESS,
                OutMsgID.MAPDATA_UNMAP_ALL_ROUTES_FAILURE);

        Sequence seq = sb.syncedSequence();
        seq.start(new InMsgMapdataUnmapAllRoutes());
    }
}
