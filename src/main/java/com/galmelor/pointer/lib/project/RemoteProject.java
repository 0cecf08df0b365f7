/*
 * Describes a project offered by a remote server and carries it between Android components as a
 * Parcelable. Identity rests on remoteId alone, so equality and hashing ignore every other field.
 * The field order written by writeToParcel is the parcel format, and the Parcel constructor must
 * read the fields back in exactly that order. The status travels as its numeric code and is mapped
 * back through ProjectStatus.fromCode.
 */
package com.galmelor.pointer.lib.project;

import android.os.Parcel;
import android.os.Parcelable;

import com.galmelor.pointer.lib.util.DataUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;

/**
 * This class represents remote project
 */
public class RemoteProject implements Parcelable {

    public static final Parcelable.Creator<RemoteProject> CREATOR = new RemoteProjectCreator();

    private final byte[] checksum;
    private final ProjectStatus status;
    private final Long downloadId;
    private int remoteId;
    private int localId;
    private String remoteName;
    private long size;
    private Date date;
    private String packageName;
    private final URL url;
    private int version;

    @Override
    public boolean equals(Object rhs) {
        // Only remoteId is compared, so two projects with the same id but a different version,
        // status or checksum are equal.
        return rhs != null && rhs instanceof RemoteProject && getRemoteId() == ((RemoteProject) rhs).getRemoteId();
    }

    /**
     * Hashes remoteId only, matching equals.
     */
    @Override
    public int hashCode() {
        return remoteId;
    }

    @Override
    public String toString() {
        // The checksum is printed as hex text, and a missing checksum or downloadId prints as
        // "null".
        return new StringBuilder().append("RemoteProject{")
                .append("mChecksum=").append(checksum == null ? "null" : DataUtils.toHex(checksum))
                .append(", mRemoteId=").append(remoteId)
                .append(", mLocalId=").append(localId)
                .append(", mStatus=").append(status)
                .append(", mSize=").append(size)
                .append(", mRemoteName='").append(remoteName).append('\'')
                .append(", mPackage='").append(packageName).append('\'')
                .append(", mURL=").append(url)
                .append(", mVersion=").append(version)
                .append(", mDownloadId=").append(downloadId == null ? "null" : downloadId)
                .append(", mDate=").append(date)
                .append('}')
                .toString();
    }

    /**
     * The codes 0 to 6 follow the order of declaration, and the code is the value stored in a
     * parcel.
     */
    public static enum ProjectStatus {
        WAIT(0),
        READY_TO_DOWNLOAD(1),
        DOWNLOADING(2),
        IN_SYNC(3),
        INSTALLED(4),
        INSTALLING(5),
        UPDATE(6);

        public final int code;

        private ProjectStatus(int code) {
            this.code = code;
        }

        /**
         * Unknown codes such as -1 or 7 fall back to WAIT instead of failing.
         */
        public static ProjectStatus fromCode(int code) {
            switch (code) {
                case 0:
                    return WAIT;
                case 1:
                    return READY_TO_DOWNLOAD;
                case 2:
                    return DOWNLOADING;
                case 3:
                    return IN_SYNC;
                case 4:
                    return INSTALLED;
                case 5:
                    return INSTALLING;
                case 6:
                    return UPDATE;
                default:
                    return WAIT;
            }
        }
    }

    public int getRemoteId() {
        return remoteId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // url and date are dereferenced here, so both must be non-null or writing throws
        // NullPointerException.
        parcel.writeInt(remoteId);
        parcel.writeInt(localId);
        parcel.writeString(remoteName);
        parcel.writeString(packageName);
        parcel.writeString(url.toString());
        parcel.writeLong(size);
        parcel.writeLong(date.getTime());
        parcel.writeInt(status.code);
        parcel.writeInt(version);
        // A length of 0 marks a missing checksum; otherwise the reader allocates an array of this
        // length before readByteArray fills it, because readByteArray needs an array whose length
        // matches the written one.
        parcel.writeInt(checksum == null ? 0 : checksum.length);
        if (checksum != null) {
            parcel.writeByteArray(checksum);
        }
        // A flag byte of 0 or 1 tells the reader whether a long downloadId follows, so a null
        // downloadId survives the round trip.
        if (downloadId == null) {
            parcel.writeByte((byte) 0);
        } else {
            parcel.writeByte((byte) 1);
            parcel.writeLong(downloadId);
        }
    }

    /**
     * Reads the fields in the same order writeToParcel writes them; reading them out of step would
     * shift every later value.
     */
    RemoteProject(Parcel parcel) {
        remoteId = parcel.readInt();
        localId = parcel.readInt();
        remoteName = parcel.readString();
        packageName = parcel.readString();

        try {
            // A URL that fails to parse ends unparceling with an IllegalStateException after the
            // stack trace is printed.
            url = new URL(parcel.readString());
        } catch (MalformedURLException e) {
            e.printStackTrace();
            throw new IllegalStateException();
        }

        size = parcel.readLong();
        // The date is restored from epoch milliseconds, e.g. 0 gives the start of the epoch.
        date = new Date(parcel.readLong());
        status = ProjectStatus.fromCode(parcel.readInt());
        version = parcel.readInt();

        final int checksumLength = parcel.readInt();
        checksum = checksumLength == 0 ? null : new byte[checksumLength];
        if (checksum != null) {
            parcel.readByteArray(checksum);
        }

        // Any flag value other than 1 gives a null downloadId.
        if (1 == parcel.readByte()) {
            downloadId = Long.valueOf(parcel.readLong());
        } else {
            downloadId = null;
        }
    }
}
