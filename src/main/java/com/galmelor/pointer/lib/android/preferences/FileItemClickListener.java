/*
 * Item click handler for the file list: it enables the enter button only for a directory and shows
 * the clicked entry's absolute path as the dialog message.
 */
package com.galmelor.pointer.lib.android.preferences;

import android.view.View;
import android.widget.AdapterView;

import java.io.File;

class FileItemClickListener implements AdapterView.OnItemClickListener {

    final FilePreference preference;

    FileItemClickListener(FilePreference preference) {
        this.preference = preference;
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        // Reads from the current adapter, which navigateTo replaces each time the directory
        // changes.
        final File selection = (File) preference.fileList.getAdapter().getItem(position);
        preference.enterButton.setEnabled(selection.isDirectory());
        preference.setDialogMessage(selection.getAbsolutePath());
    }
}
