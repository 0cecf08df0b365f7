/*
 * Click handler for the dialog's enter button that moves the dialog into the list item at the
 * checked position through FilePreference.navigateTo.
 */
package com.galmelor.pointer.lib.android.preferences;

import android.view.View;

import java.io.File;

class EnterDirectoryClickListener implements View.OnClickListener {

    final FilePreference preference;

    EnterDirectoryClickListener(FilePreference preference) {
        this.preference = preference;
    }

    @Override
    public void onClick(final View v) {
        // The button is enabled only after FileItemClickListener sees a directory clicked.
        preference.navigateTo((File) preference.fileList.getAdapter().getItem(preference.fileList.getCheckedItemPosition()));
    }
}
