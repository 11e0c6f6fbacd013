/*
 * Raster primitive configuration that adds a dataset name to the common primitive wire format. The
 * typed constructor fixes the primitive type to PCT_RASTER. serialize, deserialize and
 * getSerializedSize each handle the base fields first and then the name, appended last as an
 * SDKString.
 */
package com.mirator.userapi.common;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class RasterCfg extends PrimitiveCfg {	

	private String mDatasetName;
	/**
	 * Create object of type Raster for deserialization.
	 * @param buff (should contain serialized object)
	 */
	public RasterCfg(ByteBuffer buff) {
		super(buff);
	}
	
	public RasterCfg(int identifier, boolean active, boolean autoDeletable,
			int layer, SDKInterval zoomRange, int minShowDistance,
			int maxShowDistance, int lod, ArrayList<MapElementType> elementTypes, String datasetName) {
		super(Type.PCT_RASTER, identifier, active, autoDeletable, layer, zoomRange,
				minShowDistance, maxShowDistance, lod, elementTypes);
		mDatasetName = datasetName;
	}

	@Override
	public void serialize(ByteBuffer buff) {
		super.serialize(buff);
		// The name must follow the base fields, in the same place deserialize reads it; a null
		// name is written as an empty string and reads back as "".
		SDKString.serializeString(mDatasetName, buff);
	}

	@Override
	public int getSerializedSize() {
		// Must equal the bytes serialize writes: the base size plus the length-prefixed, padded
		// UTF-16 string size.
		return super.getSerializedSize() + SDKString.getSerializedSize(mDatasetName);
	}

	@Override
	protected void deserialize(ByteBuffer buff) {
		super.deserialize(buff);
		mDatasetName = SDKString.deserializeString(buff);
	}

	public String getDatasetName() {
		return mDatasetName;
	}

	public void setDatasetName(String datasetName) {
		mDatasetName = datasetName;
	}	

}
