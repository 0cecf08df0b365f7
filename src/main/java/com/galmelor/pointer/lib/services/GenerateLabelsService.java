/*
 * Renders a label bitmap for each polygon of one project layer, writes the labels into the layer's
 * label cache and reports progress in a notification. onHandleWork reads project, layer and
 * template ids from the intent, then resolves the project, the template and the layer renderer,
 * and stops silently unless the layer draws polygons. It marks the layer's labels LOCKED. Then,
 * for each feature position, it finds an anchor point, measures and draws the template's text and
 * line elements onto a bitmap, and hands the bitmap to the cache. Finishing sets the labels to
 * PRESENT, while a column mismatch or an IOException sets them to NOT_PRESENT.
 */
package com.galmelor.pointer.lib.services;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.app.JobIntentService;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.galmelor.pointer.edu.R;
import com.galmelor.pointer.lib.PointerApp;
import com.galmelor.pointer.lib.label.LabelElement;
import com.galmelor.pointer.lib.label.LabelPaintCache;
import com.galmelor.pointer.lib.label.LabelTemplate;
import com.galmelor.pointer.lib.label.LabelTemplateLoader;
import com.galmelor.pointer.lib.label.LineElement;
import com.galmelor.pointer.lib.label.PaintSource;
import com.galmelor.pointer.lib.label.TextLabel;
import com.galmelor.pointer.lib.layers.BaseLayer;
import com.galmelor.pointer.lib.label.text.LabelStyle;
import com.galmelor.pointer.lib.label.text.LabelStyleRepository;
import com.galmelor.pointer.lib.project.ProjectBase;
import com.galmelor.pointer.lib.project.ProjectFactoryHolder;
import com.galmelor.pointer.lib.project.ProjectStore;

