package com.mirator.fona.service.mymaps;

import com.google.gson.annotations.SerializedName;

/**
 * Bounding box of a map; becomes invalid as soon as one of its edges is set to null.
 */
public class BoundingBox {

    /**
     * Starts true and nothing sets it back to true, so once any edge has been set to null the box
     * stays invalid.
     */
    @SerializedName("Valid")
    private boolean mValid = true;

    @SerializedName("Left")
    private int mLeft;

    @SerializedName("Right")
    private int mRight;

    @SerializedName("Bottom")
    private int mBottom;

    @SerializedName("Top")
    private int mTop;

    public int getLeft() {
        return mLeft;
    }

    public void setLeft(Integer left) {

        // check for null value
        if (left == null) {
            // A null edge is stored as 0, so the getter cannot tell it from a real 0 edge; check
            // isValid first.
            mValid = false;
            mLeft = 0;
        } else {
            mLeft = left.intValue();
        }
    }

    public int getRight() {
        return mRight;
    }

    public void setRight(Integer right) {

        // check for null value
        if (right == null) {
            mValid = false;
            mRight = 0;
        } else {
            mRight = right.intValue();
        }
    }

    public int getBottom() {
        return mBottom;
    }

    public void setBottom(Integer bottom) {

        // check for null value
        if (bottom == null) {
            mValid = false;
            mBottom = 0;
        } else {
            mBottom = bottom.intValue();
        }
    }

    public int getTop() {
        return mTop;
    }

    public void setTop(Integer top) {

        // check for null value
        if (top == null) {
            mValid = false;
            mTop = 0;
        } else {
            mTop = top.intValue();
        }
    }

    public boolean isValid() {
        return mValid;
    }
}
