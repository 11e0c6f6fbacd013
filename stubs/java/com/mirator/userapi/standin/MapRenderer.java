/*
 * Stand-in for the navigation engine's map renderer (native libUserAPI): config sheets, maps with
 * the view of their last draw, the screen/Mercator transforms of that view, and the map bitmap,
 * which it fills plainly in the colour of open land.
 */
package com.mirator.userapi.standin;

import android.graphics.Bitmap;

import com.mirator.userapi.InMsgID;
import com.mirator.userapi.OutMsgID;
import com.mirator.userapi.common.AABoundingBox;
import com.mirator.userapi.common.SDKString;
import com.mirator.userapi.standin.EngineStandIn.Responder;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

final class MapRenderer {

    /** Light green of open land. */
    private static final int LAND_COLOR = 0xFFD5E8C3;
    private static final int CSLE_FAILED_CANNOT_OPEN_FILE = 2;

    /** What a draw asked for: center (Mercator), resolution (Mercator units per 256 px), heading. */
    private static final class View {
        final int mX;
        final int mY;
        final int mResolution;
        final int mHeading;

        View(int x, int y, int resolution, int heading) {
            mX = x;
            mY = y;
            mResolution = resolution;
            mHeading = heading;
        }
    }

    private static final class MapState {
        final int mWidth;
        final int mHeight;
        volatile View mView;
        int mElements;

        MapState(int width, int height) {
            mWidth = width;
            mHeight = height;
        }
    }

    private static final Set<Integer> sSheets = Collections.synchronizedSet(new HashSet<Integer>());
    private static final Map<Integer, MapState> sMaps = new ConcurrentHashMap<>();

    private MapRenderer() {}

    static void register() {
        EngineStandIn.on(InMsgID.MAPRENDERER_CONFIGURE, new Responder() {
            @Override
            public void respond(Request r) {
                ByteBuffer b = r.payload();
                b.position(b.position() + 6 * 4); // raster buffer limits, three cache sizes
                boolean ok = new File(SDKString.deserializeString(b)).isDirectory();
                send(r.getHandle(), ok, OutMsgID.MAPRENDERER_CONFIGURE_SUCCESS, OutMsgID.MAPRENDERER_CONFIGURE_FAILURE);
            }
        });
        EngineStandIn.on(InMsgID.MAPRENDERER_LOAD_CONFIG_SHEET, new Responder() {
            @Override
            public void respond(Request r) {
                String path = SDKString.deserializeString(r.payload());
                File sheet = new File(path);
                if (sheet.isFile() && sheet.canRead()) {
                    int handle = EngineStandIn.newHandle();
                    sSheets.add(handle);
                    EngineStandIn.send(new Reply(OutMsgID.MAPRENDERER_LOAD_CONFIG_SHEET_SUCCESS, handle).putString(path));
                } else {
                    EngineStandIn.send(new Reply(OutMsgID.MAPRENDERER_LOAD_CONFIG_SHEET_FAILURE, r.getHandle())
                            .putString(path).putInt(CSLE_FAILED_CANNOT_OPEN_FILE).putString("cannot open " + path));
                }
            }
        });
        EngineStandIn.on(InMsgID.MAPRENDERER_CLONE_CONFIG_SHEET, new Responder() {
            @Override
            public void respond(Request r) {
                if (!sSheets.contains(r.getHandle())) {
                    EngineStandIn.send(new Reply(OutMsgID.MAPRENDERER_CLONE_CONFIG_SHEET_FAILURE, r.getHandle()));
                    return;
                }
                int clone = EngineStandIn.newHandle();
                sSheets.add(clone);
                EngineStandIn.send(new Reply(OutMsgID.MAPRENDERER_CLONE_CONFIG_SHEET_SUCCESS, r.getHandle()).putInt(clone));
            }
        });
        EngineStandIn.on(InMsgID.MAPRENDERER_CREATE_MAP, new Responder() {
            @Override
            public void respond(Request r) {
                ByteBuffer b = r.payload();
                int width = b.getInt();
                int height = b.getInt();
                int pixelFormat = b.getInt();
                int sheet = b.getInt();
                if (width <= 0 || height <= 0 || (pixelFormat != 3 && pixelFormat != 5) || !sSheets.contains(sheet)) {
                    EngineStandIn.send(new Reply(OutMsgID.MAPRENDERER_CREATE_MAP_FAILURE, r.getHandle()));
                    return;
                }
                int map = EngineStandIn.newHandle();
                sMaps.put(map, new MapState(width, height));
                EngineStandIn.send(new Reply(OutMsgID.MAPRENDERER_CREATE_MAP_SUCCESS, map));
            }
        });
        EngineStandIn.on(InMsgID.MAPRENDERER_DELETE_MAP, new Responder() {
            @Override
            public void respond(Request r) {
                send(r.getHandle(), sMaps.remove(r.getHandle()) != null,
                        OutMsgID.MAPRENDERER_DELETE_MAP_SUCCESS, OutMsgID.MAPRENDERER_DELETE_MAP_FAILURE);
            }
        });
        EngineStandIn.on(InMsgID.MAPRENDERER_DRAW_MAP, new Responder() {
            @Override
            public void respond(Request r) {
                MapState map = sMaps.get(r.getHandle());
                if (map == null) {
                    EngineStandIn.send(new Reply(OutMsgID.MAPRENDERER_DRAW_MAP_FAILURE, r.getHandle()));
                    return;
                }
                // max raster render time, max zoom-out factor, view type, then for both view types:
                // center, resolution, resolution for visibility, heading
                ByteBuffer b = r.payload();
                b.position(b.position() + 3 * 4);
                int x = b.getInt();
                int y = b.getInt();
                int resolution = b.getInt();
                b.getInt();
                map.mView = new View(x, y, resolution, b.getInt());

                AABoundingBox area = null;
                for (int corner = 0; corner < 4; corner++) {
                    int[] p = {corner % 2 == 0 ? 0 : map.mWidth, corner < 2 ? 0 : map.mHeight};
                    toMercator(map, p);
                    if (area == null) {
                        area = new AABoundingBox(p[0], p[1], p[0], p[1]);
                    } else {
                        area = new AABoundingBox(Math.min(area.getLeft(), p[0]), Math.min(area.getBottom(), p[1]),
                                Math.max(area.getRight(), p[0]), Math.max(area.getTop(), p[1]));
                    }
                }
                // data area, not progressive, no loaded / missed tiles, no raster coverage
                EngineStandIn.send(new Reply(OutMsgID.MAPRENDERER_DRAW_MAP_SUCCESS, r.getHandle())
                        .put(area).putBool(false).putInts().putInts().putInts());
            }
        });
        EngineStandIn.on(InMsgID.MAPRENDERER_ADD_ELEMENTS, new Responder() {
            @Override
            public void respond(Request r) {
                MapState map = sMaps.get(r.getHandle());
                if (map == null) {
                    EngineStandIn.send(new Reply(OutMsgID.MAPRENDERER_ADD_ELEMENTS_FAILURE, r.getHandle()));
                } else {
                    EngineStandIn.send(new Reply(OutMsgID.MAPRENDERER_ADD_ELEMENTS_SUCCESS, r.getHandle())
                            .putInt(++map.mElements));
                }
            }
        });
        onMap(InMsgID.MAPRENDERER_REMOVE_ELEMENTS,
                OutMsgID.MAPRENDERER_REMOVE_ELEMENTS_SUCCESS, OutMsgID.MAPRENDERER_REMOVE_ELEMENTS_FAILURE);
        onMap(InMsgID.MAPRENDERER_SWITCH_ELEMENTS,
                OutMsgID.MAPRENDERER_SWITCH_ELEMENTS_SUCCESS, OutMsgID.MAPRENDERER_SWITCH_ELEMENTS_FAILURE);
        onMap(InMsgID.MAPRENDERER_MAP_TOUR,
                OutMsgID.MAPRENDERER_MAP_TOUR_SUCCESS, OutMsgID.MAPRENDERER_MAP_TOUR_FAILURE);
        onMap(InMsgID.MAPRENDERER_UNMAP_TOUR,
                OutMsgID.MAPRENDERER_UNMAP_TOUR_SUCCESS, OutMsgID.MAPRENDERER_UNMAP_TOUR_FAILURE);
        onMap(InMsgID.MAPRENDERER_MAP_ROUTE_OR_GPXTRACK,
                OutMsgID.MAPRENDERER_MAP_ROUTE_OR_GPXTRACK_SUCCESS, OutMsgID.MAPRENDERER_MAP_ROUTE_OR_GPXTRACK_FAILURE);
        onMap(InMsgID.MAPRENDERER_UNMAP_ROUTE_OR_GPXTRACK,
                OutMsgID.MAPRENDERER_UNMAP_ROUTE_OR_GPXTRACK_SUCCESS, OutMsgID.MAPRENDERER_UNMAP_ROUTE_OR_GPXTRACK_FAILURE);
    }

