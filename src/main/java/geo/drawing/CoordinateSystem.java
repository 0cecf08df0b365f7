/*
 * Two coordinate systems with integer codes; toString labels code 1 as latitude/longitude and
 * every other code as northing/easting.
 */
package geo.drawing;

public enum CoordinateSystem {
	
	NE(0),
	BL(1);

	public final int code;

	private CoordinateSystem(int code) {
		this.code = code;
	}

	@Override
	public String toString() {
		switch(code) {
		case 1:
			return "Lat/Lon (B/L)";
		default:
			return "Northing/Easting";
		}
	}

}
