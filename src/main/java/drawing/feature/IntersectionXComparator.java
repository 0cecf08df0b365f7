/*
 * Orders polygon crossings by x alone, ascending, so crossings with equal x compare as equal
 * whatever their y.
 */
package drawing.feature;

import java.util.Comparator;

class IntersectionXComparator implements Comparator <PolygonFeature.Crossing>{
	final PolygonFeature polygon;
	IntersectionXComparator(PolygonFeature polygon)  {
		this.polygon=polygon;
		}
	@Override
	public int compare(PolygonFeature.Crossing arg0, PolygonFeature.Crossing arg1) 
	{
		if (arg0.x<arg1.x) return -1;
		if (arg0.x>arg1.x) return 1;
		return 0;
	}
}
