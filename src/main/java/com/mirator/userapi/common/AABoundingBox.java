/*
 * Models an axis-aligned rectangle over integer geo positions, with longitude as the horizontal
 * axis and latitude as the vertical one, held as a lower-left and an upper-right GeoPos. A box
 * starts empty, as one point, from another box or from four edges, and grows point by point
 * through add or merges with another box through union. On the wire it is the lower-left corner
 * followed by the upper-right corner, each written and read by GeoPos itself. The edge, size and
 * center getters read the corners directly, so both must be set before they are called.
 */
package com.mirator.userapi.common;

import com.mirator.userapi.AbstractInOutMsgStruct;

import java.nio.ByteBuffer;

public class AABoundingBox extends AbstractInOutMsgStruct {

	private GeoPos mLowerLeft;
	private GeoPos mUpperRight;

	public AABoundingBox() {
	}

	/**
	 * Both corners are separate copies of the same point, so width and height start at zero.
	 */
	public AABoundingBox(GeoPos pos) {
		mLowerLeft = new GeoPos(pos);
		mUpperRight = new GeoPos(pos);
	}

	public AABoundingBox(AABoundingBox box) {
		mLowerLeft = new GeoPos(box.getLowerLeft());
		mUpperRight = new GeoPos(box.getUpperRight());
	}

	public AABoundingBox(int left, int bottom, int right, int top) {
		mLowerLeft = new GeoPos(left, bottom);
		mUpperRight = new GeoPos(right, top);
	}

	public AABoundingBox(ByteBuffer buffer) {
		super(buffer);
	}

	public void add(GeoPos pos) {
		// The first add into an empty box seeds both corners from the point. Later adds widen the
		// box: for example, [(0,0),(10,10)] plus (15,-5) gives lower-left (0,-5) and upper-right
		// (15,10).
		if (mLowerLeft == null && mUpperRight == null) {
			mLowerLeft = new GeoPos(pos);
			mUpperRight = new GeoPos(pos);
		} else {
			mLowerLeft = new GeoPos(Math.min(getLeft(), pos.getLongitude()), Math.min(getBottom(), pos.getLatitude()));
			mUpperRight = new GeoPos(Math.max(getRight(), pos.getLongitude()), Math.max(getTop(), pos.getLatitude()));
		}
	}

	/** {@inheritDoc} */
	@Override
	public int getSerializedSize() {
		// Equals the bytes written by serialize, since the box's wire form is just its two
		// corners.
		return mLowerLeft.getSerializedSize() + mUpperRight.getSerializedSize();
	}

	@Override
	public void serialize(ByteBuffer buffer) {
		// This order has to match deserialize, which rebuilds the lower-left corner first.
		mLowerLeft.serialize(buffer);
		mUpperRight.serialize(buffer);
	}

	@Override
	public void deserialize(ByteBuffer buffer) {
		mLowerLeft = new GeoPos(buffer);
		mUpperRight = new GeoPos(buffer);
	}

	/**
	 * @return the lowerLeft
	 */
	public GeoPos getLowerLeft() {
		return mLowerLeft;
	}

	/**
	 * @param lowerLeft
	 *            the lowerLeft to set
	 */
	public void setLowerLeft(GeoPos lowerLeft) {
		this.mLowerLeft = lowerLeft;
	}

	/**
	 * @return the upperRight
	 */
	public GeoPos getUpperRight() {
		return mUpperRight;
	}

	/**
	 * @param upperRight
	 *            the upperRight to set
	 */
	public void setUpperRight(GeoPos upperRight) {
		this.mUpperRight = upperRight;
	}

	/**
	 * @return the left
	 */
	public int getLeft() {
		return mLowerLeft.getLongitude();
	}

	/**
	 * @return the bottom
	 */
	public int getBottom() {
		return mLowerLeft.getLatitude();
	}

	/**
	 * @return the top
	 */
	public int getTop() {
		return mUpperRight.getLatitude();
	}

	/**
	 * @return the right
	 */
	public int getRight() {
		return mUpperRight.getLongitude();
	}

	public GeoPos getCenter() {
		// Each axis is halved with integer division, so odd spans truncate toward zero; left 1 and
		// right 4 give center longitude 2.
		return new GeoPos((getLeft() + getRight()) / 2, (getBottom() + getTop()) / 2);
	}

	public int getWidth() {
		// Zero for a box built from a single point.
		return getRight() - getLeft();
	}

	public int getHeight() {
		return getTop() - getBottom();
	}

	public AABoundingBox union(AABoundingBox rhs) {
		// Builds a new box and leaves both operands unchanged; [(0,0),(5,5)] with [(3,-2),(8,4)]
		// gives [(0,-2),(8,5)].
		return new AABoundingBox(Math.min(getLeft(), rhs.getLeft()), Math.min(getBottom(), rhs.getBottom()),
				Math.max(getRight(), rhs.getRight()), Math.max(getTop(), rhs.getTop()));
	}

	@Override
	public String toString() {
		return "[" + mLowerLeft + ", " + mUpperRight + "]";
	}

}
