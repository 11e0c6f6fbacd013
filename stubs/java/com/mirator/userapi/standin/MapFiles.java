/*
 * Stand-in for the navigation engine's map data handling (native libUserAPI): the map files in
 * the map data folders the app passes (FonaConfig.getMapDataPaths, i.e. the MapRegions folders).
 * Every regular file there is a map tile file; "<region>.uav" is a region's tile authorisation,
 * "*.UCV" (any case) a map skeleton, which may hold text lines "version=<n>" and "area=<n>".
 * Installing unzips a region archive into a folder.
 */
package com.mirator.userapi.standin;

import com.mirator.userapi.common.MapSkeletonInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

final class MapFiles {

    private static volatile int sProgress = 100;

    private MapFiles() {}

    /** Names of the map files in the folders, those starting with prefix (any case) if given. */
    static String[] list(String[] dirs, String prefix) {
        List<String> names = new ArrayList<>();
        for (File f : files(dirs)) {
            if (prefix == null || lower(f.getName()).startsWith(lower(prefix))) {
                names.add(f.getName());
            }
        }
        return names.toArray(new String[names.size()]);
    }

    /**
     * The skeletons in the folders; with a region file ("VOR.uav"), only those of that region,
     * i.e. whose name starts with the region name.
     */
    static MapSkeletonInfo[] skeletons(String[] dirs, String regionFile) {
        String region = regionFile == null ? "" : lower(regionFile.replaceFirst("\\.[^.]*$", ""));
        List<MapSkeletonInfo> infos = new ArrayList<>();
        for (File f : files(dirs)) {
            String name = lower(f.getName());
            if (name.endsWith(".ucv") && name.startsWith(region)) {
                Properties header = new Properties();
                try (InputStream in = new FileInputStream(f)) {
                    header.load(in);
                } catch (IOException | IllegalArgumentException e) {
                    header.clear();
                }
                infos.add(new MapSkeletonInfo(f.getName(), number(header, "version"), number(header, "area")));
            }
        }
        return infos.toArray(new MapSkeletonInfo[infos.size()]);
    }

    /** Removes the named files ("VOR.uav") with the files of their regions ("VOR_*", "VOR.*"). */
    static boolean remove(String[] dirs, String[] names) {
        if (names == null) {
            return false;
        }
        boolean ok = true;
        for (String name : names) {
            String region = lower(name.replaceFirst("\\.[^.]*$", ""));
            for (File f : files(dirs)) {
                String n = lower(f.getName());
                if (n.equals(lower(name)) || n.startsWith(region + "_") || n.startsWith(region + ".")) {
                    ok &= f.delete();
                }
            }
        }
        return ok;
    }

    /** Unzips the archive into the folder; the app passes the folder first, the archive second. */
    static boolean install(String folder, String zipFile) {
        File dir = new File(folder);
        File zip = new File(zipFile);
        sProgress = 0;
        try (ZipFile archive = new ZipFile(zip)) {
            long total = 1;
            for (Enumeration<? extends ZipEntry> e = archive.entries(); e.hasMoreElements(); ) {
                total += Math.max(0, e.nextElement().getSize());
            }
            long done = 0;
            String root = dir.getCanonicalPath() + File.separator;
            for (Enumeration<? extends ZipEntry> e = archive.entries(); e.hasMoreElements(); ) {
                ZipEntry entry = e.nextElement();
                File out = new File(dir, entry.getName());
                if (!out.getCanonicalPath().startsWith(root)) {
                    return false;
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                out.getParentFile().mkdirs();
                byte[] buf = new byte[8192];
                try (InputStream in = archive.getInputStream(entry); OutputStream o = new FileOutputStream(out)) {
                    for (int n; (n = in.read(buf)) > 0; ) {
                        o.write(buf, 0, n);
                        done += n;
                        sProgress = (int) Math.min(99, done * 100 / total);
                    }
                }
            }
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            sProgress = 100;
        }
    }

    /** Percentage of the running installation; 100 when none is running. */
    static int progress() {
        return sProgress;
    }

    private static List<File> files(String[] dirs) {
        List<File> files = new ArrayList<>();
        for (int i = 0; dirs != null && i < dirs.length; i++) {
            File[] list = dirs[i] == null ? null : new File(dirs[i]).listFiles();
            for (int j = 0; list != null && j < list.length; j++) {
                if (list[j].isFile() && !list[j].isHidden()) {
                    files.add(list[j]);
                }
            }
        }
        return files;
    }

    private static int number(Properties p, String key) {
        try {
            return Integer.parseInt(p.getProperty(key, "0").trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String lower(String s) {
        return s.toLowerCase(Locale.ROOT);
    }
}
