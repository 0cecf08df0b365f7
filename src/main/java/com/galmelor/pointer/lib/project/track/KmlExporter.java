/*
 * Writes a track cursor out as a KML document through an XmlSerializer. The document has two
 * styles and a schema, then a folder holding three things: a multi-track placemark with one track
 * per run of rows, a placemark for each labelled row, and, when an area is given, a polygon built
 * from rows labelled "1". The polygon's text marker is placed at the centre of the widest
 * horizontal span found by findLargestRectangle. All sections share one cursor and reposition it
 * themselves, either by rewinding to a saved position or by moveToFirst. The optional callback is
 * asked before each timestamp or coordinate is written and can stop the export early.
 */
package com.galmelor.pointer.lib.project.track;

import android.support.v4.util.SparseArrayCompat;

import android.database.Cursor;

import com.galmelor.pointer.lib.project.TrackFilePart;
import com.galmelor.pointer.lib.projections.utm.UtmPoint;
import com.galmelor.pointer.lib.projections.utm.UtmZone;
import com.galmelor.pointer.lib.services.ExportTrackServiceBase;
import com.galmelor.pointer.lib.util.DataUtils;

import geometry.BoundingBox;
import geometry.Line;
import geometry.LineSegment;
import geometry.Point;
import geometry.Ring;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlSerializer;

public class KmlExporter {
  /**
   * A ring whose vertices are gathered one at a time by addVertex. Its edges are built on demand
   * by getEdge.
   */
  static class ExportPolygon extends Ring {

    private ExportPolygon() {
    }

    /**
     * Builds the edge that runs from vertex myIndex to the vertex after it. The last index wraps
     * to vertex 0, so with four vertices edge 3 joins vertex 3 to vertex 0 and closes the ring.
     */
    ExportEdge getEdge(int myIndex) {
      int nextIndex = myIndex + 1;
      if((getSegmentCount() - 1) == myIndex) {
        nextIndex = 0;
      }
      return new ExportEdge(myIndex, getSegment(myIndex), getSegment(nextIndex));
    }

    /**
     * The first vertex makes a zero-size box at its own position. Later vertices only enlarge that
     * box through include.
     */
    private void addVertex(Point vertex) {
      if(getSegmentCount() == 0) {
        boundingBox.minX = vertex.getX();
        boundingBox.maxX = vertex.getX();

        boundingBox.minY = vertex.getY();
        boundingBox.maxY = vertex.getY();
      } else {
        boundingBox.include(vertex);
      }

      segments.add(vertex);
    }
  }

  /**
   * Writes one point placemark. Its name is the timestamp in milliseconds as a decimal string.
   */
  private static void writePlacemark(final String namespace, float latitude, float longitude,
                                     long timestamp, XmlSerializer serializer, String description, String label)
      throws IOException {
    serializer.startTag(namespace, "Placemark");
    serializer.startTag(namespace, "name").text(Long.toString(timestamp)).endTag(namespace,
      "name");
    serializer.startTag(namespace, "description").text(description).endTag(namespace,
      "description");

    // ExtendedData is written only for a non-null label. writeKml always passes a non-empty one.
    if(label != null) {
      serializer.startTag(namespace, "ExtendedData")
          .startTag(namespace, "Data")
          .attribute(namespace, "name", "mark")
          .startTag(namespace, "value").text(label).endTag(namespace, "value")
          .endTag(namespace, "Data").endTag(namespace, "ExtendedData");
    }
    // KML puts longitude before latitude. Locale.US keeps the decimal point a dot whatever the
    // device locale is.
    serializer.startTag(namespace, "Point").startTag(namespace, "coordinates")
                .text(String.format(Locale.US, "%.6f,%.6f", Float.valueOf(longitude), Float.valueOf
                    (latitude))).endTag(
        namespace,
        "coordinates").endTag(namespace, "Point");
    serializer.endTag(namespace, "Placemark");
  }

  /**
   * Receives a running count and the planned total. Returning false stops writeKml at once.
   */
  public interface ExportCallback {
    boolean shouldContinue(int current, int total);
  }

