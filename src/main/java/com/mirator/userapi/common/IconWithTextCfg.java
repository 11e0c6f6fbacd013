package com.mirator.userapi.common;

import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * Icon with text configuration [SDK].
 * Displays icon with POI description for a {@link MapElementType} element.
 * The icon content is defined by a list of images. E.g. An image and an overlay with the letter ‘A’ on top.
 */
public class IconWithTextCfg extends PrimitiveCfg {
	/**
	 * Colors are written as raw 4-byte ints.
	 */
	private int mFillColor;
	private int mOutlineColor;
	private String mFontName;
	private String mTextPattern;
	private int[] mDropList;
	private ArrayList<BackgroundImage> mImages;

	public IconWithTextCfg(ByteBuffer buffer) {
		super(buffer);
	}

	/**
	 * Creates an icon with text object.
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
	 * @param fillColor Color of the text with using the (A)RGB syntax with 1 byte per color and 1 byte for the alpha value (RRGGBBAA).
	 * @param outlineColor Color of the text outline with using the (A)RGB syntax with 1 byte per color and 1 byte for the alpha value (RRGGBBAA).
	 * @param fontName Default font settings. The syntax of the string parameter is: [font family{, font source with ;} {,relative size}.
	 * @param textPattern Pattern of the text to display.
	 * @param dropList Optional list of icon drops to display before (1) or after this icon (2).
	 * @param images List of images that will be displayed on top of this style.
	 */
	public IconWithTextCfg(int id, boolean visible, boolean enabled, int layer,
			SDKInterval interval, int minZoom, int maxZoom,	int drawOrder,
			ArrayList<MapElementType> elementTypes, 
			int fillColor, int outlineColor, String fontName, String textPattern,
			int[] dropList, ArrayList<BackgroundImage> images) {
		// The primitive type is always PCT_ICONWITHTEXT for this class.
		super(PrimitiveCfg.Type.PCT_ICONWITHTEXT, id, visible, enabled, layer, interval,
				minZoom, maxZoom, drawOrder, elementTypes);
		mFillColor = fillColor;
		mOutlineColor = outlineColor;
		mFontName = fontName;
		mTextPattern = textPattern;
		mDropList = dropList;
		mImages = images;
	}

	@Override
	public void serialize(ByteBuffer buffer) {		
		// Layout is the base fields, fill color, outline color, font name, text pattern, drop
		// count and drops, then image count and images. deserialize and getSerializedSize must
		// follow this exact order.
		super.serialize(buffer);
		buffer.putInt(mFillColor);
		buffer.putInt(mOutlineColor);
		SDKString.serializeString(mFontName, buffer);
		SDKString.serializeString(mTextPattern, buffer);
		// mDropList and mImages must not be null. An empty array or list writes a count of 0 and
		// nothing after it.
		buffer.putInt(mDropList.length);
		for(int drop : mDropList)
			buffer.putInt(drop);
		buffer.putInt(mImages.size());
		for (BackgroundImage image : mImages) {
			image.serialize(buffer);
		}
	}

	@Override
	public int getSerializedSize() {
		// Example: two drops and no images come to base + 16 + both string sizes + 8 bytes.
		int size = super.getSerializedSize()
				+ /* FillColor */ 4 + /* OutlineColor */ 4
				+ /* DropList count */ 4 + /* Images count */ 4
				+ SDKString.getSerializedSize(mFontName)
				+ SDKString.getSerializedSize(mTextPattern)
				+ mDropList.length * 4; // Every drop is written as an int
		for (BackgroundImage image : mImages) {
			size += image.getSerializedSize();
		}
		return size;
	}

	@Override
	protected void deserialize(ByteBuffer buffer) {
		super.deserialize(buffer);
		mFillColor = buffer.getInt();
		mOutlineColor = buffer.getInt();
		mFontName = SDKString.deserializeString(buffer);
		mTextPattern = SDKString.deserializeString(buffer);
		// Each count read sizes the array or list before its elements. A negative count makes new
		// int[] throw NegativeArraySizeException.
		int cnt = buffer.getInt();
		mDropList = new int[cnt];
		for(int i=0 ; i < cnt; ++i)
			mDropList[i] = buffer.getInt();
		cnt = buffer.getInt();
		mImages = new ArrayList<>(cnt);
		for (int i = 0; i < cnt; ++i) {
			// Each image consumes its own bytes from the buffer, advancing the position for the
			// next one.
			mImages.add(new BackgroundImage(buffer));
		}
	}

	public int getFillColor() {
		return mFillColor;
	}

	public void setFillColor(int fillColor) {
		mFillColor = fillColor;
	}

	public int getOutlineColor() {
		return mOutlineColor;
	}

	public void setOutlineColor(int outlineColor) {
		mOutlineColor = outlineColor;
	}

	public String getFontName() {
		return mFontName;
	}

	public void setFontName(String fontName) {
		mFontName = fontName;
	}

	public String getTextPattern() {
		return mTextPattern;
	}

	public void setTextPattern(String textPattern) {
		mTextPattern = textPattern;
	}

	/**
	 * Returns the stored array itself, so changes to it alter what serialize writes.
	 */
	public int[] getDropList() {
		return mDropList;
	}

	public void setDropList(int[] dropList) {
		mDropList = dropList;
	}

	/**
	 * Returns the stored list itself, so changes to it alter what serialize writes.
	 */
	public ArrayList<BackgroundImage> getImages() {
		return mImages;
	}

	public void setImages(ArrayList<BackgroundImage> images) {
		mImages = images;
	}
}
