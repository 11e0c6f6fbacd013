package com.mirator.fona.ui.welcome.crashlog;

import android.os.AsyncTask;

import com.mirator.fona.model.preferences.ApplicationDefaults;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.Comparator;
import java.util.regex.PatternSyntaxException;

import timber.log.Timber;

/**
 * This class is used to remove old crash log and dump files. Old is defined as everything besides
 * the most recent files (10 of each kind unless the application defaults say otherwise)
 */
public class CrashLogHelper {
    /**
     * String.matches must match the whole name, so the anchors add nothing; "java-crash-42.log"
     * matches, while "java-crash-.log" and "java-crash-42.log.bak" do not.
     */
    private static final String CRASH_LOG_REGEX = "^java-crash-\\d+[.]log$";
    /**
     * At least one character must come before ".dmp", so a file named just ".dmp" is never picked
     * up.
     */
    private static final String DUMP_FILES_REGEX = ".+[.]dmp$";
    private static final int MAX_CRASH_DUMP_FILES_TO_KEEP = 10;
    private static final int MAX_CRASH_LOG_FILES_TO_KEEP = 10;

    /**
     * Call this method to search for crash-log files and delete outdated ones.
     * This method is asynchronous.
     */
    public static void cleanupLogFiles(final String logPath, final ApplicationDefaults defaults){
        // File listing and deleting run off the UI thread; nothing is reported back when they
        // finish.
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // A null defaults object falls back to the class limits of 10 per kind; log and
                // dump files are counted separately.
                int numberOfLogFilesToKeep = defaults != null ? defaults.getMaxNumberOfCrashLogFiles() : MAX_CRASH_LOG_FILES_TO_KEEP;
                int numberOfDumpFilesToKeep = defaults != null ? defaults.getMaxNumberOfCrashDumpFiles() : MAX_CRASH_DUMP_FILES_TO_KEEP;
                File[] logFiles = FindFiles(logPath, CRASH_LOG_REGEX);
                File[] dmpFiles = FindFiles(logPath, DUMP_FILES_REGEX);
                // listFiles returns null when the path is not a readable directory, so that kind
                // is skipped.
                if (logFiles != null) {
                    cleanupFiles(logFiles, numberOfLogFilesToKeep);
                }
                if( dmpFiles != null){
                    cleanupFiles(dmpFiles, numberOfDumpFilesToKeep);
                }

                return null;
            }
            @Override
            protected void onPostExecute(Void aVoid){
            }
        };
        task.execute();
    }

    /**
     * Delete outdated logs.
     * @param fileList list of log files
     * @param maxNumberOfFilesToKeep maximum number of files to keep. All outdated files will be deleted
     */
    private static void cleanupFiles(File[] fileList, int maxNumberOfFilesToKeep){
        // Nothing is sorted or deleted unless there are more files than the limit; a limit of 0
        // deletes every match.
        if(fileList.length > maxNumberOfFilesToKeep){
            // Newest first, so the first maxNumberOfFilesToKeep entries survive. Example: ages
            // 300, 100, 200 sort to 300, 200, 100; keeping 2 deletes the file at 100.
            sortFilesByDate(fileList, false);
            for(int i = maxNumberOfFilesToKeep;i < fileList.length;i++){
                // The result of delete is ignored; a file that cannot be removed stays until a
                // later run.
                fileList[i].delete();
            }
        }
    }

    /**
     * Get all log and crash dump files.
     **/
    private static File[] FindFiles(String path, final String regExfilter){
        File fileDir = new File(path);

        File[] filterFiles = fileDir.listFiles(new FilenameFilter() {

            @Override
            public boolean accept(File file, String s) {
                try{
                    boolean match = s.matches(regExfilter);
                    return match;
                }
                catch(PatternSyntaxException ignore){}
                catch(NullPointerException ignore){}
                return false;
            }
        });
        return filterFiles;
    }
    /**
     * Sort files using their date.
     * @param files files to sort
     * @param ascending if True files will be sorted ascending otherwise descending
     */
    private static void sortFilesByDate(File[] files, final boolean ascending){
        try{
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File file0, File file1) {
                    // A larger lastModified is newer, so descending order puts the newest file at
                    // index 0.
                    if( file0.lastModified() > file1.lastModified()){
                        return ascending ? 1 : -1;
                    }
                    else if( file0.lastModified() < file1.lastModified() ){
                        return ascending ? -1 : 1;
                    }
                    return 0;
                }
            });
        }
        catch(ClassCastException e){
            Timber.e(e.toString());
        }
    }
}
