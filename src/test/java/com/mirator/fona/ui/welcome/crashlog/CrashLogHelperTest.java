/*
 * Seeds eleven log and dump pairs of increasing age, and makes FonaExceptionHandler write a report
 * for an exception. It then starts the app with an installed map and waits, after MainActivity
 * opens, for the logs to drop to ten. The checks show that the new report stays and that the
 * oldest pair is gone.
 */
package com.mirator.fona.ui.welcome.crashlog;

import com.mirator.fona.FonaApplication;
import com.mirator.fona.FonaExceptionHandler;
import com.mirator.fona.ui.main.MainActivity;
import com.mirator.fona.ui.welcome.WelcomeSteps;
import com.mirator.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Crash reports are written as log files; at the map's first showing only the newest are kept. */
@RunWith(RobolectricTestRunner.class)
public class CrashLogHelperTest {

    @Test
    public void crashReportIsWrittenAndOnlyTheNewestLogsAndDumpsSurviveTheStart() throws Exception {
        File dir = new File(FonaApplication.instance().getFonaConfig().getCrashlogDir());
        long now = System.currentTimeMillis();
        // File i is i hours old, so java-crash-1 is 1 h old and java-crash-11, at 11 h, is the
        // oldest of each kind.
        for (int i = 1; i <= 11; i++) {
            File log = new File(dir, "java-crash-" + i + ".log");
            File dump = new File(dir, "native-" + i + ".dmp");
            assertTrue(log.createNewFile() && dump.createNewFile());
            log.setLastModified(now - 3600000L * i);
            dump.setLastModified(now - 3600000L * i);
        }
        FonaExceptionHandler handler = new FonaExceptionHandler(Host.app());
        handler.setLogFilePath(dir.getPath());
        handler.uncaughtException(Thread.currentThread(), new IllegalStateException("stand-in crash"));
        // The pattern needs a 1 followed by at least eleven digits after java-crash-, so the
        // seeded names java-crash-1 to java-crash-11 cannot match it; only the handler's report
        // can.
        File[] reports = logs(dir, "java-crash-1\\d{11,}[.]log");
        assertEquals(1, reports.length);
        assertTrue(new String(java.nio.file.Files.readAllBytes(reports[0].toPath()), "UTF-8").contains("stand-in crash"));

        // A map is laid in place and permissions are granted, so launching leads straight on to
        // MainActivity, which the test follows.
        Host.installMap("CH", 301, "5.96,45.82,10.49,47.81");
        WelcomeSteps.launchWithPermissions();
        Host.follow(MainActivity.class, 60000);
        // Pruning may end after MainActivity has started, so the count is polled for up to 10 s.
        long end = System.currentTimeMillis() + 10000;
        while (logs(dir, ".*[.]log").length > 10 && System.currentTimeMillis() < end) {
            Host.idle();
            Host.sleep(50);
        }

        // Twelve logs (eleven seeded plus the report) drop to ten, and eleven dumps drop to ten.
        assertEquals(10, logs(dir, ".*[.]log").length);
        assertEquals(10, logs(dir, ".*[.]dmp").length);
        // The report is the newest and stays, while java-crash-11 and native-11, the oldest, are
        // removed.
        assertTrue(reports[0].exists() && !new File(dir, "java-crash-11.log").exists() && !new File(dir, "native-11.dmp").exists());
    }

    /**
     * String.matches needs the whole file name to fit the pattern.
     */
    private static File[] logs(File dir, final String regex) {
        return dir.listFiles(new FilenameFilter() {
            public boolean accept(File d, String name) {
                return name.matches(regex);
            }
        });
    }
}
