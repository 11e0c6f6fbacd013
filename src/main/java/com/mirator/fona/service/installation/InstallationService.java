package com.mirator.fona.service.installation;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.mirator.fona.integration.IUnavService;
import com.mirator.fona.model.FonaService;
import com.mirator.fona.service.download.DownloadService;
import com.mirator.fona.service.map.MapService;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import timber.log.Timber;

/**
 * Service for installation of downloaded map zips.
 * Archives found in the FONA download folder are installed into the map regions directory
 * and deleted afterwards.
 */
public class InstallationService extends FonaService {

    private static final String FEATURE_SUFFIX = "feature";
    private static final String TILES_SUFFIX = "tiles";
    private static final String TILEAUTH_SUFFIX = "tileauth";

    private static final String PHOENIX_DIRECTORY = "/FONA/";
    private static final String DOWNLOAD_DIRECTORY = PHOENIX_DIRECTORY + "Downloads/";
    private static final String INSTALLATION_DIRECTORY = PHOENIX_DIRECTORY + "MapRegions/";

    private static final AtomicBoolean mInstallationInProgress = new AtomicBoolean(false);

    private int mTotalFiles = 0;
    private int mInstalledFiles = 0;

    private Context mContext;

    private IUnavService mUnavService;
    private DownloadService mDownloadService;

    private Pattern mRegExPattern;


    /**
     * Instantiation of the service
     */
    public InstallationService(final IUnavService unavService, final DownloadService downloadService) {
        mUnavService = unavService;
        mDownloadService = downloadService;

        // group 1 is the map name without the type suffix, the external suffix and the extension

        mRegExPattern = Pattern.compile(String.format("(.*)(_%s|_%s|_%s)(%s)?(.zip)$",
                TILES_SUFFIX,
                TILEAUTH_SUFFIX,
                FEATURE_SUFFIX,
                MapService.EXTERNAL_SUFFIX));

    }


    /**
     * Installs all files found in the FONA download folder into the map directory.
     * Nothing is done while downloads are running or while an installation is in progress.
     */
    public synchronized void startInstallation(final Context context, final String errorMessage) {
        // A running download may still be writing archives into the download folder, so
        // installation waits until it has finished.
        if (mDownloadService.hasRunningDownloads()) {
            return;
        }

        // If there isn't any installation task, we gonna search for files to be installed.
        if (!mInstallationInProgress.compareAndSet(false, true)) {
            return;
        }

        // The result is null when the download folder is missing; the listing itself can also be
        // null on an I/O error.
        File[] files = getInstallationFiles();

        if (files == null) {
            Timber.e("Failed to start the installation because files is null");
            mInstallationInProgress.set(false);
            return;
        }

        // A failed tiles archive deletes its tile auth archive below. That only takes effect while
        // the tile auth archive has not been installed yet, so tile auth archives must come last.
        files = putTileAuthMapsAtTheEnd(files);

        // Unzip every of these files into the MapsPath

        boolean unzipSuccessful;
        mInstalledFiles = 0;

        // Only tiles archives are counted, matching the only place that increments the installed
        // count.
        mTotalFiles = getNumberOfFilesToBeInstalled(files);

        for (File file : files) {
            // A tile auth archive deleted after its tiles archive failed is skipped here.
            if (file.exists()) {

                final String fileInSdCard = file.getName();
                final String baseName = getBaseNameFor(fileInSdCard);

                unzipSuccessful = unzipToMapRegionsDeleteSource(file, context, errorMessage);

                if (isTilesArchive(fileInSdCard)) {
                    if (unzipSuccessful) {
                        mInstalledFiles++;
                    } else {
                        // delete TileAuth file as well if Tiles could not be installed; an
                        // external tiles archive has its tile auth archive named for external
                        // storage too
                        String tileAuthArchiveToDelete = String.format(
                                "%s%s%s_%s%s.zip",
                                getDownloadDirectory(), File.separator, baseName, TILEAUTH_SUFFIX,
                                fileInSdCard.endsWith(MapService.EXTERNAL_SUFFIX + ".zip") ? MapService.EXTERNAL_SUFFIX : ""
                        );

                        File toDelete = new File(tileAuthArchiveToDelete);

                        if (toDelete.exists()) {
                            toDelete.delete();
                        }
                    }
                }
            }
        }
        mInstallationInProgress.set(false);
    }


    private int getNumberOfFilesToBeInstalled(File[] files) {
        int fileCount = 0;

        for (File file : files) {
            // Any file that is neither tile auth nor feature counts as tiles, including other
            // files in the folder.
            if (isTilesArchive(file.getName()))
                fileCount++;
        }

        return fileCount;
    }


    private boolean isTilesArchive(String filename) {
        return !isTileAuthMap(filename) && !isFeatureFile(filename);
    }


    private boolean isTileAuthMap(String filename) {
        // This is a substring match anywhere in the name, not only at the suffix position.
        return (filename.contains(TILEAUTH_SUFFIX));
    }


    private boolean isFeatureFile(String filename) {
        return (filename.contains(FEATURE_SUFFIX));
    }


