/*
 * Decodes a whole search reply as six typed result lists read back to back, each preceded by an
 * int count, and sums their byte length. The read order is POIs, routes, tile-data decorations,
 * tour destinations, detailed POIs and POI decorations, and the last two share the detailed POI
 * element type. The lists exist only after deserialize runs. The getters return them directly, so
 * callers see and can change the same lists.
 */
package com.mirator.userapi.outmsg;

import com.mirator.userapi.AbstractOutMsgStruct;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class DataObjectSearchResults extends AbstractOutMsgStruct {

	private ArrayList<DataObjectSearchResultPoi> mResultListPoi;
	private ArrayList<DataObjectSearchResultRoute> mResultRouteList;
	private ArrayList<DataObjectSearchResultDecorationFromTileData> mDecorationFromTileDataList;
	private ArrayList<DataObjectSearchResultTourDestination> mTourDestinationList;
	private ArrayList<DataObjectSearchResultPoisDetailed> mPoisDetailedList;
	private ArrayList<DataObjectSearchResultPoisDetailed> mPoisDecorationsList;
	
	public DataObjectSearchResults(ByteBuffer buffer) {
		super(buffer);
	}
	
	/**
	 * Builds an instance without a buffer; the list fields stay null until deserialize fills them.
	 */
	public DataObjectSearchResults()
	{
		super();
	}
	
	@Override
	public int getSerializedSize() {
		// The six 4-byte counts take 24 bytes; for example, a reply with one POI and nothing else
		// adds that POI's own size to 24.
		int size=6*4;
		for (DataObjectSearchResultPoi o : mResultListPoi) {
			size+=o.getSerializedSize();
		}
		for (DataObjectSearchResultRoute o : mResultRouteList) {
			size+=o.getSerializedSize();
		}
		for (DataObjectSearchResultDecorationFromTileData o : mDecorationFromTileDataList) {
			size+=o.getSerializedSize();
		}
		for (DataObjectSearchResultTourDestination o : mTourDestinationList) {
			size+=o.getSerializedSize();
		}
		for (DataObjectSearchResultPoisDetailed o : mPoisDetailedList) {
			size+=o.getSerializedSize();
		}
		for (DataObjectSearchResultPoisDetailed o : mPoisDecorationsList) {
			size+=o.getSerializedSize();
		}
		return size;
	}
	
	@Override
	protected void deserialize(ByteBuffer buffer) {
		// POI result
		int numResultListPoi=buffer.getInt();
		// Each count sets the list capacity. A count of zero gives an empty list, and a negative
		// count makes the ArrayList constructor throw IllegalArgumentException before anything
		// further is read.
		mResultListPoi=new ArrayList<DataObjectSearchResultPoi>(numResultListPoi);
		for (int i=0; i<numResultListPoi; ++i) {
			// Each element consumes its own bytes from the shared buffer, so the next element and
			// the next count start where it stopped.
			mResultListPoi.add(new DataObjectSearchResultPoi(buffer));
		}
		
		// streets (routes) result
		int numResultStreets=buffer.getInt();
		mResultRouteList=new ArrayList<DataObjectSearchResultRoute>(numResultStreets);
		for (int i=0; i<numResultStreets; ++i) {
			mResultRouteList.add(new DataObjectSearchResultRoute(buffer));
		}
		
		// decorations from tile data result
		int numResultMapsMatch=buffer.getInt();
		mDecorationFromTileDataList=new ArrayList<DataObjectSearchResultDecorationFromTileData>(numResultMapsMatch);
		for (int i=0; i<numResultMapsMatch; ++i) {
			mDecorationFromTileDataList.add(new DataObjectSearchResultDecorationFromTileData(buffer));
		}
		
		// tour destinations result
		int numResultTourDestination=buffer.getInt();
		mTourDestinationList=new ArrayList<DataObjectSearchResultTourDestination>(numResultTourDestination);
		for (int i=0; i<numResultTourDestination; ++i) {
			mTourDestinationList.add(new DataObjectSearchResultTourDestination(buffer));
		}
		
		// pois detailed result
		int numPoisDetailedList=buffer.getInt();
		mPoisDetailedList=new ArrayList<DataObjectSearchResultPoisDetailed>(numPoisDetailedList);
		for (int i=0; i<numPoisDetailedList; ++i) {
			mPoisDetailedList.add(new DataObjectSearchResultPoisDetailed(buffer));
		}
		
		// pois decoration result
		int numPoisDecorationsList=buffer.getInt();
		// This list is read last and decoded with the same detailed POI layout as the list above.
		mPoisDecorationsList=new ArrayList<DataObjectSearchResultPoisDetailed>(numPoisDecorationsList);
		for (int i=0; i<numPoisDecorationsList; ++i) {
			mPoisDecorationsList.add(new DataObjectSearchResultPoisDetailed(buffer));
		}
		
		
	}

	
	/**
	 * Getters
	 */
	public ArrayList<DataObjectSearchResultPoi> getResultListPoi() {
		// Returns the live list, not a copy.
		return mResultListPoi;
	}

	public ArrayList<DataObjectSearchResultRoute> getResultRouteList() {
		return mResultRouteList;
	}

	public ArrayList<DataObjectSearchResultDecorationFromTileData> getDecorationFromTileDataList() {
		return mDecorationFromTileDataList;
	}

	public ArrayList<DataObjectSearchResultTourDestination> getTourDestinationList() {
		return mTourDestinationList;
	}

	public ArrayList<DataObjectSearchResultPoisDetailed> getPoisDetailedList() {
		return mPoisDetailedList;
	}

	public ArrayList<DataObjectSearchResultPoisDetailed> getPoisDecorationsList() {
		return mPoisDecorationsList;
	}

}