import drawing.feature.AbstractFeature;
import drawing.feature.PolygonFeature;
import cache.LabelsCache;
import app.query.PresenceState;
import app.query.model.ColumnMismatchException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GenerateLabelsService extends JobIntentService {
    @Override
    protected void onHandleWork(Intent intent) {
        // Each required id uses -1 as its missing marker, so an absent extra ends the job before
        // any project state or notification changes.
        int project_id = intent.getIntExtra("com.galmelor.pointer.project_id", -1);
        if (-1 == project_id)
            return;
        int layer_id = intent.getIntExtra("com.galmelor.pointer.layer_id", -1);
        if (-1 == layer_id)
            return;
        int template_id = intent.getIntExtra("com.galmelor.pointer.selected_template", -1);
        if (-1 == template_id)
            return;
        ProjectStore ps = com.galmelor.pointer.lib.project.ProjectFactoryHolder.getFactory().createProjectStore(this);
        ProjectBase project = ps.getProject(project_id);
        if (null == project) {
            Log.e("GenerateLabelsService", "Could not find project " + project_id);
            return;
        }
        // The builder is created once and reissued with the same tag and with the layer id as
        // notification id, so each progress update replaces the previous notice for that layer.
        NotificationCompat.Builder nb = ((PointerApp) getApplication()).createNotificationWithText(project, project.getColumnComment(layer_id));
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        try {
            LabelTemplateLoader loader = new LabelTemplateLoader(this);
            LabelTemplate template = loader.getTemplate(template_id);
            if (null == template)
                return;
            BaseLayer pl = project.getRenderer(layer_id);
            if (null == pl)
                return;
            // Only polygon layers get labels; this return and the earlier ones happen before
            // LOCKED is set, so the layer's label state stays as it was.
            if (AbstractFeature.FeatureType.POLYGON != pl.getStyle())
                return;
            // Labels are held LOCKED while generating; the finishing path sets PRESENT, and the
            // column-mismatch and IOException paths set NOT_PRESENT.
            project.notifyLabelsChanged(layer_id, PresenceState.LOCKED);

            PointerApp.applyText(nb, 0 + "%");
            nm.notify("GenerateLabelsService", layer_id, nb.build());
            int currentProgress = 0;

            LabelPaintCache labelPaints = new LabelPaintCache(template, LabelStyleRepository.getInstance(this));
            String[] fields = intent.getStringArrayExtra("com.galmelor.pointer.columns");
            String[] databaseColumns = intent.getStringArrayExtra("com.galmelor.pointer.database_columns");
            String[] defaultValues = intent.getStringArrayExtra("com.galmelor.pointer.default_values");
            double[] extent = project.getValues();
            // columnsMapping is indexed like databaseColumns and defaultValues; entries that have
            // a default stay null, and the others get their index in the SELECT list built below.
            Integer[] columnsMapping = null;
            // columns without default value are read from the database
            List<String> columnNames = null;
            if (databaseColumns != null)
            {
                columnsMapping = new Integer[databaseColumns.length];
                columnNames = new ArrayList<>(databaseColumns.length);
                // selectedColumn counts only columns without a default; for defaults {"x", null,
                // null} over columns {a, b, c}, the mapping becomes {null, 0, 1} and columnNames
                // becomes {b, c}, so b is read from result column 0.
                int selectedColumn = 0;
                for (int i = 0; i < columnsMapping.length; ++i)
                {
                    // defaultValues is read at every index of databaseColumns, so it must be
                    // present and at least as long whenever databaseColumns is given.
                    if (defaultValues[i] == null) {
                        columnsMapping[i] = Integer.valueOf(selectedColumn++);
                        columnNames.add(databaseColumns[i]);
                    }
                }
            }
            LabelsCache cache = pl.openTile(pl.getCount());
            // Both queries read this companion table sorted by _id, and the loop pairs cursor row
            // n - 1 with feature position n.
            String labelFieldsTableName = pl.getName() + "_data";
            Cursor polygons = null;
            if (null != fields)
                polygons = project.getDatabase().query(labelFieldsTableName, fields, null, null, null, null, "_id");
            Cursor labelFields = null;
            if (null != columnNames && columnNames.size() > 0) {
                try {
                    // template.fill builds the select expression from the column names; on a
                    // mismatch, everything opened so far is closed, the labels become NOT_PRESENT
                    // and a failure notice is posted that a tap dismisses.
                    String selectList = template.fill(columnNames.toArray(new String[0]));
                    String query = String.format(Locale.US, "SELECT %s FROM %s ORDER BY %s", selectList, labelFieldsTableName, "_id");
                    labelFields = project.getDatabase().rawQuery(query, null);
                } catch (ColumnMismatchException x) {
                    x.printStackTrace();
                    if (null != polygons)
                        polygons.close();
                    cache.close();
                    project.notifyLabelsChanged(layer_id, PresenceState.NOT_PRESENT);
                    PointerApp.applyText(nb, getString(R.string.failed));
                    nb.setAutoCancel(true);
                    nm.notify("GenerateLabelsService", layer_id, nb.build());
                    return;
                }
            }

            try {
                // Feature positions are 1-based and run up to the layer's count; the label lets
                // the element loop abandon the whole polygon when one of its texts is missing.
                polygonLoop:
                for (int position = 1; position <= pl.getCount(); position++)
                {
                    float[] centroid = null;
                    if (null != polygons)
                    {
                        polygons.moveToPosition(position - 1);
                        if (!polygons.isAfterLast()) {
                            centroid = new float[2];
                            // Coordinates are shifted by the project's first two values, so a
                            // stored x of 1023.5 with extent[0] of 1000 gives 23.5; a row past the
                            // cursor's end leaves the centroid null.
                            centroid[0] = (float) (polygons.getDouble(0) - extent[0]);
                            centroid[1] = (float) (polygons.getDouble(1) - extent[1]);
                        }
                    }
                    else
                    {
                        try {
                            // Without a coordinate query, the anchor comes from the feature
                            // geometry; a null feature or an IllegalStateException leaves the
                            // centroid null, which is only logged below.
                            AbstractFeature af = pl.createFeature(position);
                            if (null != af)
                                centroid = ((PolygonFeature) af).getMidlineCoords();
                        } catch (IllegalStateException x) {
                            // ignore
                        }
                    }

                    if (null != centroid) {
                        // Width starts at zero and grows to cover all text bounds; height is the
                        // template's fixed height, or, when that is not positive, one line height
                        // added per text element.
                        Rect labelBBox = new Rect(0, 0, 0, (int) template.getHeight());
                        // determine overall label width
                        ArrayList<Rect> textLabelBBoxes = new ArrayList<>(template.getElementCount());
                        int field_count = 0;
                        // field_count advances only on TextLabel elements, so the nth text element
                        // takes the nth entry of defaultValues and columnsMapping.
                        for (int i = 0; i < template.getElementCount(); i++)
                        {
                            LabelElement le = template.getElement(i);
                            if (le instanceof TextLabel)
                            {
                                LabelStyle n = (LabelStyle) labelPaints.getPaint(i);
                                Rect textBBox = new Rect();
                                Paint.FontMetricsInt fontMetricsInt = n.getPaint().getFontMetricsInt();
                                // get text to be drawn
                                String text;
                                if (defaultValues[field_count] != null)
                                    text = defaultValues[field_count];
                                else {
                                    // This move also leaves labelFields on the right row for the
                                    // drawing pass, which reads it without moving again.
                                    labelFields.moveToPosition(position - 1);
                                    if (labelFields.isAfterLast())
                                        text = null;
                                    else
                                        text = labelFields.getString(columnsMapping[field_count]);
                                }
                                // a missing text leaves the whole polygon without label
                                if (null == text || "".equals(text))
                                    continue polygonLoop;
                                // Text bounds are measured from the drawing origin, so left can be
                                // negative; the union over all texts gives the label width.
                                n.getPaint().getTextBounds(text, 0, text.length(), textBBox);
                                if (textBBox.right > labelBBox.right)
                                    labelBBox.right = textBBox.right;
                                if (textBBox.left < labelBBox.left)
                                    labelBBox.left = textBBox.left;
                                // ascent is negative, so descent - ascent is the full line height;
                                // with an ascent of -20 and a descent of 5, each text adds 25
                                // pixels.
                                if (!(template.getHeight() > 0))
                                    labelBBox.bottom += fontMetricsInt.descent - fontMetricsInt.ascent;
                                textLabelBBoxes.add(textBBox);
                                field_count++;
                            }
                        }
                        // A zero width, as with a template that has no text elements, or a zero
                        // height produces no bitmap and only a warning.
                        if (labelBBox.width() > 0 && labelBBox.height() > 0) {
                            Bitmap text = Bitmap.createBitmap(labelBBox.width(), labelBBox.height(), Bitmap.Config.ARGB_8888);
                            Canvas canvas = new Canvas(text);
                            field_count = 0;
                            // The second pass draws in element order with the same paints; every
                            // text it reads is non-empty, because the first pass skipped the
                            // polygon otherwise.
                            for (int i = 0; i < template.getElementCount(); i++)
                            {
                                LabelElement le = template.getElement(i);
                                PaintSource t_p = labelPaints.getPaint(i);
                                if (le instanceof TextLabel)
                                {
                                    // get text to be drawn
                                    String text1;
                                    if (defaultValues[field_count] != null)
                                        text1 = defaultValues[field_count];
                                    else
                                        text1 = labelFields.getString(columnsMapping[field_count]);
                                    // bbox comes from the measuring pass in the same text order.
                                    Rect bbox = textLabelBBoxes.get(field_count);
                                    field_count++;
                                    // RIGHT puts the measured text width against the right edge
                                    // and CENTER splits the slack, so a 120-pixel label with an
                                    // 80-pixel text gets x = 40 or 20; y adds the ascent's
                                    // magnitude so the glyph tops sit at the template baseline
                                    // plus the element baseline.
                                    switch (((TextLabel) le).getHorizontalAlign()) {
                                        case RIGHT:
                                            canvas.drawText(
                                                    text1,
                                                    labelBBox.width() - bbox.width(),
                                                    template.getBaseline() + le.getBaseline() - t_p.getPaint().ascent(),
                                                    t_p.getPaint());
                                            break;

                                        case CENTER:
                                            canvas.drawText(
                                                    text1,
                                                    (labelBBox.width() - bbox.width()) / 2f,
                                                    template.getBaseline() + le.getBaseline() - t_p.getPaint().ascent(),
                                                    t_p.getPaint());
                                            break;

                                        default:
                                            canvas.drawText(
                                                    text1,
                                                    0,
                                                    template.getBaseline() + le.getBaseline() - t_p.getPaint().ascent(),
                                                    t_p.getPaint());
                                            break;
                                    }
                                } else if (le instanceof LineElement)
                                    canvas.drawLine(
                                            0,
                                            template.getBaseline() + le.getBaseline(),
                                            labelBBox.width(),
                                            template.getBaseline() + le.getBaseline(),
                                            t_p.getPaint());
                            }
                            // A failure to store one label is printed, and the loop goes on to the
                            // next polygon.
                            LabelBitmapWriter writer = new LabelBitmapWriter(this, text, centroid, template);
                            try {
                                cache.writeLabelData(position, writer, extent[0], extent[1]);
                            } catch (Exception x) {
                                x.printStackTrace();
                            }

                            // Integer percentage of the current position, so with 250 polygons
                            // position 3 gives 1; the notice is reissued only when this value
                            // changes, and only for polygons that got a label.
                            int progress = position * 100 / pl.getCount();
                            if (currentProgress != progress) {
                                currentProgress = progress;
                                PointerApp.applyText(nb, getString(R.string.percentage, progress));
                                nm.notify("GenerateLabelsService", layer_id, nb.build());
                            }
                        } else {
                            Log.w("GenerateLabelsService", String.format("Couldn't determine label dimension for %d", position));
                        }
                    } else {
                        Log.w("GenerateLabelsService", "Polygon " + position + " without centroid!");
                    }
                }
                // Reached after the last position: the layer is made visible and the finished
                // notice can be dismissed by a tap.
                project.setVisible(layer_id, true);
                project.notifyLabelsChanged(layer_id, PresenceState.PRESENT);
                PointerApp.applyText(nb, getString(R.string.done));
                nb.setAutoCancel(true);
                nm.notify("GenerateLabelsService", layer_id, nb.build());
            } finally {
                // Both cursors and the cache are closed whether the loop finishes or throws.
                if (null != polygons)
                    polygons.close();
                if (null != labelFields)
                    labelFields.close();
                cache.close();
            }
        } catch (IOException x) {
            // Any IOException in the block sets the labels to NOT_PRESENT and posts a failure
            // notice, even when it was thrown before they were set to LOCKED.
            project.notifyLabelsChanged(layer_id, PresenceState.NOT_PRESENT);
            PointerApp.applyText(nb, getString(R.string.failed));
            nb.setAutoCancel(true);
            nm.notify("GenerateLabelsService", layer_id, nb.build());
        }
    }
}
