package com.galmelor.pointer.lib.drawing.view;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.support.v4.util.SparseArrayCompat;
import android.util.DisplayMetrics;

import com.galmelor.pointer.lib.cache.bitmap.PixelBlock;
import com.galmelor.pointer.lib.cache.sprite.SpriteReader;
import com.galmelor.pointer.lib.label.metrics.LabelMetrics;
import com.galmelor.pointer.lib.layers.BaseLayer;
import app.bits.BitPacking;
import app.layer.cache.attribute.line.LineAttributeReader;
import app.layer.cache.attribute.symbol.SymbolAttributeReader;
import cache.QueryCache;
import cache.QueryResultNotFoundException;
import drawing.feature.AbstractFeature;
import drawing.feature.LinearFeature;
import drawing.feature.PointFeature;
import drawing.feature.PolygonFeature;
import geom.quad.Quad;
import geometry.BoundingBox;
import geometry.Point;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws DrawingView's layers with OpenGL ES 2. World units are metres from the project origin;
 * the view centre is (offsetX, offsetY) and ndcX = (wx - offsetX) * scale / aspectRatio,
 * ndcY = (wy - offsetY) * scale. The view state, the entries and the transform are plain Java and
 * are guarded by locking the renderer; GL is only touched from the three Renderer callbacks, on
 * the GL thread, where shaders and textures are made lazily.
 */
public class DrawingRenderer implements GLSurfaceView.Renderer {

	/** Smallest scale, about 5.9 km of height on screen; DrawingView's pinch preview uses it too. */
	static final float MIN_SCALE = 0.0003413062f;
	/** Largest scale: 2 m of height on screen. */
	static final float MAX_SCALE = 1.0f;
	/** Factor of one zoomIn / zoomOut step. */
	static final float ZOOM_STEP = 2.0f;

	private static final float[] SELECTED_FILL = {1.0f, 0.85f, 0.0f, 0.8f};
	private static final float[] SELECTED_LINE = {1.0f, 0.0f, 0.0f, 1.0f};
	private static final float[] RED = {1.0f, 0.0f, 0.0f, 1.0f};
	private static final float[] GREEN = {0.0f, 0.6f, 0.0f, 1.0f};
	private static final float[] TRACK_FILL = {1.0f, 0.0f, 0.0f, 0.6f};
	private static final float[] AREA_FILL = {0.0f, 0.0f, 1.0f, 0.4f};
	private static final float[] LOCATION = {0.0f, 0.4f, 1.0f, 1.0f};
	private static final float[] DESTINATION = {1.0f, 0.0f, 1.0f, 1.0f};
	private static final float[] GRID = {0.5f, 0.5f, 0.5f, 0.6f};

	private static final String VERTEX_SHADER = "uniform vec4 uT; attribute vec2 aP; attribute vec2 aUV; varying vec2 vUV;"
			+ " void main() { vUV = aUV; gl_Position = vec4(aP * uT.xy + uT.zw, 0.0, 1.0); }";
	private static final String FRAGMENT_SHADER = "precision mediump float; uniform vec4 uC; uniform sampler2D uS;"
			+ " uniform float uTex; varying vec2 vUV;"
			+ " void main() { gl_FragColor = uTex > 0.5 ? texture2D(uS, vUV) : uC; }";

