/*
 * Reads and writes the controls of a coordinate template, whose direct LinearLayout children are
 * rows of MaxLengthEditText and Spinner controls. getEditFieldsForSelectedTemplate groups the
 * controls by row for filling and clearing. getEditTextsForSelectedTemplate lists only the edit
 * texts, in order, for keyboard jumping. prefillCoordinateFields converts a GeoPos to one string
 * per row and splits each string across that row's controls by their max lengths.
 */
package com.mirator.fona.ui.locationentry.coordinate;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.mirator.controls.nextedittext.MaxLengthEditText;
import com.mirator.userapi.common.GeoPos;
import com.mirator.userapi.common.Quantity;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class CoordinateTemplateHelper {
	public static List<List<View>> getEditFieldsForSelectedTemplate(final LinearLayout templateLayout ) {
		List<List<View>> result = new ArrayList<List<View>>();
		int childCount = templateLayout.getChildCount();
		for (int childIndex = 0; childIndex < childCount; childIndex++) {
			View childView = templateLayout.getChildAt(childIndex);
			if (childView instanceof LinearLayout) {
				// A row with no controls still adds an empty list, so list indices stay aligned
				// with the row layouts.
				List<View> row = new ArrayList<View>();
				LinearLayout container = (LinearLayout) childView;
				int containerChildCount = container.getChildCount();
				for (int containerChildIndex = 0; containerChildIndex < containerChildCount; containerChildIndex++) {
					View containerChild = container.getChildAt(containerChildIndex);
					if (containerChild instanceof MaxLengthEditText
							|| containerChild instanceof Spinner) {
						row.add(containerChild);
					}
				}
				result.add(row);
			}
		}
		return result;
	}
	
	public static List<MaxLengthEditText> getEditTextsForSelectedTemplate(final LinearLayout templateLayout ) {
		List<MaxLengthEditText> result = new ArrayList<MaxLengthEditText>();
		int childCount = templateLayout.getChildCount();
		for (int childIndex = 0; childIndex < childCount; childIndex++) {
			View childView = templateLayout.getChildAt(childIndex);
			if (childView instanceof LinearLayout) {
				LinearLayout container = (LinearLayout) childView;
				int containerChildCount = container.getChildCount();
				for (int containerChildIndex = 0; containerChildIndex < containerChildCount; containerChildIndex++) {
					View containerChild = container.getChildAt(containerChildIndex);
					if (containerChild instanceof MaxLengthEditText) {
						result.add((MaxLengthEditText) containerChild);
					}
				}
			}
		}
		return result;
	}

	public static void fillEditFields(final String fillValue, final List<View> inputFields) {
		if (fillValue == null || fillValue.isEmpty()) {
			Timber.w("failed to fill edit texts because fillValue is null or empty");
			return;
		}

		int beginIndex = 0, endIndex;

		for (View item: inputFields) {
			boolean isEditText;
			int maxLength;
			int nextIndex;
			String subString;

			isEditText = item instanceof MaxLengthEditText;
			// A spinner takes exactly one character of the fill value.
			maxLength = isEditText ? ((MaxLengthEditText) item).getMaxLength() : 1;
			
			nextIndex = beginIndex + maxLength;
			// Example: "4712N" over fields of length 2 and 2 and then a spinner gives "47", "12"
			// and "N". When the string is shorter than the fields, the last one receiving text
			// gets only what remains.
			endIndex = Math.min(nextIndex,  fillValue.length());
			
			// stop once the fill value is used up
			if (beginIndex > endIndex) {
				return;
			}
			
			subString = fillValue.substring(beginIndex, endIndex);
			if (isEditText) {
				((MaxLengthEditText) item).setText(subString);
			} else if (item instanceof Spinner) {
				Spinner spinner = (Spinner) item;
				// Selects item 0 when its text equals the character and item 1 otherwise, so each
				// spinner is expected to have two items.
				spinner.setSelection(spinner.getItemAtPosition(0).toString().equals(subString) ? 0 : 1);
			}
			
			beginIndex = nextIndex;
		}
	}

	public static void clearEditFields( final List<View> inputFields) {
		for (View item: inputFields) {
			// Edit texts are emptied and spinners go back to their first item.
			if (item instanceof MaxLengthEditText) {
				((MaxLengthEditText) item).setText("");
			} else if (item instanceof Spinner) {
				((Spinner) item).setSelection(0);
			}
		}
	}
	
	public static void prefillCoordinateFields(final GeoPos geoPos, final Quantity.OutputFormat outputFormat,
			final LinearLayout templateLayout) {
		if (geoPos != null) {
			String[] tmp = CoordinateInputConverter.convert(geoPos, outputFormat);
			
			List<List<View>> inputFields = getEditFieldsForSelectedTemplate(templateLayout);
			
			// convert yields two strings, so the template needs at least two rows.
			for (int i = 0; i < tmp.length; i++) {
				fillEditFields(tmp[i], inputFields.get(i));
			}
		}
	}
	
	public static void clearCoordinateFields(final Quantity.OutputFormat outputFormat,
			final LinearLayout templateLayout) {
			// Rows come from the template layout alone; the format argument does not affect which
			// fields are cleared.
			List<List<View>> inputFields = getEditFieldsForSelectedTemplate(templateLayout);
			
			for (int i = 0; i < inputFields.size(); i++) {
				clearEditFields(inputFields.get(i));
			}
	}
	

	
	
}
