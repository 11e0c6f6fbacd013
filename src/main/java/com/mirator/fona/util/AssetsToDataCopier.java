/*
 * Copies a tree of files from the app's assets into a private app directory and can wipe that
 * directory first. copy resolves the target with Context.getDir and optionally deletes it.
 * copySubDir then walks the asset listing recursively: an entry with listed children becomes a
 * directory, and an entry without children is copied byte by byte as a file. A read or write
 * failure is rethrown as a RuntimeException and stops the whole copy.
 */
package com.mirator.fona.util;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AssetsToDataCopier {

    private final Context mContext;
    private final AssetManager mAssetManager;

    public AssetsToDataCopier(Context context) {
        mContext = context;
        mAssetManager = context.getAssets();
    }

    /**
     * Context.getDir creates the directory if it does not yet exist.
     */
    public File getDir(String dirname) {
        return mContext.getDir(dirname, Context.MODE_PRIVATE);
    }

    public String getDirName(String dirname) {
        return getDir(dirname).getAbsolutePath();
    }

    /**
     * Deletes children before their parent, because File.delete fails on a directory that is not
     * empty.
     */
    public void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);

        fileOrDirectory.delete();
    }

    /**
     * With removeFomer set and a non-empty target, the target directory itself is deleted.
     * copySubDir recreates it through mkdir on its directory branch.
     */
    public File copy(String dirFrom, String dirDataTo, boolean removeFomer) {

        File targetDir = getDir(dirDataTo);
        String[] dirContent = targetDir.list();
        if (removeFomer && dirContent != null && dirContent.length > 0) {
            deleteRecursive(targetDir);
        }

        copySubDir(dirFrom, targetDir);
        return targetDir;
    }

    /**
     * AssetManager.list returns no entries for a file path. That empty result is how a file is
     * told apart from a directory here, so an empty asset directory is also handled as a file.
     */
    private void copySubDir(String dirPathInAssetFolder, File targetDir) {

        String[] flst;
        try {
            flst = mAssetManager.list(dirPathInAssetFolder);
        } catch (IOException e) {
            return;
        }

        if (flst.length <= 0) {
            InputStream in = null;
            OutputStream out = null;
            try {
                in = mAssetManager.open(dirPathInAssetFolder);
                targetDir.createNewFile();
                // If a directory already exists under this name, or the file cannot be written,
                // nothing is copied and no error is raised.
                if (targetDir.isFile() && targetDir.canWrite()) {
                    out = new FileOutputStream(targetDir.getAbsolutePath());
                    byte[] buffer = new byte[4096];
                    int read;

                    // read returns -1 only at the end of the stream, so a read of zero bytes keeps
                    // the loop going.
                    while ((read = in.read(buffer)) >= 0) {
                        out.write(buffer, 0, read);
                    }
                }
            } catch (IOException e) {
                // A partly written file is removed only once its output stream was opened. The
                // rethrow then aborts every level of the recursion.
                if (out != null)
                    targetDir.delete();
                throw new RuntimeException(e);
            } finally {
                if (out != null)
                    try {
                        out.close();
                    } catch (IOException e) {
                    }

                if (in != null)
                    try {
                        in.close();
                    } catch (IOException e) {
                    }
            }
        } else {
            // Goes on whether the directory was created now or already existed. For example,
            // "unavcore/general" listing "fonts" recurses into "unavcore/general/fonts" with
            // target/fonts.
            if (targetDir.mkdir() || targetDir.isDirectory()) {
                for (String fname : flst) {
                    copySubDir(
                            dirPathInAssetFolder + File.separator + fname,
                            new File(targetDir, fname));
                }
            }
        }
    }
}