	List<? extends BaseLayer> layerItems = null;
	/** Selected feature ids by layer id. */
	final SparseArrayCompat<HashSet<Integer>> selectedSets = new SparseArrayCompat<>();
	/** Entries by layer id, then feature id. */
	final SparseArrayCompat<SparseArrayCompat<Layer>> labelsByLayer = new SparseArrayCompat<>();
	/** Track lines, area lines and flags by feature id; drawn only with showTrack. */
	final SparseArrayCompat<Layer> redLayers = new SparseArrayCompat<>();
	final SparseArrayCompat<Layer> greenLayers = new SparseArrayCompat<>();
	final SparseArrayCompat<Layer> blueLayers = new SparseArrayCompat<>();
	TouchMode touchMode = TouchMode.NONE;
	float offsetX = 0.0f;
	float offsetY = 0.0f;
	float aspectRatio = 1.0f;
	/** NDC drag in PAN mode; NDC of the current pinch midpoint in ZOOM mode. */
	float panDeltaX = 0.0f;
	float panDeltaY = 0.0f;
	float zoomDelta = 1.0f;
	/** NDC of the pinch midpoint at its start; read only in ZOOM mode. */
	float zoomAnchorX = 0.0f;
	float zoomAnchorY = 0.0f;
	long destination = 0L;
	AbstractFeature destinationFeature = null;
	/** The flag bitmap shared by the flag entries and the point list. */
	Bitmap cachedBitmap = null;
	QueryCache queryCache = null;
	int activeQueryLayer = -1;
	QuadLayer secondaryLayer = null;
	QuadLayer highlightLayer = null;
	List<Point> pointList = null;
	boolean showGrid = false;
	boolean showOrigin = false;
	boolean showTrack = false;
	boolean busy = false;
	RenderListener renderListener = null;
	/** Absolute easting and northing of world (0, 0). */
	final double[] mapOrigin = new double[2];
	/** GPS position and accuracy in world units; null until a fix arrives. */
	Float circleX = null;
	Float circleY = null;
	Float circleRadius = null;
	float locationMarkerWidth = 2.0f;
	/** The symbol image table. */
	LabelMetrics selectedLabels = null;
	float labelScale = 1.0f;
	DisplayMetrics displayMetrics = null;

	private Refreshable refreshListener = null;
	private float scale = 0.007f;
	private int viewWidth = 1;
	private int viewHeight = 1;

	// GL thread only
	private int program = 0;
	private int uT, uC, uTex, aP, aUV;
	private FloatBuffer scratch = null;
	/** Textures by sprite key or bitmap: {id, width, height}; those a frame does not use are deleted. */
	private final HashMap<Object, int[]> textures = new HashMap<>();
	private final HashSet<Object> usedTextures = new HashSet<>();

	public static long packKey(int layerId, int featureId) {
		return BitPacking.pack(layerId, featureId);
	}

	void setRefreshListener(Refreshable refreshListener) {
		this.refreshListener = refreshListener;
	}

	void setCaptureListener(BitmapListener captureListener) {
	}

	float getScale() {
		return scale;
	}