    /** A request for an existing map, answered without payload. */
    static void onMap(InMsgID id, final OutMsgID success, final OutMsgID failure) {
        EngineStandIn.on(id, new Responder() {
            @Override
            public void respond(Request r) {
                send(r.getHandle(), sMaps.containsKey(r.getHandle()), success, failure);
            }
        });
    }

    private static void send(int handle, boolean ok, OutMsgID success, OutMsgID failure) {
        EngineStandIn.send(new Reply(ok ? success : failure, handle));
    }

    /** Fills the bitmap of a drawn map. */
    static boolean fillBitmap(int mapHandle, Bitmap bitmap) {
        MapState map = sMaps.get(mapHandle);
        if (map == null || map.mView == null || bitmap == null) {
            return false;
        }
        bitmap.eraseColor(LAND_COLOR);
        return true;
    }

    /** Converts the point in place through the view of the map's last draw. */
    static boolean transform(int mapHandle, int[] point, boolean screenToMercator) {
        MapState map = sMaps.get(mapHandle);
        if (map == null || map.mView == null || point == null || point.length < 2) {
            return false;
        }
        if (screenToMercator) {
            toMercator(map, point);
        } else {
            View v = map.mView;
            double scale = v.mResolution / 256.0;
            double a = Math.toRadians(v.mHeading);
            double dx = point[0] - v.mX;
            double dy = point[1] - v.mY;
            double right = dx * Math.cos(a) - dy * Math.sin(a);
            double up = dx * Math.sin(a) + dy * Math.cos(a);
            point[0] = (int) Math.round(map.mWidth / 2.0 + right / scale);
            point[1] = (int) Math.round(map.mHeight / 2.0 - up / scale);
        }
        return true;
    }

    /** Screen pixel to Mercator; screen up points along the view's heading. */
    private static void toMercator(MapState map, int[] point) {
        View v = map.mView;
        double scale = v.mResolution / 256.0;
        double a = Math.toRadians(v.mHeading);
        double right = (point[0] - map.mWidth / 2.0) * scale;
        double up = (map.mHeight / 2.0 - point[1]) * scale;
        point[0] = (int) Math.round(v.mX + right * Math.cos(a) + up * Math.sin(a));
        point[1] = (int) Math.round(v.mY - right * Math.sin(a) + up * Math.cos(a));
    }
}