  /**
   * The serializer's output must already be set, because this method ends with endDocument. The
   * cursor may start at any position: the track loop begins with moveToNext, and the later
   * sections call moveToFirst.
   */
  public static void writeKml(XmlSerializer serializer, Cursor cursor, String aname, String adescription, UtmZone zone,
                              ExportCallback callback, Double area) throws IOException {
    // A null namespace writes bare tag names, so the xmlns declarations go out as ordinary
    // attributes.
    final String namespace = null;

    serializer.startTag(namespace, "kml");
    serializer.attribute(namespace, "xmlns", "http://www.opengis.net/kml/2.2");
    serializer.attribute(namespace, "xmlns:gx", "http://www.google.com/kml/ext/2.2");
    serializer.attribute(namespace, "xmlns:kml", "http://www.opengis.net/kml/2.2");


    serializer.startTag(namespace, "Document");
    serializer.startTag(namespace, "name").text(aname).endTag(namespace, "name");
    serializer.startTag(namespace, "description").text(adescription).endTag(namespace, "description");
    serializer.startTag(namespace, "visibility").text("1").endTag(namespace, "visibility");
    serializer.startTag(namespace, "open").text("1").endTag(namespace, "open");

    // Track style
    serializer.startTag(namespace, "Style").attribute(namespace, "id", "track_style");
    serializer.startTag(namespace, "LineStyle")
        .startTag(namespace, "color")
           .text("7B0000FF")
        .endTag(namespace, "color")
        .startTag(namespace, "width").text("1").endTag(namespace, "width").endTag(namespace, "LineStyle")
    .endTag(namespace, "Style");

    // Polygon style
    serializer.startTag(namespace, "Style").attribute(namespace, "id", "polygon_style");
    serializer.startTag(namespace, "LineStyle")
        .startTag(namespace, "color")
        .text("fffd00fd")
        .endTag(namespace, "color")
        .startTag(namespace, "width").text("2.5").endTag(namespace, "width").endTag(namespace, "LineStyle")
        .startTag(namespace, "PolyStyle")
        .startTag(namespace, "color")
        .text("4cff00ff")
        .endTag(namespace, "color")
        .endTag(namespace, "PolyStyle")
        .endTag(namespace, "Style");

    // Schema
    serializer.startTag(namespace, "Schema").attribute(namespace, "id", "schema");
    serializer.startTag(namespace, "gx:SimpleArrayField").attribute(namespace, "name", "id")
        .attribute(namespace, "type", "int")
        .startTag(namespace, "displayName").text("id").endTag(namespace, "displayName")
        .endTag(namespace, "gx:SimpleArrayField");
    serializer.endTag(namespace, "Schema");

    serializer.startTag(namespace, "Folder").startTag(namespace, "name").text("Tracks").endTag(namespace, "name");
    serializer.startTag(namespace, "Placemark");
    serializer.startTag(namespace, "visibility").text("0").endTag(namespace, "visibility");
    serializer.startTag(namespace, "open").text("0").endTag(namespace, "open");
    serializer.startTag(namespace, "name").text(aname).endTag(namespace, "name");
    serializer.startTag(namespace, "description").text(adescription).endTag(namespace, "description");
    serializer.startTag(namespace, "styleUrl").text("#" + "track_style").endTag(namespace,
        "styleUrl");
    serializer.startTag(namespace, "gx:MultiTrack").attribute(namespace, "id", aname);
    serializer.startTag(namespace, "altitudeMode").text("clampToGround").endTag(namespace,
        "altitudeMode");
    serializer.startTag(namespace, "gx:interpolate").text("0").endTag(namespace, "gx:interpolate");

    final UtmPoint pw = new UtmPoint();
    pw.zone = zone;

    // Each row is planned to be counted twice, once for its timestamp and once for its coordinate.
    // For example, 50 rows give a total of 100. Rows skipped as separators are never counted, so
    // current can end below total.
    int total = cursor.getCount() * 2;
    int current = 0;
    // Each pass of this loop writes one gx:Track for a run of consecutive rows in which SEGMENT
    // and TYPE are set. A row where either is null ends the run.
    while (TrackData.advanceToValidRow(cursor)) {
      // The same run is read three times, for timestamps, coordinates and ids, so its first row is
      // remembered for rewinding.
      int rewindPosition = cursor.getPosition();

      serializer.startTag(namespace, "gx:Track");
      while((!cursor.isNull(TrackFilePart.SEGMENT)) && (!cursor.isNull(TrackFilePart.TYPE))) {
        serializer.startTag(namespace, "when").text(ExportTrackServiceBase.ISO_UTC_FORMAT.format(new Date(cursor
              .getLong(TrackFilePart.TIMESTAMP)))).endTag(
            namespace, "when");

        if (callback != null) {
          if(!callback.shouldContinue(current, total)) {
            // The export stops here and the caller gets a partial document: the closing tags and
            // endDocument are not written.
            return;
          }
          current++;
        }
        // On the last row the cursor moves after the end. The next advanceToValidRow then returns
        // false and the outer loop ends.
        if(!cursor.moveToNext()) {
          break;
        }
      }

      cursor.moveToPosition(rewindPosition);
      // This pass also stops at the first row without latitude or longitude. Altitude is always
      // written as 0.
      while((!cursor.isNull(TrackFilePart.SEGMENT)) && (!cursor.isNull(TrackFilePart.TYPE)) &&
          (!cursor.isNull(TrackFilePart.LATITUDE)) && (!cursor.isNull(TrackFilePart.LONGITUDE))) {
            serializer.startTag(namespace, "gx:coord").text(
                String.format(Locale.US, "%.6f %.6f %.1f", Double.valueOf(cursor
                .getDouble(TrackFilePart.LONGITUDE)),
                Double.valueOf(cursor.getDouble(TrackFilePart.LATITUDE)), Double.valueOf(0)))
                .endTag(namespace, "gx:coord");

        if (callback != null) {
          if(!callback.shouldContinue(current, total)) {
            return;
          }
          current++;
        }

        if(!cursor.moveToNext()) {
          break;
        }
      }

      cursor.moveToPosition(rewindPosition);
      serializer.startTag(namespace, "ExtendedData")
          .startTag(namespace, "SchemaData").attribute(namespace, "schemaUrl", "#schema")
          .startTag(namespace, "gx:SimpleArrayData").attribute(namespace, "name", "id");

      // This pass leaves the cursor on the row that ended the run. advanceToValidRow then starts
      // searching from the row after it.
      while((!cursor.isNull(TrackFilePart.SEGMENT)) && (!cursor.isNull(TrackFilePart.TYPE))) {
        serializer.startTag(namespace, "gx:value").text(cursor.getString(TrackFilePart.TIMESTAMP)).endTag
            (namespace, "gx:value");
        if(!cursor.moveToNext()) {
          break;
        }
      }
      serializer.endTag(namespace, "gx:SimpleArrayData").endTag(namespace, "SchemaData").endTag
          (namespace,
          "ExtendedData");

      serializer.endTag(namespace, "gx:Track");
    }

    serializer.endTag(namespace, "gx:MultiTrack");
    serializer.endTag(namespace, "Placemark");

    // Every row with a non-empty label gets its own placemark. This includes rows labelled "1",
    // which are also the polygon's vertices below.
    if ( cursor.moveToFirst() ) {
        do {
            String label = cursor.isNull(TrackFilePart.LABEL) ? "" : cursor.getString(TrackFilePart.LABEL);
            if ( !"".equals(label) ) {
                String time = "marked on " +
                        ExportTrackServiceBase.LOCAL_DATE_FORMAT.format(new Date(cursor.getLong(TrackFilePart.TIMESTAMP)));
                writePlacemark(null, cursor.getFloat(TrackFilePart.LATITUDE), cursor.getFloat(TrackFilePart
                                .LONGITUDE), cursor.getLong(TrackFilePart.TIMESTAMP),
                        serializer,
                        label + " (" + time + ")",
                        label);
            }
        } while( cursor.moveToNext() );
    }

    // The area section is written only when an area is given and the cursor has at least one row.
    if(area != null && cursor.moveToFirst()) {
      ExportPolygon ring = new ExportPolygon();

      serializer.startTag(namespace, "Placemark");
      serializer.startTag(namespace, "name").text("Area").endTag(namespace, "name");
      serializer.startTag(namespace, "styleUrl").text("#polygon_style").endTag(namespace,
          "styleUrl");
      serializer.startTag(namespace, "Polygon").startTag(namespace, "outerBoundaryIs")
          .startTag(namespace, "LinearRing").startTag(namespace, "coordinates");

      float[] firstVertex = null;
      do {
        String label = cursor.isNull(TrackFilePart.LABEL) ? "" : cursor.getString(TrackFilePart
            .LABEL);

        // Inside a do-while, continue jumps to moveToNext, so skipped rows still advance the
        // cursor.
        if(!"1".equals(label)) {
          continue;
        }

        float x = cursor.getFloat(TrackFilePart.LONGITUDE);
        float y = cursor.getFloat(TrackFilePart.LATITUDE);

        ring.addVertex(new FloatPoint(x, y));
        if(firstVertex == null) {
          // The first vertex is saved so it can be written again at the end to close the ring.
          firstVertex = new float[] {x, y};
        }
        serializer.text(String.format(Locale.US, "%.6f,%.6f",
          cursor.getFloat(TrackFilePart.LONGITUDE), cursor.getFloat(TrackFilePart.LATITUDE))).text("\n");
      } while (cursor.moveToNext());

      // REPEAT a first point to close the polygon
      if(firstVertex != null) {
        serializer.text(String.format(Locale.US, "%.6f,%.6f", firstVertex[0], firstVertex[1]));
      }

      serializer.endTag(namespace, "coordinates").endTag(namespace, "LinearRing").endTag
          (namespace,
          "outerBoundaryIs").endTag(namespace, "Polygon");
      serializer.endTag(namespace, "Placemark");

      // The Area marker is placed at the centre of the widest span. When no span is found, the
      // marker is left out.
      float[] rectangle = findLargestRectangle(ring);
      if(rectangle != null) {
        serializer.startTag(namespace, "Placemark");
        final StringBuilder titleBuilder = new StringBuilder();
        titleBuilder.append("Area=");
        titleBuilder.append(DataUtils.formatArea(area));
        String title = titleBuilder.toString();
        serializer.startTag(namespace, "name").text(title).endTag(namespace, "name");
        serializer.startTag(namespace, "Point").startTag(namespace, "coordinates")
            .text(String.format(Locale.US, "%.6f,%.6f", rectangle[0], rectangle[1]))
            .endTag(namespace, "coordinates").endTag(namespace, "Point").endTag(namespace, "Placemark");
      }
    }

    serializer.endTag(namespace, "Folder");
    serializer.endTag(namespace, "Document");
    serializer.endTag(namespace, "kml");
    serializer.endDocument();
  }

