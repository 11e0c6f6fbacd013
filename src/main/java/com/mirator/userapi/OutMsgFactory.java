/*
 * Turns each incoming COutMsg into a typed OutMsg, chosen by its message id. The constructor fills
 * a HashMap from OutMsgID to an IOutMsgCreator, with one put per supported id, grouped by the
 * module that sends it. create then looks up the id of each message. It hands the message buffer
 * to the matching creator, or wraps the buffer in OutMsgUnkown when the id has no entry. The map
 * is written only in the constructor, so every registration is in place before any create call can
 * run. Supporting a new message type means adding one put in the constructor.
 */
package com.mirator.userapi;

import com.mirator.userapi.outmsg.OutMsgAntDataUpdated;
import com.mirator.userapi.outmsg.OutMsgAntStartSensorFailure;
import com.mirator.userapi.outmsg.OutMsgAntStartSensorSimulationFailure;
import com.mirator.userapi.outmsg.OutMsgAntStartSensorSimulationSuccess;
import com.mirator.userapi.outmsg.OutMsgAntStartSensorSuccess;
import com.mirator.userapi.outmsg.OutMsgAntStopSensorFailure;
import com.mirator.userapi.outmsg.OutMsgAntStopSensorSimulationFailure;
import com.mirator.userapi.outmsg.OutMsgAntStopSensorSimulationSuccess;
import com.mirator.userapi.outmsg.OutMsgAntStopSensorSuccess;
import com.mirator.userapi.outmsg.OutMsgBarometerDataUpdated;
import com.mirator.userapi.outmsg.OutMsgBearingDataUpdated;
import com.mirator.userapi.outmsg.OutMsgCompassCalibrationDataUpdated;
import com.mirator.userapi.outmsg.OutMsgCompassDataUpdated;
import com.mirator.userapi.outmsg.OutMsgDalQueryCachingSuccess;
import com.mirator.userapi.outmsg.OutMsgDataobjectsearchRadialSearchSuccess;
import com.mirator.userapi.outmsg.OutMsgDtmGenerateElevationprofileSuccess;
import com.mirator.userapi.outmsg.OutMsgFbfpoisearchAddAttribsAndCatsToIndexFailure;
import com.mirator.userapi.outmsg.OutMsgFbfpoisearchAddAttribsAndCatsToIndexSuccess;
import com.mirator.userapi.outmsg.OutMsgFbfpoisearchChangePoisFailure;
import com.mirator.userapi.outmsg.OutMsgFbfpoisearchChangePoisSuccess;
import com.mirator.userapi.outmsg.OutMsgFbfpoisearchCreatePoiListSuccess;
import com.mirator.userapi.outmsg.OutMsgFbfpoisearchFilterPoiListSuccess;
import com.mirator.userapi.outmsg.OutMsgFbfpoisearchInitSuccess;
import com.mirator.userapi.outmsg.OutMsgFbfpoisearchPoiListEntries;
import com.mirator.userapi.outmsg.OutMsgFbfpoisearchResetPoiChangesFailure;
import com.mirator.userapi.outmsg.OutMsgFbfpoisearchResetPoiChangesSuccess;
import com.mirator.userapi.outmsg.OutMsgFbfpoisearchSearchPoisProgress;
import com.mirator.userapi.outmsg.OutMsgFbfpoisearchSearchPoisSuccess;
import com.mirator.userapi.outmsg.OutMsgFbfpoisearchSortPoiListSuccess;
import com.mirator.userapi.outmsg.OutMsgGeocoderAddressSearch;
import com.mirator.userapi.outmsg.OutMsgGeocoderSearchSuccess;
import com.mirator.userapi.outmsg.OutMsgGeocoderSetCitySuccess;
import com.mirator.userapi.outmsg.OutMsgGeocoderSetSuccess;
import com.mirator.userapi.outmsg.OutMsgGpsDataUpdated;
import com.mirator.userapi.outmsg.OutMsgGpxloaderGetClosestTrackpointSuccess;
import com.mirator.userapi.outmsg.OutMsgGpxloaderGetDistancesAndTimestampsSuccess;
import com.mirator.userapi.outmsg.OutMsgGpxloaderLoadTrackSuccess;
import com.mirator.userapi.outmsg.OutMsgGpxloaderReadMetadataSuccess;
import com.mirator.userapi.outmsg.OutMsgGpxrecorderStatechanged;
import com.mirator.userapi.outmsg.OutMsgGuidanceDistanceUpdate;
import com.mirator.userapi.outmsg.OutMsgGuidanceManeuverUpdate;
import com.mirator.userapi.outmsg.OutMsgIndexRequestCountryCodeListSuccess;
import com.mirator.userapi.outmsg.OutMsgLoopfilterUpdate;
import com.mirator.userapi.outmsg.OutMsgMapdataAddMapElementsSuccess;
import com.mirator.userapi.outmsg.OutMsgMapdataMapBearingFailure;
import com.mirator.userapi.outmsg.OutMsgMapdataMapBearingSuccess;
import com.mirator.userapi.outmsg.OutMsgMapdataMapBreadcrumbFailure;
import com.mirator.userapi.outmsg.OutMsgMapdataMapBreadcrumbSuccess;
import com.mirator.userapi.outmsg.OutMsgMapdataMapRouteNumberToRouteFailure;
import com.mirator.userapi.outmsg.OutMsgMapdataMapRouteNumberToRouteSuccess;
import com.mirator.userapi.outmsg.OutMsgMapdataPoiRetrievalFinished;
import com.mirator.userapi.outmsg.OutMsgMapdataPoisAvailable;
import com.mirator.userapi.outmsg.OutMsgMapdataUnmapBearingFailure;
import com.mirator.userapi.outmsg.OutMsgMapdataUnmapBearingSuccess;
import com.mirator.userapi.outmsg.OutMsgMapdataUnmapBreadcrumbFailure;
import com.mirator.userapi.outmsg.OutMsgMapdataUnmapBreadcrumbSuccess;
import com.mirator.userapi.outmsg.OutMsgMapdataUnmapRouteFailure;
import com.mirator.userapi.outmsg.OutMsgMapdataUnmapRouteSuccess;
import com.mirator.userapi.outmsg.OutMsgMapmatcherUpdated;
import com.mirator.userapi.outmsg.OutMsgMaprendererAddElementSuccess;
import com.mirator.userapi.outmsg.OutMsgMaprendererAddPrimitiveConfigsSuccess;
import com.mirator.userapi.outmsg.OutMsgMaprendererCloneConfigSheetSuccess;
import com.mirator.userapi.outmsg.OutMsgMaprendererDrawMapSuccess;
import com.mirator.userapi.outmsg.OutMsgMaprendererGetPrimitiveConfigsSuccess;
import com.mirator.userapi.outmsg.OutMsgMaprendererGetPrimitivePropertySuccess;
import com.mirator.userapi.outmsg.OutMsgMaprendererLoadConfigSheetFailure;
import com.mirator.userapi.outmsg.OutMsgMaprendererLoadConfigSheetSuccess;
import com.mirator.userapi.outmsg.OutMsgPoisearchAccessPoiListFailure;
import com.mirator.userapi.outmsg.OutMsgPoisearchAccessPoiListSuccess;
import com.mirator.userapi.outmsg.OutMsgPoisearchChangePoisFailure;
import com.mirator.userapi.outmsg.OutMsgPoisearchChangePoisSuccess;
import com.mirator.userapi.outmsg.OutMsgPoisearchCreatePoiListSuccess;
import com.mirator.userapi.outmsg.OutMsgPoisearchDestroyPoiListFailure;
import com.mirator.userapi.outmsg.OutMsgPoisearchDestroyPoiListSuccess;
import com.mirator.userapi.outmsg.OutMsgPoisearchFilterPoiListFailure;
import com.mirator.userapi.outmsg.OutMsgPoisearchFilterPoiListSuccess;
import com.mirator.userapi.outmsg.OutMsgPoisearchSearchPoisProgress;
import com.mirator.userapi.outmsg.OutMsgPoisearchSearchPoisSuccess;
import com.mirator.userapi.outmsg.OutMsgPoisearchSortPoiListFailure;
import com.mirator.userapi.outmsg.OutMsgPoisearchSortPoiListSuccess;
import com.mirator.userapi.outmsg.OutMsgProximityDestinationReached;
import com.mirator.userapi.outmsg.OutMsgReversegeocoderSearchSuccess;
import com.mirator.userapi.outmsg.OutMsgRoutingCalculateRouteFailure;
import com.mirator.userapi.outmsg.OutMsgRoutingCalculateRouteProgress;
import com.mirator.userapi.outmsg.OutMsgRoutingCalculateRouteStartFailure;
import com.mirator.userapi.outmsg.OutMsgRoutingCalculateRouteSuccess;
import com.mirator.userapi.outmsg.OutMsgRoutingChangeZFailure;
import com.mirator.userapi.outmsg.OutMsgRoutingChangeZSuccess;
import com.mirator.userapi.outmsg.OutMsgRoutingConcatenateRoutesFailure;
import com.mirator.userapi.outmsg.OutMsgRoutingConcatenateRoutesSuccess;
import com.mirator.userapi.outmsg.OutMsgRoutingCreateJunctionListSnapshotFailure;
import com.mirator.userapi.outmsg.OutMsgRoutingCreateJunctionListSnapshotSuccess;
import com.mirator.userapi.outmsg.OutMsgRoutingCreateManeuverListSnapshotFailure;
import com.mirator.userapi.outmsg.OutMsgRoutingCreateManeuverListSnapshotSuccess;
import com.mirator.userapi.outmsg.OutMsgRoutingCreateRiseRouteFailure;
import com.mirator.userapi.outmsg.OutMsgRoutingCreateRiseRouteSuccess;
import com.mirator.userapi.outmsg.OutMsgRoutingCreateRisesFailure;
import com.mirator.userapi.outmsg.OutMsgRoutingCreateRisesSuccess;
import com.mirator.userapi.outmsg.OutMsgRoutingDeleteRouteFailure;
import com.mirator.userapi.outmsg.OutMsgRoutingDeleteRoutingGraphFailure;
import com.mirator.userapi.outmsg.OutMsgRoutingGetRouteBoundingBoxFailure;
import com.mirator.userapi.outmsg.OutMsgRoutingGetRouteBoundingBoxSuccess;
import com.mirator.userapi.outmsg.OutMsgRoutingGetRouteStatsFailure;
import com.mirator.userapi.outmsg.OutMsgRoutingGetRouteStatsSuccess;
import com.mirator.userapi.outmsg.OutMsgRoutingInvertRouteFailure;
import com.mirator.userapi.outmsg.OutMsgRoutingInvertRouteSuccess;
import com.mirator.userapi.outmsg.OutMsgRoutingRemoveRouteRestoreDataFailure;
import com.mirator.userapi.outmsg.OutMsgRoutingRouteGeometryUpdated;
import com.mirator.userapi.outmsg.OutMsgRoutingSaveGpsTrackFailure;
import com.mirator.userapi.outmsg.OutMsgRoutingSaveRouteRestoreDataFailure;
import com.mirator.userapi.outmsg.OutMsgRoutingTrimCorridorFailure;
import com.mirator.userapi.outmsg.OutMsgSensorfusionDataUpdated;
import com.mirator.userapi.outmsg.OutMsgSensorpositionhandlingAddFailure;
import com.mirator.userapi.outmsg.OutMsgSensorpositionhandlingAddSuccess;
import com.mirator.userapi.outmsg.OutMsgTourAbortCalculationFailure;
import com.mirator.userapi.outmsg.OutMsgTourAbortCalculationSuccess;
import com.mirator.userapi.outmsg.OutMsgTourBearingDataUpdated;
import com.mirator.userapi.outmsg.OutMsgTourCalculateFailure;
import com.mirator.userapi.outmsg.OutMsgTourCalculateProgress;
import com.mirator.userapi.outmsg.OutMsgTourCalculateSuccess;
import com.mirator.userapi.outmsg.OutMsgTourCreateElevationProfileFailure;
import com.mirator.userapi.outmsg.OutMsgTourCreateElevationProfileSuccess;
import com.mirator.userapi.outmsg.OutMsgTourCreateFailure;
import com.mirator.userapi.outmsg.OutMsgTourCreateSuccess;
import com.mirator.userapi.outmsg.OutMsgTourDeleteDestinationFailure;
import com.mirator.userapi.outmsg.OutMsgTourDeleteDestinationSuccess;
import com.mirator.userapi.outmsg.OutMsgTourDeleteElevationProfileFailure;
import com.mirator.userapi.outmsg.OutMsgTourDeleteElevationProfileSuccess;
import com.mirator.userapi.outmsg.OutMsgTourDeleteRouteFailure;
import com.mirator.userapi.outmsg.OutMsgTourDeleteRouteSuccess;
import com.mirator.userapi.outmsg.OutMsgTourDistanceUpdated;
import com.mirator.userapi.outmsg.OutMsgTourDragDeleteFailure;
import com.mirator.userapi.outmsg.OutMsgTourDragDeleteSuccess;
import com.mirator.userapi.outmsg.OutMsgTourDragFailure;
import com.mirator.userapi.outmsg.OutMsgTourDragSuccess;
import com.mirator.userapi.outmsg.OutMsgTourElevationProfileUpdated;
import com.mirator.userapi.outmsg.OutMsgTourEndDraggingFailure;
import com.mirator.userapi.outmsg.OutMsgTourFindPathwaysFailure;
import com.mirator.userapi.outmsg.OutMsgTourFindPathwaysSuccess;
import com.mirator.userapi.outmsg.OutMsgTourGetDestinationFailure;
import com.mirator.userapi.outmsg.OutMsgTourGetDestinationHandlesSuccess;
import com.mirator.userapi.outmsg.OutMsgTourGetDestinationSuccess;
import com.mirator.userapi.outmsg.OutMsgTourGetElevationProfileFailure;
import com.mirator.userapi.outmsg.OutMsgTourGetElevationProfileSuccess;
import com.mirator.userapi.outmsg.OutMsgTourGuidanceUpdated;
import com.mirator.userapi.outmsg.OutMsgTourInsertDestinationFailure;
import com.mirator.userapi.outmsg.OutMsgTourInsertDestinationSuccess;
import com.mirator.userapi.outmsg.OutMsgTourInsertGpxTrackSuccess;
import com.mirator.userapi.outmsg.OutMsgTourInsertWayFailure;
import com.mirator.userapi.outmsg.OutMsgTourInsertWaySuccess;
import com.mirator.userapi.outmsg.OutMsgTourInvertFailure;
import com.mirator.userapi.outmsg.OutMsgTourInvertSuccess;
import com.mirator.userapi.outmsg.OutMsgTourManeuverUpdated;
import com.mirator.userapi.outmsg.OutMsgTourMoveDestinationFailure;
import com.mirator.userapi.outmsg.OutMsgTourMoveDestinationSuccess;
import com.mirator.userapi.outmsg.OutMsgTourPrepareDraggingFailure;
import com.mirator.userapi.outmsg.OutMsgTourPrepareDraggingSuccess;
import com.mirator.userapi.outmsg.OutMsgTourProximityReached;
import com.mirator.userapi.outmsg.OutMsgTourReachDestinationFailure;
import com.mirator.userapi.outmsg.OutMsgTourRoutingCreateJunctionListSnapshotFailure;
import com.mirator.userapi.outmsg.OutMsgTourRoutingCreateJunctionListSnapshotSuccess;
import com.mirator.userapi.outmsg.OutMsgTourRoutingCreateManeuverListSnapshotFailure;
import com.mirator.userapi.outmsg.OutMsgTourRoutingCreateManeuverListSnapshotSuccess;
import com.mirator.userapi.outmsg.OutMsgTourRoutingGetRouteStatsFailure;
import com.mirator.userapi.outmsg.OutMsgTourRoutingGetRouteStatsSuccess;
import com.mirator.userapi.outmsg.OutMsgTourSaveGpsTrackFailure;
import com.mirator.userapi.outmsg.OutMsgTourSaveGpsTrackSuccess;
import com.mirator.userapi.outmsg.OutMsgTourStartElevationProfileUpdatesFailure;
import com.mirator.userapi.outmsg.OutMsgTourStartElevationProfileUpdatesSuccess;
import com.mirator.userapi.outmsg.OutMsgTourStartGuidanceFailure;
import com.mirator.userapi.outmsg.OutMsgTourStartGuidanceSuccess;
import com.mirator.userapi.outmsg.OutMsgTourStopGuidanceFailure;
import com.mirator.userapi.outmsg.OutMsgTourStopGuidanceSuccess;
import com.mirator.userapi.outmsg.OutMsgTourTrackBearingDataUpdated;
import com.mirator.userapi.outmsg.OutMsgTourUpdateDestinationFailure;
import com.mirator.userapi.outmsg.OutMsgTourUpdateDestinationSuccess;
import com.mirator.userapi.outmsg.OutMsgTrackbearingUpdated;
import com.mirator.userapi.outmsg.OutMsgTrackrouteCalculateFailure;
import com.mirator.userapi.outmsg.OutMsgTrackrouteCalculateSuccess;
import com.mirator.userapi.outmsg.OutMsgTrackrouteMatchSuccess;
import com.mirator.userapi.outmsg.OutMsgTrackrouteProgress;
import com.mirator.userapi.outmsg.OutMsgUnkown;
import com.mirator.userapi.outmsg.OutMsgVoiceguidanceAnnouncementPromptStarted;
import com.mirator.userapi.outmsg.OutMsgVoiceguidanceAnnouncementPrompted;
import com.mirator.userapi.outmsg.OutMsgVoiceguidanceConfigureSuccess;

