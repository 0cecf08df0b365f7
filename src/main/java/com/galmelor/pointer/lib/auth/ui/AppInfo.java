/*
 * Value holder that hands an update's name, title, checksum, download URL and version to code
 * expecting UpdateInfo. Each getter returns the field set in the constructor, and the title also
 * serves as the description.
 */
package com.galmelor.pointer.lib.auth.ui;

import com.galmelor.pointer.lib.auth.response.UpdateInfo;

import java.net.URL;

class AppInfo implements UpdateInfo {
    final InstallFullAppFragment fragment;
    final String name;
    final String title;
    final String checksum;
    final URL downloadUrl;
    final String version;

    AppInfo(InstallFullAppFragment fragment, String name, String title, String checksum, URL downloadUrl, String version) {
        this.fragment = fragment;
        this.name = name;
        this.title = title;
        this.checksum = checksum;
        this.downloadUrl = downloadUrl;
        this.version = version;
    }

    /**
     * There is no separate description field, so the title is returned here.
     */
    @Override
    public String getDescription() {
        return title;
    }

    @Override
    public String getChecksum() {
        return checksum;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public URL getURL() {
        return downloadUrl;
    }

    @Override
    public String getVersion() {
        return version;
    }
}
