/*
 * Checks DrawingRenderer's world and screen math directly and DrawingView's drag and pinch
 * handling with hand-made MotionEvents. No GL thread runs here, so each test calls resize itself
 * before using the renderer. worldAt turns view pixels into normalized coordinates, x to the right
 * and y up in -1..1, and asks the renderer for the world point there; touch builds one event that
 * carries every given finger.
 */
package com.galmelor.pointer.lib.drawing.view;

import android.view.MotionEvent;
import android.view.View;

import com.galmelor.pointer.edu.JobHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import geometry.BoundingBox;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The renderer's plain-Java part and DrawingView's touch handling; the GL thread does not run
 * here, so the tests give the renderer its size with resize.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = JobHost.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawingRendererTest {

    /** 300 x 200 px centred on world (100, 50) at scale 0.01: 300 x 200 world units in view. */
    @Test
    public void worldScreenTransformAndVisibleBounds() {
        DrawingRenderer r = new DrawingRenderer();
        // Without resize the renderer has no viewport size to derive bounds or the transform from.
        r.resize(300, 200);
        r.setScale(0.01f);
        r.centerOn(new float[] {100, 50});

        // Half the view is 150 by 100 world units around (100, 50): x from -50 to 250 and y from
        // -50 to 150.
        BoundingBox b = r.getVisibleBounds(false);
        assertArrayEquals(new float[] {-50, -50, 250, 150}, new float[] {b.minX, b.minY, b.maxX, b.maxY}, 1e-3f);
        // Normalized (0.5, -0.5) lies 0.5 × 150 right of and 0.5 × 100 below the centre: (175, 0).
        assertArrayEquals(new float[] {175, 0}, r.toWorld(0.5f, -0.5f), 1e-3f);
        float[] t = r.transform();
        // t holds x scale, y scale, x offset, y offset; applied to (175, 0) it gives back the
        // normalized point.
        assertArrayEquals(new float[] {0.5f, -0.5f}, new float[] {175 * t[0] + t[2], 0 * t[1] + t[3]}, 1e-5f);
    }

    /** A drag and a pinch end on the view their preview showed, with the content under the fingers. */
    @Test
    public void panAndPinchCommitTheirPreview() {
        DrawingView view = new DrawingView(RuntimeEnvironment.getApplication());
        // layout gives the view the width and height that worldAt divides by.
        view.layout(0, 0, 300, 200);
        DrawingRenderer r = view.renderer;
        r.resize(300, 200);
        r.centerOn(new float[] {100, 50});

        // The world point under the finger before the drag has to be under it again at (160, 40)
        // afterwards.
        float[] under = worldAt(view, 100, 100);
        touch(view, MotionEvent.ACTION_DOWN, 100, 100);
        touch(view, MotionEvent.ACTION_MOVE, 160, 40);
        // The transform shown while the finger moves must be exactly the one kept after lifting
        // it.
        float[] preview = r.transform();
        touch(view, MotionEvent.ACTION_UP, 160, 40);
        assertArrayEquals(preview, r.transform(), 1e-5f);
        assertArrayEquals(under, worldAt(view, 160, 40), 1e-3f);

        // The fingers start 100 px apart at 40 and 140, midpoint (90, 60), and end 200 px apart at
        // 20 and 220, midpoint (120, 140): twice the scale, with the midpoint's world point
        // following it.
        under = worldAt(view, 90, 60);
        float scale = r.getScale();
        touch(view, MotionEvent.ACTION_DOWN, 40, 60);
        touch(view, MotionEvent.ACTION_POINTER_DOWN, 40, 60, 140, 60);
        touch(view, MotionEvent.ACTION_MOVE, 20, 140, 220, 140);
        preview = r.transform();
        touch(view, MotionEvent.ACTION_POINTER_UP, 20, 140, 220, 140);
        assertArrayEquals(preview, r.transform(), 1e-5f);
        assertEquals(2 * scale, r.getScale(), 1e-6f);
        assertArrayEquals(under, worldAt(view, 120, 140), 1e-3f);
    }

    @Test
    public void zoomStepsStopAtTheirLimits() {
        DrawingRenderer r = new DrawingRenderer();
        // zoomIn from 0.6 × MAX_SCALE stops at MAX_SCALE and returns false; zoomOut from 1.5 ×
        // MIN_SCALE stops at MIN_SCALE and returns true.
        r.setScale(0.6f * DrawingRenderer.MAX_SCALE);
        assertFalse(r.zoomIn());
        assertEquals(DrawingRenderer.MAX_SCALE, r.getScale(), 0);
        r.setScale(1.5f * DrawingRenderer.MIN_SCALE);
        assertTrue(r.zoomOut());
        assertEquals(DrawingRenderer.MIN_SCALE, r.getScale(), 0);
    }

    private static float[] worldAt(DrawingView view, float x, float y) {
        // Pixel y grows downwards and normalized y upwards, hence height minus y; (160, 40) in 300
        // × 200 gives about (0.067, 0.6).
        return view.renderer.toWorld(x * 2 / view.getWidth() - 1, (view.getHeight() - y) * 2 / view.getHeight() - 1);
    }

    /** One event with a pointer per (x, y) pair. */
    private static void touch(View view, int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // With two fingers, POINTER_DOWN and POINTER_UP carry pointer index 1, so the second
        // finger is the one going down or up; MOVE takes no index.
        int indexed = n > 1 && action != MotionEvent.ACTION_MOVE ? action | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT) : action;
        // Down and event times are 0, with no meta state and x and y precision 1.
        view.onTouchEvent(MotionEvent.obtain(0, 0, indexed, n, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }
}
