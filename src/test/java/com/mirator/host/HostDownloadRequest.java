package com.mirator.host;

import android.app.DownloadManager;
import android.os.Environment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;

/**
 * The host's DownloadManager request as Android served it to apps before Android 10, for which
 * the app was written: any folder of the external storage may take a download (Robolectric allows
 * only the standard public folders at SDK 29 and above). Named in robolectric.properties.
 */
@Implements(DownloadManager.Request.class)
public class HostDownloadRequest extends ShadowDownloadManager.ShadowRequest {

    @RealObject
    private DownloadManager.Request mRequest;

    @Override
    @Implementation
    protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) {
        // Android's public folder of a type: that folder of the external storage (Robolectric's
        // Environment puts public folders elsewhere and takes "/FONA/Downloads" from the root).
        File dir = new File(Environment.getExternalStorageDirectory(), dirType);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IllegalStateException("Unable to create directory: " + dir.getAbsolutePath());
        }
        setDestinationFromBase(dir, subPath);
        return mRequest;
    }
}