import java.util.HashMap;

/**
 * This class creates all output messages
 * that are coming from UNav
 */
final class OutMsgFactory {

    /**
     * Registry from message id to the creator that builds that id's typed message. It is written
     * only in the constructor and read only by create. A HashMap put on a key already present
     * replaces the earlier value, so registering the same id twice keeps only the last creator.
     * Nothing here removes entries, so for the life of this factory an id is either always built
     * by its creator or always turned into OutMsgUnkown.
     */
    private HashMap<OutMsgID, IOutMsgCreator> mCreators = new HashMap<>();

    /**
     * Fills the registry before the factory can be used. The order of the puts does not affect
     * lookups, since a HashMap lookup depends only on the key; the grouping by module is for
     * reading only. Each put builds its own Creator instance, even where the same Creator class is
     * registered under several ids, as with RandomAccessListChunk and the geocoder search and set
     * classes.
     */
    OutMsgFactory() {
        // Insert specific creators of all different output message types into the
        // map
        // DalQueryCachingSuccessOutMessages
        mCreators.put(OutMsgID.DAL_QUERY_CACHING_SUCCESS, new OutMsgDalQueryCachingSuccess.Creator());

        // VoiceGuidance out messages
        mCreators.put(OutMsgID.VOICEGUIDANCE_CONFIGURE_SUCCESS, new OutMsgVoiceguidanceConfigureSuccess.Creator());
        // The two announcement events get separate classes, so they arrive as distinct OutMsg
        // types instead of one shared type.
        mCreators.put(OutMsgID.VOICEGUIDANCE_ANNOUNCEMENT_PROMPTED, new OutMsgVoiceguidanceAnnouncementPrompted.Creator());
        // This id differs from the one above by a single word, and the class names follow the same
        // pattern. When editing, check that each id is paired with the class meant for it.
        mCreators.put(OutMsgID.VOICEGUIDANCE_ANNOUNCEMENT_PROMPT_STARTED, new OutMsgVoiceguidanceAnnouncementPromptStarted.Creator());

        // Map renderer out messages
        mCreators.put(OutMsgID.MAPRENDERER_DRAW_MAP_SUCCESS, new OutMsgMaprendererDrawMapSuccess.Creator());
        // Loading a config sheet is the only renderer operation with both a success and a failure
        // id registered here.
        mCreators.put(OutMsgID.MAPRENDERER_LOAD_CONFIG_SHEET_SUCCESS, new OutMsgMaprendererLoadConfigSheetSuccess.Creator());
        // The failure id has its own class, so a caller can tell a failed load from a successful
        // one by the type that create returns.
        mCreators.put(OutMsgID.MAPRENDERER_LOAD_CONFIG_SHEET_FAILURE, new OutMsgMaprendererLoadConfigSheetFailure.Creator());
        // Cloning a config sheet is registered only for success.
        mCreators.put(OutMsgID.MAPRENDERER_CLONE_CONFIG_SHEET_SUCCESS, new OutMsgMaprendererCloneConfigSheetSuccess.Creator());
        // The id says ADD_ELEMENTS while the class says AddElement. The pairing is fixed by this
        // put, not by the names, so a rename on either side must keep this line in step.
        mCreators.put(OutMsgID.MAPRENDERER_ADD_ELEMENTS_SUCCESS, new OutMsgMaprendererAddElementSuccess.Creator());
        // Adding and getting primitive configs are separate ids with separate classes, even though
        // the names differ by one verb.
        mCreators.put(OutMsgID.MAPRENDERER_ADD_PRIMITIVE_CONFIGS_SUCCESS, new OutMsgMaprendererAddPrimitiveConfigsSuccess.Creator());
        mCreators.put(OutMsgID.MAPRENDERER_GET_PRIMITIVE_CONFIGS_SUCCESS, new OutMsgMaprendererGetPrimitiveConfigsSuccess.Creator());
        // Apart from LOAD_CONFIG_SHEET_FAILURE, every renderer id registered in this group is a
        // success id. A renderer message with any id not listed here reaches create with no entry
        // and comes back as OutMsgUnkown.
        mCreators.put(OutMsgID.MAPRENDERER_GET_PRIMITIVE_PROPERTY_SUCCESS, new OutMsgMaprendererGetPrimitivePropertySuccess.Creator());

        // IndexRequestCountryCodeListOutMessages
        mCreators.put(OutMsgID.INDEX_REQUEST_COUNTRY_CODE_LIST_SUCCESS, new OutMsgIndexRequestCountryCodeListSuccess.Creator());

        // Routing out messages
        mCreators.put(OutMsgID.ROUTING_CALCULATE_ROUTE_START_FAILURE, new OutMsgRoutingCalculateRouteStartFailure.Creator());
        // Route calculation has three outcome ids, progress, success and failure, each with its
        // own class. These are separate from the start failure registered just above.
        mCreators.put(OutMsgID.ROUTING_CALCULATE_ROUTE_PROGRESS, new OutMsgRoutingCalculateRouteProgress.Creator());
        // The success and the failure of a calculation are different classes, so a caller can
        // branch on the type that create returns.
        mCreators.put(OutMsgID.ROUTING_CALCULATE_ROUTE_SUCCESS, new OutMsgRoutingCalculateRouteSuccess.Creator());
        mCreators.put(OutMsgID.ROUTING_CALCULATE_ROUTE_FAILURE, new OutMsgRoutingCalculateRouteFailure.Creator());
        // Inverting a route has a success and a failure id, each mapped to its own class.
        mCreators.put(OutMsgID.ROUTING_INVERT_ROUTE_SUCCESS, new OutMsgRoutingInvertRouteSuccess.Creator());
        mCreators.put(OutMsgID.ROUTING_INVERT_ROUTE_FAILURE, new OutMsgRoutingInvertRouteFailure.Creator());
        // The failure id is put before the success id here, unlike most pairs. The order makes no
        // difference to lookups.
        mCreators.put(OutMsgID.ROUTING_CHANGE_Z_FAILURE, new OutMsgRoutingChangeZFailure.Creator());
        mCreators.put(OutMsgID.ROUTING_CHANGE_Z_SUCCESS, new OutMsgRoutingChangeZSuccess.Creator());
        // Getting route statistics has a success and a failure id, each mapped to its own class.
        mCreators.put(OutMsgID.ROUTING_GET_ROUTE_STATS_SUCCESS, new OutMsgRoutingGetRouteStatsSuccess.Creator());
        mCreators.put(OutMsgID.ROUTING_GET_ROUTE_STATS_FAILURE, new OutMsgRoutingGetRouteStatsFailure.Creator());
        // Getting the route bounding box has a success and a failure id, each mapped to its own
        // class.
        mCreators.put(OutMsgID.ROUTING_GET_ROUTE_BOUNDING_BOX_SUCCESS, new OutMsgRoutingGetRouteBoundingBoxSuccess.Creator());
        mCreators.put(OutMsgID.ROUTING_GET_ROUTE_BOUNDING_BOX_FAILURE, new OutMsgRoutingGetRouteBoundingBoxFailure.Creator());
        // Creating a junction list snapshot has its own success and failure classes. Reading the
        // snapshot goes through the access id two lines below, which uses a different message
        // class.
        mCreators.put(OutMsgID.ROUTING_CREATE_JUNCTION_LIST_SNAPSHOT_SUCCESS, new OutMsgRoutingCreateJunctionListSnapshotSuccess.Creator());
        mCreators.put(OutMsgID.ROUTING_CREATE_JUNCTION_LIST_SNAPSHOT_FAILURE, new OutMsgRoutingCreateJunctionListSnapshotFailure.Creator());
        // Access to a junction list snapshot is built by RandomAccessListChunk rather than by a
        // routing class. The same Creator class is also registered for the maneuver list access id
        // and for the three geocoder result access ids. A creator receives only the buffer, so all
        // five ids yield objects of one class. RandomAccessListChunk needs no import because it is
        // in this package.
        mCreators.put(OutMsgID.ROUTING_ACCESS_JUNCTION_LIST_SNAPSHOT_SUCCESS, new RandomAccessListChunk.Creator());
        // The route geometry update id has no success or failure suffix; it maps to a single class
        // of its own.
        mCreators.put(OutMsgID.ROUTING_ROUTE_GEOMETRY_UPDATED, new OutMsgRoutingRouteGeometryUpdated.Creator());
        // Concatenating routes has a failure and a success id, each mapped to its own class.
        mCreators.put(OutMsgID.ROUTING_CONCATENATE_ROUTES_FAILURE, new OutMsgRoutingConcatenateRoutesFailure.Creator());
        mCreators.put(OutMsgID.ROUTING_CONCATENATE_ROUTES_SUCCESS, new OutMsgRoutingConcatenateRoutesSuccess.Creator());
        // Creating rises and creating a rise route are separate operations, and each has its own
        // success and failure classes.
        mCreators.put(OutMsgID.ROUTING_CREATE_RISES_FAILURE, new OutMsgRoutingCreateRisesFailure.Creator());
        mCreators.put(OutMsgID.ROUTING_CREATE_RISES_SUCCESS, new OutMsgRoutingCreateRisesSuccess.Creator());
        // Creating a rise route has a failure and a success id, each mapped to its own class.
        mCreators.put(OutMsgID.ROUTING_CREATE_RISE_ROUTE_FAILURE, new OutMsgRoutingCreateRiseRouteFailure.Creator());
        mCreators.put(OutMsgID.ROUTING_CREATE_RISE_ROUTE_SUCCESS, new OutMsgRoutingCreateRiseRouteSuccess.Creator());
        // From here down to the trim corridor entry, only failure ids are registered. This covers
        // deleting the routing graph or a route, saving or removing route restore data, saving a
        // GPS track and trimming the corridor. Any other id for these operations has no entry, so
        // create returns OutMsgUnkown for it.
        mCreators.put(OutMsgID.ROUTING_DELETE_ROUTING_GRAPH_FAILURE, new OutMsgRoutingDeleteRoutingGraphFailure.Creator());
        mCreators.put(OutMsgID.ROUTING_DELETE_ROUTE_FAILURE, new OutMsgRoutingDeleteRouteFailure.Creator());
        mCreators.put(OutMsgID.ROUTING_SAVE_ROUTE_RESTORE_DATA_FAILURE, new OutMsgRoutingSaveRouteRestoreDataFailure.Creator());
        mCreators.put(OutMsgID.ROUTING_REMOVE_ROUTE_RESTORE_DATA_FAILURE, new OutMsgRoutingRemoveRouteRestoreDataFailure.Creator());
        // The routing GPS track save has only this failure id registered here. The tour module's
        // save GPS track has both a success and a failure id further down.
        mCreators.put(OutMsgID.ROUTING_SAVE_GPS_TRACK_FAILURE, new OutMsgRoutingSaveGpsTrackFailure.Creator());
        mCreators.put(OutMsgID.ROUTING_TRIM_CORRIDOR_FAILURE, new OutMsgRoutingTrimCorridorFailure.Creator());
        // The maneuver list snapshot follows the same pattern as the junction list: its own create
        // classes, plus a shared chunk class for access.
        mCreators.put(OutMsgID.ROUTING_CREATE_MANEUVER_LIST_SNAPSHOT_SUCCESS, new OutMsgRoutingCreateManeuverListSnapshotSuccess.Creator());
        mCreators.put(OutMsgID.ROUTING_CREATE_MANEUVER_LIST_SNAPSHOT_FAILURE, new OutMsgRoutingCreateManeuverListSnapshotFailure.Creator());
        // This id is built by the same Creator class as the junction list access. Objects from
        // both ids have the same class and differ only in the buffer they carry.
        mCreators.put(OutMsgID.ROUTING_ACCESS_MANEUVER_LIST_SNAPSHOT_SUCCESS, new RandomAccessListChunk.Creator());

        // Guidance out messages
        mCreators.put(OutMsgID.GUIDANCE_MANEUVER_UPDATE, new OutMsgGuidanceManeuverUpdate.Creator());
        // Guidance sends separate update ids for maneuvers and for distance, each mapped to its
        // own class.
        mCreators.put(OutMsgID.GUIDANCE_DISTANCE_UPDATE, new OutMsgGuidanceDistanceUpdate.Creator());

        // Mapdata out messages
        mCreators.put(OutMsgID.MAPDATA_ADD_MAP_ELEMENTS_SUCCESS, new OutMsgMapdataAddMapElementsSuccess.Creator());
        // POIs being available and POI retrieval being finished are two ids with two classes.
        mCreators.put(OutMsgID.MAPDATA_POIS_AVAILABLE, new OutMsgMapdataPoisAvailable.Creator());
        // The POI retrieval finished id gets a class of its own, separate from the POIs-available
        // one above.
        mCreators.put(OutMsgID.MAPDATA_POI_RETRIEVAL_FINISHED, new OutMsgMapdataPoiRetrievalFinished.Creator());
        // The id reads MAP_ROUTE_TO_ROUTE_NUMBER while the classes read MapRouteNumberToRoute. As
        // elsewhere, it is this put that links them.
        mCreators.put(OutMsgID.MAPDATA_MAP_ROUTE_TO_ROUTE_NUMBER_SUCCESS, new OutMsgMapdataMapRouteNumberToRouteSuccess.Creator());
        mCreators.put(OutMsgID.MAPDATA_MAP_ROUTE_TO_ROUTE_NUMBER_FAILURE, new OutMsgMapdataMapRouteNumberToRouteFailure.Creator());
        // Unmapping a route has a success and a failure id, each mapped to its own class.
        mCreators.put(OutMsgID.MAPDATA_UNMAP_ROUTE_SUCCESS, new OutMsgMapdataUnmapRouteSuccess.Creator());
        mCreators.put(OutMsgID.MAPDATA_UNMAP_ROUTE_FAILURE, new OutMsgMapdataUnmapRouteFailure.Creator());
        // Mapping and unmapping of bearings and of breadcrumbs each have a success class and a
        // failure class, so there are eight entries from here to the end of the group.
        mCreators.put(OutMsgID.MAPDATA_MAP_BEARING_SUCCESS, new OutMsgMapdataMapBearingSuccess.Creator());
        mCreators.put(OutMsgID.MAPDATA_MAP_BEARING_FAILURE, new OutMsgMapdataMapBearingFailure.Creator());
        mCreators.put(OutMsgID.MAPDATA_UNMAP_BEARING_SUCCESS, new OutMsgMapdataUnmapBearingSuccess.Creator());
        mCreators.put(OutMsgID.MAPDATA_UNMAP_BEARING_FAILURE, new OutMsgMapdataUnmapBearingFailure.Creator());
        // Mapping a breadcrumb has a success and a failure id, each mapped to its own class.
        mCreators.put(OutMsgID.MAPDATA_MAP_BREADCRUMB_SUCCESS, new OutMsgMapdataMapBreadcrumbSuccess.Creator());
        mCreators.put(OutMsgID.MAPDATA_MAP_BREADCRUMB_FAILURE, new OutMsgMapdataMapBreadcrumbFailure.Creator());
        // These two entries end the map data group and complete the unmap-breadcrumb pair.
        mCreators.put(OutMsgID.MAPDATA_UNMAP_BREADCRUMB_SUCCESS, new OutMsgMapdataUnmapBreadcrumbSuccess.Creator());
        mCreators.put(OutMsgID.MAPDATA_UNMAP_BREADCRUMB_FAILURE, new OutMsgMapdataUnmapBreadcrumbFailure.Creator());

        // Geocoder out messages
        mCreators.put(OutMsgID.GEOCODER_ACCESS_CITY_RESULTS_SUCCESS, new RandomAccessListChunk.Creator());
        // City, street and house number result access all build RandomAccessListChunk. The
        // resulting object does not show by its class which of the three result lists the chunk
        // came from.
        mCreators.put(OutMsgID.GEOCODER_ACCESS_STREET_RESULTS_SUCCESS, new RandomAccessListChunk.Creator());
        // House number result access uses the same chunk creator as the city and street entries
        // above.
        mCreators.put(OutMsgID.GEOCODER_ACCESS_HOUSENUMBER_RESULTS_SUCCESS, new RandomAccessListChunk.Creator());

        // Address search has its own class, separate from the shared search class used by the next
        // three ids.
        mCreators.put(OutMsgID.GEOCODER_SEARCH_ADDRESS_SUCCESS, new OutMsgGeocoderAddressSearch.Creator());
        // City, street and house number search all build OutMsgGeocoderSearchSuccess. Giving one
        // of them its own class would mean changing only its put.
        mCreators.put(OutMsgID.GEOCODER_SEARCH_CITY_SUCCESS, new OutMsgGeocoderSearchSuccess.Creator());
        // Street search builds the same class as city search.
        mCreators.put(OutMsgID.GEOCODER_SEARCH_STREET_SUCCESS, new OutMsgGeocoderSearchSuccess.Creator());
        // House number search builds the same class as city and street search.
        mCreators.put(OutMsgID.GEOCODER_SEARCH_HOUSENUMBER_SUCCESS, new OutMsgGeocoderSearchSuccess.Creator());

        // Setting the country and setting the street both build OutMsgGeocoderSetSuccess.
        mCreators.put(OutMsgID.GEOCODER_SET_COUNTRY_SUCCESS, new OutMsgGeocoderSetSuccess.Creator());
        // Setting the city is the only geocoder set operation that builds a class of its own,
        // OutMsgGeocoderSetCitySuccess.
        mCreators.put(OutMsgID.GEOCODER_SET_CITY_SUCCESS, new OutMsgGeocoderSetCitySuccess.Creator());
        // Setting the street builds the same class as setting the country two lines above.
        mCreators.put(OutMsgID.GEOCODER_SET_STREET_SUCCESS, new OutMsgGeocoderSetSuccess.Creator());

        // Reverse Geocoder out messages
        mCreators.put(OutMsgID.REVERSEGEOCODER_SEARCH_SUCCESS, new OutMsgReversegeocoderSearchSuccess.Creator());

        // Dataobjectsearch out messages
        mCreators.put(OutMsgID.DATAOBJECTSEARCH_RADIAL_SEARCH_SUCCESS, new OutMsgDataobjectsearchRadialSearchSuccess.Creator());

        // Bearing out messages
        mCreators.put(OutMsgID.BEARING_DATA_UPDATED, new OutMsgBearingDataUpdated.Creator());

        // Trackbearing
        mCreators.put(OutMsgID.TRACKBEARING_UPDATED, new OutMsgTrackbearingUpdated.Creator());

        // Track Route out messages
        mCreators.put(OutMsgID.TRACKROUTE_PROGRESS, new OutMsgTrackrouteProgress.Creator());
        // Track route matching has only a success id registered; calculation, two lines below, has
        // both a success and a failure id.
        mCreators.put(OutMsgID.TRACKROUTE_MATCH_SUCCESS, new OutMsgTrackrouteMatchSuccess.Creator());
        // Track route calculation has a success and a failure id, each mapped to its own class.
        mCreators.put(OutMsgID.TRACKROUTE_CALCULATE_SUCCESS, new OutMsgTrackrouteCalculateSuccess.Creator());
        // This failure entry completes the track route group.
        mCreators.put(OutMsgID.TRACKROUTE_CALCULATE_FAILURE, new OutMsgTrackrouteCalculateFailure.Creator());

        // GpxRecorder out messages
        mCreators.put(OutMsgID.GPXRECORDER_STATECHANGED, new OutMsgGpxrecorderStatechanged.Creator());

        // GpxLoader out messages
        mCreators.put(OutMsgID.GPXLOADER_LOAD_TRACK_SUCCESS, new OutMsgGpxloaderLoadTrackSuccess.Creator());
        // Loading a track, finding the closest trackpoint, reading metadata and getting distances
        // and timestamps are each registered only for success.
        mCreators.put(OutMsgID.GPXLOADER_GET_CLOSEST_TRACKPOINT_SUCCESS, new OutMsgGpxloaderGetClosestTrackpointSuccess.Creator());
        // Reading GPX metadata is registered only for success.
        mCreators.put(OutMsgID.GPXLOADER_READ_METADATA_SUCCESS, new OutMsgGpxloaderReadMetadataSuccess.Creator());
        // Getting distances and timestamps is registered only for success; no GPX loader failure
        // id appears here.
        mCreators.put(OutMsgID.GPXLOADER_GET_DISTANCES_AND_TIMESTAMPS_SUCCESS, new OutMsgGpxloaderGetDistancesAndTimestampsSuccess.Creator());

        // GpsData out messages
        mCreators.put(OutMsgID.GPS_DATA_UPDATED, new OutMsgGpsDataUpdated.Creator());

        // Mapmatcher update
        mCreators.put(OutMsgID.MAPMATCHER_UPDATED, new OutMsgMapmatcherUpdated.Creator());

        // Loopfilter out msg
        mCreators.put(OutMsgID.LOOPFILTER_UPDATE, new OutMsgLoopfilterUpdate.Creator());

        // Barometer out msg
        mCreators.put(OutMsgID.BAROMETER_DATA_UPDATED, new OutMsgBarometerDataUpdated.Creator());

        // Compass out msg
        mCreators.put(OutMsgID.COMPASS_DATA_UPDATED, new OutMsgCompassDataUpdated.Creator());
        // Compass calibration data has its own id and class, apart from plain compass data.
        mCreators.put(OutMsgID.COMPASS_CALIBRATION_DATA_UPDATED, new OutMsgCompassCalibrationDataUpdated.Creator());

        // Sensor Fusion out messages
        mCreators.put(OutMsgID.SENSORFUSION_DATA_UPDATED, new OutMsgSensorfusionDataUpdated.Creator());

        // Dtm Module out Messages
        mCreators.put(OutMsgID.DTM_GENERATE_ELEVATION_PROFILE_SUCCESS, new OutMsgDtmGenerateElevationprofileSuccess.Creator());

        // Ant Module out messages
        mCreators.put(OutMsgID.ANT_DATA_UPDATED, new OutMsgAntDataUpdated.Creator());
        // Starting and stopping a sensor, live or simulated, each has a success class and a
        // failure class, so the ant group holds nine entries including the data update.
        mCreators.put(OutMsgID.ANT_START_SENSOR_SUCCESS, new OutMsgAntStartSensorSuccess.Creator());
        // The failure of starting a sensor has its own class.
        mCreators.put(OutMsgID.ANT_START_SENSOR_FAILURE, new OutMsgAntStartSensorFailure.Creator());
        // Stopping a sensor has a success and a failure id, each mapped to its own class.
        mCreators.put(OutMsgID.ANT_STOP_SENSOR_SUCCESS, new OutMsgAntStopSensorSuccess.Creator());
        mCreators.put(OutMsgID.ANT_STOP_SENSOR_FAILURE, new OutMsgAntStopSensorFailure.Creator());
        // The simulation ids mirror the live sensor ids but map to separate classes.
        mCreators.put(OutMsgID.ANT_START_SENSOR_SIMULATION_SUCCESS, new OutMsgAntStartSensorSimulationSuccess.Creator());
        mCreators.put(OutMsgID.ANT_START_SENSOR_SIMULATION_FAILURE, new OutMsgAntStartSensorSimulationFailure.Creator());
        // Stopping a sensor simulation has a success and a failure id, each mapped to its own
        // class.
        mCreators.put(OutMsgID.ANT_STOP_SENSOR_SIMULATION_SUCCESS, new OutMsgAntStopSensorSimulationSuccess.Creator());
        // This entry closes the ant group.
        mCreators.put(OutMsgID.ANT_STOP_SENSOR_SIMULATION_FAILURE, new OutMsgAntStopSensorSimulationFailure.Creator());


        // Sensor Position Handling messages
        mCreators.put(OutMsgID.SENSORPOSITIONHANDLING_ADD_SUCCESS, new OutMsgSensorpositionhandlingAddSuccess.Creator());
        // Adding a sensor position has a success and a failure id, each mapped to its own class.
        mCreators.put(OutMsgID.SENSORPOSITIONHANDLING_ADD_FAILURE, new OutMsgSensorpositionhandlingAddFailure.Creator());

        // FBFPoiSearch messages
        mCreators.put(OutMsgID.FBFPOISEARCH_INIT_SUCCESS, new OutMsgFbfpoisearchInitSuccess.Creator());
        // Searching POIs has both a success id and a progress id, and each builds its own class.
        mCreators.put(OutMsgID.FBFPOISEARCH_SEARCH_POIS_SUCCESS, new OutMsgFbfpoisearchSearchPoisSuccess.Creator());
        // Search progress has its own id and class, separate from search success.
        mCreators.put(OutMsgID.FBFPOISEARCH_SEARCH_POIS_PROGRESS, new OutMsgFbfpoisearchSearchPoisProgress.Creator());
        // Creating, sorting and filtering POI lists are registered here only for success. The POI
        // search group further down also registers failures for sorting and filtering.
        mCreators.put(OutMsgID.FBFPOISEARCH_CREATE_POI_LIST_SUCCESS, new OutMsgFbfpoisearchCreatePoiListSuccess.Creator());
        mCreators.put(OutMsgID.FBFPOISEARCH_SORT_POI_LIST_SUCCESS, new OutMsgFbfpoisearchSortPoiListSuccess.Creator());
        mCreators.put(OutMsgID.FBFPOISEARCH_FILTER_POI_LIST_SUCCESS, new OutMsgFbfpoisearchFilterPoiListSuccess.Creator());
        // This id has no success or failure suffix; it maps to a single class that carries POI
        // list entries.
        mCreators.put(OutMsgID.FBFPOISEARCH_POI_LIST_ENTRIES, new OutMsgFbfpoisearchPoiListEntries.Creator());
        // Adding attributes and categories to the index has a failure and a success id, each
        // mapped to its own class.
        mCreators.put(OutMsgID.FBFPOISEARCH_ADD_ATTRIBS_AND_CATS_TO_INDEX_FAILURE, new OutMsgFbfpoisearchAddAttribsAndCatsToIndexFailure.Creator());
        mCreators.put(OutMsgID.FBFPOISEARCH_ADD_ATTRIBS_AND_CATS_TO_INDEX_SUCCESS, new OutMsgFbfpoisearchAddAttribsAndCatsToIndexSuccess.Creator());
        // Changing POIs and resetting POI changes each have a success and a failure id, each
        // mapped to its own class.
        mCreators.put(OutMsgID.FBFPOISEARCH_CHANGE_POIS_SUCCESS, new OutMsgFbfpoisearchChangePoisSuccess.Creator());
        mCreators.put(OutMsgID.FBFPOISEARCH_CHANGE_POIS_FAILURE, new OutMsgFbfpoisearchChangePoisFailure.Creator());
        // Resetting POI changes has a success and a failure id, each mapped to its own class.
        mCreators.put(OutMsgID.FBFPOISEARCH_RESET_POI_CHANGES_SUCCESS, new OutMsgFbfpoisearchResetPoiChangesSuccess.Creator());
        // This entry closes the group of POI search ids with the FBF prefix.
        mCreators.put(OutMsgID.FBFPOISEARCH_RESET_POI_CHANGES_FAILURE, new OutMsgFbfpoisearchResetPoiChangesFailure.Creator());

        // POISearch messages
        mCreators.put(OutMsgID.POISEARCH_SEARCH_POIS_SUCCESS, new OutMsgPoisearchSearchPoisSuccess.Creator());
        // Search progress has its own class, as in the group above. The classes of the two groups
        // differ, so messages from them never share a type.
        mCreators.put(OutMsgID.POISEARCH_SEARCH_POIS_PROGRESS, new OutMsgPoisearchSearchPoisProgress.Creator());
        // Creating a POI list is registered only for success in this group.
        mCreators.put(OutMsgID.POISEARCH_CREATE_POI_LIST_SUCCESS, new OutMsgPoisearchCreatePoiListSuccess.Creator());
        // Sorting a POI list has a success and a failure id, each mapped to its own class.
        mCreators.put(OutMsgID.POISEARCH_SORT_POI_LIST_SUCCESS, new OutMsgPoisearchSortPoiListSuccess.Creator());
        mCreators.put(OutMsgID.POISEARCH_SORT_POI_LIST_FAILURE, new OutMsgPoisearchSortPoiListFailure.Creator());
        // Filtering a POI list has a success and a failure id, each mapped to its own class.
        mCreators.put(OutMsgID.POISEARCH_FILTER_POI_LIST_SUCCESS, new OutMsgPoisearchFilterPoiListSuccess.Creator());
        mCreators.put(OutMsgID.POISEARCH_FILTER_POI_LIST_FAILURE, new OutMsgPoisearchFilterPoiListFailure.Creator());
        // Access to a POI list builds its own success and failure classes, unlike the geocoder and
        // routing access ids, which share RandomAccessListChunk.
        mCreators.put(OutMsgID.POISEARCH_ACCESS_POI_LIST_SUCCESS, new OutMsgPoisearchAccessPoiListSuccess.Creator());
        mCreators.put(OutMsgID.POISEARCH_ACCESS_POI_LIST_FAILURE, new OutMsgPoisearchAccessPoiListFailure.Creator());
        // Destroying a POI list has a success and a failure id, each mapped to its own class.
        mCreators.put(OutMsgID.POISEARCH_DESTROY_POI_LIST_SUCCESS, new OutMsgPoisearchDestroyPoiListSuccess.Creator());
        mCreators.put(OutMsgID.POISEARCH_DESTROY_POI_LIST_FAILURE, new OutMsgPoisearchDestroyPoiListFailure.Creator());
        // Changing POIs has a success and a failure id, each mapped to its own class.
        mCreators.put(OutMsgID.POISEARCH_CHANGE_POIS_SUCCESS, new OutMsgPoisearchChangePoisSuccess.Creator());
        mCreators.put(OutMsgID.POISEARCH_CHANGE_POIS_FAILURE, new OutMsgPoisearchChangePoisFailure.Creator());

        // Proximity Module messages
        mCreators.put(OutMsgID.PROXIMITYMODULE_DESTINATION_REACHED, new OutMsgProximityDestinationReached.Creator());

        // Tour Module messages
        mCreators.put(OutMsgID.TOUR_ABORT_CALCULATION_FAILURE, new OutMsgTourAbortCalculationFailure.Creator());
        // The tour entries list the failure id before the success id for most operations. Since
        // the map is keyed by id, that order has no effect.
        mCreators.put(OutMsgID.TOUR_ABORT_CALCULATION_SUCCESS, new OutMsgTourAbortCalculationSuccess.Creator());
        // The tour bearing and track bearing updates use classes apart from the standalone bearing
        // and trackbearing ids registered earlier.
        mCreators.put(OutMsgID.TOUR_BEARING_DATA_UPDATED, new OutMsgTourBearingDataUpdated.Creator());
        mCreators.put(OutMsgID.TOUR_CALCULATE_FAILURE, new OutMsgTourCalculateFailure.Creator());
        // Tour calculation has progress, success and failure ids, each with its own class.
        mCreators.put(OutMsgID.TOUR_CALCULATE_PROGRESS, new OutMsgTourCalculateProgress.Creator());
        mCreators.put(OutMsgID.TOUR_CALCULATE_SUCCESS, new OutMsgTourCalculateSuccess.Creator());
        // Creating an elevation profile has a failure and a success id, each mapped to its own
        // class.
        mCreators.put(OutMsgID.TOUR_CREATE_ELEVATION_PROFILE_FAILURE, new OutMsgTourCreateElevationProfileFailure.Creator());
        mCreators.put(OutMsgID.TOUR_CREATE_ELEVATION_PROFILE_SUCCESS, new OutMsgTourCreateElevationProfileSuccess.Creator());
        // Creating a tour has a failure and a success id, each mapped to its own class.
        mCreators.put(OutMsgID.TOUR_CREATE_FAILURE, new OutMsgTourCreateFailure.Creator());
        mCreators.put(OutMsgID.TOUR_CREATE_SUCCESS, new OutMsgTourCreateSuccess.Creator());
        // Deleting a destination, an elevation profile and a route each have a failure and a
        // success id.
        mCreators.put(OutMsgID.TOUR_DELETE_DESTINATION_FAILURE, new OutMsgTourDeleteDestinationFailure.Creator());
        mCreators.put(OutMsgID.TOUR_DELETE_DESTINATION_SUCCESS, new OutMsgTourDeleteDestinationSuccess.Creator());
        mCreators.put(OutMsgID.TOUR_DELETE_ELEVATION_PROFILE_FAILURE, new OutMsgTourDeleteElevationProfileFailure.Creator());
        mCreators.put(OutMsgID.TOUR_DELETE_ELEVATION_PROFILE_SUCCESS, new OutMsgTourDeleteElevationProfileSuccess.Creator());
        mCreators.put(OutMsgID.TOUR_DELETE_ROUTE_FAILURE, new OutMsgTourDeleteRouteFailure.Creator());
        mCreators.put(OutMsgID.TOUR_DELETE_ROUTE_SUCCESS, new OutMsgTourDeleteRouteSuccess.Creator());
        // The distance update id has no success or failure suffix; it maps to a single class.
        mCreators.put(OutMsgID.TOUR_DISTANCE_UPDATED, new OutMsgTourDistanceUpdated.Creator());
        // Drag delete and drag are separate operations, and each has its own failure and success
        // class.
        mCreators.put(OutMsgID.TOUR_DRAG_DELETE_FAILURE, new OutMsgTourDragDeleteFailure.Creator());
        mCreators.put(OutMsgID.TOUR_DRAG_DELETE_SUCCESS, new OutMsgTourDragDeleteSuccess.Creator());
        // Dragging has a failure and a success id, each mapped to its own class.
        mCreators.put(OutMsgID.TOUR_DRAG_FAILURE, new OutMsgTourDragFailure.Creator());
        mCreators.put(OutMsgID.TOUR_DRAG_SUCCESS, new OutMsgTourDragSuccess.Creator());
        mCreators.put(OutMsgID.TOUR_ELEVATION_PROFILE_UPDATED, new OutMsgTourElevationProfileUpdated.Creator());
        // Ending a drag is registered only for failure, while preparing a drag, further down, has
        // both a success and a failure id.
        mCreators.put(OutMsgID.TOUR_END_DRAGGING_FAILURE, new OutMsgTourEndDraggingFailure.Creator());
        // Finding pathways has a failure and a success id, each mapped to its own class.
        mCreators.put(OutMsgID.TOUR_FIND_PATHWAYS_FAILURE, new OutMsgTourFindPathwaysFailure.Creator());
        mCreators.put(OutMsgID.TOUR_FIND_PATHWAYS_SUCCESS, new OutMsgTourFindPathwaysSuccess.Creator());
        // Getting a destination has both a failure and a success id. Getting destination handles,
        // in between, has only a success id.
        mCreators.put(OutMsgID.TOUR_GET_DESTINATION_FAILURE, new OutMsgTourGetDestinationFailure.Creator());
        // The destination handles entry is the one success-only id among the destination getters.
        mCreators.put(OutMsgID.TOUR_GET_DESTINATION_HANDLES_SUCCESS, new OutMsgTourGetDestinationHandlesSuccess.Creator());
        mCreators.put(OutMsgID.TOUR_GET_DESTINATION_SUCCESS, new OutMsgTourGetDestinationSuccess.Creator());
        // Getting an elevation profile and starting elevation profile updates each have a failure
        // and a success id.
        mCreators.put(OutMsgID.TOUR_GET_ELEVATION_PROFILE_FAILURE, new OutMsgTourGetElevationProfileFailure.Creator());
        mCreators.put(OutMsgID.TOUR_GET_ELEVATION_PROFILE_SUCCESS, new OutMsgTourGetElevationProfileSuccess.Creator());
        mCreators.put(OutMsgID.TOUR_START_ELEVATION_PROFILE_UPDATES_FAILURE, new OutMsgTourStartElevationProfileUpdatesFailure.Creator());
        mCreators.put(OutMsgID.TOUR_START_ELEVATION_PROFILE_UPDATES_SUCCESS, new OutMsgTourStartElevationProfileUpdatesSuccess.Creator());
        // The guidance update id has no success or failure suffix; it maps to a single class.
        mCreators.put(OutMsgID.TOUR_GUIDANCE_UPDATED, new OutMsgTourGuidanceUpdated.Creator());
        // In this pair the success id is listed before the failure id, the reverse of most tour
        // pairs.
        mCreators.put(OutMsgID.TOUR_INSERT_DESTINATION_SUCCESS, new OutMsgTourInsertDestinationSuccess.Creator());
        mCreators.put(OutMsgID.TOUR_INSERT_DESTINATION_FAILURE, new OutMsgTourInsertDestinationFailure.Creator());
        // Inserting a GPX track is registered only for success.
        mCreators.put(OutMsgID.TOUR_INSERT_GPX_TRACK_SUCCESS, new OutMsgTourInsertGpxTrackSuccess.Creator());
        // Inverting a tour has a failure and a success id, each mapped to its own class.
        mCreators.put(OutMsgID.TOUR_INVERT_FAILURE, new OutMsgTourInvertFailure.Creator());
        mCreators.put(OutMsgID.TOUR_INVERT_SUCCESS, new OutMsgTourInvertSuccess.Creator());
        // Inserting a way has a failure and a success id, each mapped to its own class.
        mCreators.put(OutMsgID.TOUR_INSERT_WAY_FAILURE, new OutMsgTourInsertWayFailure.Creator());
        mCreators.put(OutMsgID.TOUR_INSERT_WAY_SUCCESS, new OutMsgTourInsertWaySuccess.Creator());
        mCreators.put(OutMsgID.TOUR_MANEUVER_UPDATED, new OutMsgTourManeuverUpdated.Creator());
        // Moving a destination has a failure and a success id, each mapped to its own class.
        mCreators.put(OutMsgID.TOUR_MOVE_DESTINATION_FAILURE, new OutMsgTourMoveDestinationFailure.Creator());
        mCreators.put(OutMsgID.TOUR_MOVE_DESTINATION_SUCCESS, new OutMsgTourMoveDestinationSuccess.Creator());
        // Preparing a drag has a failure and a success id, each mapped to its own class.
        mCreators.put(OutMsgID.TOUR_PREPARE_DRAGGING_FAILURE, new OutMsgTourPrepareDraggingFailure.Creator());
        mCreators.put(OutMsgID.TOUR_PREPARE_DRAGGING_SUCCESS, new OutMsgTourPrepareDraggingSuccess.Creator());
        // The proximity reached id has no success or failure suffix and maps to a single class. It
        // is separate from PROXIMITYMODULE_DESTINATION_REACHED, registered earlier.
        mCreators.put(OutMsgID.TOUR_PROXIMITY_REACHED, new OutMsgTourProximityReached.Creator());
        // Reaching a destination is registered only for failure.
        mCreators.put(OutMsgID.TOUR_REACH_DESTINATION_FAILURE, new OutMsgTourReachDestinationFailure.Creator());
        // The tour routing snapshot and route statistics ids map to tour classes, not to the
        // routing classes registered for the plain ROUTING ids.
        mCreators.put(OutMsgID.TOUR_ROUTING_CREATE_JUNCTION_LIST_SNAPSHOT_FAILURE, new OutMsgTourRoutingCreateJunctionListSnapshotFailure.Creator());
        mCreators.put(OutMsgID.TOUR_ROUTING_CREATE_JUNCTION_LIST_SNAPSHOT_SUCCESS, new OutMsgTourRoutingCreateJunctionListSnapshotSuccess.Creator());
        mCreators.put(OutMsgID.TOUR_ROUTING_CREATE_MANEUVER_LIST_SNAPSHOT_FAILURE, new OutMsgTourRoutingCreateManeuverListSnapshotFailure.Creator());
        mCreators.put(OutMsgID.TOUR_ROUTING_CREATE_MANEUVER_LIST_SNAPSHOT_SUCCESS, new OutMsgTourRoutingCreateManeuverListSnapshotSuccess.Creator());
        // Getting tour route statistics has a failure and a success id, each mapped to its own
        // class.
        mCreators.put(OutMsgID.TOUR_ROUTING_GET_ROUTE_STATS_FAILURE, new OutMsgTourRoutingGetRouteStatsFailure.Creator());
        mCreators.put(OutMsgID.TOUR_ROUTING_GET_ROUTE_STATS_SUCCESS, new OutMsgTourRoutingGetRouteStatsSuccess.Creator());
        // Saving a GPS track has a failure and a success id, each mapped to its own class.
        mCreators.put(OutMsgID.TOUR_SAVE_GPS_TRACK_FAILURE, new OutMsgTourSaveGpsTrackFailure.Creator());
        mCreators.put(OutMsgID.TOUR_SAVE_GPS_TRACK_SUCCESS, new OutMsgTourSaveGpsTrackSuccess.Creator());
        // Starting and stopping tour guidance each have a failure and a success id.
        mCreators.put(OutMsgID.TOUR_START_GUIDANCE_FAILURE, new OutMsgTourStartGuidanceFailure.Creator());
        mCreators.put(OutMsgID.TOUR_START_GUIDANCE_SUCCESS, new OutMsgTourStartGuidanceSuccess.Creator());
        mCreators.put(OutMsgID.TOUR_STOP_GUIDANCE_FAILURE, new OutMsgTourStopGuidanceFailure.Creator());
        mCreators.put(OutMsgID.TOUR_STOP_GUIDANCE_SUCCESS, new OutMsgTourStopGuidanceSuccess.Creator());
        // The track bearing update id has no success or failure suffix; it maps to a single class.
        mCreators.put(OutMsgID.TOUR_TRACK_BEARING_DATA_UPDATED, new OutMsgTourTrackBearingDataUpdated.Creator());
        mCreators.put(OutMsgID.TOUR_UPDATE_DESTINATION_SUCCESS, new OutMsgTourUpdateDestinationSuccess.Creator());
        // This is the last registration. Any OutMsgID not put anywhere in this constructor has no
        // creator, so create returns OutMsgUnkown for it.
        mCreators.put(OutMsgID.TOUR_UPDATE_DESTINATION_FAILURE, new OutMsgTourUpdateDestinationFailure.Creator());
    }

    /**
     * Returns an instance of the OutMessage for the incoming message,
     * or an unknown message if no creator is registered for its type
     */
    OutMsg create(COutMsg msg) {
        // Lookup the message type
        IOutMsgCreator creator = mCreators.get(msg.getMsgId());

        // Create a new message
        if (creator == null) {
            // A missing entry is reported by wrapping the buffer in OutMsgUnkown rather than by
            // returning null or throwing, so create returns a non-null message whenever msg itself
            // is non-null. If getMsgId returns null, HashMap.get returns null, because no null key
            // is stored, and the message also ends up here. The id is not passed to OutMsgUnkown,
            // only the buffer.
            return new OutMsgUnkown(msg.getMsgBuff());
        } else {
            // The id has already chosen the creator, so the creator receives only the buffer.
            // Whatever it returns, and any exception it throws while reading the buffer, passes
            // straight to the caller, since no handling wraps this call.
            return creator.create(msg.getMsgBuff());
        }
    }

}
