/*
 * An OpenGL map surface that turns touch gestures into pan, pinch-zoom and tap-selection changes
 * on a shared DrawingRenderer, and rebuilds the renderer's per-feature draw caches off the UI
 * thread. State shared with the GL thread lives on the renderer object, and reads and writes of
 * its fields are mostly wrapped in synchronized blocks on it. Callers supply layers, map state and
 * area; once all three are ready, startRenderIfReady launches a single RenderTask that queries
 * each layer for features in the visible bounds, reuses or creates cached draw layers and drops
 * invisible ones. Touches and location updates are ignored while that task runs. Smaller
 * AsyncTasks clip area and track polylines to the screen and resolve the destination feature, each
 * holding the view weakly and publishing its result under the renderer lock.
 */
package com.galmelor.pointer.lib.drawing.view;

import android.support.v4.util.SparseArrayCompat;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ZoomButtonsController;

import com.galmelor.pointer.lib.drawing.view.DrawingRenderer.BitmapLayer;
import com.galmelor.pointer.lib.drawing.view.DrawingRenderer.Layer;
import com.galmelor.pointer.lib.drawing.view.DrawingRenderer.LinearLayer;
import com.galmelor.pointer.lib.drawing.view.DrawingRenderer.PathLayer;
import com.galmelor.pointer.lib.drawing.view.DrawingRenderer.PolygonLayer;
import com.galmelor.pointer.lib.drawing.view.DrawingRenderer.QuadLayer;
import com.galmelor.pointer.lib.drawing.view.DrawingRenderer.ShapeLayer;
import com.galmelor.pointer.lib.drawing.view.DrawingRenderer.TextLayer;
import com.galmelor.pointer.lib.layers.BaseLayer;
import com.galmelor.pointer.lib.layers.TrackLayer;
import com.galmelor.pointer.lib.cache.bitmap.PixelBlock;
import com.galmelor.pointer.lib.cache.sprite.SpriteReader;
import com.galmelor.pointer.lib.label.metrics.LabelMetrics;
import cache.AttributeCache;
import app.layer.cache.attribute.line.LineAttributeReader;
import app.layer.cache.attribute.polygon.PolygonAttributeReader;
import app.layer.cache.attribute.symbol.SymbolAttributeReader;
import drawing.feature.AbstractFeature;
import drawing.feature.BoundedFeature;
import drawing.feature.LinearFeature;
import drawing.feature.PointFeature;
import drawing.feature.PolygonFeature;

import geometry.BoundingBox;
import geometry.Point;
import geom.quad.Polyline;
import geom.quad.Quad;
import app.bits.BitPacking;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Implements BitmapListener only to receive the renderer's capture callback, which onBitmap
 * ignores.
 */
public class DrawingView extends GLSurfaceView implements DrawingRenderer.BitmapListener {

	private static final String TAG = "DrawingView";

	/**
	 * Base click tolerances in normalized screen units, picked by the integer preference
	 * key_click_threshold as index 0, 1 or 2 and then scaled by screen density in RenderTask.
	 */
	private static final float[] clickThresholds = new float[] { 0.0010f, 0.0015f, 0.0020f };

	private TouchPanZoomListener touchPanZoomListener;
	SelectionListener selectionListener;
	private LoadingStateListener loadingStateListener;
	private SelectionMode selectionMode = SelectionMode.SINGLE;

	/**
	 * Start point of a one-finger pan, in the -1..1 coordinates produced by toWorldX and toWorldY.
	 */
	private float panStartX = 0.0f;
	private float panStartY = 0.0f;
	/**
	 * Pixel distance between the first two pointers when the pinch began; it is the divisor of
	 * every pinch scale factor.
	 */
	private float zoomStartDistance = 0.0f;
	/**
	 * Pinch midpoint in normalized coordinates, captured at pinch start and reset to zero when the
	 * pinch ends.
	 */
	private float zoomCenterX = 0.0f;
	private float zoomCenterY = 0.0f;

	/**
	 * Largest movement on each axis, in normalized units, that an up event still treats as a tap;
	 * overwritten by every RenderTask from preferences.
	 */
	private float clickThreshold = 0.0010f;
	/**
	 * Non-null while a background cache rebuild runs; it is both the single-task guard of
	 * startRenderIfReady and the touch lock in onTouchEvent.
	 */
	private RenderTask renderTask = null;
	/**
	 * Shared with the GL thread and used as the lock object for the state this view touches across
	 * threads.
	 */
	final DrawingRenderer renderer = new DrawingRenderer();
	/**
	 * Layer type and feature id of the current query, -1 meaning none; queryPending marks that the
	 * next RenderTask still has to fetch the query features.
	 */
	private int queryLayer = -1;
	private int queryId = -1;
	private boolean showZoomControls = false;
	private boolean showOnlyCurrent = true;
	private boolean showSelectedTrackArea = true;
	private boolean showCurrentlyRecordedTrack = true;
	private boolean queryPending = false;
	/**
	 * Both flags, together with mapStateSet, must be true before startRenderIfReady starts a
	 * RenderTask.
	 */
	boolean layersReady = false;
	boolean areaReady = false;
	private boolean mapStateSet = false;
	private boolean demoMode = false;
	/**
	 * Per layer type, maps a label kind to 0 (hidden) or another value (shown); kinds missing from
	 * the map count as shown.
	 */
	private SparseArrayCompat<SparseArrayCompat<Integer>> textStyleVisibility = null;
	/**
	 * Track layers whose features RenderTask caches in the renderer's red, green and blue layer
	 * maps respectively.
	 */
	private TrackLayer trackLayer = null;
	private TrackLayer secondTrackLayer = null;
	private TrackLayer flagLayer = null;

	private final ZoomButtonsController zoomButtons;

	/**
	 * Code-only constructor; delegates to the attribute constructor with no XML attributes.
	 */
	public DrawingView(Context context) {
		this(context, null);
	}

	/**
	 * Packed layer type and feature id of the destination, 0 when none is set; DestinationLoadTask
	 * resolves it into a feature.
	 */
	public long getDestination() {
		synchronized (this.renderer) {
			return this.renderer.destination;
		}
	}

	/**
	 * Returns the renderer's own list reference, not a copy, so the lock covers only the read of
	 * the reference.
	 */
	public List<? extends BaseLayer> getLayers() {
		synchronized (this.renderer) {
			return this.renderer.layerItems;
		}
	}

	/**
	 * Returns {offsetX, offsetY, scale} in the layout setMapState reads back, or null before the
	 * first setMapState or when any value is NaN or infinite, so a caller never gets a non-finite
	 * state to store.
	 */
	public float[] getMapState() {
		if (!this.mapStateSet) {
			Log.v(TAG, "map state unset");
			return null;
		}

		synchronized (this.renderer) {
			final float[] mapState = new float[] {this.renderer.offsetX, this.renderer.offsetY, this.renderer.getScale()};

			if (!isFiniteFloat(mapState[0]) || !isFiniteFloat(mapState[1]) || !isFiniteFloat(mapState[2])) {
				return null;
			}

			return mapState;
		}
	}

	public DrawingRenderer.RenderListener getOnDrawingEventListener() {
		return this.renderer.renderListener;
	}

	public LoadingStateListener getOnLoadingStateListener() {
		return this.loadingStateListener;
	}

	public SelectionListener getOnSelectionChangedListener() {
		return this.selectionListener;
	}

	public TouchPanZoomListener getOnTouchPanZoomEventsListener() {
		return this.touchPanZoomListener;
	}

	public int getQueryId() {
		return this.queryId;
	}

	public int getQueryLayer() {
		return this.queryLayer;
	}

	/**
	 * Visible area in world units; false is passed to getVisibleBounds here and in the tap test,
	 * while RenderTask asks with true.
	 */
	public BoundingBox getScreenArea() {
		synchronized (this.renderer) {
			return this.renderer.getVisibleBounds(false);
		}
	}

