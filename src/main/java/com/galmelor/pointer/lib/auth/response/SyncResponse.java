/*
 * Parses a sync reply from the server into typed lists and values on top of the token fields. The
 * JSON constructor lets the base and token parsing run first, then reads projects, tracks, an
 * optional update, the notification, devices and three counters in that order. Bad projects,
 * tracks or update abort with LabelException, while the other keys fall back to defaults when
 * missing or mistyped. The code and message constructor builds an error reply with empty lists and
 * no update. Lists are exposed only through read-only views.
 */
package com.galmelor.pointer.lib.auth.response;

import com.galmelor.pointer.lib.error.LabelException;
import com.galmelor.pointer.lib.project.RemoteProjectInfo;
import com.galmelor.pointer.lib.project.track.TrackInfo;
import com.galmelor.pointer.lib.util.DataUtils;
import com.galmelor.pointer.lib.util.IdName;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import app.bits.BitPacking;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncResponse extends TokenResponse {
    /**
     * Stays 0 when device_id is absent or not an integer.
     */
    private int deviceId = 0;

    public int getDeviceId() {
        return deviceId;
    }

    /**
     * Gets one entry per well-formed devices element; malformed elements are skipped.
     */
    private final ArrayList<IdName> devices = new ArrayList<>();

    public List<IdName> getDevices() {
        return Collections.unmodifiableList(devices);
    }

    /**
     * Left at 0 unless the reply carries an integer multidevices value.
     */
    private int multidevices = 0;

    public int getMultidevices() {
        return multidevices;
    }

    private int lastTrackId = 0;

    public int getLastTrackId() {
        return lastTrackId;
    }

    /**
     * notification stays null and notificationId stays -1 unless the reply carries them and they
     * can be read.
     */
    private String notification;
    private int notificationId = -1;

    public String getNotification() {
        return notification;
    }

    public int getNotificationId() {
        return notificationId;
    }

    /**
     * One track entry from the reply, held immutably. getId reports the local id, which is -1 when
     * the server gave none, not the server id; getDuration returns a packed pair of -1 values
     * rather than a stored duration.
     */
    public static class Track implements TrackInfo {
        private final String fileName;
        private final Date date;
        private final int id;
        private final String name;
        private final String deviceName;
        private final int localId;
        private final int deviceId;
        private final URL url;
        private final byte[] checksum;
        private final Double area;

        public Track(String name, String deviceName, String fileName, URL url, int localId, int
                id, int deviceId, Date date, byte[] checksum, final Double area) {
            this.name = name;
            this.deviceName = deviceName;
            this.fileName = fileName;
            this.url = url;
            this.id = id;
            this.localId = localId;
            this.deviceId = deviceId;
            this.date = date;
            this.checksum = checksum;
            this.area = area;
        }

        @Override
        public Date getDate() {
            return date;
        }

        @Override
        public int getId() {
            return localId;
        }

        @Override
        public long getDuration() {
            return BitPacking.pack(-1, -1);
        }

    }

    private final ArrayList<RemoteProjectInfo> projects = new ArrayList<>();

    public List<RemoteProjectInfo> getProjects() {
        return Collections.unmodifiableList(projects);
    }

    private final ArrayList<Track> tracks = new ArrayList<>();

    public List<Track> getTracks() {
        return Collections.unmodifiableList(tracks);
    }

    /**
     * Assigned once in each constructor: parsed details, or null when there is no update key or
     * the reply is an error reply.
     */
    private final UpdateInfo update;

    public UpdateInfo getUpdate() {
        return update;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Error replies print the code rather than the status and leave out session, token and
        // notification.
        if (isError()) {
            sb.append("status: ");
            sb.append(getCode());
            sb.append(", ");
            sb.append("message: ");
            sb.append(getMessage());
        } else {
            sb.append("status: ");
            sb.append(getStatus());
            sb.append(", ");
            sb.append("message: '");
            sb.append(getMessage());
            sb.append("', ");
            sb.append("session: ");
            sb.append(getSession());
            sb.append(", ");
            sb.append("token: ");
            sb.append(getToken());
            sb.append(", ");
            sb.append("notification: ");
            sb.append(notification);
        }
        return sb.toString();
    }

    public SyncResponse(JSONObject responseObject) throws LabelException {
        // The base constructors have already read message, status, session and token, and throw
        // LabelException if message or status is missing. Field initializers have run by now, so
        // the lists exist before they are filled.
        super(responseObject);
        // The broad catch turns any failure in a project entry, including one from
        // RemoteProjectInfo or hex decoding, into LabelException, so one bad entry rejects the
        // whole reply. A missing checksum does not throw here because optString is used; version
        // defaults to 0 and parent_id to -1.
        if (responseObject.has("projects")) {
            try {
                JSONArray array = responseObject.getJSONArray("projects");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jo = array.getJSONObject(i);
                    projects.add(new RemoteProjectInfo(
                                    jo.getString("project_url"),
                                    jo.getInt("id"),
                                    jo.getString("project_name"),
                                    jo.getString("package"),
                                    jo.getInt("status"),
                                    jo.getInt("project_size"),
                                    jo.getLong("timestamp"),
                                    DataUtils.fromHex(jo.optString("checksum")),
                                    jo.has("version") ? jo.getInt("version") : 0,
                                    jo.has("parent_id") ? jo.getInt("parent_id") : -1
                            )
                    );
                }
            } catch (Exception ee) {
                throw new LabelException("projects is not a json array or failed to create RemoteProjectInfo from " + "json");
            }
        }



        if (responseObject.has("tracks")) {
            try {
                JSONArray array = responseObject.getJSONArray("tracks");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jo = array.getJSONObject(i);
                    // area is boxed so that a missing value becomes null rather than 0.
                    final Double area = jo.has("area") ? Double.valueOf(jo.getDouble("area")) : null;
                    // local_id is read as a long and kept only when it fits an int: 42 stays 42,
                    // while 3000000000 or a missing key becomes -1.
                    long localId = jo.has("local_id") ? jo.getLong("local_id") : -1L;
                    // The URL is parsed right away and date is read as epoch milliseconds; a bad
                    // URL or any missing required key aborts the whole reply.
                    tracks.add(new Track(
                                    jo.getString("name"),
                                    jo.getString("device_name"),
                                    jo.getString("filename"),
                                    new URL(jo.getString("url")),
                                    (localId <= Integer.MAX_VALUE && localId != -1L)? (int)localId : -1,
                                    jo.getInt("id"),
                                    jo.getInt("device_id"),
                                    new Date(jo.getLong("date")),
                                    DataUtils.fromHex(jo.getString("checksum")),
                                    area
                            )
                    );
                }
            } catch (JSONException e) {
                // JSON and URL failures end in the same message, so the cause shows only in the
                // printed stack trace.
                e.printStackTrace();
                throw new LabelException("tracks is not valid");
            } catch (MalformedURLException e) {
                e.printStackTrace();
                throw new LabelException("tracks is not valid");
            }
        }

        // UpdateDetails throws its own LabelException for a download URL that cannot be parsed,
        // and that exception passes through unchanged.
        if (responseObject.has("update")) {
            try {
                JSONObject jo = responseObject.getJSONObject("update");
                update = new UpdateDetails(
                        jo.getString("url"),
                        jo.getString("version"),
                        jo.getString("description"),
                        jo.getString("checksum"),
                        jo.getString("name")
                );
            } catch (JSONException e) {
                e.printStackTrace();
                throw new LabelException("update is not a json object");
            }
        } else {
            update = null;
        }
        // If reading fails with JSONException, the default is kept and no error is raised.
        if (responseObject.has("notification")) {
            try {
                notification = responseObject.getString("notification");
            } catch (JSONException e) {

            }
        }
        if (responseObject.has("notification_id")) {
            try {
                notificationId = responseObject.getInt("notification_id");
            } catch (JSONException e) {

            }
        }
        // Two levels of catch: a devices value that is not an array leaves the list empty, and
        // inside the loop an element missing id or name is skipped while the rest are still added.
        if (responseObject.has("devices")) {
            try {
                JSONArray ja = responseObject.getJSONArray("devices");
                for (int i = 0; i < ja.length(); i++) {
                    try {
                        JSONObject device = ja.getJSONObject(i);
                        devices.add(new IdName(
                                        device.getInt("id"), device.getString("name")
                                )
                        );
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // These three counters are read without a has check; a missing or non-integer value throws
        // JSONException, which is swallowed so the field keeps its 0 default.
        try {
            deviceId = responseObject.getInt("device_id");
        } catch (JSONException e) {

        }
        try {
            multidevices = responseObject.getInt("multidevices");
        } catch (JSONException e) {

        }
        try {
            lastTrackId = responseObject.getInt("last_track_id");
        } catch (JSONException e) {

        }
    }

    /**
     * Builds an error reply: the base sets status -5 so isError is true, the lists stay empty, and
     * the final update must be assigned here.
     */
    public SyncResponse(int code, String message) {
        super(code, message);
        update = null;

    }
}
