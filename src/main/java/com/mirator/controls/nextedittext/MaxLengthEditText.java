/*
 * Wraps an EditText that reads the android:maxLength value from its XML attributes and keeps it in
 * a field, which callers read or replace through the getter and setter.
 */
package com.mirator.controls.nextedittext;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class MaxLengthEditText extends EditText {

	/**
	 * http://schemas.android.com/apk/res/android
	 */
	public static final String XML_NAMESPACE_ANDROID = "http://schemas.android.com/apk/res/android";

	private int mMaxLength;

	public MaxLengthEditText(Context context) {
		super(context, null);
	}

	public MaxLengthEditText(Context context, AttributeSet attrs) {
		super(context, attrs);

		if (attrs != null) {
			// The value becomes -1 when the XML gives no maxLength; the one-argument constructor
			// never reads attributes and leaves the field at 0.
			setMaxLength(attrs.getAttributeIntValue(XML_NAMESPACE_ANDROID,
					"maxLength", -1));
		}
	}

	public int getMaxLength() {
		return mMaxLength;
	}

	public void setMaxLength(int maxLength) {
		this.mMaxLength = maxLength;
	}

}
