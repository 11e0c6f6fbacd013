package com.mirator.userapi.common;

import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * Text primitive config. The full constructor always sets the type to PCT_TEXT, and its own fields
 * are serialized after those of PrimitiveCfg.
 */
public class TextCfg extends PrimitiveCfg {

	public TextCfg(ByteBuffer data) {
		super(data);
	}

	public TextCfg(
			int mId, 
			boolean mIsVisible, 
			boolean mIsClickable,
			int mVisibleOnMapType, 
			SDKInterval settingsId, 
			int mMinScale, 
			int mMaxScale, 
			int mDrawOrder,
			ArrayList<MapElementType> mVisibilityMapElementTypes, 
			TextAlign textAlign, 
			int offsetX, 
			int offsetY, 
			int fillColor,
			int outlineColor, 
			int backgroundColor, 
			String fontName) {
		super(Type.PCT_TEXT, mId, mIsVisible, mIsClickable, mVisibleOnMapType, settingsId,
				mMinScale, mMaxScale, mDrawOrder, mVisibilityMapElementTypes);
		this.mTextAlign = textAlign;
		this.mOffsetX = offsetX;
		this.mOffsetY = offsetY;
		this.mFillColor = fillColor;
		this.mOutlineColor = outlineColor;
		this.mBackgroundColor = backgroundColor;
		this.mFontName = fontName;
	}

	@Override
	public void serialize(ByteBuffer data) {
		super.serialize(data);
		// The alignment is stored as its ordinal, so a null alignment fails here with a
		// NullPointerException.
		data.putInt(mTextAlign.ordinal());
		data.putInt(mOffsetX);
		data.putInt(mOffsetY);
		data.putInt(mFillColor);
		data.putInt(mOutlineColor);
		data.putInt(mBackgroundColor);
		SDKString.serializeString(mFontName, data);
	}

	@Override
	public int getSerializedSize() {
		return super.getSerializedSize() 
				+ 6 * 4 // 6 ints
		+ SDKString.getSerializedSize(mFontName);
	}

	@Override
	protected void deserialize(ByteBuffer data) {
		// The read order must mirror serialize exactly, ending with the font string.
		super.deserialize(data);
		// An int outside the TextAlign range throws ArrayIndexOutOfBoundsException instead of
		// falling back to a default.
		mTextAlign = TextAlign.values()[data.getInt()];
		mOffsetX = data.getInt();
		mOffsetY = data.getInt();
		mFillColor = data.getInt();
		mOutlineColor = data.getInt();
		mBackgroundColor = data.getInt();
		mFontName = SDKString.deserializeString(data);
	}

	public TextAlign getTextAlign() {
		return mTextAlign;
	}

	public void setTextAlign(TextAlign textAlign) {
		this.mTextAlign = textAlign;
	}

	public int getOffsetX() {
		return mOffsetX;
	}

	public void setOffsetX(int offsetX) {
		this.mOffsetX = offsetX;
	}

	public int getOffsetY() {
		return mOffsetY;
	}

	public void setOffsetY(int offsetY) {
		this.mOffsetY = offsetY;
	}

	public int getFillColor() {
		return mFillColor;
	}

	public void setFillColor(int fillColor) {
		this.mFillColor = fillColor;
	}

	public int getOutlineColor() {
		return mOutlineColor;
	}

	public void setOutlineColor(int outlineColor) {
		this.mOutlineColor = outlineColor;
	}

	public int getBackgroundColor() {
		return mBackgroundColor;
	}

	public void setBackgroundColor(int backgroundColor) {
		this.mBackgroundColor = backgroundColor;
	}

	public String getFontName() {
		return mFontName;
	}

	public void setFontName(String fontName) {
		this.mFontName = fontName;
	}

	/** defines the position of the text */
	public enum TextAlign {
		/** to be drawn above point */
		TA_POINT_TOP, 
		/** to be drawn above left of point */
		TA_POINT_TOP_LEFT, 
		/** to be drawn left of point */
		TA_POINT_LEFT, 
		/** to be drawn below left of point */
		TA_POINT_BOTTOM_LEFT, 
		/** to be drawn below point */
		TA_POINT_BOTTOM, 
		/** to be drawn below right of point */
		TA_POINT_BOTTOM_RIGHT, 
		/** to be drawn right point */
		TA_POINT_RIGHT, 
		/** to be drawn above right of point */
		TA_POINT_TOP_RIGHT,
		/** to be drawn centered in origin */
		TA_POINT_CENTER, 
		/** text is drawn in direction of polyline */
		TA_POLYLINE_ALONG_GEOMETRY, 
		/** text is drawn rotated by polyline orientation */
		TA_POLYLINE_ROTATED, 
		/** text is drawn horizontally aligned */
		TA_POLYLINE_HORIZONTAL, 
		/** drawn centered on the polygon */
		TA_POLYGON_CENTER 
	};

	private TextAlign mTextAlign;
	
	private int mOffsetX;
	private int mOffsetY;
	private int mFillColor;
	private int mOutlineColor;
	private int mBackgroundColor;
	private String mFontName;

}
