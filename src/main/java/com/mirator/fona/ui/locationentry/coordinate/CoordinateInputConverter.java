/*
 * Converts between the text in a coordinate template and a location, in both directions.
 * convertFields walks the template's row layouts and joins each row's edit text and spinner values
 * into one string per row. It then validates both strings for the given format with
 * GeoPosFormatController and converts them. The reverse convert formats a GeoPos into two unmasked
 * strings in row order, which the template helper uses for prefilling.
 */
package com.mirator.fona.ui.locationentry.coordinate;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.mirator.controls.nextedittext.MaxLengthEditText;
import com.mirator.userapi.common.GeoPos;
import com.mirator.userapi.common.GeoPosFormatBase;
import com.mirator.userapi.common.GeoPosFormatController;
import com.mirator.userapi.common.ILocation;
import com.mirator.userapi.common.Quantity;

import java.text.DecimalFormat;

import timber.log.Timber;

public class CoordinateInputConverter {

	public static ILocation convertFields(final LinearLayout templateLayout, final View coordinatesLayout,
			final Quantity.OutputFormat positionFormat) {

		if (templateLayout == null) {
			Timber.e("Failed to convert coordinate fields, because selected template layout is null");
			return null;
		}
		// There is one string per row, so the template may hold at most two LinearLayout rows.
		String[] coordinateElements = new String[] { "", "" };
		int childCount = templateLayout.getChildCount();
		String tmp;
		// row advances only for LinearLayout children, so other direct children do not count as
		// rows.
		for (int childIndex = 0, row = 0; childIndex < childCount; childIndex++) {
			View v = templateLayout.getChildAt(childIndex);
			if (v instanceof LinearLayout) {
				LinearLayout container = (LinearLayout) v;
				int containerChildCount = container.getChildCount();

				for (int containerChildIndex = 0; containerChildIndex < containerChildCount; containerChildIndex++) {
					View containerChild = container.getChildAt(containerChildIndex);
					if (containerChild instanceof MaxLengthEditText) {
						MaxLengthEditText edit = (MaxLengthEditText) containerChild;
						// Zero padding keeps each field's digits at fixed positions in the joined
						// string.
						tmp = getTextFromEditTextWithLeadingZeros(edit);

						coordinateElements[row] += tmp;
					} else if (containerChild instanceof Spinner) {
						Spinner spin = (Spinner) containerChild;
						// A spinner contributes its selected item's toString to the row string.
						tmp = spin.getSelectedItem().toString();
						coordinateElements[row] += tmp;
					}
				}

				row++;
			}
		}

		return convert(coordinateElements, positionFormat);
	}

	

	private static String getTextFromEditTextWithLeadingZeros(final MaxLengthEditText edit) {
		String tmp;
		// Fields with a max length of 2 or 3 are zero padded: "7" in a two-character field becomes
		// "07", and empty or non-numeric text becomes "00". Text in fields of any other length is
		// used as typed.
		if (edit.getMaxLength() == 2) {
			DecimalFormat format = new DecimalFormat("00");
			tmp = format.format(tryParseInt(edit.getText().toString()));
		} else if (edit.getMaxLength() == 3) {
			DecimalFormat format = new DecimalFormat("000");
			tmp = format.format(tryParseInt(edit.getText().toString()));
		} else {
			tmp = edit.getText().toString();
		}
		return tmp;
	}

	/**
	 * Empty, non-numeric or out-of-int-range text yields 0 instead of throwing.
	 */
	private static int tryParseInt(String str) {
		try {
			return Integer.parseInt(str);
		} catch (NumberFormatException nfe) {
		}
		return 0;
	}

	private static ILocation convert(String[] coordinateElements, final Quantity.OutputFormat positionFormat) {
		GeoPosFormatController controller = new GeoPosFormatController();
		ILocation loc = null;
		controller.InstanciateFormat(positionFormat);
		// For GK, CH and UTM the first field holds the longitude value,
		// for all other formats the first field holds the latitude value.
		if (hasOutputFormatSwitchedXY(positionFormat)) {
			// Both strings must pass validation for their coordinate type; otherwise loc stays
			// null.
			if (controller.ValidateInput(coordinateElements[0], GeoPosFormatBase.CoordType.Longitude)
					&& controller.ValidateInput(coordinateElements[1], GeoPosFormatBase.CoordType.Latitude)) {
				loc = controller.ToMercator(coordinateElements[0], coordinateElements[1]);
			}
		} else {
			if (controller.ValidateInput(coordinateElements[1], GeoPosFormatBase.CoordType.Longitude)
					&& controller.ValidateInput(coordinateElements[0], GeoPosFormatBase.CoordType.Latitude)) { // switch
				// ToMercator takes longitude first in both branches, so this branch passes the
				// second row first.
				loc = controller.ToMercator(coordinateElements[1], coordinateElements[0]);
			}
		}
		return loc;
	}

	private static boolean hasOutputFormatSwitchedXY(final Quantity.OutputFormat positionFormat) {
		return Quantity.OutputFormat.GK.equals(positionFormat) || Quantity.OutputFormat.CH.equals(positionFormat)
				|| Quantity.OutputFormat.UTM.equals(positionFormat);
	}

	public static String[] convert(final GeoPos geoPos, final Quantity.OutputFormat outputFormat) {
		GeoPosFormatController controller = new GeoPosFormatController();
		controller.InstanciateFormat(outputFormat);
		// The formatted result decides whether longitude or latitude comes first, so coord1 always
		// belongs in the template's first row.
		GeoPosFormatBase.FormattedGeoPos formatted = controller.FromMercator(geoPos);
		String coord1;
		String coord2;
		if (formatted.getStartWithLongitude()) {
			coord1 = controller.Unmask(formatted.getLongitude(), GeoPosFormatBase.CoordType.Longitude);
			coord2 = controller.Unmask(formatted.getLatitude(), GeoPosFormatBase.CoordType.Latitude);
		} else {
			coord1 = controller.Unmask(formatted.getLatitude(), GeoPosFormatBase.CoordType.Latitude);
			coord2 = controller.Unmask(formatted.getLongitude(), GeoPosFormatBase.CoordType.Longitude);
		}

		return new String[] { coord1, coord2 };
	}
}
