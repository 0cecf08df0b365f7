/*
 * Identifies a UTM zone by a zone number and a latitude band letter. It is built either by parsing
 * text such as 33U or by computing it from latitude and longitude in degrees. UtmProjection uses
 * the number for the central meridian and the letter to pick the hemisphere.
 */
package com.galmelor.pointer.lib.projections.utm;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UtmZone implements Parcelable {

    private static final Pattern SIGNATURE_PATTERN = Pattern.compile("(\\d+)([CDEFGHJKLMNPQRSTUVWX])", Pattern.CASE_INSENSITIVE);
    
    private char zoneLetter = 0;
    private int zoneNumber = 0;

    /**
     * Creates UTM zone reference by its signature of type \d+[A-Z].
     * @param signature UTM zone signature
     */
    public UtmZone(String signature) {
        // find() accepts the first number-letter run anywhere in the text, so surrounding
        // characters are ignored; I, O and letters outside C to X do not match.
        Matcher matcher = SIGNATURE_PATTERN.matcher(signature);
        if (matcher.find()) {
            zoneLetter = Character.toUpperCase(matcher.group(2).charAt(0));
            zoneNumber = Integer.parseInt(matcher.group(1));
            if ((zoneNumber < 1) || (zoneNumber > 60))
                throw new IllegalArgumentException("'" + signature + "' is not a valid UTM zone signature.");
        } else throw new IllegalArgumentException("signature '" + signature + "' doesn't represent valid signature");
        
    }
    
    public int getZoneNumber() {
        return zoneNumber;
    }

    public int getCentralMeridian() {
        return zoneNumber * 6 - 183;
    }

    public char getZoneLetter() {
        return zoneLetter;
    }

    public UtmZone(double latitude, double longitude) {
        if (latitude > 84. || latitude < -80.)
            throw new IllegalArgumentException("Point is undefined for the UTM projection.");

        // Truncation toward zero plus 30 gives the zone. Longitude 35 gives 5 + 30 = 35, then the
        // increment makes 36; longitude -75 gives -12 + 30 = 18 with no increment.
        zoneNumber = (int)(longitude / 6.) + 30;
        if (longitude > 0.)
            zoneNumber++;

        // Each band spans 8 degrees from -80, so latitude 32 gives index (32 + 80) / 8 = 14, which
        // is the letter S; everything above 72 goes to the last letter, X.
        if (latitude <= 84. && latitude > 72.)
            zoneLetter = "CDEFGHJKLMNPQRSTUVWX".charAt(19);
        else zoneLetter = "CDEFGHJKLMNPQRSTUVWX".charAt((int)((latitude + 80.)/8.));
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;

        if (!(obj instanceof UtmZone))
            return false;

        UtmZone u = (UtmZone)obj;
        return !(zoneLetter != u.zoneLetter || zoneNumber != u.zoneNumber);
    }

    @Override
    public int hashCode() {
        int hash = 17;
        hash = hash * 31 + zoneNumber;
        hash = hash * 31 + zoneLetter;
        return hash;
    }

    @Override
    public String toString() {
        return Integer.toString(zoneNumber) + Character.toString(zoneLetter);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Band letters are ASCII, so a single byte round-trips them; the Parcel constructor must
        // read the letter first, then the number.
        dest.writeByte((byte)zoneLetter);
        dest.writeInt(zoneNumber);
    }

    public UtmZone(Parcel src) {
        zoneLetter = (char)src.readByte();
        zoneNumber = src.readInt();
    }

    public static final Parcelable.Creator<UtmZone> CREATOR = new UtmZoneCreator();
}
