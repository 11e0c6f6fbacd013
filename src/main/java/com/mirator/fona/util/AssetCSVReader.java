/*
 * Reads a text file from the app's assets as UTF-8 and returns its lines in order. Lines are not
 * split on commas.
 */
package com.mirator.fona.util;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;

public class AssetCSVReader {

    /**
     * Returns an empty list if the asset cannot be opened. If reading fails partway, it returns
     * the lines read before the failure; the error is only printed.
     */
    public final ArrayList<String> readCsv(Context context, String fileName) {
        // read .csv file from assets directory
        ArrayList<String> list = new ArrayList<>();
        AssetManager manager = context.getAssets();
        InputStream inStream = null;
        try {
            inStream = manager.open(fileName);
        } catch (IOException e) {
            e.printStackTrace();
            return list;
        }

        String line = "";
        BufferedReader buffer = new BufferedReader(new InputStreamReader(inStream, Charset.forName("UTF-8")));
        try {
            while ((line = buffer.readLine()) != null) {
                list.add(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                // Closing the reader also closes the asset stream it wraps, so both the normal and
                // the failing path release it here.
                buffer.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return list;
    }
}
