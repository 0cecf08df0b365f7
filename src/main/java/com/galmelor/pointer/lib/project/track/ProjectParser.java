/*
 * Reads a project description from an XML file whose root element must be named "project". The
 * constructor does all the work and stores the values that the getters return. Only the mode and
 * centre attributes are required. The code, tag and zone attributes fall back to defaults when
 * they are missing or unparseable.
 */
package com.galmelor.pointer.lib.project.track;

import com.galmelor.pointer.lib.projections.utm.UtmZone;

import geo.drawing.CoordinateSystem;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;

public class ProjectParser {
  private final CoordinateSystem mode;
  private final double[] center = new double[2];
  private final String description;

  private int code = -1;
  private long tag;
  private UtmZone zone;

  public ProjectParser(File projectFile) throws Exception {
    final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    // Turns off external entity loading. If the parser does not support these features, parsing
    // continues without them.
    try {
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    } catch ( ParserConfigurationException e ) {
      // the parser does not support these features
    }
    factory.setExpandEntityReferences(false);
    final Element root = factory.newDocumentBuilder().parse(projectFile).getDocumentElement();
    if(!"project".equals(root.getNodeName())) {
      throw new Exception("Invalid xml");
    }
    // The trimmed attribute must match an enum constant name exactly. Otherwise valueOf throws and
    // construction fails.
    mode = Enum.valueOf(CoordinateSystem.class, root.getAttribute("mode").trim());
    // DOM returns an empty string for a missing attribute, and parseDouble rejects an empty
    // string. Both centre coordinates are therefore required.
    center[0] = Double.parseDouble(root.getAttribute("rx"));
    center[1] = Double.parseDouble(root.getAttribute("ry"));

    description = root.getAttribute("description");

    try {
      code = Integer.parseInt(root.getAttribute("ekatte"));
    } catch ( NumberFormatException e ) {
      // code keeps its default of -1
    }

    String sTag = root.getAttribute("tag");
    try {
      // An empty or missing tag gives 0. A non-numeric tag also gives 0, through the catch below.
      tag = ((sTag != null) && (!"".equals(sTag))) ? Long.parseLong(sTag) : 0;
    } catch ( NumberFormatException e ) {
      tag = 0;
    }
    String cs_zone = root.getAttribute("cs_zone");

    // The first run of digits is taken and "T" is appended. For example, "UTM 35N" gives "35T".
    // With no digits at all, zone stays null.
    Matcher m = digitsPattern.matcher(cs_zone);
    if ( m.find() ) {
      zone = new UtmZone(m.group() + "T");
    }
  }

  public String getDescription() {
    return description;
  }

  public int getCode() {
    return code;
  }

  public double getCenterX() {
    return center[0];
  }

  public double getCenterY() {
    return center[1];
  }

  public long getTag() {
    return tag;
  }

  public UtmZone getZone() {
    return zone;
  }

  /**
   * This is static, so it is initialised before any constructor runs, even though it is declared
   * last.
   */
  private static final Pattern digitsPattern = Pattern.compile("\\d+");
}
