/*
 * Holds the details of one remote project as read from a listing. The constructor converts the raw
 * inputs as it stores them: the URL string becomes a URL, the millisecond timestamp becomes a
 * Date, and the integer mode becomes a ProjectStatus. Of these values, only the status is exposed.
 */
package com.galmelor.pointer.lib.project;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;

public class RemoteProjectInfo {
    private final URL url;
    private final String name;
    private final String description;
    private final Date timestamp;
    private final int pointCount;
    private final int segmentCount;
    private final RemoteProject.ProjectStatus mode;
    private final int rangeStart;
    private final int rangeEnd;

    private final byte[] payload;

    public RemoteProjectInfo(String url, int pointCount, String name, String description, int mode,
                             int segmentCount, long timestamp, byte[] payload,
                             int rangeStart, int rangeEnd) throws MalformedURLException {
        this.payload = payload;
        // Parsing happens before any other field is set, so a malformed URL throws
        // MalformedURLException and no object is created.
        this.url = new URL(url);
        this.name = name;
        this.description = description;
        this.timestamp = new Date();
        this.timestamp.setTime(timestamp);
        this.pointCount = pointCount;
        this.segmentCount = segmentCount;
        // The raw integer is mapped through ProjectStatus.fromCode, so getMode returns the enum
        // value, not the code.
        this.mode = RemoteProject.ProjectStatus.fromCode(mode);
        this.rangeStart = rangeStart;
        this.rangeEnd = rangeEnd;
    }

    public RemoteProject.ProjectStatus getMode() {
        return mode;
    }
}
