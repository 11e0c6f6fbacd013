/*
 * Turns geocoder city, street and house number items into display text and bold-highlights where
 * typed search text starts a word in that text. The asString overloads build plain names and
 * return an empty string for null items. The asSpannable overloads pass those names with the
 * search text to hightlightSearch, which asks findStartIndex for the match position and applies
 * the bold span.
 */
package com.mirator.fona.integration;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;

import com.mirator.userapi.common.GeocoderCityItem;
import com.mirator.userapi.common.GeocoderHouseNumberItem;
import com.mirator.userapi.common.GeocoderStreetItem;

public class GeocoderItemHelper {

    public static String asString(GeocoderCityItem city) {
        if (city == null) {
            return "";
        }
        String name;
        // Suburb is appended after a slash only when non-empty, e.g. zip 12345, city Town, suburb
        // North give "12345 Town/North"; otherwise the name is zip, space, city.
        if ((city.getSuburb() != null) && (0 != city.getSuburb().length())) {
            name = city.getZipCode() + " " + city.getCity() + "/" + city.getSuburb();
        } else {
            name = city.getZipCode() + " " + city.getCity();
        }
        return name;
    }

    public static String asString(GeocoderHouseNumberItem houseNumber) {
        return (houseNumber != null) ? houseNumber.getName() : "";
    }

    public static String asString(GeocoderStreetItem street) {
        return (street != null) ? street.getName() : "";
    }

    public static Spannable asSpannable(GeocoderCityItem city, String hightlightedText) {
        if (city != null) {
            return hightlightSearch(asString(city), hightlightedText);
        }
        return new SpannableString("");
    }

    public static Spannable asSpannable(GeocoderStreetItem street, String hightlightedText) {
        if (street != null) {
            return hightlightSearch(asString(street), hightlightedText);
        }
        return new SpannableString("");
    }

    public static Spannable asSpannable(GeocoderHouseNumberItem houseNumber, String hightlightedText) {
        if (houseNumber != null) {
            return hightlightSearch(asString(houseNumber), hightlightedText);
        }
        return new SpannableString("");
    }

    @SuppressLint("DefaultLocale")
    public static int findStartIndex(String name, String searchString) {
        int startHighlightIndex = -1;

        // Empty search text, or text longer than the name, gives -1 so nothing is highlighted; a
        // null name or search string throws.
        if ((searchString.length() > 0) && (searchString.length() <= name.length())) {
            // Both strings are lowercased, hyphens become spaces and a space is prefixed, so only
            // matches at a word start count; the prefix shifts by one, so the found index is the
            // word's position in the original name, e.g. "Bad-Homburg" with "hom" gives 4.
            String nameReplaced = " " + name.toLowerCase().replace('-', ' ');
            String searchStringReplaced = " " + searchString.toLowerCase().replace('-', ' ');
            startHighlightIndex = nameReplaced.indexOf(searchStringReplaced);
        }
        return startHighlightIndex;
    }

    public static Spannable hightlightSearch(String name, String searchString) {
        Spannable wordToSpan = new SpannableString(name);
        int startHighlightIndex = findStartIndex(name, searchString);
        if (startHighlightIndex >= 0) {
            // The span covers exactly the search length from the match, e.g. 4 to 7 over "Hom";
            // flags 0 applies no special span behavior.
            wordToSpan.setSpan(new StyleSpan(Typeface.BOLD), startHighlightIndex, startHighlightIndex + searchString.length(), 0);
        }
        return wordToSpan;
    }


}
