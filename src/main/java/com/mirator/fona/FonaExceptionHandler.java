/*
 * Builds a plain-text crash report from a Throwable and writes it to a log file. uncaughtException
 * prints the stack trace into a string. It then appends sections for device build fields, free and
 * total space of the data partition, and firmware versions. When the app's own package can be
 * looked up, it also appends app version details. The finished text goes to writeToFile, which
 * names the file by the current time in milliseconds and creates it in the directory held by
 * mLogFilePath, "/" unless setLogFilePath was called before the crash was handled.
 */
package com.mirator.fona;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;

public class FonaExceptionHandler {

    /**
     * Ends every value line; section headers carry their own \n characters instead.
     */
    private final String LINE_SEPARATOR = "\n";

    /**
     * Directory the crash log is created in; stays "/" until setLogFilePath replaces it.
     */
    private String mLogFilePath = "/";
    /**
     * Used only to look up this app's package info for the APP INFO section.
     */
    private Context mContext;

    /**
     * An exception handler.
     *
     * @param currentContext The context in which the Exception occurred.
     */
    public FonaExceptionHandler(Context currentContext) {
        mContext = currentContext;
    }

    /**
     * Handles a caught exception.
     *
     * @param t        The Thread that cause the exception.
     * @param e        An object that contains the exception details.
     */
    public void uncaughtException(Thread t, Throwable e) {
        // The stack trace is captured in memory so it can head the report before any device
        // details.
        final StringWriter result = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(result);
        e.printStackTrace(printWriter);

        StringBuilder errorReport = new StringBuilder();
        errorReport.append("************ CAUSE OF ERROR ************\n\n");
        errorReport.append(result.toString());

        errorReport.append("\n************ DEVICE INFORMATION ***********\n");
        errorReport.append("Brand: ");
        errorReport.append(Build.BRAND);
        errorReport.append(LINE_SEPARATOR);
        errorReport.append("Device: ");
        errorReport.append(Build.DEVICE);
        errorReport.append(LINE_SEPARATOR);
        errorReport.append("Model: ");
        errorReport.append(Build.MODEL);
        errorReport.append(LINE_SEPARATOR);
        errorReport.append("Id: ");
        errorReport.append(Build.ID);
        errorReport.append(LINE_SEPARATOR);
        errorReport.append("Product: ");
        errorReport.append(Build.PRODUCT);
        errorReport.append(LINE_SEPARATOR);
        errorReport.append("Display: ");
        errorReport.append(Build.DISPLAY);
        errorReport.append(LINE_SEPARATOR);

        errorReport.append("\n************ MEMORY ***********\n");
        errorReport.append("Available: ");
        // Sizes are printed as raw byte counts with no unit, computed by the two helpers below.
        errorReport.append(getAvailableInternalMemorySize());
        errorReport.append(LINE_SEPARATOR);
        errorReport.append("Total: ");
        errorReport.append(getTotalInternalMemorySize());
        errorReport.append(LINE_SEPARATOR);

        errorReport.append("\n************ FIRMWARE ************\n");
        errorReport.append("SDK: ");
        errorReport.append(Build.VERSION.SDK);
        errorReport.append(LINE_SEPARATOR);
        errorReport.append("Release: ");
        errorReport.append(Build.VERSION.RELEASE);
        errorReport.append(LINE_SEPARATOR);
        errorReport.append("Incremental: ");
        errorReport.append(Build.VERSION.INCREMENTAL);
        errorReport.append(LINE_SEPARATOR);

        // If the package lookup fails, the whole APP INFO section is left out and the rest of the
        // report is still written.
        try {
            PackageInfo info = mContext.getPackageManager().getPackageInfo(
                    mContext.getPackageName(), 0);
            errorReport.append("\n************ APP INFO ************\n");
            errorReport.append("Version: ");
            errorReport.append(info.versionName);
            errorReport.append(LINE_SEPARATOR);
            errorReport.append("Package: ");
            errorReport.append(info.packageName);
            errorReport.append(LINE_SEPARATOR);
            errorReport.append("Android: ");
            errorReport.append(Build.VERSION.SDK_INT);
            errorReport.append(LINE_SEPARATOR);
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }

        writeToFile(errorReport.toString());
    }

    private void writeToFile(String errorReport) {
        try {
            // Epoch milliseconds make the name, e.g. java-crash-12345.log, so crashes at different
            // times get separate files.
            String filename = "java-crash-" + new Date().getTime() + ".log";

            File logFile = new File(mLogFilePath, filename);
            FileOutputStream fileOutputStream = new FileOutputStream(logFile);
            try {
                // getBytes encodes with the platform default charset.
                fileOutputStream.write(errorReport.getBytes());
            } finally {
                // Closing in finally releases the stream even when write throws; that IOException
                // then reaches the outer catch, so the report is simply not written.
                fileOutputStream.close();
            }
        } catch (IOException e) {
            // Ignore
        }
    }

    private long getAvailableInternalMemorySize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSizeLong();
        long availableBlocks = stat.getAvailableBlocksLong();
        // Free block count times block size, both as long, e.g. 1000 blocks of 4096 bytes give
        // 4096000.
        return availableBlocks * blockSize;
    }

    private long getTotalInternalMemorySize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSizeLong();
        long totalBlocks = stat.getBlockCountLong();
        // Counts every block of the partition, free or not, times the block size.
        return totalBlocks * blockSize;
    }

    /**
     * Affects only reports written afterwards; the directory is not checked or created here.
     */
    public void setLogFilePath(String logFilePath) {
        this.mLogFilePath = logFilePath;
    }
}
