/*
 * Click handler for the up button that moves the dialog to the parent of the current directory;
 * navigateTo rejects a null parent with a toast.
 */
package com.galmelor.pointer.lib.android.preferences;

import android.view.View;

class ParentDirectoryClickListener implements View.OnClickListener {

    final FilePreference preference;

    ParentDirectoryClickListener(FilePreference preference) {
        this.preference = preference;
    }

    @Override
    public void onClick(final View v) {
        preference.navigateTo(preference.currentDirectory.getParentFile());
    }
}
