package com.mirator.userapi.common;

import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * Icon configuration [SDK].
 * Displays icon for a {@link MapElementType} element.
 */
public class IconCfg extends PrimitiveCfg {
	/**
	 * Image name, written after the shared PrimitiveCfg fields.
	 */
	private String mImageName;

	public IconCfg(ByteBuffer buffer) {
		super(buffer);
	}

	/**
	 * Creates an icon cfg.
	 * 
	 * @param id Primitives id is used to select and identify a style config.
	 * @param visible If true, the primitive is displayed. If false, the primitive is not displayed. The visibility parameter from the parent style is taken into account as well as the visibility parameter from the currently active style configuration which stays on top.
	 * @param enabled If true, the primitive can be selected by the user (default). If false the feature is displayed (if the parameter ‘visible’ is true) but cannot be selected by the user for e.g. showing a callout.
	 * @param layer The layer parameter specifies the layer on which the primitive will be shown.
	 * @param interval The interval parameter defines the date/time interval in which the primitive will be displayed.
	 * @param minZoom The min Zoom parameter defines the zoom level at which the primitive will be shown for the first time.
	 * @param maxZoom The max Zoom parameter defines the zoom level at which the primitive will be shown for the last time.
	 * @param drawOrder The drawOrder parameter is used to control the overlapping between different map elements. Higher values are shown on top.
	 * @param elementTypes It describes the affected element types.
	 * @param imageName Icon to display.
	 */
	public IconCfg(int id, boolean visible, boolean enabled, int layer,	SDKInterval interval, int minZoom, int maxZoom, int drawOrder,
			ArrayList<MapElementType> elementTypes, String imageName) {
		// The primitive type is always PCT_ICON for this class.
		super(PrimitiveCfg.Type.PCT_ICON, id, visible, enabled, layer, interval,
				minZoom, maxZoom, drawOrder, elementTypes);
		mImageName = imageName;
	}

	@Override
	public void serialize(ByteBuffer buffer) {
		// Layout is the base fields, then the image name. deserialize reads the same order, and
		// getSerializedSize must count the same bytes so buffers can be sized before writing.
		super.serialize(buffer);
		SDKString.serializeString(mImageName, buffer);
	}

	@Override
	public int getSerializedSize() {
		// Must stay equal to the bytes written by serialize, or a buffer sized from it overflows
		// or leaves a gap.
		return super.getSerializedSize() + SDKString.getSerializedSize(mImageName);
	}

	@Override
	protected void deserialize(ByteBuffer buffer) {
		super.deserialize(buffer);
		// Read after the base fields, matching the serialize order.
		mImageName = SDKString.deserializeString(buffer);
	}
	
	public String getImageName() {
		return mImageName;
	}

	public void setImageName(String imageName) {
		mImageName = imageName;
	}
}
