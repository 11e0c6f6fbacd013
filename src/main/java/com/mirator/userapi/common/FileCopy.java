/*
 * Copies a file, or a stream, into a destination file, closing what it opened or was given on
 * success and on failure.
 */
package com.mirator.userapi.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;

public class FileCopy {
    
    public static void copy(File src, File dst) throws IOException {
        FileInputStream inStream = new FileInputStream(src);
        FileOutputStream outStream;
        // If the destination cannot be opened the input is closed here, since the finally below
        // does not yet cover it.
        try {
            outStream = new FileOutputStream(dst);
        } catch (IOException e) {
            inStream.close();
            throw e;
        }
        try {
            FileChannel inChannel = inStream.getChannel();
            FileChannel outChannel = outStream.getChannel();
            // Copies from offset 0 up to the source's size at the time of the call.
            inChannel.transferTo(0, inChannel.size(), outChannel);
        } finally {
            inStream.close();
            outStream.close();
        }
    }

    /**
     * The same for a stream, such as one a ContentResolver opens; src is read to its end and closed.
     */
    public static void copy(InputStream src, File dst) throws IOException {
        FileOutputStream outStream;
        try {
            outStream = new FileOutputStream(dst);
        } catch (IOException e) {
            src.close();
            throw e;
        }
        try {
            // Copies in 8192-byte chunks until read returns -1, writing only the bytes each read
            // filled.
            byte[] buffer = new byte[8192];
            int read;
            while ((read = src.read(buffer)) != -1) {
                outStream.write(buffer, 0, read);
            }
        } finally {
            src.close();
            outStream.close();
        }
    }
}