	/**
	 * Builds Selection objects from the renderer's id sets, walking layers from last to first so
	 * the topmost layer's picks come first; null layers and ids whose feature can no longer be
	 * created are dropped, and with no layers the list is empty.
	 */
	public List<Selection> getSelection() {
		final ArrayList<Selection> ret = new ArrayList<Selection>();

		if (null == this.renderer.layerItems) {
			Log.v(TAG, "layers not set");
			return ret;
		}

		synchronized (this.renderer) {
			for (int layerIndex = this.renderer.layerItems.size() - 1; layerIndex >= 0; layerIndex--) {
				final BaseLayer layer = this.renderer.layerItems.get(layerIndex);

				if (null == layer) {
					continue;
				}

				// Selections are keyed by layer type, so two layers of the same type share one
				// set.
				final HashSet<Integer> selection = this.renderer.selectedSets.get(layer.getType());

				if (null != selection) {
					for (final Integer id : selection) {
						final AbstractFeature feature = layer.createFeature(id);

						if (null != feature) {
							ret.add(new Selection(feature, layer));
						}
					}
				}
			}
		}

		return ret;
	}

	public boolean getShowGrid() {
		return this.renderer.showGrid;
	}

	public boolean getShowOrigin() {
		return this.renderer.showOrigin;
	}

	public boolean getShowZoomControls() {
		return this.showZoomControls;
	}

	public DrawingRenderer.TouchMode getState() {
		return this.renderer.touchMode;
	}

	public LabelMetrics getSymbolsTable() {
		return this.renderer.selectedLabels;
	}

	public float getTextScale() {
		return this.renderer.labelScale;
	}

	/**
	 * Same bounds as getScreenArea flattened to {minX, minY, maxX, maxY}; null until a map state
	 * has been applied.
	 */
	public float[] getWorldView() {
		if (!this.mapStateSet) {
			return null;
		}

		final float[] ret = new float[4];

		synchronized (this.renderer) {
			// get world view
			final BoundingBox boundingBox = this.renderer.getVisibleBounds(false);
			ret[0] = boundingBox.minX;
			ret[1] = boundingBox.minY;
			ret[2] = boundingBox.maxX;
			ret[3] = boundingBox.maxY;
			return ret;
		}
	}