	void setScale(float scale) {
		this.scale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale));
	}

	/**
	 * Zooms about the view centre.
	 */
	void zoomBy(float factor) {
		setScale(scale * factor);
	}

	/**
	 * Both steps return whether zooming in is still possible, which DrawingView gives to the zoom-in
	 * button.
	 */
	boolean zoomIn() {
		setScale(scale * ZOOM_STEP);
		return scale < MAX_SCALE;
	}

	boolean zoomOut() {
		setScale(scale / ZOOM_STEP);
		return scale < MAX_SCALE;
	}

	void centerOn(float[] worldXY) {
		offsetX = worldXY[0];
		offsetY = worldXY[1];
	}

	/**
	 * Moves the content by (dx, dy) in NDC.
	 */
	void pan(float dx, float dy) {
		offsetX -= dx * aspectRatio / scale;
		offsetY -= dy / scale;
	}

	float[] toWorld(float ndcX, float ndcY) {
		return new float[] {offsetX + ndcX * aspectRatio / scale, offsetY + ndcY / scale};
	}

	/**
	 * The world box under the NDC square. With update, every entry is marked not visible, so the
	 * render pass that follows re-marks the ones still in view and drops the rest.
	 */
	BoundingBox getVisibleBounds(boolean update) {
		if (update) {
			for (int i = 0; i < labelsByLayer.size(); i++) {
				clearVisible(labelsByLayer.valueAt(i));
			}
			clearVisible(redLayers);
			clearVisible(greenLayers);
			clearVisible(blueLayers);
		}

		final float[] min = toWorld(-1.0f, -1.0f);
		final float[] max = toWorld(1.0f, 1.0f);
		return new BoundingBox(min[0], min[1], max[0], max[1]);
	}

	private static void clearVisible(SparseArrayCompat<Layer> entries) {
		for (int i = 0; i < entries.size(); i++) {
			entries.valueAt(i).visible = false;
		}
	}

	/**
	 * World to NDC as {sx, sy, tx, ty}, ndc = world * s + t, with the pan or pinch preview applied:
	 * PAN adds panDelta, ZOOM maps ndc to (ndc - zoomAnchor) * zoomDelta + panDelta.
	 */
	float[] transform() {
		float sx = scale / aspectRatio;
		float sy = scale;
		float tx = -offsetX * sx;
		float ty = -offsetY * sy;

		if (TouchMode.PAN == touchMode) {
			tx += panDeltaX;
			ty += panDeltaY;
		} else if (TouchMode.ZOOM == touchMode) {
			sx *= zoomDelta;
			sy *= zoomDelta;
			tx = (tx - zoomAnchorX) * zoomDelta + panDeltaX;
			ty = (ty - zoomAnchorY) * zoomDelta + panDeltaY;
		}

		return new float[] {sx, sy, tx, ty};
	}

	/**
	 * Takes the new view size; the listener then marks the area ready and starts a pass.
	 */
	void resize(int width, int height) {
		synchronized (this) {
			viewWidth = width;
			viewHeight = height;
			aspectRatio = width / (float) height;
		}

		if (null != refreshListener) {
			refreshListener.refresh();
		}
	}

	/**
	 * Fill colour of a feature: the selection highlight, else its query colour (ARGB) when the
	 * layer is the queried one and holds the id, else the layer colour (RGBA).
	 */
	float[] fillColor(BaseLayer layer, int id) {
		final HashSet<Integer> selection = selectedSets.get(layer.getType());

		if ((null != selection) && selection.contains(id)) {
			return SELECTED_FILL;
		}

		if ((layer.getType() == activeQueryLayer) && (null != queryCache)) {
			try {
				final int argb = queryCache.getEntry(id);
				return new float[] {((argb >> 16) & 0xff) / 255.0f, ((argb >> 8) & 0xff) / 255.0f, (argb & 0xff) / 255.0f, (argb >>> 24) / 255.0f};
			} catch (QueryResultNotFoundException | IndexOutOfBoundsException ignore) {
			}
		}

		return layer.getColor();
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// A new surface comes with a new context: the old program and texture names are gone.
		program = 0;
		textures.clear();
		GLES20.glClearColor(1.0f, 1.0f, 1.0f, 1.0f);
		GLES20.glEnable(GLES20.GL_BLEND);
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		GLES20.glViewport(0, 0, width, height);
		resize(width, height);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		final RenderListener listener = renderListener;

		if (null != listener) {
			listener.onRenderStart();
		}

		if (0 == program) {
			createProgram();
		}

		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
		GLES20.glUseProgram(program);
		GLES20.glEnableVertexAttribArray(aP);

		synchronized (this) {
			drawScene(transform(), null == displayMetrics ? 1.0f : displayMetrics.density);
		}

		if (null != listener) {
			listener.onRenderEnd();
		}
	}

	private void createProgram() {
		program = GLES20.glCreateProgram();
		GLES20.glAttachShader(program, shader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
		GLES20.glAttachShader(program, shader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
		GLES20.glLinkProgram(program);
		uT = GLES20.glGetUniformLocation(program, "uT");
		uC = GLES20.glGetUniformLocation(program, "uC");
		uTex = GLES20.glGetUniformLocation(program, "uTex");
		aP = GLES20.glGetAttribLocation(program, "aP");
		aUV = GLES20.glGetAttribLocation(program, "aUV");
		scratch = ByteBuffer.allocateDirect(4 * 2 * 100).order(ByteOrder.nativeOrder()).asFloatBuffer();
	}

	private static int shader(int type, String source) {
		final int shader = GLES20.glCreateShader(type);
		GLES20.glShaderSource(shader, source);
		GLES20.glCompileShader(shader);
		return shader;
	}

	private void drawScene(float[] t, float density) {
		GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		GLES20.glUniform4f(uT, t[0], t[1], t[2], t[3]);
		GLES20.glUniform1f(uTex, 0.0f);
		GLES20.glDisableVertexAttribArray(aUV);

		// Layers in list order, so the last one, which a tap tests first, lies on top.
		if (null != layerItems) {
			for (final BaseLayer layer : layerItems) {
				final SparseArrayCompat<Layer> entries = labelsByLayer.get(layer.getType());

				for (int i = 0; (null != entries) && (i < entries.size()); i++) {
					final Layer entry = entries.valueAt(i);

					if (entry.visible && (entry instanceof PathLayer)) {
						final float[] fill = fillColor(layer, entries.keyAt(i));
						final boolean selected = SELECTED_FILL == fill;
						drawPolygon((PathLayer) entry, fill, selected ? SELECTED_LINE : new float[] {fill[0] * 0.6f, fill[1] * 0.6f, fill[2] * 0.6f, 1.0f},
								(selected ? 3.0f : 1.0f) * density);
					} else if (entry.visible && (entry instanceof PolygonLayer)) {
						drawLines(entry, fillColor(layer, entries.keyAt(i)), 2.0f * density);
					}
				}
			}
		}

		if (showTrack) {
			for (int i = 0; i < redLayers.size(); i++) {
				drawLines(redLayers.valueAt(i), RED, 3.0f * density);
			}

			for (int i = 0; i < greenLayers.size(); i++) {
				drawLines(greenLayers.valueAt(i), GREEN, 3.0f * density);
			}
		}

		drawQuads(secondaryLayer, AREA_FILL);
		drawQuads(highlightLayer, TRACK_FILL);

		// One pixel in world units, vertically.
		final float pixel = 2.0f / (scale * viewHeight);

		if (showGrid) {
			drawGrid(pixel);
		}

		if (showOrigin) {
			final float r = 10.0f * density * pixel;
			drawPolyline(new float[] {-r, 0.0f, r, 0.0f, 0.0f, -r, 0.0f, r}, GLES20.GL_LINES, RED, density);
		}

		if (destinationFeature instanceof PolygonFeature || destinationFeature instanceof LinearFeature) {
			drawOutline(destinationFeature, direct(vertices(destinationFeature)), DESTINATION, 3.0f * density);
		} else if (destinationFeature instanceof PointFeature) {
			final FloatBuffer p = ((PointFeature) destinationFeature).getCoordinates();
			drawCircle(p.get(0), p.get(1), 8.0f * density * pixel, DESTINATION, 3.0f * density);
		}

		final Float x = circleX, y = circleY, radius = circleRadius;

		if ((null != x) && (null != y)) {
			drawCircle(x, y, Math.max(null == radius ? 0.0f : radius, 6.0f * density * pixel), LOCATION, locationMarkerWidth * density);
		}

		// Markers on top, in screen space, from premultiplied bitmaps.
		GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);

		if (null != layerItems) {
			for (final BaseLayer layer : layerItems) {
				final SparseArrayCompat<Layer> entries = labelsByLayer.get(layer.getType());

				for (int i = 0; (null != entries) && (i < entries.size()); i++) {
					final Layer entry = entries.valueAt(i);

					if (!entry.visible) {
						continue;
					}

					if ((entry instanceof PathLayer) && (null != ((PathLayer) entry).sprite)) {
						final SpriteLayer sprite = ((PathLayer) entry).sprite;
						drawMarker(sprite.marker, sprite.key, t, density);
					} else if ((entry instanceof ShapeLayer) && (null != selectedLabels)) {
						drawMarker(((ShapeLayer) entry).marker, null, t, density);
					} else if (entry instanceof TextLayer) {
						drawMarker(((TextLayer) entry).marker, null, t, density);
					}
				}
			}
		}

		for (int i = 0; showTrack && (i < blueLayers.size()); i++) {
			if (blueLayers.valueAt(i).visible && (blueLayers.valueAt(i) instanceof BitmapLayer)) {
				drawMarker(((BitmapLayer) blueLayers.valueAt(i)).marker, null, t, density);
			}
		}

		final List<Point> points = pointList;

		if (null != points) {
			for (final Point point : points) {
				drawMarker(new StaticPointMarker(this, point), null, t, density);
			}
		}

		for (final Iterator<Map.Entry<Object, int[]>> it = textures.entrySet().iterator(); it.hasNext(); ) {
			final Map.Entry<Object, int[]> texture = it.next();

			if (!usedTextures.contains(texture.getKey())) {
				GLES20.glDeleteTextures(1, texture.getValue(), 0);
				it.remove();
			}
		}

		usedTextures.clear();
	}

	private void color(float[] c) {
		GLES20.glUniform4f(uC, c[0], c[1], c[2], c[3]);
	}

	private void drawPolygon(PathLayer entry, float[] fill, float[] line, float width) {
		final PolygonFeature polygon = (PolygonFeature) entry.shape;

		if (null == entry.vertices) {
			entry.vertices = direct(polygon.getVertices());
			final ShortBuffer indices = polygon.getStripIndices();

			if (null != indices) {
				entry.indices = indices.isDirect() ? indices
						: ByteBuffer.allocateDirect(2 * indices.remaining()).order(ByteOrder.nativeOrder()).asShortBuffer().put(indices);
			}
		}

		GLES20.glVertexAttribPointer(aP, 2, GLES20.GL_FLOAT, false, 0, at(entry.vertices, 0));
		color(fill);

		for (int s = 0; (null != entry.indices) && (s < polygon.getStripCount()); s++) {
			GLES20.glDrawElements(GLES20.GL_TRIANGLE_STRIP, polygon.getStripLength(s), GLES20.GL_UNSIGNED_SHORT,
					at(entry.indices, polygon.getStripOffset(s)));
		}

		drawOutline(polygon, entry.vertices, line, width);
	}

	private void drawLines(Layer entry, float[] c, float width) {
		if (entry.visible) {
			if (null == entry.vertices) {
				entry.vertices = direct(((LinearFeature) entry.shape).getVertices());
			}

			drawOutline(entry.shape, entry.vertices, c, width);
		}
	}

	/**
	 * The rings of a polygon as loops, or the parts of a line as strips.
	 */
	private void drawOutline(AbstractFeature feature, FloatBuffer vertices, float[] c, float width) {
		if (null == vertices) {
			return;
		}

		GLES20.glVertexAttribPointer(aP, 2, GLES20.GL_FLOAT, false, 0, at(vertices, 0));
		GLES20.glLineWidth(width);
		color(c);

		if (feature instanceof PolygonFeature) {
			final PolygonFeature polygon = (PolygonFeature) feature;

			for (int r = 0; r < polygon.getRingCount(); r++) {
				GLES20.glDrawArrays(GLES20.GL_LINE_LOOP, polygon.getRingStart(r), polygon.getRingSize(r));
			}
		} else {
			final LinearFeature line = (LinearFeature) feature;

			for (int p = 0; p < line.getPartCount(); p++) {
				GLES20.glDrawArrays(GLES20.GL_LINE_STRIP, line.getPartOffset(p), line.getPartLength(p));
			}
		}
	}

	private static FloatBuffer vertices(AbstractFeature feature) {
		return feature instanceof PolygonFeature ? ((PolygonFeature) feature).getVertices() : ((LinearFeature) feature).getVertices();
	}

	/**
	 * GL reads client arrays only from direct buffers; a heap buffer is copied.
	 */
	private static FloatBuffer direct(FloatBuffer buffer) {
		if ((null == buffer) || buffer.isDirect()) {
			return buffer;
		}

		return (FloatBuffer) at(ByteBuffer.allocateDirect(4 * buffer.remaining()).order(ByteOrder.nativeOrder()).asFloatBuffer().put(buffer), 0);
	}

	/**
	 * Through Buffer, whose position(int) exists on every Android release.
	 */
	private static Buffer at(Buffer buffer, int position) {
		return buffer.position(position);
	}

	private void drawQuads(QuadLayer quads, float[] c) {
		if ((null != quads) && (0 < quads.count)) {
			GLES20.glVertexAttribPointer(aP, 2, GLES20.GL_FLOAT, false, 0, at(quads.triangles, 0));
			color(c);
			GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, quads.count);
		}
	}

	private void drawCircle(float x, float y, float radius, float[] c, float width) {
		final float[] points = new float[2 * 48];

		for (int i = 0; i < 48; i++) {
			points[2 * i] = x + radius * (float) Math.cos(i * Math.PI / 24);
			points[2 * i + 1] = y + radius * (float) Math.sin(i * Math.PI / 24);
		}

		drawPolyline(points, GLES20.GL_LINE_LOOP, c, width);
	}

	/**
	 * Grid lines at whole multiples of a 1-2-5 step in absolute coordinates, about 5 to 12 across
	 * the height of the view.
	 */
	private void drawGrid(float pixel) {
		final double height = pixel * viewHeight;
		double step = Math.pow(10, Math.floor(Math.log10(height / 5)));
		step *= (height / step > 25) ? 5 : (height / step > 10) ? 2 : 1;
		final BoundingBox view = getVisibleBounds(false);

		for (int axis = 0; axis < 2; axis++) {
			final double min = (0 == axis ? view.minX : view.minY) + mapOrigin[axis];
			final double max = (0 == axis ? view.maxX : view.maxY) + mapOrigin[axis];

			for (double v = Math.ceil(min / step) * step; v <= max; v += step) {
				final float w = (float) (v - mapOrigin[axis]);
				drawPolyline(0 == axis ? new float[] {w, view.minY, w, view.maxY} : new float[] {view.minX, w, view.maxX, w}, GLES20.GL_LINES, GRID, 1.0f);
			}
		}
	}

	private void drawPolyline(float[] points, int mode, float[] c, float width) {
		((Buffer) scratch).clear();
		GLES20.glVertexAttribPointer(aP, 2, GLES20.GL_FLOAT, false, 0, at(scratch.put(points), 0));
		GLES20.glLineWidth(width);
		color(c);
		GLES20.glDrawArrays(mode, 0, points.length / 2);
	}

	/**
	 * A bitmap of size dp height (width by its aspect), its corner at the bounds offset from the
	 * anchor, turned clockwise by the rotation in degrees. The texture is keyed by key, or by the
	 * bitmap when key is null; getBitmap is called first in that case, and a null bitmap skips the
	 * marker.
	 */
	private void drawMarker(Marker marker, Object key, float[] t, float density) {
		Bitmap bitmap = null;

		if (null == key) {
			key = bitmap = marker.getBitmap();

			if (null == key) {
				return;
			}
		}

		int[] texture = textures.get(key);

		if (null == texture) {
			if (null == bitmap) {
				bitmap = marker.getBitmap();
			}

			if ((null == bitmap) || bitmap.isRecycled()) {
				return;
			}

			texture = new int[] {0, bitmap.getWidth(), bitmap.getHeight()};
			GLES20.glGenTextures(1, texture, 0);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture[0]);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
			GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
			textures.put(key, texture);

			if (key instanceof Long) {
				// A sprite bitmap is a fresh copy made for this upload.
				bitmap.recycle();
			}
		}

		usedTextures.add(key);

		final float height = marker.getSize() * density;
		final float width = height * texture[1] / Math.max(1, texture[2]);
		final float left = marker.getBoundsLeft() * density;
		final float top = marker.getBoundsTop() * density;
		final float rotation = Float.isNaN(marker.getRotation()) ? 0.0f : marker.getRotation();
		final float cos = (float) Math.cos(Math.toRadians(rotation));
		final float sin = (float) Math.sin(Math.toRadians(rotation));
		final float x = marker.getX() * t[0] + t[2];
		final float y = marker.getY() * t[1] + t[3];
		// Corners in pixels (y down) and their texture coordinates: top left, bottom left, top right,
		// bottom right.
		final float[] corners = {left, top, 0, 0, left, top + height, 0, 1, left + width, top, 1, 0, left + width, top + height, 1, 1};

		((Buffer) scratch).clear();

		for (int i = 0; i < corners.length; i += 4) {
			scratch.put(x + (corners[i] * cos - corners[i + 1] * sin) * 2 / viewWidth);
			scratch.put(y - (corners[i] * sin + corners[i + 1] * cos) * 2 / viewHeight);
			scratch.put(corners[i + 2]).put(corners[i + 3]);
		}

		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture[0]);
		GLES20.glUniform4f(uT, 1.0f, 1.0f, 0.0f, 0.0f);
		GLES20.glUniform1f(uTex, 1.0f);
		GLES20.glEnableVertexAttribArray(aUV);
		GLES20.glVertexAttribPointer(aP, 2, GLES20.GL_FLOAT, false, 16, at(scratch, 0));
		GLES20.glVertexAttribPointer(aUV, 2, GLES20.GL_FLOAT, false, 16, at(scratch, 2));
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
	}

	public enum TouchMode {
		NONE, PAN, ZOOM
	}

	public interface RenderListener {
		void onRenderStart();

		void onRenderEnd();
	}

	public interface BitmapListener {
		void onBitmap(Bitmap bitmap);
	}

	interface Refreshable {
		void refresh();
	}

	/**
	 * One drawn feature. A render pass marks the entries in view visible and drops the rest.
	 */
	abstract class Layer {
		boolean visible = false;
		final AbstractFeature shape;
		/** Direct copy of the vertices, made on the GL thread when first drawn. */
		FloatBuffer vertices = null;

		Layer(AbstractFeature shape) {
			this.shape = shape;
		}

		AbstractFeature getShape() {
			return shape;
		}
	}

	/**
	 * A polygon, filled and outlined, with its label sprite.
	 */
	class PathLayer extends Layer {
		SpriteLayer sprite = null;
		ShortBuffer indices = null;

		PathLayer(PolygonFeature polygon) {
			super(polygon);
		}
	}

	/**
	 * A polygon's label sprite; its texture is kept by key across passes.
	 */
	class SpriteLayer {
		final SpriteReader marker;
		final Long key;

		SpriteLayer(SpriteReader marker, Long key) {
			this.marker = marker;
			this.key = key;
		}
	}

	/**
	 * A map line.
	 */
	class PolygonLayer extends Layer {
		final LineAttributeReader style;

		PolygonLayer(LinearFeature line, LineAttributeReader style) {
			super(line);
			this.style = style;
		}
	}

	/**
	 * A track line.
	 */
	class LinearLayer extends Layer {
		LinearLayer(LinearFeature line) {
			super(line);
		}
	}

	/**
	 * A point drawn as a symbol from selectedLabels.
	 */
	class ShapeLayer extends Layer {
		final DrawingRenderer renderer = DrawingRenderer.this;
		final SymbolAttributeReader style;
		final FloatBuffer coords;
		final SymbolMarker marker = new SymbolMarker(this, DrawingRenderer.this);

		ShapeLayer(PointFeature point, SymbolAttributeReader style) {
			super(point);
			this.style = style;
			this.coords = point.getCoordinates();
		}
	}

	/**
	 * A point drawn as its text label.
	 */
	class TextLayer extends Layer {
		final DrawingRenderer renderer = DrawingRenderer.this;
		final PixelBlock labelRenderer;
		final FloatBuffer coords;
		Bitmap bitmap = null;
		final LabelMarker marker = new LabelMarker(this, DrawingRenderer.this);

		TextLayer(PointFeature point, PixelBlock labelRenderer) {
			super(point);
			this.labelRenderer = labelRenderer;
			this.coords = point.getCoordinates();
		}
	}

	abstract class TextureLayer extends Layer {
		final PointFeature coords;

		TextureLayer(PointFeature point) {
			super(point);
			this.coords = point;
		}
	}

	/**
	 * A flag.
	 */
	class BitmapLayer extends TextureLayer {
		final BitmapPointMarker marker;

		BitmapLayer(PointFeature point, Bitmap bitmap) {
			super(point);
			this.marker = new BitmapPointMarker(this, DrawingRenderer.this, bitmap);
		}
	}

	/**
	 * Quads of a recorded track or area as two world triangles each, (1, 2, 3) and (2, 3, 4).
	 */
	class QuadLayer {
		final FloatBuffer triangles;
		final int count;

		QuadLayer(List<Quad> quads) {
			count = 6 * quads.size();
			triangles = ByteBuffer.allocateDirect(8 * count).order(ByteOrder.nativeOrder()).asFloatBuffer();

			for (final Quad q : quads) {
				for (final Point p : new Point[] {q.getVertex1(), q.getVertex2(), q.getVertex3(), q.getVertex2(), q.getVertex3(), q.getVertex4()}) {
					triangles.put(p.getX()).put(p.getY());
				}
			}
		}
	}
}
