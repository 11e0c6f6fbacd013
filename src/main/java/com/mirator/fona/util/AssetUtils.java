/*
 * Copies bundled assets into a private app directory unless a version marker shows they are
 * already installed. The marker is a file ending in ".ver". The code looks for such a marker in
 * the data directory and compares it with the ".ver" names listed in the assets under the same
 * directory name. When no name matches, the density-specific tree is copied over a wiped directory
 * and the general tree is copied on top of it. Then the newest marker is written, so the next call
 * can skip the copy.
 */
package com.mirator.fona.util;

import android.content.Context;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;

import timber.log.Timber;

/**
 * Copy assets to the app data directory
 * {@link Context#getDir(String, int)}
 */
public class AssetUtils {

    private static final String ASSET_VERSION_FILE_SUFFIX = ".ver";

    Context mContext;
    private String mDensityBucket;
    private String mDataDir;

    public AssetUtils(Context context, String dataDir, String densityBucket) {
        mContext = context;
        mDataDir = dataDir;
        mDensityBucket = densityBucket;
    }

    /**
     * Copy assets to the app data directory
     * {@link Context#getDir(String, int)}
     *
     * @return file of data directory
     */
    public File copyAssets() {

        Timber.d( "DENSITY" , mDensityBucket);
        File data = null;

        File dataPath = mContext.getDir(mDataDir, Context.MODE_PRIVATE);
        String[] oldVerMaybe = dataPath.list(new FilenameFilter() {
            @Override public boolean accept(File dir, String filename) {
                return filename.endsWith(ASSET_VERSION_FILE_SUFFIX);
            }
        });

        // Only the first marker that the listing returns is compared; any other .ver files in the
        // directory are ignored.
        String verOld = oldVerMaybe != null && oldVerMaybe.length > 0 ? oldVerMaybe[0] : null;
        boolean first = true;
        // If no marker matches, this ends as the last .ver name in the asset listing, or null if
        // there is none.
        String verNew = null;

        // copying is skipped only if one of the asset version files matches the installed one
        try {
            String[] flst = mContext.getAssets().list(mDataDir);
            for (String path : flst) {
                if (path.endsWith(ASSET_VERSION_FILE_SUFFIX)) {
                    verNew = path;
                    if (verNew.equals(verOld)) {
                        first = false;
                        break;
                    }
                }
            }
        } catch (IOException e) {}

        if (first) {
            AssetsToDataCopier dcopy = new AssetsToDataCopier(mContext);
            // The wipe removes the old marker as well. For example, an installed a.ver with an
            // asset b.ver ends with only b.ver present.
            data = dcopy.copy("unavcore/" + mDensityBucket, mDataDir, true);
            // Passes false so that the general files are added to the density files rather than
            // replacing them.
            dcopy.copy("unavcore/general", mDataDir, false);

            if (verNew != null) {
                File verOldFile = new File(data, verNew);
                try {
                    // The marker is an empty file; only its name is compared.
                    verOldFile.createNewFile();
                } catch (IOException e) {
                }
            }
        } else {
            data = mContext.getDir(mDataDir, Context.MODE_PRIVATE);
        }
        return data;
    }
}