	/**
	 * Requests an OpenGL ES 2.0 context and on-demand rendering, so frames are drawn only after
	 * requestRender; setEGLContextClientVersion has to be called before setRenderer.
	 */
	public DrawingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setEGLContextClientVersion(2);
		this.setRenderer(this.renderer);
		this.setRenderMode(RENDERMODE_WHEN_DIRTY);
		this.zoomButtons = new ZoomButtonsController(this);
		this.zoomButtons.setVisible(this.showZoomControls);
		this.zoomButtons.setOnZoomListener(new ZoomButtonsListener(this));
		this.renderer.setRefreshListener(new LoadCompleteCallback(this));
		this.renderer.setCaptureListener(this);
	}

	/**
	 * Starts at most one RenderTask at a time and only once layers, area and map state are ready;
	 * calls made while a task runs are dropped, not queued.
	 */
	final void startRenderIfReady() {
		if (null == renderTask && layersReady && areaReady && mapStateSet) {
			this.renderTask = new RenderTask(this);
			this.renderTask.execute();
		}
	}

	/**
	 * Hides the zoom controller whenever the view leaves its window.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		this.zoomButtons.setVisible(false);
	}

	/**
	 * Works in normalized -1..1 screen coordinates: one finger pans, two fingers pinch-zoom, and a
	 * short tap selects polygons. While a RenderTask is running each event is consumed without
	 * handling, so a gesture whose down event fell in that window sets no PAN or ZOOM state.
	 */
	@SuppressWarnings("OverlyLongMethod")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (null != renderTask) {
			return true;
		}

		// Only the first pointer is converted here; the two-finger cases compute their own
		// midpoint.
		final float worldX = toWorldX(event.getX(0));
		final float worldY = toWorldY(event.getY(0));

		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				if (this.showZoomControls) {
					this.zoomButtons.setVisible(true);
				}

				this.panStartX = worldX;
				this.panStartY = worldY;

				synchronized (this.renderer) {
					this.renderer.touchMode = DrawingRenderer.TouchMode.PAN;
				}

				if (this.touchPanZoomListener != null) {
					this.touchPanZoomListener.onPanStarted();
				}

				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				synchronized (this.renderer) {
					// A third or later finger is ignored; only the transition to exactly two
					// pointers starts a pinch.
					if (2 == event.getPointerCount()) {
						this.zoomStartDistance = pointerSpan(event);
						// The midpoint of the two fingers becomes the zoom anchor for the rest of
						// the gesture.
						this.zoomCenterX = toWorldX((event.getX(0) + event.getX(1)) / 2.0f);
						this.zoomCenterY = toWorldY((event.getY(0) + event.getY(1)) / 2.0f);
						this.renderer.touchMode = DrawingRenderer.TouchMode.ZOOM;
						if (touchPanZoomListener != null) {
							touchPanZoomListener.onZoomStarted();
						}
					}
				}
				break;
			case MotionEvent.ACTION_POINTER_UP:
				synchronized (this.renderer) {
					final float panEndX = toWorldX((event.getX(0) + event.getX(1)) / 2.0f);
					final float panEndY = toWorldY((event.getY(0) + event.getY(1)) / 2.0f);
					// Ratio of finger spans, e.g. 200 px at pinch start and 300 px now gives a
					// factor of 1.5.
					final float scale = pointerSpan(event) / this.zoomStartDistance;
					// Order matters: the view is first centered on the pinch anchor, then scaled
					// about it, then panned by the final midpoint, and only then are the preview
					// values reset to their neutral 0, 0 and 1.
					final float[] screenZero = this.renderer.toWorld(this.zoomCenterX, this.zoomCenterY);
					this.renderer.centerOn(screenZero);
					this.renderer.zoomBy(scale);
					this.renderer.pan(panEndX, panEndY);
					this.renderer.panDeltaX = 0.0f;
					this.renderer.panDeltaY = 0.0f;
					this.renderer.zoomDelta = 1.0f;
					this.zoomCenterX = 0.0f;
					this.zoomCenterY = 0.0f;
					this.renderer.touchMode = DrawingRenderer.TouchMode.NONE;
				}
				// Reloads the caches for the new view if a load is currently allowed.
				startRenderIfReady();
				if (this.touchPanZoomListener != null) {
					this.touchPanZoomListener.onPanEnded();
					this.touchPanZoomListener.onZoomEnded();
				}
				break;
			// A cancelled gesture discards its preview without committing any pan or zoom.
			case MotionEvent.ACTION_CANCEL:
				synchronized (this.renderer) {
					this.renderer.touchMode = DrawingRenderer.TouchMode.NONE;
					this.renderer.panDeltaX = 0.0f;
					this.renderer.panDeltaY = 0.0f;
					this.renderer.zoomDelta = 1.0f;
				}
				break;
			case MotionEvent.ACTION_UP:
				synchronized (this.renderer) {
					switch (this.renderer.touchMode) {
						case PAN:
							// Total finger movement since the down event, in normalized units,
							// compared on each axis against clickThreshold.
							final float panEndX = worldX - this.panStartX;
							final float panEndY = worldY - this.panStartY;

							// a movement below the threshold counts as a click
							if ((Math.abs(panEndX) < this.clickThreshold) && (Math.abs(panEndY) < this.clickThreshold)) {
								// Single mode replaces the selection, so every layer's set is
								// emptied before the hit test runs.
								if (SelectionMode.SINGLE == this.selectionMode) {
									for (int i = 0; i < this.renderer.selectedSets.size(); i++) {
										this.renderer.selectedSets.valueAt(i).clear();
									}
								}

								if (null != this.renderer.layerItems) {
									// The tap is converted by the renderer into the space polygon
									// geometry is tested in.
									final float[] locationClipSpace = this.renderer.toWorld(worldX, worldY);

									// Walks layers from last to first and tests only polygon
									// layers; the search covers the whole visible area, not the
									// tap point, and each found polygon is then tested for
									// containing the tap.
									layers:
									for (int layerIndex = this.renderer.layerItems.size() - 1; layerIndex >= 0; layerIndex--) {
										final BaseLayer currentLayer = this.renderer.layerItems.get(layerIndex);

										if (AbstractFeature.FeatureType.POLYGON != currentLayer.getStyle()) {
											continue;
										}

										// Creates the layer's set on first use so later lookups
										// and getSelection find it.
										HashSet<Integer> selection = this.renderer.selectedSets.get(currentLayer.getType());

										if (null == selection) {
											selection = new HashSet<Integer>();
											this.renderer.selectedSets.append(currentLayer.getType(), selection);
										}

										try {
											final BoundingBox visibleBounds = this.renderer.getVisibleBounds(false);
											final List<IntBuffer> intBufList = currentLayer.search(visibleBounds);

											if (null == intBufList) {
												continue;
											}

											for (final IntBuffer intBuf : intBufList) {
												for (int i = 0; i < intBuf.capacity(); i++) {
													final int id = intBuf.get(i);

													final PolygonFeature geom = (PolygonFeature) currentLayer.createFeature(id);

													if (null == geom) {
														continue;
													}

													try {
														// A feature whose bounds check throws is skipped
														// instead of aborting the whole layer.
														if (!visibleBounds.intersects(geom.getBounds(), false)) {
															continue;
														}
													} catch (final IndexOutOfBoundsException e) {
														continue;
													}

													// Cadaster features take part only with an attribute
													// count of 2 and a part count of 0; features without
													// attributes pass. Unlike the draw pass, this filter
													// does not depend on showOnlyCurrent.
													if (app.layer.cache.LayerInfo.LayerType.CADASTER.equals(currentLayer.getRenderMode())) {
														final PolygonAttributeReader item = (PolygonAttributeReader) currentLayer.readAttributes(id);

														if (null != item) {
															if (2 != item.getCount()) {
																continue;
															}

															if ((0 != item.getPartCount())) {
																continue;
															}
														}
													}

													if (geom.containsPoint(locationClipSpace[0], locationClipSpace[1])) {
														// Multiple mode toggles the tapped id in the set;
														// single mode only adds it.
														if (SelectionMode.MULTIPLE == this.selectionMode) {
															if (selection.contains(Integer.valueOf(id))) {
																selection.remove(Integer.valueOf(id));
															} else {
																selection.add(Integer.valueOf(id));
															}
														} else {
															selection.add(Integer.valueOf(id));
														}
														// At most one hit per layer: the labeled continue
														// jumps to the next layer, so lower layers can still
														// add a hit of their own.
														continue layers;
													}
												}
											}
										} catch (final Exception e) {
											// A failure drops the rest of this layer but the
											// remaining layers are still tested.
											Log.d(TAG, "Exception trying to select " + e.getMessage());
										}
									}

									if (touchPanZoomListener != null) {
										touchPanZoomListener.onTouchSettled();
									}

									if (selectionListener != null) {
										selectionListener.onSelectionChanged();
									}

									// A tap commits no pan, so the preview deltas are reset before
									// redrawing with the new selection.
									this.renderer.panDeltaX = 0.0f;
									this.renderer.panDeltaY = 0.0f;
									this.renderer.touchMode = DrawingRenderer.TouchMode.NONE;
									this.requestRender();
									return true;
								}

								// Reached only when no layers are set; only a log entry is
								// written.
								Log.i("View", "click");
								break;
							}

							// A real drag: the total movement is committed to the renderer and the
							// caches reload for the new area.
							this.renderer.pan(panEndX, panEndY);
							this.startRenderIfReady();
							this.renderer.panDeltaX = 0.0f;
							this.renderer.panDeltaY = 0.0f;
							this.renderer.touchMode = DrawingRenderer.TouchMode.NONE;
							Log.d(TAG, "pan finished");

							if (touchPanZoomListener != null) {
								touchPanZoomListener.onPanEnded();

								touchPanZoomListener.onTouchSettled();
							}
							break;
						default:
							break;
					}
				}
				break;

			case MotionEvent.ACTION_MOVE:
				synchronized (this.renderer) {
					switch (this.renderer.touchMode) {
						case PAN:
							// The renderer gets the offset so far as a preview; the committed view
							// changes only at the up event.
							this.renderer.panDeltaX = worldX - this.panStartX;
							this.renderer.panDeltaY = worldY - this.panStartY;
							this.requestRender();
							break;
						case ZOOM:
							// A move with fewer than two pointers while zooming is ignored.
							if (event.getPointerCount() < 2) {
								break;
							}

							final float panNowX = toWorldX((event.getX(0) + event.getX(1)) / 2.0f);
							final float panNowY = toWorldY((event.getY(0) + event.getY(1)) / 2.0f);

							this.renderer.zoomAnchorX = this.zoomCenterX;
							this.renderer.zoomAnchorY = this.zoomCenterY;

							// In zoom mode the pan deltas carry the absolute current midpoint, not
							// a difference from the start.
							this.renderer.panDeltaX = panNowX;
							this.renderer.panDeltaY = panNowY;

							float scale = Math.abs(pointerSpan(event) / this.zoomStartDistance);

							// Floor on the combined scale: a scale of 0.0005 and a pinch factor of
							// 0.5 give 0.00025, below the floor, so the previous zoomDelta is
							// kept.
							if (0.0003413062f < (this.renderer.getScale() * scale)) {
								this.renderer.zoomDelta = scale;
							}
							this.requestRender();
							break;
						default:
							break;
					}
				}
			break;
		}

		return true;
	}

	/**
	 * Any change to a non-visible state hides the zoom buttons; becoming visible again does not
	 * show them, the next down event does.
	 */
	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		if (View.VISIBLE != visibility) {
			this.zoomButtons.setVisible(false);
		}

		super.onVisibilityChanged(changedView, visibility);
	}

	/**
	 * Applies the renderer's zoomOut step, passes its boolean result to the zoom-in button's
	 * enabled state, notifies the gesture listener and schedules a reload.
	 */
	public void refreshZoomIn() {

		synchronized (this.renderer) {
			this.zoomButtons.setZoomInEnabled(this.renderer.zoomOut());
		}

		if (touchPanZoomListener != null) {
			touchPanZoomListener.onZoomChanged();
		}

		this.startRenderIfReady();
	}

	/**
	 * Centers on the merged bounds of all layers without changing the scale; with no layers it
	 * does nothing.
	 */
	public void fitToLayers() {
		synchronized (this.renderer) {
			if (this.renderer.layerItems == null) {
				return;
			}

			if (renderer.layerItems.size() == 0) {
				return;
			}

			// The first layer's box is the accumulator that the bounds of every later layer are
			// merged into.
			final BoundingBox boundingBox = renderer.layerItems.get(0).getBounds();

			for (int index = 1; index < renderer.layerItems.size(); index++) {
				boundingBox.merge(renderer.layerItems.get(index).getBounds());
			}

			renderer.centerOn(boundingBox.getCenter());
		}

		startRenderIfReady();
	}

	/**
	 * Public entry to the guarded start; nothing happens unless all readiness flags are set and no
	 * task is running.
	 */
	public void scheduleLoad() {
		startRenderIfReady();
	}

	/**
	 * Requests cancellation with interruption; the task polls isCancelled per feature, and once it
	 * stops onCancelled clears renderTask and the label cache.
	 */
	public void cancelRenderTask() {
		if ((null != this.renderTask)) {
			this.renderTask.cancel(true);
		}
	}

	/**
	 * Mirror of refreshZoomIn that applies the renderer's zoomIn step.
	 */
	public void refreshZoomOut() {
		synchronized (this.renderer) {
			this.zoomButtons.setZoomInEnabled(this.renderer.zoomIn());
		}

		if (touchPanZoomListener != null) {
			touchPanZoomListener.onZoomChanged();
		}

		this.startRenderIfReady();
	}

	/**
	 * Empties every layer's set while keeping the sets themselves, then redraws and notifies the
	 * selection listener.
	 */
	public void clearSelection() {
		synchronized (this.renderer) {
			for (int i = 0; i < this.renderer.selectedSets.size(); i++) {
				this.renderer.selectedSets.valueAt(i).clear();
			}
		}

		requestRender();

		if (selectionListener != null) {
			selectionListener.onSelectionChanged();
		}
	}

	/**
	 * Drops null entries and entries whose visible flag is false. After removeAt the next entry
	 * moves into index i, so i is stepped back: for [shown, hidden, hidden] index 1 is removed
	 * twice and one entry remains.
	 */
	private static void removeUnusedEntries(final SparseArrayCompat<Layer> mvm) {
		for (int i = 0; i < mvm.size(); i++) {
			final Layer l = mvm.valueAt(i);

			if ((null == l) || !l.visible) {
				mvm.removeAt(i);
				i--;
			}
		}
	}

	/**
	 * Euclidean pixel distance between pointers 0 and 1; the event must hold at least two
	 * pointers.
	 */
	private float pointerSpan(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	/**
	 * Makes the next RenderTask rebuild label, red and green layers from scratch; the blue flag
	 * cache is kept.
	 */
	public void invalidateCaches() {
		synchronized (this.renderer) {
			this.renderer.labelsByLayer.clear();
			this.renderer.greenLayers.clear();
			this.renderer.redLayers.clear();
		}

		requestRender();
	}

	/**
	 * Only bounded features move the view, by zooming to their bounds; other feature types leave
	 * it unchanged, and the selection sets are not touched.
	 */
	public void selectFeature(AbstractFeature feature) {
		if (feature instanceof BoundedFeature) {
			synchronized (this.renderer) {
				this.zoomToArea(((BoundedFeature) feature).getBounds());
			}
		}
	}

	/**
	 * Maps a pixel row to -1..1 with the axis flipped: y = 0 at the top gives 1 and y = height
	 * gives -1.
	 */
	private float toWorldY(float y) {
		return ((getHeight() - y) * 2 / (float) getHeight()) - 1;
	}

	/**
	 * Maps a pixel column to -1..1: with width 1080, x = 0 gives -1, x = 540 gives 0 and x = 1080
	 * gives 1.
	 */
	private float toWorldX(float x) {
		return (x * 2 / (float) getWidth()) - 1;
	}

	/**
	 * A null area clears the secondary layer at once; otherwise SetAreaTask clips the area to the
	 * screen in the background and installs it later, while the renderer's point list is cleared
	 * right away.
	 */
	public void setArea(Polyline area) {
		if (null == area) {
			synchronized (this.renderer) {
				renderer.secondaryLayer = null;
			}
		} else {
			new SetAreaTask(this, area).execute();
			renderer.pointList = null;
		}
	}

	/**
	 * Recenters without starting a reload or requesting a redraw.
	 */
	public void applyMapCenter(float[] mapCenter) {
		synchronized (this.renderer) {
			this.renderer.centerOn(mapCenter);
		}
	}

	/**
	 * A null list clears the highlight and its points immediately; otherwise the points are set at
	 * once while TrackLoadTask builds the highlight layer in the background.
	 */
	public void setCurrentTrack(List<Polyline> areas, List<Point> pointList) {
		if (null == areas) {
			synchronized (this.renderer) {
				renderer.highlightLayer = null;
				renderer.pointList = null;
			}
		} else {
			new TrackLoadTask(areas, this).execute();
			renderer.pointList = pointList;
		}
	}

	public void setDemoMode(boolean demoMode) {
		this.demoMode = demoMode;
	}

	/**
	 * Stores the packed key, then resolves the feature in the background; DestinationLoadTask
	 * requests the redraw when done.
	 */
	public void setDestination(long destination) {
		synchronized (this.renderer) {
			this.renderer.destination = destination;
		}

		new DestinationLoadTask(this).execute();
	}

	public void setDisplayMetrics(DisplayMetrics displayMetrics) {
		this.renderer.displayMetrics = displayMetrics;
	}

	/**
	 * Expects {layer type, feature id}. The query is marked pending only when it differs from the
	 * current one, and the next RenderTask loads it; a layer of -1 or a negative id clears the
	 * cached query features right away.
	 */
	public void setLayerQuery(int[] query) {
		if ((query[0] != queryLayer) || queryId != query[1]) {
			this.queryPending = true;
		}

		queryId = query[1];
		queryLayer = query[0];

		Log.i(TAG, "query " + queryId + " layer " + queryLayer);

		if (-1 == queryLayer || queryId < 0) {
			this.renderer.queryCache = null;
			this.renderer.activeQueryLayer = queryLayer;
		}
	}

	/**
	 * Swaps in the layer list and track layers and empties the red, green and blue caches; the
	 * label cache is cleared only when an earlier list existed. A null list also clears the
	 * selection, a non-null one posts FinishRunnable to run later on the UI thread.
	 */
	public void setLayers(final List<? extends BaseLayer> layers, final TrackLayer trackLayer, final TrackLayer secondTrackLayer, final TrackLayer flagLayer) {

		synchronized (this.renderer) {
			if (this.renderer.layerItems != null) {
				this.renderer.labelsByLayer.clear();
				System.gc();
			}

			this.renderer.layerItems = layers;

			this.trackLayer = trackLayer;
			this.secondTrackLayer = secondTrackLayer;
			this.flagLayer = flagLayer;

			this.renderer.redLayers.clear();
			this.renderer.greenLayers.clear();
			this.renderer.blueLayers.clear();
		}

		if (layers == null) {
			invalidateCaches();
			clearSelection();
			return;
		}

		this.post(new FinishRunnable(this));
	}

	/**
	 * Stored by reference and read by RenderTask, so it takes effect on the next load.
	 */
	public void setLayersTextStylesVisibility(final SparseArrayCompat<SparseArrayCompat<Integer>> layerStyleVisibility) {
		this.textStyleVisibility = layerStyleVisibility;
	}

	/**
	 * Sets the location circle fields directly, without the lock and without a redraw request.
	 */
	public void setLocation(Float x, Float y, Float radius) {
		this.renderer.circleRadius = radius;
		this.renderer.circleX = x;
		this.renderer.circleY = y;
	}

	/**
	 * Ignored while a RenderTask runs. A point inside the inner safe area leaves the view as is; a
	 * visible point near the edge moves the center halfway between the safe edge and the screen
	 * edge on each crossed axis; an off-screen point becomes the new center.
	 */
	public void setLocation(float x, float y) {
		if (null != this.renderTask) {
			return;
		}

		synchronized (this.renderer) {
			final BoundingBox visibleBounds = this.renderer.getVisibleBounds(false);

			// a visible location is only recentered once it leaves the inner area of the screen
			if (visibleBounds.contains(x, y)) {
				// The margin is one fifth of the shorter side of the visible box.
				float dim = visibleBounds.getHeight() < visibleBounds.getWidth() ? visibleBounds.getHeight() : visibleBounds.getWidth();
				final BoundingBox safeBounds = new BoundingBox(visibleBounds, -(dim / 5.0f));

				if (safeBounds.contains(x, y)) {
					return;
				}

				float destX;
				float destY;

				// Example: visible x 0..10 and safe x 1.2..8.8; x = 0.5 lies left of the safe
				// range, so destX = 0.6 + 0 = 0.6, while an axis not crossed centers on the safe
				// range, here 5.
				if (x < safeBounds.minX) {
					destX = safeBounds.minX / 2.0f + visibleBounds.minX / 2.0f;
				} else if (x > safeBounds.maxX) {
					destX = safeBounds.maxX / 2.0f + visibleBounds.maxX / 2.0f;
				} else {
					destX = safeBounds.minX / 2.0f + safeBounds.maxX / 2.0f;
				}

				if (y < safeBounds.minY) {
					destY = safeBounds.minY / 2.0f + visibleBounds.minY / 2.0f;
				} else if (y > safeBounds.maxY) {
					destY = safeBounds.maxY / 2.0f + visibleBounds.maxY / 2.0f;
				} else {
					destY = safeBounds.minY / 2.0f + safeBounds.maxY / 2.0f;
				}

				this.renderer.centerOn(new float[] { destX, destY });
				this.startRenderIfReady();
				return;
			}

			this.renderer.centerOn(new float[] { x, y });
			this.startRenderIfReady();
		}
	}

	public void setLocationMarkerWidth(float width) {
		synchronized (this.renderer) {
			this.renderer.locationMarkerWidth = width;
		}
	}

	/**
	 * Reads {offsetX, offsetY, scale}. An offset of exactly 0, 0 with layers present is replaced
	 * by the center of all layer bounds. Setting mapStateSet lets getMapState, getWorldView and
	 * startRenderIfReady proceed.
	 */
	public void setMapState(float[] mapState) {
		if (mapState == null) {
			Log.e(TAG, "Got null map state");
			return;
		}

		synchronized (this.renderer) {
			this.renderer.offsetX = mapState[0];
			this.renderer.offsetY = mapState[1];

			if ((this.renderer.layerItems != null) && (0.0f ==this.renderer.offsetX) && (0.0f == this.renderer.offsetY) && (renderer.layerItems.size() > 0)) {
				final BoundingBox boundingBox = this.renderer.layerItems.get(0).getBounds();

				for (int index = 1; index < renderer.layerItems.size(); index++) {
					boundingBox.merge(this.renderer.layerItems.get(index).getBounds());
				}

				this.renderer.centerOn(boundingBox.getCenter());
			}

			// The scale is applied after any recentering.
			this.renderer.setScale(mapState[2]);
			this.mapStateSet = true;
		}
	}

	public void setOnDrawingEventListener(DrawingRenderer.RenderListener onDrawingEventListener) {
		this.renderer.renderListener = onDrawingEventListener;
	}

	public void setOnLoadingStateListener(LoadingStateListener loadingStateListener) {
		this.loadingStateListener = loadingStateListener;
	}

	public void setOnSelectionChangedListener(SelectionListener onSelectionChangedListener) {
		this.selectionListener = onSelectionChangedListener;
	}

	public void setOnTouchPanZoomEventsListener(TouchPanZoomListener onTouchPanZoomEventsListener) {
		this.touchPanZoomListener = onTouchPanZoomEventsListener;
	}

	/**
	 * Copies the first two values into the renderer's map origin; a null array is ignored.
	 */
	public void setRxy(double[] rxy) {
		if (null == rxy) {
			return;
		}

		synchronized (this.renderer) {
			this.renderer.mapOrigin[0] = rxy[0];
			this.renderer.mapOrigin[1] = rxy[1];
		}
	}

	public void setShowGrid(boolean showGrid) {
		synchronized (this.renderer) {
			this.renderer.showGrid = showGrid;
		}

		requestRender();
	}

	public void setShowOrigin(boolean showOrigin) {
		synchronized (this.renderer) {
			this.renderer.showOrigin = showOrigin;
		}

		requestRender();
	}

	/**
	 * Takes effect on the next RenderTask, which refreshes track caches only while this is true;
	 * no redraw is requested here.
	 */
	public void setShowTrack(final boolean showTrack) {
		synchronized (this.renderer) {
			this.renderer.showTrack = showTrack;
		}
	}

	/**
	 * Skips redundant updates; otherwise shows or hides the zoom controller to match.
	 */
	public void setShowZoomControls(boolean showZoomControls) {
		if (this.showZoomControls == showZoomControls) {
			return;
		}

		this.showZoomControls = showZoomControls;
		this.zoomButtons.setVisible(this.showZoomControls);
	}

	public void setSymbolsTable(final LabelMetrics symbolsTable) {
		synchronized (this.renderer) {
			this.renderer.selectedLabels = symbolsTable;
		}
	}

	/**
	 * Scales outside 0.1..10 are ignored. While a load is busy the value is stored without a
	 * redraw request; the redraw at the end of the load picks it up.
	 */
	public void setTextScale(float scale) {
		if ((scale < 0.1f) || (scale > 10)) {
			return;
		}

		synchronized (this.renderer) {
			this.renderer.labelScale = scale;
			if (this.renderer.busy) {
				return;
			}
		}

		requestRender();
	}

	/**
	 * Fits the box into the view: zoomX is the aspect ratio times 2 over the box width, zoomY is 2
	 * over its height. With an aspect ratio of at most 1 the larger factor wins, otherwise the
	 * smaller, then the view centers on the box; only a redraw is requested, no reload.
	 */
	public void zoomToArea(BoundingBox bounds) {
		synchronized (this.renderer) {
			float zoomX = this.renderer.aspectRatio * 2.0f / Math.abs(bounds.maxX - bounds.minX);
			float zoomY = 2.0f / Math.abs(bounds.maxY - bounds.minY);

			if (this.renderer.aspectRatio <= 1.0f) {
				if (zoomX > zoomY) {
					this.renderer.setScale(zoomX);
				} else {
					this.renderer.setScale(zoomY);
				}
			} else {
				if (zoomX < zoomY) {
					this.renderer.setScale(zoomX);
				} else {
					this.renderer.setScale(zoomY);
				}
			}

			this.renderer.centerOn(bounds.getCenter());
		}

		requestRender();
	}

	private static boolean isFiniteFloat(float number) {
		return (!Float.isInfinite(number) && !Float.isNaN(number));
	}

	/**
	 * Same packing as Selection.getKey, for callers holding a Selection.
	 */
	public static long selectionKey(Selection selection) {
		return DrawingRenderer.packKey(selection.layer.getType(), selection.feature.getId());
	}

	/**
	 * Replaces all selections with the given packed keys: BitPacking.getHigh gives the layer type
	 * and the int cast keeps the low 32 bits as the feature id. Null input changes nothing and
	 * sends no notification.
	 */
	public void setSelectedKeys(long[] selectedKeys) {
		if (null == selectedKeys) {
			return;
		}

		synchronized (renderer){
			this.renderer.selectedSets.clear();

			Log.v(TAG, "bla "+selectedKeys.length);

			for (final long selectedKey : selectedKeys) {
				final int layerId = BitPacking.getHigh(selectedKey);
				HashSet<Integer> ids = this.renderer.selectedSets.get(layerId);
				if (null == ids) {
					ids = new HashSet<>(1);
					this.renderer.selectedSets.append(layerId, ids);
				}
				ids.add((int) selectedKey);
			}
		}

		if (this.selectionListener != null) {
			this.selectionListener.onSelectionChanged();
		}
	}

	/**
	 * Capture callback registered in the constructor; the bitmap is ignored.
	 */
	@Override
	public void onBitmap(Bitmap bitmap) {
	}

	/**
	 * Clips an area polyline to the current screen in the background; the weak reference lets the
	 * view be collected while the task runs.
	 */
	@SuppressWarnings("ClassTooDeepInInheritanceTree")
	private static class SetAreaTask extends AsyncTask<Void, Void, QuadLayer> {

		private final WeakReference<DrawingView> viewRef;
		private final Polyline area;

		SetAreaTask(DrawingView view, Polyline area) {
			this.viewRef = new WeakReference<DrawingView>(view);
			this.area = area;
		}

		@Override
		protected QuadLayer doInBackground(Void... params) {
			DrawingView view = this.viewRef.get();

			if (view == null) {
				return null;
			}
			final ArrayList<Quad> quads = new ArrayList<>();
			final BoundingBox visibleBounds = view.getScreenArea();

			if (null == visibleBounds) {
				return null;
			}

			// Null quads and quads whose box misses the screen are left out.
			for (final Quad quad : area.getQuads()) {
				if ((null == quad) || !visibleBounds.intersects(quad.toBoundingBox(), false)) {
					continue;
				}
				quads.add(quad);
			}
			// The inner QuadLayer class needs the renderer as its outer instance.
			return view.renderer.new QuadLayer(quads);
		}

		/**
		 * Runs on the UI thread and installs the layer under the lock; no redraw is requested
		 * here.
		 */
		@Override
		protected void onPostExecute(QuadLayer layer) {
			if (layer == null) {
				return;
			}

			DrawingView view = viewRef.get();

			if (view == null) {
				return;
			}

			synchronized (view.renderer) {
				view.renderer.secondaryLayer = layer;
			}
		}
	}

	/**
	 * Builds the highlight layer from recorded track polylines clipped to the screen, and loads
	 * the flag bitmap on the way.
	 */
	@SuppressWarnings("ClassTooDeepInInheritanceTree")
	private static class TrackLoadTask extends AsyncTask<Void, Void, QuadLayer> {
		private final List<Polyline> areas;
		private final WeakReference<DrawingView> viewRef;

		TrackLoadTask(List<Polyline> areas, DrawingView view) {
			this.areas = areas;
			viewRef = new WeakReference<DrawingView>(view);
		}

		@Override
		protected QuadLayer doInBackground(Void... params) {
			DrawingView view = this.viewRef.get();

			if (view == null) {
				return null;
			}

			SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(view.getContext());
			// Preference read on the background thread and stored on the view for the check below.
			view.showCurrentlyRecordedTrack = sharedPref.getBoolean("key_show_currently_recorded_track", true);
			final BoundingBox visibleBounds = view.getScreenArea();

			if (null == visibleBounds) {
				return null;
			}
			final ArrayList<Quad> quads = new ArrayList<>();
			boolean isLayerReady = false;

			// Loads the flag bitmap only once; a read failure is ignored and leaves it null, and
			// RenderTask tries again when a flag layer exists.
			if (view.renderer.cachedBitmap == null) {
				try {
					final InputStream in = view.getContext().getAssets().open("flag.png");
					try {
						view.renderer.cachedBitmap = BitmapFactory.decodeStream(in);
					} finally {
						in.close();
					}
				} catch (IOException e) {
				}
			}

			synchronized (view.renderer) {
				if (null != view.renderer.secondaryLayer) {
					isLayerReady = true;
				}
			}

			// When an area layer already exists and the preference is off, no quads are added and
			// the highlight becomes an empty layer.
			if (!isLayerReady || view.showCurrentlyRecordedTrack) {
				for (final Polyline area : areas) {
					if (null == area) {
						continue;
					}
					for (final Quad quad : area.getQuads()) {
						if ((quad == null) || !visibleBounds.intersects(quad.toBoundingBox(), false)) {
							continue;
						}
						quads.add(quad);
					}
				}
			}

			return view.renderer.new QuadLayer(quads);
		}

		@Override
		protected void onPostExecute(QuadLayer layer) {
			if (layer == null) {
				return;
			}

			DrawingView view = viewRef.get();

			if (view == null) {
				return;
			}

			synchronized (view.renderer) {
				view.renderer.highlightLayer = layer;
				view.requestRender();
			}
		}
	}

	/**
	 * Rebuilds the renderer's per-feature draw caches for the current view. The constructor runs
	 * on the caller's thread, marking the renderer busy and reporting load start before the
	 * background work begins.
	 */
	@SuppressWarnings("ClassTooDeepInInheritanceTree")
	private static class RenderTask extends AsyncTask<Void, Integer, Void> {
		private final WeakReference<DrawingView> viewReference;

		RenderTask(DrawingView view) {
			this.viewReference = new WeakReference<DrawingView>(view);

			synchronized (view.renderer) {
				view.renderer.busy = true;
			}

			if (view.loadingStateListener != null) {
				view.loadingStateListener.onLoadingStarted();
			}
		}

		@Override
		@SuppressWarnings({"OverlyLongMethod", "ConstantConditions"})
		protected Void doInBackground(Void... params) {
			final DrawingView view = this.viewReference.get();

			if (view == null) {
				return null;
			}

			final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(view.getContext());
			// Preferences are re-read at the start of every load, so changes apply from the next
			// load on.
			view.showOnlyCurrent = sharedPref.getBoolean("key_show_only_current", true);
			// Density scaling: with xdpi and ydpi of 400 and index 0, 0.0010 × 400 / 25.4 gives
			// about 0.0157 normalized units.
			view.clickThreshold = clickThresholds[sharedPref.getInt("key_click_threshold", 0)];
			if (view.renderer.displayMetrics != null) {
				view.clickThreshold = view.clickThreshold * (view.renderer.displayMetrics.xdpi / 2.0f + view.renderer.displayMetrics.ydpi / 2.0f) / 25.4f;
			}

			// This call takes the renderer lock on its own, before the larger block below.
			view.setLocationMarkerWidth(sharedPref.getInt("key_location_marker_width", 2));
			view.showSelectedTrackArea = sharedPref.getBoolean("key_show_selected_track_area", true);

			// The whole rebuild runs inside one hold of the renderer lock, so every other
			// synchronized block in this view waits until it ends.
			synchronized (view.renderer) {
				// true is passed here, unlike the false used by getScreenArea and the tap test.
				final BoundingBox visibleBounds = view.renderer.getVisibleBounds(true);

				final List<? extends BaseLayer> items = view.renderer.layerItems;

				// Render layers
				view.renderer.activeQueryLayer = view.queryLayer;

				if (null != items) {
					for (final BaseLayer currentLayer : items) {
						// In demo mode a layer with an invalid cache aborts the load with an
						// exception naming that layer.
						if (view.demoMode && !currentLayer.isCacheValid()) {
							throw new IllegalStateException(currentLayer.getName());
						}

						// A pending query is resolved in the first layer whose type matches, then
						// the pending flag is cleared.
						if (view.queryPending) {
							if (currentLayer.getType() == view.queryLayer) {
								view.renderer.queryCache = currentLayer.getFeatures(view.queryId);
								Log.d(TAG, "query id: " + view.queryId + " query cache " + (null == view.renderer.queryCache ? "null" : "ok"));
								view.queryPending = false;
							}
						}

						final List<IntBuffer> intBufList = currentLayer.search(visibleBounds);

						if (null == intBufList) {
							continue;
						}

						// Total id count across buffers, used as initial capacity when the layer
						// has no cache yet.
						int size = 0;

						for (final IntBuffer intBuf : intBufList) {
							size += intBuf.capacity();
						}

						// Per layer type cache of draw layers keyed by feature id; entries are
						// reused across loads and removed once they leave the view.
						SparseArrayCompat<Layer> renderers = view.renderer.labelsByLayer.get(currentLayer.getType());

						if (null == renderers) {
							renderers = new SparseArrayCompat<Layer>(size);
						}

						// Sprites are attached only above a scale of 0.0005 and once the layer
						// reports ready.
						final boolean renderFeatures = (view.renderer.getScale() >  5.0f / 10000.0f) && currentLayer.isReady();

						final AbstractFeature.FeatureType type = currentLayer.getStyle();

						SparseArrayCompat<Integer> styles = null;

						// Text-label visibility styles apply only to point layers whose attributes
						// open as text labels.
						if (AbstractFeature.FeatureType.POINT.equals(type) && AttributeCache.AttributeType.TEXTLABEL.equals(currentLayer.open())) {
							if (view.textStyleVisibility != null) {
								styles = view.textStyleVisibility.get(currentLayer.getType(), null);
							}
						}

						for (final IntBuffer intBuf : intBufList) {
							for (int j = 0; j < intBuf.capacity(); j++) {
								final int id = intBuf.get(j);

								// Cancellation is checked for every feature so a cancelled load
								// stops early; onCancelled then clears the cache.
								if (isCancelled()) {
									return null;
								}

								final Layer l = renderers.get(id);

								switch (type) {
									case POLYGON:
										final PathLayer r;

										// A new polygon is created, bounds-checked and filtered,
										// then stored as visible. Any failure only skips this id,
										// because break leaves the inner switch, not the loop.
										if (null == l) {
											final PolygonFeature geom;
											try {
												geom = (PolygonFeature) currentLayer.createFeature(id);
												if (null == geom) {
													Log.w(TAG, "Could not find polygon feature " + id + " from layer " + currentLayer.getType());
													break;
												}

												if (!geom.getBounds().intersects(visibleBounds, false)) {
													break;
												}
											} catch (Exception e) {
												Log.w(TAG, "Could not find polygon feature " + id + " from layer " + currentLayer.getType());
												break;
											}

											// Cadaster polygons are drawn only with an attribute
											// count of 2 and, when showOnlyCurrent is on, no
											// parts; features without attributes pass.
											if (app.layer.cache.LayerInfo.LayerType.CADASTER.equals(currentLayer.getRenderMode())) {
												final PolygonAttributeReader item = (PolygonAttributeReader) currentLayer.readAttributes(id);

												if (null != item) {
													if (2 != item.getCount()) {
														break;
													}

													if (view.showOnlyCurrent && (item.getPartCount() > 0)) {
														break;
													}
												}
											}

											r = view.renderer.new PathLayer(geom);
											renderers.put(id, r);
											r.visible = true;
										} else {
											try {
												r = (PathLayer) l;

												// A cached polygon that left the view is dropped
												// together with its sprite.
												if (!((BoundedFeature) r.getShape()).getBounds().intersects(visibleBounds, false)) {
													r.sprite = null;
													renderers.remove(id);
													break;
												}

												r.visible = true;
											} catch (Exception e) {
												Log.w(TAG, "Could not read polygon feature " + id + " from layer " + currentLayer.getType());
												break;
											}
										}

										// The sprite key packs layer type and id with
										// BitPacking.pack; at or below the scale limit any sprite
										// is dropped.
										if (renderFeatures) {
											final SpriteReader d = currentLayer.readRecord(id);
											r.sprite = ((null == d) ? null : view.renderer.new SpriteLayer(d,
													Long.valueOf(BitPacking.pack(currentLayer.getType(), id))));
										} else {
											r.sprite = null;
										}
										break;

									case LINEAR:
										final PolygonLayer pl;

										if (null == l) {
											LinearFeature linearGeom;

											try {
												linearGeom = (LinearFeature) currentLayer.createFeature(id);
											} catch (Exception e) {
												Log.w(TAG, "Could not find linear feature " + id + " from layer " + currentLayer.getType());
												break;
											}

											if (null == linearGeom) {
												Log.w(TAG, "Could not find linear feature " + id + " from layer " + currentLayer.getType());
												break;
											}

											if (!linearGeom.getBounds().intersects(visibleBounds, false)) {
												break;
											}

											// Line attributes are read once, when the draw layer
											// is created.
											pl = view.renderer.new PolygonLayer(linearGeom, ((LineAttributeReader) currentLayer.readAttributes(id)));
											renderers.put(id, pl);
											pl.visible = true;
										} else {
											try {
												pl = (PolygonLayer) l;

												if (!((BoundedFeature) pl.getShape()).getBounds().intersects(visibleBounds, false)) {
													renderers.remove(id);
													break;
												}

												pl.visible = true;
											} catch (Exception e) {
												Log.w(TAG, "Could not read linear feature " + id + " from layer " + currentLayer.getType());
												break;
											}
										}
										break;

									case POINT:
										// In this nested switch, continue moves on to the next id
										// of the loop; point layers with other attribute kinds
										// draw nothing.
										switch (currentLayer.open()) {
											case SYMBOL:
												final ShapeLayer sl;

												if (null == l) {
													final PointFeature pointGeom;

													try {
														pointGeom = (PointFeature) currentLayer.createFeature(id);
														if (null == pointGeom) {
															continue;
														}
													} catch (Exception e) {
														Log.w(TAG, "Could not find point feature " + id + " from layer " + currentLayer.getType());
														continue;
													}

													final FloatBuffer coordinates = pointGeom.getCoordinates();

													// Points are kept only when their coordinate lies
													// inside the visible box.
													if (!visibleBounds.contains(coordinates.get(0), coordinates.get(1))) {
														continue;
													}

													sl = view.renderer.new ShapeLayer(pointGeom, ((SymbolAttributeReader) currentLayer.readAttributes(id)));
													renderers.put(id, sl);
													sl.visible = true;
												} else {
													try {
														sl = (ShapeLayer) l;
														final PointFeature s = (PointFeature) sl.getShape();
														final FloatBuffer coordinates = s.getCoordinates();

														if (!visibleBounds.contains(coordinates.get(0), coordinates.get(1))) {
															renderers.remove(id);
															continue;
														}

														sl.visible = true;
													} catch (Exception e) {
														Log.w(TAG, "Could not read point feature " + id + " from layer " + currentLayer.getType());
													}
												}
												continue;
											case TEXTLABEL:
												if (null == l) {
													final PointFeature pointGeom;

													try {
														pointGeom = (PointFeature) currentLayer.createFeature(id);
													} catch (Exception e) {
														Log.w(TAG, "Could not find point feature " + id + " from layer " + currentLayer.getType());
														continue;
													}

													if (null == pointGeom) {
														continue;
													}

													final FloatBuffer coordinates = pointGeom.getCoordinates();

													if (!visibleBounds.contains(coordinates.get(0), coordinates.get(1))) {
														continue;
													}

													// Check if visible
													final PixelBlock stringItem = (PixelBlock) currentLayer.readAttributes(id);

													if ((null != styles) && (null != stringItem)) {
														// A kind missing from the map counts as 1 (shown);
														// only an explicit 0 hides the label.
														if (((Integer) styles.get(stringItem.getKind(), Integer.valueOf(1))) == 0) {
															continue;
														}
													}

													final TextLayer tl = view.renderer.new TextLayer(pointGeom, stringItem);
													renderers.put(id, tl);
													tl.visible = true;
												} else {
													try {
														final TextLayer tl = (TextLayer) l;
														final PointFeature s = (PointFeature) tl.getShape();
														final FloatBuffer coordinates = s.getCoordinates();

														if (!visibleBounds.contains(coordinates.get(0), coordinates.get(1))) {
															renderers.remove(id);
															continue;
														}

														tl.visible = true;
													} catch (Exception e) {
														Log.w(TAG, "Could not read point feature " + id + " from layer " + currentLayer.getType());
													}
												}
												continue;
											default:
												continue;
										}
									default:
										break;
								}
							}
						}

						if (isCancelled()) {
							return null;
						}

						// Prunes invisible entries, then stores the cache, also for a layer seen
						// for the first time.
						DrawingView.removeUnusedEntries(renderers);
						view.renderer.labelsByLayer.put(currentLayer.getType(), renderers);
					}
				}

				// Track caches are refreshed only when tracks are shown and a primary track layer
				// exists.
				if (view.renderer.showTrack && (null != view.trackLayer)) {
					// The red track is queried only without a second track or when the selected
					// track area preference is on; pruning of the red cache runs either way.
					if ((null == view.secondTrackLayer) || view.showSelectedTrackArea) {
						final List<IntBuffer> result = view.trackLayer.queryBuffers(visibleBounds);

						if (null != result) {
							for (final IntBuffer intBuf : result) {
								for (int j = 0; j < intBuf.capacity(); j++) {
									final int lineId = intBuf.get(j);

									if (isCancelled()) {
										return null;
									}

									final Layer line = view.renderer.redLayers.get(lineId);

									if (null == line) {
										try {
											final LinearFeature redGeom = (LinearFeature) view.trackLayer.readFeature(lineId);

											if ((null == redGeom) || !visibleBounds.intersects(redGeom.getBounds(), false)) {
												continue;
											}

											final LinearLayer t = view.renderer.new LinearLayer(redGeom);
											t.visible = true;
											view.renderer.redLayers.put(lineId, t);
										} catch (Exception e) {
											Log.w(TAG, "Could not find feature in track layer: " + lineId);
										}
									} else {
										try {
											final LinearFeature s = (LinearFeature) line.getShape();

											if (!visibleBounds.intersects(s.getBounds(), false)) {
												view.renderer.redLayers.remove(lineId);
												continue;
											}

											line.visible = true;
										} catch (Exception e) {
											Log.w(TAG, "Could not read feature in track layer: " + lineId);
										}
									}
								}
							}
						}

						if (isCancelled()) {
							return null;
						}
					}

					DrawingView.removeUnusedEntries(view.renderer.redLayers);

					if (isCancelled()) {
						return null;
					}

					// Second track, cached in greenLayers with the same reuse-or-create pattern.
					if (null != view.secondTrackLayer) {
						final List<IntBuffer> intBufList = view.secondTrackLayer.queryBuffers(visibleBounds);

						if (null != intBufList) {
							for (final IntBuffer intBuf : intBufList) {
								for (int j = 0; j < intBuf.capacity(); j++) {
									final int lineId = intBuf.get(j);

									if (isCancelled()) {
										return null;
									}

									final Layer line = view.renderer.greenLayers.get(lineId);

									if (null == line) {
										try {
											final LinearFeature redGeom = (LinearFeature) view.secondTrackLayer.readFeature(lineId);

											if ((null != redGeom) && visibleBounds.intersects(redGeom.getBounds(), false)) {
												final LinearLayer t = view.renderer.new LinearLayer(redGeom);
												t.visible = true;
												view.renderer.greenLayers.put(lineId, t);
											}
										} catch (Exception e) {
											Log.w(TAG, "Could not find feature in track layer: " + lineId);
										}
									} else {
										try {
											final LinearFeature s = (LinearFeature) line.getShape();

											if (!visibleBounds.intersects(s.getBounds(), false)) {
												view.renderer.greenLayers.remove(lineId);
												continue;
											}

											line.visible = true;
										} catch (Exception e) {
											Log.w(TAG, "Could not read feature in track layer: " + lineId);
										}
									}
								}
							}
						}
					}

					DrawingView.removeUnusedEntries(view.renderer.greenLayers);

					if (isCancelled()) {
						return null;
					}

					// Flag points, drawn with the cached flag bitmap, go into blueLayers; the
					// bitmap is loaded here if it is still null.
					if (null != view.flagLayer) {
						try {
							if (view.renderer.cachedBitmap == null) {
								final InputStream in = view.getContext().getAssets().open("flag.png");
								try {
									view.renderer.cachedBitmap = BitmapFactory.decodeStream(in);
								} finally {
									in.close();
								}
							}
						} catch (IOException e) {
							Log.w(TAG, "Could not load flag bitmap");
						}

						final List<IntBuffer> intBufList = view.flagLayer.queryBuffers(visibleBounds);

						if (null != intBufList) {
							for (final IntBuffer intBuf : intBufList) {
								for (int j = 0; j < intBuf.capacity(); j++) {
									final int lineId = intBuf.get(j);

									if (isCancelled()) {
										return null;
									}

									final Layer line = view.renderer.blueLayers.get(lineId);

									if (null == line) {
										try {
											final PointFeature redGeom = (PointFeature) view.flagLayer.readFeature(lineId);

											if ((null != redGeom) && visibleBounds.intersects(redGeom.getBounds(), false)) {
												final BitmapLayer t = view.renderer.new BitmapLayer(redGeom, view.renderer.cachedBitmap);
												t.visible = true;
												view.renderer.blueLayers.put(lineId, t);
											}
										} catch (Exception e) {
											Log.w(TAG, "Could not find feature in track layer: " + lineId);
										}
									} else {
										try {
											final BoundingBox s = ((PointFeature) line.getShape()).getBounds();

											if (!visibleBounds.intersects(s, false)) {
												view.renderer.blueLayers.remove(lineId);
												continue;
											}

											line.visible = true;
										} catch (Exception e) {
											Log.w(TAG, "Could not read feature in track layer: " + lineId);
										}
									}
								}
							}
						}
					}

					DrawingView.removeUnusedEntries(view.renderer.blueLayers);

					if (isCancelled()) {
						return null;
					}
				}
			}

			// Requests collection after a load that may have dropped many cached layers.
			System.gc();
			return null;
		}

		/**
		 * On the UI thread: clears the guard so the next start is allowed, clears busy and redraws
		 * with the rebuilt caches; a start request that arrived during the load is not replayed.
		 */
		@Override
		protected void onPostExecute(Void aVoid) {
			DrawingView view = this.viewReference.get();

			if (view == null) {
				return;
			}

			view.renderTask = null;
			if (view.loadingStateListener != null) {
				view.loadingStateListener.onLoadingFinished();
			}
			synchronized (view.renderer) {
				view.renderer.busy = false;
			}
			view.requestRender();
		}

		/**
		 * A cancelled load can leave the label cache partly rebuilt, so it is cleared completely;
		 * busy is reset and load end is still reported.
		 */
		@Override
		protected void onCancelled(Void aVoid) {
			DrawingView view = this.viewReference.get();

			if (null == view) {
				return;
			}

			view.renderTask = null;
			Log.d(TAG, "Loading cancelled");
			synchronized (view.renderer) {
				view.renderer.labelsByLayer.clear();
				view.renderer.busy = false;
			}
			if (view.loadingStateListener != null) {
				view.loadingStateListener.onLoadingFinished();
			}
		}

	}

	/**
	 * Resolves the packed destination key to a feature in the background and redraws when done.
	 */
	@SuppressWarnings("ClassTooDeepInInheritanceTree")
	private static class DestinationLoadTask extends AsyncTask<Void, Void, Void> {
		private final WeakReference<DrawingView> viewReference;

		DestinationLoadTask(DrawingView view) {
			this.viewReference = new WeakReference<DrawingView>(view);
		}

		@Override
		protected Void doInBackground(Void... params) {
			final DrawingView view = this.viewReference.get();

			if (null == view) {
				return null;
			}

			synchronized (view.renderer) {
				// 0 means no destination and clears the feature; with no layers set the previous
				// feature is kept.
				if (0L != view.renderer.destination) {
					final List<? extends BaseLayer> items = view.renderer.layerItems;

					if (null == items) {
						return null;
					}

					// Layer type comes from BitPacking.getHigh and feature id from the low 32 bits
					// via the int cast; every layer of that type is tried, so the last match wins.
					final int layerIndex = BitPacking.getHigh(view.renderer.destination);
					final int featureId = (int) view.renderer.destination;

					for (final BaseLayer cl : items) {
						if (layerIndex == cl.getType()) {
							view.renderer.destinationFeature = cl.createFeature(featureId);
						}
					}

					return null;
				} else {
					view.renderer.destinationFeature = null;
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			Log.d(TAG, "Dest feature loaded");

			final DrawingView view =
					this.viewReference.get();

			if (null == view) {
				return;
			}

			view.requestRender();
		}
	}

	/**
	 * Pairs a feature with the layer it came from; getKey gives the same packed value as
	 * selectionKey.
	 */
	public class Selection {
		private final AbstractFeature feature;
		private final BaseLayer layer;

		public Selection(AbstractFeature feature, BaseLayer layer) {
			this.feature = feature;
			this.layer = layer;
		}

		public BaseLayer getLayer() {
			return this.layer;
		}

		public AbstractFeature getFeature() {
			return this.feature;
		}

		public long getKey() {
			return DrawingRenderer.packKey(this.layer.getType(), this.feature.getId());
		}
	}

	public enum SelectionMode {
		SINGLE, MULTIPLE
	}

	/**
	 * Notified after taps, clearSelection and setSelectedKeys change the selection.
	 */
	public interface SelectionListener {
		void onSelectionChanged();

		void onLayersReady();
	}

	/**
	 * onLoadingStarted comes from the RenderTask constructor, onLoadingFinished after a load ends
	 * or is cancelled.
	 */
	public interface LoadingStateListener {
		void onLoadingFinished();

		void onLoadingStarted();
	}

	/**
	 * A pinch end reports onPanEnded and onZoomEnded, a drag end reports onPanEnded then
	 * onTouchSettled, and a tap reports onTouchSettled.
	 */
	public interface TouchPanZoomListener {
		void onZoomChanged();

		void onZoomStarted();

		void onTouchSettled();

		void onZoomEnded();

		void onPanEnded();

		void onPanStarted();
	}
}
