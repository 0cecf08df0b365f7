/*
 * Read-only view of an update: description, checksum, name, download URL and version.
 */
package com.galmelor.pointer.lib.auth.response;

import java.net.URL;

public interface UpdateInfo {
    String getDescription();

    String getChecksum();

    String getName();

    URL getURL();

    String getVersion();
}
