/*
 * File filter that FilePreference.navigateTo passes to listFiles, so the dialog lists only
 * directories; accept never reads the stored preference.
 */
package com.galmelor.pointer.lib.android.preferences;

import java.io.File;
import java.io.FileFilter;

class DirectoryFilter implements FileFilter {

    final FilePreference preference;

    DirectoryFilter(FilePreference preference) {
        this.preference = preference;
    }

    @Override
    public boolean accept(final File pathname) {
        return pathname.isDirectory();
    }
}
