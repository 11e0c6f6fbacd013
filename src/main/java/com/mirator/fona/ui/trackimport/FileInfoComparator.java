/*
 * Orders rows with all folders first and all files after. Each group is sorted by a locale
 * Collator at SECONDARY strength, so names that differ only in letter case compare equal.
 */
package com.mirator.fona.ui.trackimport;

import java.text.Collator;
import java.util.Comparator;

public class FileInfoComparator implements Comparator<FileInfo> {
    @Override
    public int compare(FileInfo o1, FileInfo o2) {

        Collator c = Collator.getInstance();
        c.setStrength(Collator.SECONDARY);

        if (o1.IsFile() && o2.IsFile()) {
            return c.compare(o1.getFileName(), o2.getFileName());
        } else if (!o1.IsFile() && !o2.IsFile()) {
            return c.compare(o1.getFileName(), o2.getFileName());
        } else if (o1.IsFile() && !o2.IsFile())
            return 1;
        else
            return -1;
    }
}
