/*
 * Holds the details of an available update as an UpdateInfo value object. The constructor parses
 * the download address into a URL before it stores anything else and turns a malformed address
 * into LabelException; the other strings are stored as given.
 */
package com.galmelor.pointer.lib.auth.response;

import com.galmelor.pointer.lib.error.LabelException;

import java.net.MalformedURLException;
import java.net.URL;

public class UpdateDetails implements UpdateInfo {
    private final String description;
    private final String checksum;
    private final String name;
    private final URL url;
    private final String version;

    public UpdateDetails(String url, String version, String description,
            String checksum, String name) throws LabelException {
        try {
            this.url = new URL(url);
        } catch (MalformedURLException e) {
            // The cause is printed because LabelException carries only a fixed message.
            e.printStackTrace();
            throw new LabelException("Invalid download url");
        }
        this.description = description;
        this.version = version;
        this.checksum = checksum;
        this.name = name;
    }

    @Override
    public String getDescription() {
        return description;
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
        return url;
    }

    @Override
    public String getVersion() {
        return version;
    }
}