    // Tile auth archives are installed after all other archives
    private File[] putTileAuthMapsAtTheEnd(File[] files) {
        File[] newFiles = new File[files.length];

        int index = 0;

        for (File file : files) {
            if (isTileAuthMap(file.getName()))
                continue;
            // The result keeps the relative order of both groups, e.g. [A_tileauth, A_tiles,
            // B_feature] becomes [A_tiles, B_feature, A_tileauth].
            newFiles[index++] = file;
        }

        for (File file : files) {
            if (isTileAuthMap(file.getName())) {
                newFiles[index++] = file;
            }
        }

        return newFiles;
    }


    /**
     * unzipToMapRegionsDeleteSource
     * Unzips a file into the maps folder, then deletes the source file.
     */
    private boolean unzipToMapRegionsDeleteSource(File file, Context context, final String errorMessage) {
        // This must be set before getInstallationDirectory, which reads it for the external path.
        mContext = context;

        // Strip the file extension
        String realNameWithSuffix = file.getName();


        String realName;
        final int extIndex = realNameWithSuffix.lastIndexOf(".");
        // extIndex > 0 keeps a name that starts with its only dot whole. "VOR_tiles_ext.zip"
        // becomes "VOR_tiles_ext".
        realName = extIndex > 0 ? realNameWithSuffix.substring(0, extIndex) : realNameWithSuffix;

        // Archives named with the "_ext" suffix are installed into the second external files
        // directory. All others go to the FONA map regions folder.
        boolean isInternal = !realName.endsWith(MapService.EXTERNAL_SUFFIX);

        boolean unzipSuccessfully = mUnavService.sdkInstallTileData(getInstallationDirectory(isInternal), file.getAbsolutePath());

        if (!unzipSuccessfully) {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(mContext, errorMessage, Toast.LENGTH_LONG).show();
                }
            });
            // The source is deleted even on failure, so a failed archive is not retried on the
            // next run.
            Timber.e("Unzip failed " + file.getName());
        }

        // Delete the source file in any case
        file.delete();

        return unzipSuccessfully;
    }

    /**
     * isInstallationNecessary
     *
     * @return true, when the installation method should be started
     */
    public synchronized boolean isInstallationNecessary(DownloadService downloadService) {
        //	I) Is there any download in progress?
        if (downloadService.hasRunningDownloads()) {
            Timber.w("Installation skipped, because download is running");
            return false;
        }

        //	II) Are there any files available in the download directory?
        String downloadDir = getDownloadDirectory();
        File currentFile = new File(downloadDir);

        //	Directory does not exist:
        if (!currentFile.exists() || !currentFile.isDirectory()) {
            return false;
        }

        // Any entry counts, including subdirectories and files that are not archives.
        final File[] files = currentFile.listFiles();

        // There were no files at all:
        if ((files == null) || (files.length <= 0)) {
            return false;
        }

        // There are files, so we return positive feedback
        return true;
    }

    /**
     * getInstallationFiles
     *
     * @return list of files, that are to be installed in their directory
     */
    private File[] getInstallationFiles() {
        File currentFile = new File(getDownloadDirectory());

        //	Directory does not exist:
        if (!currentFile.exists() || !currentFile.isDirectory()) {
            Timber.d("Directory does not exist or file is no directory");
            return null;
        } else {
            // Return from filesystem:
            return currentFile.listFiles();
        }
    }

    /**
     * getDownloadDirectory
     * Give back the directory string to store the downloaded files
     *
     * @return absolute directory name
     */
    private String getDownloadDirectory() {
        return Environment.getExternalStorageDirectory().toString() + DOWNLOAD_DIRECTORY;
    }

    /**
     * getInstallationDirectory
     * Give back the directory string to store the map data
     *
     * @return absolute directory name
     */
    private String getInstallationDirectory(boolean internal) {
        if (internal) {
            return Environment.getExternalStorageDirectory().toString() + INSTALLATION_DIRECTORY;
        } else {
            // Index 1 is the second external storage volume. This path requires such a volume and
            // mContext to be set.
            return ContextCompat.getExternalFilesDirs(mContext, null)[1].getAbsolutePath() + File.separator + "MapRegions";
        }
    }

    /**
     * @return count of total Files to be installed
     */
    public int getTotalFiles() {
        return mTotalFiles;
    }

    /**
     * @return count of a maps which ware installed successfully
     */
    public int getInstalledFiles() {
        return mInstalledFiles;
    }

    /**
     * Returns the basename from a archive file.
     * I.e. "VOR_tiles.zip" becomes "VOR".
     *
     * @param filename filename of the file
     * @return basename of the file
     */
    String getBaseNameFor(String filename) {
        // For example, "VOR_tiles.zip", "VOR_tiles_ext.zip" and "VOR_tileauth.zip" give "VOR". A
        // name that does not end in one of the suffixes, optionally followed by the external
        // suffix, plus ".zip" gives "".
        Matcher matcher = mRegExPattern.matcher(filename);

        if (matcher.find()) {
            return matcher.group(1);
        } else {
            return "";
        }
    }

}
