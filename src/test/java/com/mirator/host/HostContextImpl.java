package com.mirator.host;

import android.content.Context;
import android.os.Environment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The host's storages as Android lists them to an app: the primary one, then each storage a test
 * adds with ShadowEnvironment.addExternalDir (an SD card), whose app folder
 * (Android/data/&lt;package&gt;/files) the system creates. Robolectric's own context lists the primary
 * storage only. Named in robolectric.properties.
 */
@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
public class HostContextImpl extends ShadowContextImpl {

    @RealObject
    private Context mContext;

    @Implementation
    @Override
    protected File[] getExternalFilesDirs(String type) {
        List<File> dirs = new ArrayList<>(Arrays.asList(super.getExternalFilesDirs(type)));
        File[] added = ReflectionHelpers.callStaticMethod(Environment.class, "buildExternalStorageAppFilesDirs",
                ClassParameter.from(String.class, mContext.getPackageName()));
        for (File dir : added) {
            dir = type == null ? dir : new File(dir, type);
            dir.mkdirs();
            dirs.add(dir);
        }
        return dirs.toArray(new File[0]);
    }
}
