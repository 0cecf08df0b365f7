/*
 * Loads label text styles lazily from one raw XML resource and caches them by id behind a single
 * shared instance. On a cache miss, getStyle rescans the resource from the start with the one
 * reused pull parser until it finds a LabelStyle element with the wanted id. It then builds the
 * style and its Paint and caches it. getDescent, getHeight and renderText all go through getStyle
 * and fall back to NaN or null when no style is found.
 */
package com.galmelor.pointer.lib.label.text;

import android.support.v4.util.SparseArrayCompat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.Log;

import com.galmelor.pointer.edu.R;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * A cache for label styles.
 *
 * Styles are loaded on demand from a single on-board style resource.
 */
public class LabelStyleRepository implements LabelStyleProvider {
    /**
     * Keeps the first context passed to getInstance; later calls ignore their context argument.
     */
    private static LabelStyleRepository instance = null;

    private final Context context;

    private XmlPullParser parser;

    private final SparseArrayCompat<LabelStyle> styleCache = new SparseArrayCompat<>();

    private LabelStyleRepository(Context context) {
        this.context = context;
        XmlPullParserFactory factory;
        // If parser creation fails, parser stays null and every cache miss in getStyle throws
        // IllegalStateException.
        try {
            factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);

            parser = factory.newPullParser();

        } catch (Exception ex) {
            ex.printStackTrace();
            parser = null;
        }
    }

    public static LabelStyleProvider getInstance(Context context) {
        if (instance != null) {
            return instance;
        } else {
            instance = new LabelStyleRepository(context);
            return instance;
        }
    }

    /**
     * Retrieves the label style, loading it from the on-board
     * resource table on first request.
     *
     * @param styleID a style number
     *
     * @return a <code>LabelStyle</code> instance, or <code>null</code> if none was found
     *
     * @throws IllegalStateException if no XML parser is available
     */
    @Override
    public LabelStyle getStyle(int styleID) {
        // Only found styles are cached, so an unknown id rescans the whole resource on every
        // request.
        LabelStyle style = styleCache.get(styleID);
        if (style != null) {
            return style;
        }
        if (parser == null) {
            throw new IllegalStateException();
        }

        try {
            // A new stream is opened per lookup and closed in the finally block, including on the
            // early return of a match.
            InputStream is = context.getResources().openRawResource(R.raw.label_styles);

            try {
                // setInput restarts the shared parser at the beginning of the new stream.
                parser.setInput(is, "UTF-8");

                int event = parser.getEventType();
                while (XmlPullParser.END_DOCUMENT != event) {
                    if (XmlPullParser.START_TAG == event
                            && parser.getName().equals("LabelStyle")) {
                        // A LabelStyle element with a missing or non-numeric id throws here,
                        // ending the scan with null even if a later element would match.
                        int id = Integer.parseInt(parser.getAttributeValue(namespace, "id"));
                        if (id == styleID) {
                            String description = parser.getAttributeValue(namespace, "description");
                            // Descent and height are required; a missing value throws and the
                            // lookup returns null.
                            float descent = Float.parseFloat(parser.getAttributeValue(namespace, "descent"));
                            float height = Float.parseFloat(parser.getAttributeValue(namespace, "height"));
                            style = new LabelStyle(id, description, descent, height);

                            style.getPaint().setAntiAlias(true);
                            final String colorSet = parser.getAttributeValue(namespace, "color");
                            // Parsing as long, then casting, accepts full eight-digit ARGB. For
                            // "ff0000ff" the long is 4278190335, which casts to int -16776961,
                            // opaque blue; Integer.parseInt would overflow.
                            style.getPaint().setColor(colorSet == null ? Color.WHITE : (int) Long.parseLong(colorSet, 16));
                            style.getPaint().setTypeface(Typeface.create(parser.getAttributeValue(namespace, "typeface"),
                                    parseStyle(parser.getAttributeValue(namespace, "typeface_style"))));
                            final String factor = parser.getAttributeValue(namespace, "width_factor");
                            if (factor != null) {
                                style.getPaint().setTextScaleX(Float.parseFloat(factor));
                            }

                            // The key equals the parsed id, since this branch runs only when they
                            // match.
                            styleCache.put(styleID, style);
                            return style;
                        }
                    }
                    event = parser.next();
                }
            } finally {
                is.close();
            }
        } catch (Exception ex) {
            // Parse and I/O failures are printed and swallowed, falling through to the log and a
            // null result.
            ex.printStackTrace();
        }

        Log.e(LabelStyleRepository.class.getSimpleName(), "Could not get style for id " + styleID);
        return null;
    }

    @Override
    public float getDescent(int styleId) {
        LabelStyle style = getStyle(styleId);
        return style == null? Float.NaN : style.getDescent();
    }

    @Override
    public float getHeight(int styleId) {
        LabelStyle style = getStyle(styleId);
        return style == null? Float.NaN : style.getHeight();
    }

    @Override
    public Bitmap renderText(int styleId, String text) {
        LabelStyle style = getStyle(styleId);
        // Blank text or an unknown style yields null; text itself must not be null, since trim is
        // called on it.
        if (style != null && !"".equals(text.trim())) {
            final Paint.FontMetricsInt fmi = style.getPaint().getFontMetricsInt();
            final Rect bounds = new Rect();
            style.getPaint().getTextBounds(text, 0, text.length(), bounds);
            // Width comes from the tight glyph bounds and height from the font's ascent-to-descent
            // span. With ascent -20 and descent 5 the bitmap is 25 pixels tall; drawing at x =
            // -bounds.left moves the leftmost ink to 0, and y = 20 places the baseline.
            Bitmap textRender = Bitmap.createBitmap(bounds.width(), fmi.descent - fmi.ascent, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(textRender);
            canvas.drawText(text, -bounds.left, -fmi.ascent, style.getPaint());
            return textRender;
        }
        return null;
    }

    /**
     * Matching is case-insensitive; null or unrecognized names give NORMAL.
     */
    private int parseStyle(final String typefaceStyle) {
        if (typefaceStyle == null) {
            return Typeface.NORMAL;
        } else if ("italic".equalsIgnoreCase(typefaceStyle)) {
            return Typeface.ITALIC;
        } else if ("bold".equalsIgnoreCase(typefaceStyle)) {
            return Typeface.BOLD;
        } else if ("bold_italic".equalsIgnoreCase(typefaceStyle)) {
            return Typeface.BOLD_ITALIC;
        } else return Typeface.NORMAL;
    }


    /**
     * A null namespace makes attribute lookups ignore namespaces.
     */
    protected static final String namespace = null;
}
