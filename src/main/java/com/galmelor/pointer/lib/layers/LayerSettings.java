/*
 * Holds one layer's identity, geometry type, draw mode and expected cache digests, plus display
 * state that the user can change and that is restored from SharedPreferences. loadSettings reads
 * visibility, label state and label display under keys prefixed by the layer id, falling back to
 * visible, NOT_PRESENT and hidden. Only point layers go on to loadStyles for per-style visibility.
 * The digest arrays are stored and returned as given, without copying.
 */
package com.galmelor.pointer.lib.layers;

import android.content.SharedPreferences;
import android.util.SparseBooleanArray;

import app.layer.cache.LayerInfo.LayerType;
import app.query.PresenceState;
import drawing.feature.AbstractFeature.FeatureType;

public class LayerSettings {
    private final int layerId;
    private final String name;
    private final FeatureType geometryType;
    private final LayerType drawMode;
    private final byte[] geometryDigest;
    private final byte[] indexDigest;
    private final byte[] textDigest;
    private final byte[] attrDigest;
    private int styleCount;
    private boolean visible = true;
    private boolean labelsShown = false;
    private PresenceState labelState = PresenceState.NOT_PRESENT;
    /**
     * true - visible
     * false - invisible
     */
    SparseBooleanArray styles = null;

    public LayerSettings(int layerId, String name, FeatureType geometryType, LayerType drawMode, byte[] geometryDigest, byte[] indexDigest, byte[] textDigest, byte[] attrDigest) {

        this.layerId = layerId;
        this.name = name;
        this.geometryType = geometryType;
        this.drawMode = drawMode;
        this.geometryDigest = geometryDigest;
        this.indexDigest = indexDigest;
        this.textDigest = textDigest;
        this.attrDigest = attrDigest;
    }

    public void setStyleCount(int styleCount) {
        this.styleCount = styleCount;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public byte[] getGeometryDigest() {
        return geometryDigest;
    }

    public int getLayerId() {
        return layerId;
    }

    public byte[] getIndexDigest() {
        return indexDigest;
    }

    public PresenceState getLabelState() {
        return labelState;
    }

    public String getName() {
        return name;
    }

    public LayerType getDrawMode() {
        return drawMode;
    }

    public byte[] getTextDigest() {
        return textDigest;
    }

    public FeatureType getGeometryType() {
        return geometryType;
    }

    public boolean isLabelsShown() {
        return labelsShown;
    }

    public boolean isVisible() {
        return visible;
    }

    public byte[] getAttrDigest() {
        return attrDigest;
    }

    public int getStyleCount() {
        return styleCount;
    }

    public void setLabelState(PresenceState labelState) {
        this.labelState = labelState;
    }

    /**
     * Reads the comma-separated style numbers under "<id>.styles", e.g. "3,7", then each flag from
     * "<id>.style.3" and "<id>.style.7", defaulting to visible. Without the list nothing changes,
     * and an entry that is not an integer makes parseInt throw. The array is created once; later
     * calls only add or overwrite entries, never clear them.
     */
    public void loadStyles(SharedPreferences prefs) {
        String response = prefs.getString(layerId + ".styles", null);

        if (response == null)
            return;

        String styles[] = response.split(",");

        if (this.styles == null)
            this.styles = new SparseBooleanArray(styles.length);

        for (String s : styles) {
            int style = Integer.parseInt(s);
            this.styles.put(style, prefs.getBoolean(layerId + ".style." + style, true));
        }
    }

    public void setLabelsShown(boolean labelsShown) {
        this.labelsShown = labelsShown;
    }

    public void loadSettings(SharedPreferences prefs) {

        setStyleCount(prefs.getInt(name + ".color", 0x7F007F00));
        setVisible(prefs.getBoolean(Integer.toString(layerId) + ".visible", true));
        // The label state is stored as its numeric code and mapped back with fromCode.
        setLabelState(PresenceState.fromCode(prefs.getInt(Integer.toString(layerId) + ".label_state", PresenceState.NOT_PRESENT.code)));
        setLabelsShown(prefs.getBoolean(Integer.toString(layerId) + ".show_labels", false));
        if (FeatureType.POINT.equals(geometryType))
            loadStyles(prefs);
    }
}
