/*
 * Parses the IDs of added map elements in six lists by kind: polygons, polylines, arrows, icons,
 * texts and SVGs. Each list is stored as an int count followed by that many MapElementID entries,
 * and the six blocks follow the OutMsg base part in that fixed order. deserialize clears and
 * refills the final lists in place, and getSerializedSize sums the same layout. The getters return
 * the live lists, not copies.
 */
package com.mirator.userapi.outmsg;

import com.mirator.userapi.IOutMsgCreator;
import com.mirator.userapi.OutMsg;
import com.mirator.userapi.common.MapElementID;

import java.nio.ByteBuffer;
import java.util.ArrayList;

/** This message indicates that extended map elements have successfully been added to MapData. */
public class OutMsgMapdataAddMapElementsSuccess extends OutMsg {
  private final ArrayList<MapElementID> mExtMapElementPolygonIds = new ArrayList<>();
  private final ArrayList<MapElementID> mExtMapElementPolylineIds = new ArrayList<>();
  private final ArrayList<MapElementID> mExtMapElementArrowIds = new ArrayList<>();
  private final ArrayList<MapElementID> mExtMapElementIconIds = new ArrayList<>();
  private final ArrayList<MapElementID> mExtMapElementTextIds = new ArrayList<>();
  private final ArrayList<MapElementID> mExtMapElementSvgIds = new ArrayList<>();
  
  public OutMsgMapdataAddMapElementsSuccess(final ByteBuffer buf) {
    deserialize(buf);
  }
  
  public void deserialize(final ByteBuffer buf) {
    super.deserialize(buf);
    
    // This count applies only to the polygon block. listSize is reused for each later block, so
    // each block must read its own count before its loop.
    int listSize = buf.getInt();
    // Clearing before adding means a second deserialize replaces the old IDs. A count of zero or
    // less leaves the list empty, since the loop body never runs and ensureCapacity does nothing
    // for such a value.
    mExtMapElementPolygonIds.clear();
    mExtMapElementPolygonIds.ensureCapacity(listSize);
    for (int i = 0; i < listSize; ++i) {
      mExtMapElementPolygonIds.add(new MapElementID(buf));
    }
    
    listSize = buf.getInt();
    mExtMapElementPolylineIds.clear();
    mExtMapElementPolylineIds.ensureCapacity(listSize);
    for (int i = 0; i < listSize; ++i) {
      mExtMapElementPolylineIds.add(new MapElementID(buf));
    }
    
    listSize = buf.getInt();
    mExtMapElementArrowIds.clear();
    mExtMapElementArrowIds.ensureCapacity(listSize);
    for (int i = 0; i < listSize; ++i) {
      mExtMapElementArrowIds.add(new MapElementID(buf));
    }
    
    listSize = buf.getInt();
    mExtMapElementIconIds.clear();
    mExtMapElementIconIds.ensureCapacity(listSize);
    for (int i = 0; i < listSize; ++i) {
      mExtMapElementIconIds.add(new MapElementID(buf));
    }
    
    listSize = buf.getInt();
    mExtMapElementTextIds.clear();
    mExtMapElementTextIds.ensureCapacity(listSize);
    for (int i = 0; i < listSize; ++i) {
      mExtMapElementTextIds.add(new MapElementID(buf));
    }
    
    // The SVG block comes last, so when deserialize returns, the buffer's position is just past
    // its final ID.
    listSize = buf.getInt();
    mExtMapElementSvgIds.clear();
    mExtMapElementSvgIds.ensureCapacity(listSize);
    for (int i = 0; i < listSize; ++i) {
      mExtMapElementSvgIds.add(new MapElementID(buf));
    }
  }
  
  public int getSerializedSize() {
    // The six count words take 24 bytes in all, and each list adds the sizes of its IDs; for
    // example, two polygon IDs and one icon ID, with the other lists empty, give base plus 24 plus
    // those three IDs' sizes.
    int intSize = 4;
    int polygonDataListSize = 0;
    for (MapElementID mapElementId : mExtMapElementPolygonIds) {
      polygonDataListSize += mapElementId.getSerializedSize();
    }
    int polylineDataListSize = 0;
    for (MapElementID mapElementId : mExtMapElementPolylineIds) {
      polylineDataListSize += mapElementId.getSerializedSize();
    }
    int arrowDataListSize = 0;
    for (MapElementID mapElementId : mExtMapElementArrowIds) {
      arrowDataListSize += mapElementId.getSerializedSize();
    }
    int iconDataListSize = 0;
    for (MapElementID mapElementId : mExtMapElementIconIds) {
      iconDataListSize += mapElementId.getSerializedSize();
    }
    int textDataListSize = 0;
    for (MapElementID mapElementId : mExtMapElementTextIds) {
      textDataListSize += mapElementId.getSerializedSize();
    }
    int svgDataListSize = 0;
    for (MapElementID mapElementId : mExtMapElementSvgIds) {
      svgDataListSize += mapElementId.getSerializedSize();
    }
    return super.getSerializedSize() +
      intSize * 6 + polygonDataListSize + polylineDataListSize + arrowDataListSize +
      iconDataListSize + textDataListSize + svgDataListSize;
  }

  /** Handles of added ext. polygon map elements */
  public ArrayList<MapElementID> getExtMapElementPolygonIds() {
    return mExtMapElementPolygonIds;
  }

  /** Handles of added ext. polyline map elements */
  public ArrayList<MapElementID> getExtMapElementPolylineIds() {
    return mExtMapElementPolylineIds;
  }

  /** Handles of added ext. arrow map elements */
  public ArrayList<MapElementID> getExtMapElementArrowIds() {
    return mExtMapElementArrowIds;
  }

  /** Handles of added ext. icon map elements */
  public ArrayList<MapElementID> getExtMapElementIconIds() {
    return mExtMapElementIconIds;
  }

  /** Handles of added ext. text map elements */
  public ArrayList<MapElementID> getExtMapElementTextIds() {
    return mExtMapElementTextIds;
  }

  /** Handles of added ext. svg map elements */
  public ArrayList<MapElementID> getExtMapElementSvgIds() {
    return mExtMapElementSvgIds;
  }
  
  /**
   * Factory that builds this message by parsing from the buffer's current position.
   */
  public static class Creator implements IOutMsgCreator {
    public OutMsg create(final ByteBuffer buf) {
      return new OutMsgMapdataAddMapElementsSuccess(buf);
    }
  }
}