    /**
     * Intersects the polygon with the horizontal line through the middle of its bounding box
     * and takes the widest span between consecutive intersections.
     * @param polygon polygon to check against
     * @return the center of the widest span, or null when there are no intersections or
     * their number is odd
     */
  public static float[] findLargestRectangle(ExportPolygon polygon) {
    // Uses a horizontal line through the middle of the bounding box. The line reaches 1 unit past
    // each side, so it crosses every edge that spans that height.
    final BoundingBox bb = polygon.getBoundingBox();

    // This is the midpoint in y. For example, minY 2 and maxY 6 give y = 4.
    float y = bb.minY * 0.5f + bb.maxY * 0.5f;
    float xa = bb.minX - 1;
    float xb = bb.maxX + 1;

    final LineSegment scanline = new LineSegment(xa, y, xb, y);

    List<ExportEdge> edgeList = new ArrayList<ExportEdge>(polygon.getSegmentCount());
    for (int idx = 0; idx < polygon.getSegmentCount(); idx++) {
      edgeList.add(polygon.getEdge(idx));
    }

    // Each edge is linked cyclically to its neighbours. Edge 0's previous edge is the last edge,
    // and the last edge's next edge is edge 0.
    for (int i = 0; i < edgeList.size(); i++) {
      LineSegment edgeFirst = edgeList.get(i);
      int prevIndex = i == 0? edgeList.size() - 1 : i - 1;
      ExportEdge edgePrew = edgeList.get(prevIndex);

      edgeFirst.setPrevious(edgePrew);

      LineSegment edgeThird;
      if((edgeList.size() - 1) == i) {
        edgeThird = edgeList.get(0);
      } else {
        edgeThird = edgeList.get(i + 1);
      }

      edgeFirst.setNext(edgeThird);
    }

    List<Point> intersectionList = new ArrayList<Point>();

    SparseArrayCompat edgeMap = new SparseArrayCompat<>();

    for (int i = 0; i < edgeList.size(); i++) {
      ExportEdge edge = edgeList.get(i);
      float[] intersection = scanline.intersection(edge);

      if(intersection != null) {
        // This edge's hit is the shared vertex already counted for its neighbour.
        if(edgeMap.get(edge.index) != null) {
          continue;
        }
        // The hit is at this edge's start vertex, within a 5e-10 tolerance. The orientation of the
        // previous edge's far end is compared with that of this edge's far end. Opposite signs
        // count as a crossing, while a zero or equal sign is treated as a touch.
        if((Math.abs(edge.getX1() - intersection[0]) < 5e-10f) && ((Math.abs(edge.getY1() -
            intersection[1]) < 5e-10f))) {
          ExportEdge prevEdge = (ExportEdge) edge.getPrevious();
          float lnp = Line.orientation(scanline.x1, scanline.y1, prevEdge.getX2(), prevEdge.getY2(), prevEdge.getX1(),
              prevEdge.getY1());

          float lph = Line.orientation(scanline.x1, scanline.y1, edge.getX1(), edge.getY1(), edge.getX2(), edge.getY2());

          // the scanline only touches this vertex without crossing the polygon border
          if(!(lnp * lph < 0)) {
            continue;
          }
          // Marks the previous edge so that its own hit at this shared vertex is skipped. When i
          // is 0, that edge is the last one and is processed later.
          edgeMap.put(prevEdge.index, prevEdge);
        }

        // This is the same test at the end vertex. On a crossing, the next edge is marked instead.
        if((Math.abs(edge.getX2() - intersection[0]) < 5e-10f) && ((Math.abs(edge.getY2() -
            intersection[1]) < 5e-10f))) {
          ExportEdge nextEdge = (ExportEdge) edge.getNext();
          float lnp = Line.orientation(scanline.x1, scanline.y1, edge.getX2(), edge.getY2(), edge.getX1(), edge.getY1());
          float lph = Line.orientation(scanline.x1, scanline.y1, nextEdge.getX1(), nextEdge.getY1(), nextEdge.getX2(),
            nextEdge.getY2());

          if(!(lnp * lph < 0)) {
            continue;
          }
          edgeMap.put(nextEdge.index, nextEdge);
        }

        // The intersection array is wrapped without copying, so that it can be sorted by x.
        intersectionList.add(new ArrayPoint(intersection));
      }
    }

    if (intersectionList.size() == 0) {
      return null;
    }

    if ( (intersectionList.size() % 2) != 0) {
      return null;
    }

    // After sorting by x, points are paired in order as spans inside the polygon. For example,
    // hits at x = 1, 3, 4 and 10 give spans [1,3] and [4,10]. The widest of these, [4,10], comes
    // first after the next sort.
    Collections.sort(intersectionList, new XComparator());
    List<LineSegment> segmentList = new ArrayList<LineSegment>(intersectionList.size() / 2);
    for (int i = 0; i < intersectionList.size() / 2; i++) {
      Point a = intersectionList.get(2 * i);
      Point b = intersectionList.get(2 * i + 1);
      LineSegment segment = new LineSegment(a.getX(), a.getY(), b.getX(), b.getY());
      segmentList.add(segment);
    }

    Collections.sort(segmentList, new WidthComparator());
    return segmentList.get(0).getCenter();
  }

  /**
   * A polygon edge that keeps its position in the ring. That index is the key used in edgeMap.
   */
  private static class ExportEdge extends LineSegment {
      final int index;

      ExportEdge(int index ,Point a, Point b) {
          super(a, b);
          this.index = index;
      }
  }



}
