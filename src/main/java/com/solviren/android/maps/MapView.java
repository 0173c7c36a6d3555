package com.solviren.android.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.ZoomButtonsController;
import android.widget.ZoomControls;

import java.util.HashMap;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

import unnamed.MapUtils;
import unnamed.MapAnimation;
import unnamed.BoundingBox;
import unnamed.MapSettings;
import unnamed.EventTracker;
import unnamed.MapMessageCallback;
import unnamed.AssetUpdater;
import unnamed.MapLayoutParams;
import unnamed.ZoomHandler;
import unnamed.MapViewListener;
import unnamed.PropertyOverlay;
import unnamed.ReticleDrawMode;
import unnamed.NetworkConnectivityListener;
import unnamed.MapOverlay;
import unnamed.OverlayManager;
import unnamed.Projection;
import unnamed.GeoPoint;
import unnamed.TileCacheLayer;
import unnamed.MapViewLifecycleActivity;
import unnamed.ParserContext;
import unnamed.MapController;
import unnamed.MapSource;
import unnamed.MapQuestOsmTileSource;
import unnamed.ParsedTileSource;
import unnamed.Tile;
import unnamed.TileCache;
import unnamed.CacheLayer;
import unnamed.TileListener;
import unnamed.TileFactory;
import unnamed.MapType;
import unnamed.ParsedHybridTileSource;

public class MapView extends ViewGroup {
    static final String TAG = "mq.android.maps.mapview";

    private static final int DEFAULT_BACKGROUND_COLOR = Color.rgb(0xee, 0xee, 0xee);

    private Context context;
    /**
     * Link to the terms of use.
     */
    private TextView termsView;
    /**
     * The default implementation of a touch handler for our map.
     */
    private TouchEventHandler touchHandler;

    /**
     * Controller for displaying our map's zoom controls.
     */
    private ZoomButtonsController zoomController;

    private ZoomControls zoomControls;

    /**
     * The @{link MapView} preferences
     */
    private MapSettings settings;
    /**
     * Default TrackBall handler.
     */
    private DefaultTrackballHandler trackballHandler;
    /**
     * runtime methods for key based gestures
     */
    private MapController mapController;
    /*
    * tile cache
    */
    private TileCache tileCache;
    /*
    * parser context shared by the parsed tile sources
    */
    private ParserContext parserContext;
    /*
    * downloads tiles into cache
    */
    private TileListener tileDownloader;
    /*
    * creates the tiles for the current map type
    */
    private TileFactory tileLayer;

    /**
     * Converts between geo points and screen points, taking the rotation into account
     */
    private RotatableProjection projection;
    /**
     * Utility class that handles overlay dispatch logic.
     */
    private OverlayManager overlays;
    /**
     * true for ZoomButtonsController Enabled else false
     */
    private boolean zoomControlsEnabled = true;

    /*
     * true to draw the logo
     */
    private boolean showLogo = true;
    /**
     * The current zoom level of our map.
     */
    private int zoomLevel = 2;

    /**
     * The center geo-point of this map view.
     */
    public GeoPoint center = new GeoPoint((int) (39.833322799504 * 1E6), (int) (-98.583068847656 * 1E6));
    /**
     * Pixel height/width of our map (resize of pixel height/width to accomodate for map rotation)
     */
    private int mapWidth;

    private int mapHeight;
    /**
     * true while a digital zoom is occuring
     */
    public boolean isScaling = false;

    /**
     * MapType specific tile paints
     */
    private Paint tilePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private Paint loadingTilePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Shows if the initial Map has been loaded.
     */
    private boolean initialized = false;

    private int tilesDrawn = 0;
    private int tilesInView = 0;

    /**
     * Determines what the current scale of our map is set to.
     */
    public float scaleFactor = 1;
    /**
     * Sets the focus point of this map view when we're scaling.
     */
    public Point scaleFocus = new Point();
    /**
     * Rotates our view. Our tiles will correspond accordingly.
     */
    private float mapRotation = 0;

    /**
     * Handles scheduling and executing any arbitrary operations on the map.
     */
    private Queue<MapAnimation> pendingOperations = new LinkedBlockingQueue<MapAnimation>();
    private MapAnimation runningOperation;
    /**
     * When to draw a target over our map where ever our center point is.
     */
    private ReticleDrawMode reticleMode = ReticleDrawMode.DRAW_RETICLE_NEVER;
    /**
     * Receives the map's events.
     */
    private Handler messageHandler = null;

    private BitmapDrawable logoDrawable = null;

    private int pendingX = 0, pendingY = 0, pendingWidth = 0, pendingHeight = 0;

    private Bitmap loadingBitmap;

    private HashMap<MapViewListener, Handler> listenerHandlers = new HashMap<MapViewListener, Handler>();
    /**
     * The center point of this map view.
     */
    public Point centerPoint = new Point();
    private Rect visibleRect = new Rect();
    private Rect viewRect = new Rect();

    public MapView(Context context) {
        super(context);
        initialize(context, null);
    }

    public MapView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    /**
     * Reads apiKey from the layout. A resource reference resolves to its string; otherwise the raw
     * value is read from the android namespace. Without the attribute the key stays empty, and
     * initialize then picks the NORMAL source.
     */
    public MapView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        String key = "";
        for (int x = 0; x < attributeSet.getAttributeCount(); x++) {
            String attr = attributeSet.getAttributeName(x);
            if ("apiKey".equals(attr)) {

                int resId = attributeSet.getAttributeResourceValue(x, -1);

                if (resId == -1) {
                    key =
                            attributeSet.getAttributeValue("http://schemas.android.com/apk/res/android", "apiKey");
                } else {
                    key = context.getString(attributeSet.getAttributeResourceValue(x, 0));
                }
            }
        }

        initialize(context, key);
    }

    public MapView(Context context, String apiKey) {
        super(context);
        initialize(context, apiKey);
    }

    /**
     * Draws the base layers at the given center and zoom by swapping them into the fields for the
     * call. The finally block puts the old values back even if drawing throws. Returns how many
     * tiles were drawn from live cached bitmaps; returns 0 for a zero sized view, a missing cache
     * or layer, or zoom 0.
     */
    private int drawTiles(Canvas canvas, GeoPoint passedCenter, int passedZoomLevel, boolean drawLoadingImage) {
        int res = 0;
        if (getWidth() == 0 || getHeight() == 0 || tileCache == null || tileLayer == null || passedZoomLevel == 0) {
            return res;
        }
        int currentZoomLevel = zoomLevel;
        GeoPoint currentCenter = center;
        // A negative zoom leaves the current zoom in place.
        if (passedZoomLevel != zoomLevel && passedZoomLevel >= 0) {
            zoomLevel = passedZoomLevel;
        }
        if (passedCenter != center) {
            center = passedCenter;
        }
        int newZoom = this.zoomLevel;
        tilesDrawn = 0;
        tilesInView = 0;
        try {
            // Satellite is drawn first so the hybrid layer is painted over it.
            if (tileLayer.getMapType() == MapType.HYBRID) {
                drawTileLayer(newZoom, MapType.SATELLITE, false, canvas, drawLoadingImage);
            }
            drawTileLayer(newZoom, tileLayer.getMapType(), false, canvas, drawLoadingImage);

            res = tilesDrawn;
        } finally {
            if (currentZoomLevel != this.zoomLevel) {
                zoomLevel = currentZoomLevel;
            }

            if (currentCenter != center) {
                center = currentCenter;
            }
        }
        return res;
    }

    /**
     * Reads and writes the field directly, with no clamping, button update or redraw.
     */
    public static int zoomLevelOf(MapView mapView) {
        return mapView.zoomLevel;
    }

    public static int setZoomLevelOf(MapView mapView, int zoomLevel) {
        return mapView.zoomLevel = zoomLevel;
    }

    /**
     * Walks tiles outward from the center until every side has passed the visible area. With
     * performRasterization true it draws nothing: it only adds tiles to the memory cache or queues
     * uncached ones for download. Otherwise it draws cached bitmaps, or the loading image where
     * allowed.
     */
    private void drawTileLayer(int zoomLevel, MapType type, boolean performRasterization, Canvas canvas, boolean drawLoadingImage) {

        if (getWidth() == 0 || getHeight() == 0 || tileCache == null || tileLayer == null || this.zoomLevel == 0) {
            return;
        }

        int tileSize = 256;
        int curX = this.centerPoint.x;
        int curY = this.centerPoint.y;


        boolean stopRight = false, stopLeft = false, stopDown = false, stopUp = false;

        Point scratch = new Point();
        Tile tile = null;

        Bitmap scratchBitmap;

        // The visible rectangle is rotated with the map, so rows and columns are walked until the
        // rotated view is covered, not just the unrotated bounds.
        visibleRect.set(0, 0, getWidth(), getHeight());

        if (mapRotation != 0) {
            projection.rotateRect(visibleRect);
        }

        // walk the tile rows outwards from the center, alternating up and down
        for (int i = 0; !stopUp || !stopDown; i++) {

            // Even i walks upward and odd i walks downward. With a 256 pixel tile: i=0 gives curY,
            // i=1 gives curY+256, i=2 gives curY-256, i=3 gives curY+512, i=4 gives curY-512.
            int surplus = (i % 2 == 0) ? -tileSize : tileSize;

            int posY = curY + (i / 2 + i % 2) * surplus;

            tile = null;
            stopRight = stopLeft = false;

            // walk the tiles of the row outwards from the center, alternating left and right
            for (int j = 0; !stopRight || !stopLeft; j++) {

                surplus = (j % 2 == 0) ? -tileSize : tileSize;

                // Same pattern as the rows: even j steps left and odd j steps right. j=0 is curX,
                // j=1 is curX+256, j=2 is curX-256.
                int posX = (j / 2 + j % 2) * surplus + curX;
                scratch = projection.toCenteredPoint(posX, posY, scratch);

                tile = tileLayer.createTile(
                        scratch.x,
                        scratch.y,
                        zoomLevel,
                        type);

                if (tile == null) {
                    break;
                }

                // move the tile bounds from map space into view space
                Rect tileBounds = tile.getBounds();
                // Tile bounds come in map space, which may be larger than the view under rotation.
                // They are offset by the view center minus half the map size. With center
                // (240,400) and a 600 wide rotated map, x shifts by 240-300 = -60.
                MapView projectedView = projection.mapView;
                Point viewCenter = projectedView.centerPoint;
                if (viewCenter != null) {
                    tileBounds.offset(viewCenter.x - (projectedView.getMapWidth() >> 1),
                            viewCenter.y - (projectedView.getMapHeight() >> 1));
                }

                if (Rect.intersects(visibleRect, tile.getBounds())) {
                    if (performRasterization) {
                        tilesInView++;
                        // A null result from the memory cache means the tile is not there yet, so
                        // it is handed to the downloader.
                        Tile cachedTile = tileCache.getCache(CacheLayer.MEMORY).get(tile);
                        if (cachedTile == null) {
                            tileDownloader.put(tile);
                        }
                    } else {
                        drawTile:
                        {


                            // The check is against the field, not the parameter. drawTiles sets
                            // the field to the zoom being drawn for the length of the call.
                            if (tileLayer == null || tile.getZoomLevel() != this.zoomLevel) {

                                break drawTile;
                            }

                            scratchBitmap = null;

                            Tile cachedTile = tileCache.getCache(CacheLayer.MEMORY).get(tile);

                            tilesInView++;

                            if (cachedTile != null) {
                                scratchBitmap = cachedTile.getBitmap();

                                // A cached entry whose bitmap is missing or recycled is passed to
                                // remove and skipped for this frame. tileDownloaded treats
                                // such tiles the same way.
                                if (scratchBitmap == null || scratchBitmap.isRecycled()) {
                                    tileCache.getCache(CacheLayer.MEMORY).remove(tile);

                                    break drawTile;
                                } else {
                                    tilesDrawn++;
                                }

                            } else if (drawLoadingImage && tile.getMapType() != MapType.HYBRID) {
                                // Decoded once and kept until destroyMap recycles it. If decoding
                                // fails it stays null, the next missing tile tries again, and
                                // nothing is drawn for that tile.
                                if (loadingBitmap == null) {
                                    loadingBitmap = BitmapFactory
                                            .decodeStream(getClass().getResourceAsStream("/com/solviren/android/maps/loading.jpg"));
                                    if (loadingBitmap == null) {
                                        Log.d(TAG, "loading is null: " + "/com/solviren/android/maps/loading.jpg");
                                    }
                                }

                                scratchBitmap = loadingBitmap;
                            }

                            Rect rect = tile.getBounds();

                            if (rect == null) {
                                Log.d(TAG, "drawTile: Tile not visible with screen: " + tile);
                                break drawTile;
                            }


                            if (canvas != null && scratchBitmap != null) {
                                // Source bitmaps are taken as 256x256 and scaled into the tile
                                // bounds.
                                Rect bitmapBounds = new Rect(0, 0, 256, 256);

                                canvas.drawBitmap(scratchBitmap,
                                        bitmapBounds,
                                        rect, tile.getMapType() != MapType.MAP ? tilePaint : loadingTilePaint);

                            }

                        }
                    }
                }

                // Once one side has stopped, the extra increment skips that side's index, so the
                // loop keeps stepping only on the side still open.
                if (j % 2 == 0) {
                    if (stopRight) {
                        j++;
                    }
                } else {
                    if (stopLeft) {
                        j++;
                    }
                }


                // A side stops on the first tile that crosses the visible edge. That straddling
                // tile is still handled; the next one on that side is not.
                if (tile.getBounds().left < visibleRect.left) {
                    stopLeft = true;
                }
                if (tile.getBounds().right > visibleRect.right) {
                    stopRight = true;
                }
            }

            // A null tile ends the row, and the direction that row was walking (even up, odd down)
            // then stops.
            if (tile == null) {
                if (i % 2 == 0) {
                    stopUp = true;

                } else {
                    stopDown = true;
                }
            } else {
                if (tile.getBounds().top < visibleRect.top) {

                    stopUp = true;
                }
                if (tile.getBounds().bottom > visibleRect.bottom) {

                    stopDown = true;
                }
            }


            // Same skip as for columns: after one vertical side stops, its row indices are stepped
            // over.
            if (i % 2 == 0) {
                if (stopDown) {
                    i++;
                }
            } else {
                if (stopUp) {
                    i++;
                }
            }
        }

    }

    /**
     * Order matters. settings, tileCache, tileDownloader and parserContext must exist before
     * setMapSource, which reads the key, builds the tile layer from the parser context and trims the
     * downloader.
     */
    private void initialize(Context context, String apiKey) {
        // register this activity for a callback
        if (context instanceof MapViewLifecycleActivity) {
            ((MapViewLifecycleActivity) context).registerMapView(this);
        }
        this.context = context;

        settings = new MapSettings(this);
        mapController = new MapController(this);

        messageHandler = new ZoomHandler(this, (byte) 0);
        EventTracker.registerListener(messageHandler);

        tileCache = new TileCache(context);

        tileDownloader = new ThreadBasedTileDownloader(this, tileCache);
        parserContext = new ParserContext(true, this);

        // A non-empty key selects the parsed source; null or empty falls back to NORMAL.
        if (apiKey != null && apiKey.length() > 0) {
            settings.apiKey = apiKey;
            setMapSource(MapSource.PARSED);
        } else {
            setMapSource(MapSource.NORMAL);
        }

        // load the default map center & zoom level.
        setCenterAndZoom(center, zoomLevel);

        // setup tile paints
        tilePaint.setDither(true);
        tilePaint.setFilterBitmap(true);
        loadingTilePaint.setDither(true);
        loadingTilePaint.setFilterBitmap(true);

        setFocusable(true);
        setBackgroundColor(DEFAULT_BACKGROUND_COLOR);
        touchHandler = new TouchEventHandler(this);
        projection = new RotatableProjection(this, tileLayer.getProjection());
        overlays = new OverlayManager(this);

        connectivityListener =
                new NetworkConnectivityListener(context);
        connectivityListener.register();

        logoDrawable = MapUtils.getDrawable(context, "logo");

        {
            // Provisional map size until onSizeChanged replaces it. At density 1.5 the subtraction
            // is (int)(37.5+0.5) = 38 pixels.
            DisplayMetrics metrics = new DisplayMetrics();
            Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            mapWidth = display.getWidth();
            display.getMetrics(metrics);
            mapHeight = display.getHeight()
                    - (int)(25.0 * metrics.density + 0.5);
        }

        // add the terms view info
        termsView = new TextView(this.context);
        SpannableString completeTextString = new SpannableString("Terms");
        // The span 0..5 covers all five characters of "Terms".
        completeTextString.setSpan(new StyleSpan(Typeface.BOLD), 0, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        completeTextString.setSpan(new URLSpan("http://terms.example/terms-of-use/"), 0, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        termsView.setText(completeTextString);
        termsView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        termsView.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        termsView.setMovementMethod(LinkMovementMethod.getInstance());

        // Fades out over 2 seconds after a 7 second delay; fillAfter keeps it at zero alpha
        // afterwards.
        AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
        animation.setDuration(2000);
        animation.setStartOffset(7000);
        animation.setFillAfter(true);
        termsView.startAnimation(animation);
        addView(termsView);

        // start the asset updater thread
        new AssetUpdater(this).start();

    }

    /**
     * Sets the current map Source & updates the MapView.
     *
     * @param source
     */
    private void setMapSource(MapSource source) {
        // pick the tile layer for the source, then re-paint the map
        if (!source.equals(MapSource.NORMAL) && settings.apiKey != null) {
            if (source.equals(MapSource.HYBRID)) {
                tileLayer = new ParsedHybridTileSource(this, parserContext);
            } else {
                tileLayer = new ParsedTileSource(this, parserContext);
            }
        } else {
            tileLayer = new MapQuestOsmTileSource(this);
        }
        // The projection depends on the tile layer, so it is rebuilt with each new layer.
        projection = new RotatableProjection(this, tileLayer.getProjection());
        if (tileLayer != null || tileDownloader != null || tileCache != null) {
            if (tileLayer != null) {
                tileLayer.setMapType(MapType.MAP);
            }
            if (tileDownloader != null) {
                tileDownloader.trimMemory();
            }
            // Before the first layout nothing is loaded; onSizeChanged loads tiles once the view
            // has a size.
            if (getWidth() > 0 && getHeight() > 0) {
                loadTiles();
                postInvalidate();
            }
        }
    }

    private NetworkConnectivityListener connectivityListener;

    /**
     * Loops through all the attached views, and positions them based on their MapLayoutParams.
     */
    private void layoutChildren() {

        int count = getChildCount();
        Point viewPoint = new Point();
        final int viewportHeight = getHeight();
        final int viewportWidth = getWidth();

        // loop through our views positioning them.
        for (int i = 0; i < count; i++) {
            View view = getChildAt(i);
            if (view.getVisibility() == View.GONE || !(view.getLayoutParams() instanceof MapLayoutParams)) {
                continue;
            }

            int layoutWidth = view.getMeasuredWidth();
            int layoutHeight = view.getMeasuredHeight();

            MapLayoutParams layoutParams = (MapLayoutParams) view.getLayoutParams();

            // mode 0 places the view at its geo point
            if (layoutParams.mode == 0) {
                if (layoutParams.geoPoint != null) {
                    viewPoint = projection.toScreen(layoutParams.geoPoint, viewPoint);

                    if (scaleFactor != 1f) {

                        int viewLeft = viewPoint.x;
                        int viewTop = viewPoint.y;

                        // Scales the position about the focus. With scale 2, focus x 240 and view
                        // x 300: (300-240)*2+240 = 360.
                        if (isScaling) {
                            // we need to correct for the jumping of the scale focus
                            viewPoint.y = (int) ((viewTop - scaleFocus.y) * scaleFactor + scaleFocus.y + 0.5f);
                            viewPoint.x = (int) ((viewLeft - scaleFocus.x) * scaleFactor + scaleFocus.x + 0.5f);
                        } else {
                            viewPoint.x = viewLeft;
                            viewPoint.y = viewTop;
                        }
                    }

                    viewPoint.x += (layoutParams.x != Integer.MAX_VALUE) ? layoutParams.x : 0;
                    viewPoint.y += (layoutParams.y != Integer.MAX_VALUE) ? layoutParams.y : 0;
                } else {
                    Log.e(TAG, "View instance mode is set to map but geopoint is not set");
                    viewPoint.x = layoutParams.x;
                    viewPoint.y = layoutParams.y;
                }

            } else {
                viewPoint.x = layoutParams.x;
                viewPoint.y = layoutParams.y;
            }


            int alignment = layoutParams.alignment;


            // these are the positions factoring in the alignment
            int layoutPositionLeft;
            int layoutPositionRight;
            int layoutPositionTop;
            int layoutPositionBottom;
            if (viewPoint.x != Integer.MAX_VALUE) {
                layoutPositionLeft = viewPoint.x;
            } else {
                layoutPositionLeft = viewportWidth >> 1;
            }

            if (viewPoint.y != Integer.MAX_VALUE) {
                layoutPositionTop = viewPoint.y;
            } else {
                layoutPositionTop = viewportHeight >> 1;
            }
            layoutPositionRight = layoutPositionLeft + layoutWidth;
            layoutPositionBottom = layoutPositionTop + layoutHeight;

            int paddingDx = getPaddingLeft() - getPaddingRight();
            int paddingDy = getPaddingTop() - getPaddingRight();

            int loops = 0;
            boolean failSafe = true;

            // Bits are handled one per pass in a fixed order: bottom 0x20, top 0x10, right 8, left
            // 4, center horizontal 1, center vertical 2. Each handled bit is cleared. After three
            // passes the rest are ignored, so with bottom, right and both centers set, the
            // vertical centering is dropped. A value with only unknown bits also ends after three
            // passes.
            while (alignment != 0 && failSafe) {
                // cap our number of loop guards or we could have an infinite loop.
                if (loops >= 3) {
                    failSafe = false;
                    continue;
                }

                // BOTTOM
                if ((alignment & 0x20) == 0x20) {
                    // With no y the view sits on the bottom edge. Otherwise its bottom is placed
                    // at the given point.
                    if (viewPoint.y == Integer.MAX_VALUE) {
                        layoutPositionTop = viewportHeight;
                    }

                    alignment = alignment ^ 0x20;
                    layoutPositionBottom = layoutPositionTop;
                    layoutPositionTop -= layoutHeight;

                    loops++;
                    continue;
                }

                // TOP
                if ((alignment & 0x10) == 0x10) {
                    if (viewPoint.y == Integer.MAX_VALUE) {
                        layoutPositionTop = 0;
                    }
                    alignment = alignment ^ 0x10;
                    layoutPositionBottom = (layoutPositionTop + layoutHeight);

                    loops++;
                    continue;
                }

                // RIGHT
                if ((alignment & 8) == 8) {
                    if (viewPoint.x != Integer.MAX_VALUE) {
                        layoutPositionRight = viewPoint.x;
                    } else {
                        layoutPositionRight = viewportWidth;
                    }

                    alignment = alignment ^ 8;
                    layoutPositionLeft = layoutPositionRight - layoutWidth;
                    loops++;
                    continue;
                }

                //LEFT
                if ((alignment & 4) == 4) {
                    if (viewPoint.x != Integer.MAX_VALUE) {
                        layoutPositionLeft = viewPoint.x;
                    } else {
                        layoutPositionLeft = 0;
                    }
                    layoutPositionRight = layoutPositionLeft + layoutWidth;
                    alignment = alignment ^ 4;
                    loops++;
                    continue;
                }

                // CENTER_HORIZONTAL
                if ((alignment & 1) == 1) {

                    // Alignment 3, centering both ways, puts the middle of the child on the point.
                    // For a 60x20 child at (100,50) it is placed at 70..130 by 40..60.
                    layoutPositionLeft = layoutPositionLeft - (layoutWidth >> 1);
                    alignment = alignment ^ 1;
                    layoutPositionRight = layoutPositionLeft + layoutWidth;
                    loops++;
                    continue;
                }

                // CENTER_VERTICAL
                if ((alignment & 2) == 2) {

                    layoutPositionTop = layoutPositionTop - (layoutHeight >> 1);
                    alignment = alignment ^ 2;
                    layoutPositionBottom = layoutPositionTop + layoutHeight;
                    loops++;
                    continue;
                }

                loops++;
            }


            view.layout(
                    layoutPositionLeft + paddingDx,
                    layoutPositionTop + paddingDy,
                    layoutPositionRight + paddingDx,
                    layoutPositionBottom + paddingDy);
        }

    }

    /**
     * Returns the current rotation factor of our MapView.
     *
     * @return
     */
    public final float getMapRotation() {
        return mapRotation;
    }

    /**
     * The span of latitude represented by the current screen view.
     *
     * @return
     */
    public final int getLatitudeSpan() {
        // convert two coordinates: (0,0) and (0, view_height) and compute the span
        // of their latitudes.
        return Math.abs(projection.toGeoPoint(0, 0).latitudeE6 -
                projection.toGeoPoint(0, getHeight()).latitudeE6);
    }

    public final Point getCenterPoint() {
        return new Point(centerPoint);
    }

    /**
     * Returns our projection class.  This class is what converts Geopoints into screen points.
     *
     * @return
     */
    public final Projection getProjection() {
        return projection;

    }

    public final GeoPoint getCenter() {

        return new GeoPoint(center.latitudeE6, center.longitudeE6);
    }

    /**
     * Returns the interface to modify the point of view of a MapView.
     *
     * @return The MapController class.
     */
    public final MapController getMapController() {
        return mapController;
    }

    /**
     * Returns the caching layer that is being used to cache map tiles.
     *
     * @return
     */
    public final TileCache getTileCache() {
        return tileCache;
    }

    /**
     * Returns a list of all the @{link MapOverlay} views associated with this MapView.
     *
     * @return
     */
    public final List<MapOverlay> getOverlays() {
        return overlays.overlays;
    }

    /**
     * Queues the tiles of the visible area that are not cached for download.
     */
    public final void loadTiles() {
        if (getWidth() == 0 || getHeight() == 0 || tileCache == null || tileLayer == null || zoomLevel == 0) {
            return;
        }

        if (tileDownloader == null) {
            tileDownloader = new ThreadBasedTileDownloader(this, tileCache);
        }
        tileDownloader.flush();
        try {

            if (tileLayer.getMapType() == MapType.HYBRID && tileLayer.isDefaultMapType(MapType.SATELLITE)) {
                drawTileLayer(zoomLevel, MapType.SATELLITE, true, null, false);
            }

            if (tileLayer.isDefaultMapType(tileLayer.getMapType())) {
                drawTileLayer(zoomLevel, tileLayer.getMapType(), true, null, false);
            }
        } finally {
            tileDownloader.close();
        }

    }

    /**
     * wrapper method to set the rotation angle of our @{link MapView}
     *
     * @param angle
     */
    public final void setMapRotation(float angle) {
        if (mapRotation != angle) {

            // ensure we are a valid angle
            angle = (360 + angle) % 360;
            mapRotation = angle;

            // rotate the projection around the center point
            RotatableProjection rotatable = projection;
            int x = centerPoint.x;
            int y = centerPoint.y;
            Matrix inverseRotationMatrix = rotatable.matrix;
            Matrix rotationMatrix = rotatable.inverseMatrix;
            // Both matrices rotate about the current center pixel and must stay inverses of each
            // other; 0 resets both to identity.
            if (angle == 0) {
                inverseRotationMatrix.reset();
                rotationMatrix.reset();
            } else {
                rotationMatrix.reset();
                rotationMatrix.setRotate(-angle, x, y);
                inverseRotationMatrix.reset();
                rotationMatrix.invert(inverseRotationMatrix);
            }

            visibleRect.set(0, 0, getWidth(), getHeight());
            projection.rotateRect(visibleRect);
            // The map size becomes the bounds of the rotated view, which is larger than the view
            // for angles off the axes.
            mapWidth = visibleRect.width();
            mapHeight = visibleRect.height();
            layoutOverlays();
            postInvalidate();
        }
    }

    /**
     * Sets the scale of our MapView
     *
     * @param scale
     * @param focusX
     * @param focusY
     */
    public final void setScale(float scale, float focusX, float focusY) {

        scaleFactor = (scale);
        scaleFocus.x = (int) focusX;
        scaleFocus.y = (int) focusY;

        layoutOverlays();
    }

    /**
     * Sets the zoom level, kept within 1 to 18.
     *
     * @param level
     */
    public final void setZoomLevel(int level) {

        // Clamped to 1..18: 25 becomes 18, and 0 or -3 become 1.
        level = level > 18 ? 18 : level;
        level = level <= 0 ? 1 : level;
        setCenterAndZoom(this.center, level);
    }

    /**
     * Moves the map to the box that is centered on the current center and half the given size.
     *
     * @param dx The height of the target box in latitude microdegrees.
     * @param dy The width of the target box in longitude microdegrees.
     */
    public final void panBy(int dx, int dy) {
        // dx is halved as latitude microdegrees and dy as longitude microdegrees. Both edges are
        // shifted by 540e6 before the remainder and back by 180e6 after it, so they stay within
        // -180 to 180 degrees.
        int latE6 = dx >> 1;
        int longE6 = dy >> 1;

        // wrap the longitudes around the 180 / -180 line
        int left = ((center.longitudeE6 - longE6) + (int) (540.0 * 1E6)) % (int) (360.0 * 1E6) - (int) (180.0 * 1E6);
        int right = ((longE6 + center.longitudeE6) + (int) (540.0 * 1E6)) % (int) (360.0 * 1E6) - (int) (180.0 * 1E6);


        BoundingBox shiftBox =
                new BoundingBox(new GeoPoint(center.latitudeE6 + latE6, left), new GeoPoint(center.latitudeE6 - latE6, right));
        zoomToBounds(shiftBox, false);
    }

    /**
     * Asks the message handler for a redraw after five seconds; the given delay is not used.
     *
     * @param delayMs
     */
    public final void scheduleRedraw(long delayMs) {
        messageHandler.sendEmptyMessageDelayed(31459, 5000);
    }

    /**
     * Adds an animation to our list of operations and requests a redraw.
     *
     * @param anim
     */
    public final void addPendingOperation(MapAnimation anim) {
        pendingOperations.add(anim);
        postInvalidate();
    }

    /**
     * Given a bounding box, find the appropriate zoom level and then center the Map on the box,
     * Optionally animate to the bounding box.
     *
     * @param box
     * @param animate
     */
    public final void zoomToBounds(BoundingBox box, boolean animate) {
        // The zoom is raised to at least 6 before the bounds are measured, and stays raised even
        // when the computed zoom is rejected.
        if (zoomLevel < 6) {
            zoomLevel = 6;
        }
        viewRect.set(0, 0, getWidth(), getHeight());


        // Both size arguments are 0 here, since viewRect was just set to the view's own size.
        int ourZoom = projection.getZoomLevel(box, getWidth() - viewRect.width(), getHeight() - viewRect.height());

        if (isValidZoom(ourZoom)) {
            EventTracker.sendEvent(11);

            if (animate) {
                EventTracker.sendEvent(21);
                this.center = box.getCenter();
                EventTracker.sendEvent(23);
            }

            // With animate false only the zoom changes; the center is left as it was.
            this.zoomLevel = ourZoom;

            if (animate) {
                this.center = box.getCenter();



                // After onSizeChanged, centerPoint is the middle of viewRect, so the offset is 0.
                // On a 480x800 view both are (240,400) and the new center is the geo point at that
                // pixel.
                int newCenterX = centerPoint.x + (centerPoint.x - viewRect.centerX());
                int newCenterY = centerPoint.y + (centerPoint.y - viewRect.centerY());
                EventTracker.sendEvent(21);
                this.center = projection.toGeoPoint(newCenterX, newCenterY);
                EventTracker.sendEvent(23);
            }
            EventTracker.sendEvent(12);

        } else {
            // An invalid zoom leaves the zoom as raised above. Only the animated path moves the
            // center.
            Log.w(TAG, "Invalid zoom calculated: " + ourZoom);
            if (animate) {


                this.center = box.getCenter();



                int newCenterX = centerPoint.x + (centerPoint.x - viewRect.centerX());
                int newCenterY = centerPoint.y + (centerPoint.y - viewRect.centerY());
                EventTracker.sendEvent(21);
                this.center = projection.toGeoPoint(newCenterX, newCenterY);
                EventTracker.sendEvent(23);
            }
        }

    }

    /**
     * Registers a listener that receives the map's events on the main looper.
     *
     * @param viewListener
     */
    public final void addListener(MapViewListener viewListener) {
        // The handler runs on the main looper, so listener callbacks arrive on the UI thread.
        Looper mainLooper = getContext().getApplicationContext().getMainLooper();
        Handler handler = new Handler(mainLooper, new MapMessageCallback(this, viewListener, this));
        listenerHandlers.put(viewListener, handler);
        EventTracker.registerListener(handler);
    }

    /**
     * Sets the center and zoom level and updates the zoom buttons.
     *
     * @param point
     * @param level
     */
    public final void setCenterAndZoom(GeoPoint point, int level) {
        // No clamping here; the level is stored as given. The zoom-in button is enabled below 18
        // and zoom-out above 1.
        boolean canZoomOut = false;
        synchronized (this) {
            this.zoomLevel = level;
            this.center = point;
        }
        boolean canZoomIn = this.zoomLevel < 18;
        if (this.zoomLevel > 1) {
            canZoomOut = true;
        }
        if (zoomControlsEnabled && zoomController != null) {
            ZoomControls controls = (ZoomControls) zoomController.getZoomControls();
            controls.setIsZoomInEnabled(canZoomIn);
            controls.setIsZoomOutEnabled(canZoomOut);
        }
        if (getWidth() != 0) {
            postInvalidate();
        }
    }

    /**
     * Redraws the map when a tile of the current zoom level and map type arrives;
     * drops the tile from the memory cache if its bitmap is gone.
     *
     * @param tile
     */
    final void tileDownloaded(Tile tile) {
        // While the layer is MAP only MAP tiles trigger a redraw; otherwise any non-MAP tile does,
        // so satellite tiles under a hybrid layer count too.
        if (tileLayer != null && tile.getZoomLevel() == zoomLevel
                && (tileLayer.getMapType() == MapType.MAP ? tile.getMapType() == MapType.MAP : tile.getMapType() != MapType.MAP)) {
            if (tile.getBitmap() != null && !tile.getBitmap().isRecycled()) {
                postInvalidate();
            } else {
                tileCache.getCache(CacheLayer.MEMORY).remove(tile);
            }
        }
    }

    /**
     * Disables and hides the built in zoom buttons; the argument is not used.
     *
     * @param zoomControlsEnabled
     */
    public final void setZoomControlsEnabled(boolean zoomControlsEnabled) {
        this.zoomControlsEnabled = false;
        if (zoomController != null) {
            zoomController.setVisible(false);
        }
    }

    /**
     * Returns true if the zoom level lies within 1 to 18.
     *
     * @return
     */
    public final boolean isValidZoom(int zoomLevel) {
        return zoomLevel <= 18 && zoomLevel > 0;
    }

    /**
     * Passes the geo point on to the overlays.
     *
     * @param point
     * @return
     */
    public final boolean containsPoint(GeoPoint point) {
        return overlays.dispatchLongPress(point, this);
    }

    /**
     * returns the number of longitude degrees represented by the view area determined by this MapView
     */
    public final int getLongitudeSpan() {
        // convert two coordinates: (0,0) and (view_width, 0) and compute the span
        // of their longitudes.
        int longitude = projection.toGeoPoint(0, 0).longitudeE6;
        int secondLon = projection.toGeoPoint(getWidth(), 0).longitudeE6;

        // Example crossing the 180 line: left 179000000 and right -179000000 give
        // -179000000+360000000-179000000 = 2000000, two degrees.
        if (secondLon < longitude) {
            // we are crossing the 180 / -180 line
            secondLon = secondLon + (int) (360.0 * 1E6);
            return secondLon - longitude;
        } else {
            return Math.abs(secondLon - longitude);
        }
    }

    /**
     * flushes the map contents and breaks all circular references - to prevent memory leaks
     *
     * @see MapViewLifecycleActivity
     */
    public final void destroyMap() {

        if (mapController != null) {
            mapController.release();
            mapController = null;
        }

        if (tileDownloader != null) {
            tileDownloader.clear();
            tileDownloader = null;
        }
        if (tileCache != null) {
            tileCache.release();
            tileCache = null;

        }

        tileLayer = null;
        for (MapOverlay overlay : overlays.overlays) {
            overlay.destroy();
        }
        overlays.overlays.clear();

        if (touchHandler != null) {
            if (touchHandler instanceof TouchEventHandler) {
                TouchEventHandler.noOp();
            }
            touchHandler = null;
        }

        if (connectivityListener != null) {
            connectivityListener.unregister();
            connectivityListener = null;
        }

        if (zoomController != null) {
            zoomController.setVisible(false);
            zoomController = null;
            zoomControlsEnabled = false;

        }

        termsView = null;

        if (messageHandler != null) {
            EventTracker.unregisterListener(messageHandler);
            messageHandler = null;
        }
        for (Handler handler : listenerHandlers.values()) {
            EventTracker.unregisterListener(handler);
        }
        listenerHandlers.clear();

        projection = null;

        zoomControls = null;

        if (loadingBitmap != null) {
            loadingBitmap.recycle();
            loadingBitmap = null;
        }

        destroyDrawingCache();

        // unregister the map view from any active callbacks, this MapView is dead from here on out
        if (context instanceof MapViewLifecycleActivity) {
            ((MapViewLifecycleActivity) context).unregisterMapView(this);
        }


    }

    public final void removeListener(MapViewListener viewListener) {

        if (listenerHandlers.containsKey(viewListener)) {
            EventTracker.unregisterListener(listenerHandlers.remove(viewListener));
        }

    }

    public final int getZoomLevel() {
        return zoomLevel;
    }

    /**
     * Repositions children directly, so scale and rotation changes move them without a layout
     * pass.
     */
    public final void layoutOverlays() {
        getLeft();
        getTop();
        getLeft();
        getWidth();
        getTop();
        getHeight();

        layoutChildren();

    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return (p instanceof MapLayoutParams);

    }

    /**
     * Falls back to the view size while no map size is known.
     */
    public final int getMapWidth() {
        return mapWidth == 0 ? getWidth() : mapWidth;
    }

    /**
     * Clears the gesture flag first so tiles are queued for the final zoom.
     */
    public final void endScale() {
        isScaling = false;
        loadTiles();
    }

    public final int getMapHeight() {
        return mapHeight == 0 ? getHeight() : mapHeight;
    }

    public final void clearMemoryCache() {
        if (tileCache != null) {
            TileCacheLayer layer = tileCache.getCache(CacheLayer.MEMORY);
            if (layer != null) {
                layer.clear();
            }
        }
    }

    /**
     * Rebuilds the downloader dropped by stopTileDownload before loading.
     */
    public final void resumeTiles() {
        if (tileDownloader == null) {
            tileDownloader = new ThreadBasedTileDownloader(this, tileCache);
        }
        loadTiles();
    }

    public final void stopTileDownload() {
        if (tileDownloader != null) {
            tileDownloader.clear();
            tileDownloader = null;
        }
    }

    // //////////////////////////////////////////////////////////////////
    // ///////////////Layout Parameter Implementation ///////////////
    // //////////////////////////////////////////////////////////////////
    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {

        // Geo (0,0) with alignment 3 centers the child on that point.
        return new MapLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, new GeoPoint(0d, 0d), 3);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MapLayoutParams(getContext(), attrs);

    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
        return new MapLayoutParams(lp);
    }


    public final void flushMemoryCache() {
        if (tileCache != null) {
            TileCacheLayer layer = tileCache.getCache(CacheLayer.MEMORY);
            if (layer != null) {
                layer.clear();
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (zoomController != null && zoomControlsEnabled) {
            zoomController.setVisible(true);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (zoomController != null) {
            zoomController.setVisible(false);
        }
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        if (projection == null || getHeight() == 0 || getWidth() == 0 || canvas == null) {
            return;
        }

        try {
            Rect canvasBounds = canvas.getClipBounds();
            // A clip of 10 pixels or less on either side skips the frame entirely.
            if (canvasBounds.width() <= 10 || canvasBounds.height() <= 10) {
                return; // not fully initialized or stale canvas
            }

            // Animations only advance on frames whose clip covers the whole view. A partial redraw
            // just asks for a full one. One step runs per frame; the head is started before its
            // first step, removed and finished once step returns false, and frames keep coming
            // while the queue is non-empty.
            if (pendingOperations.size() > 0) {

                // don't do any actual movement if we are stale
                if (canvasBounds.width() != getWidth()
                        || canvasBounds.height() != getHeight()) {
                    invalidate();
                } else {
                    MapAnimation op = pendingOperations.peek();
                    if (op != runningOperation) {
                        runningOperation = op;
                        op.start();
                    }
                    if (!op.step()) {
                        pendingOperations.poll();
                        runningOperation = null;
                        op.finish();
                    }
                    if (pendingOperations.size() > 0) {
                        invalidate();
                    }
                }
            }

            canvas.save();

            if (mapRotation != 0) {
                boolean isPartial = false;

                // With a partial clip, the clip is widened to the whole view while rotating, so
                // the clip bounds read back cover the full rotated view. Restoring that clip-only
                // save keeps the rotation on the matrix.
                if (canvasBounds.width() != getWidth() || canvasBounds.height() != getHeight()) {
                    isPartial = true;
                    canvas.save(Canvas.CLIP_SAVE_FLAG);
                    canvas.clipRect(0, 0, getWidth(), getHeight(), Region.Op.REPLACE);
                }

                canvas.rotate(mapRotation, centerPoint.x, centerPoint.y);
                // need to update canvas bounds
                canvas.getClipBounds(canvasBounds);
                if (isPartial) {
                    canvas.restore();
                }
            }

            if (scaleFactor != 1) {


                canvas.save();
                Point focus = projection.rotatePoint(scaleFocus.x, scaleFocus.y, null);
                projection.fromCenteredPoint(focus.x, focus.y, focus);

                // convert to rotated points..
                canvas.scale(scaleFactor, scaleFactor, focus.x, focus.y);


                // While a pinch is active the current zoom is used. Afterwards the zoom follows
                // the scale: zoom 10 at scale 4 gives round(10-2) = 8, and at scale 0.5 gives 11.
                int mapZoom = isScaling ? zoomLevel : (int) Math.round(zoomLevel - MapUtils.log2(scaleFactor));
                GeoPoint mapCenter = center;

                // Center and zoom are swapped in only long enough to project. The point mirrored
                // across the center from the focus becomes the tile center. With center (240,400)
                // and focus (300,400) the mirror x is 180.
                if ((scaleFocus.x != centerPoint.x || scaleFocus.y != centerPoint.y)
                        && isValidZoom(mapZoom)) {

                    int origLevel = zoomLevel;
                    GeoPoint origGeo = center;
                    // we are still in a pinch zoom
                    center = projection.toGeoPoint(scaleFocus.x, scaleFocus.y);
                    zoomLevel = mapZoom;

                    int sx = (centerPoint.x + (centerPoint.x - scaleFocus.x));
                    int sy = (centerPoint.y + (centerPoint.y - scaleFocus.y));
                    mapCenter = projection.toGeoPoint(sx, sy);
                    zoomLevel = origLevel;
                    center = origGeo;
                }

                drawTiles(canvas, mapCenter, mapZoom, true);
                canvas.restore();

            }

            // The pass at the true zoom runs unless a pinch is still scaling. Mid-gesture only the
            // scaled pass above is drawn.
            if (!isScaling || scaleFactor == 1f) {
                boolean drawLoadingImage = scaleFactor == 1f;

                if (scaleFactor != 1f) {
                    loadTiles();
                }
                int loadedTiles = drawTiles(canvas, center, zoomLevel, drawLoadingImage);
                // once at least half of the visible tiles are drawn, drop the digital scale

                if (loadedTiles >= (float) tilesInView * 0.5f
                        && scaleFactor != 1f) {
                    setScale(1f, centerPoint.x, centerPoint.y);
                }

            }
            // restore the canvas back to using the rotated bounds
            canvas.restore();
            if (reticleMode == ReticleDrawMode.DRAW_RETICLE_UNDER) {
                PropertyOverlay.drawReticle(canvas, this, centerPoint);
            }
            // Draw the overlays next..

            try {
                // Overlays follow the digital scale only during the gesture.
                if (scaleFactor != 1f && isScaling) {
                    canvas.save(Canvas.MATRIX_SAVE_FLAG);
                    canvas.scale(scaleFactor, scaleFactor, scaleFocus.x, scaleFocus.y);
                }


                overlays.drawOverlays(canvas, this);
            } finally {
                if (scaleFactor != 1f && isScaling) {
                    canvas.restore();
                }
            }
            if (reticleMode == ReticleDrawMode.DRAW_RETICLE_OVER) {
                PropertyOverlay.drawReticle(canvas, this, centerPoint);
            }
            if (showLogo) {
                logoDrawable.draw(canvas);
            }
        } catch (Exception ex) {
            Log.d(TAG, ex.toString(), ex);
        }

    }

    @Override
    public void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Overlays see keys first. Otherwise the D-pad pans by a quarter of the view; on an 800
        // pixel tall view that is 200.
        if (overlays.dispatchKeyDown(keyCode, event, this)) {
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            mapController.panBy(0, -(getHeight() / 4));
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            mapController.panBy(0, getHeight() / 4);
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            mapController.panBy(getWidth() / 4, 0);
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            mapController.panBy(-(getWidth() / 4), 0);
            return true;
        }
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return overlays.dispatchKeyEvent(keyCode, event, this);

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutChildren();

    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        measureChildren(widthMeasureSpec, heightMeasureSpec);

        int width = resolveSize(getMeasuredWidth(), widthMeasureSpec);
        int height = resolveSize(getMeasuredHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);
        if (logoDrawable != null) {
            int logoHeight = logoDrawable.getIntrinsicHeight();
            int logoWidth = logoDrawable.getIntrinsicWidth();
            logoDrawable.setBounds(5, height - 5 - logoHeight, logoWidth + 5, height - 5);
        }
        if (termsView != null) {
            int w = termsView.getMeasuredWidth();
            int h = termsView.getMeasuredHeight();
            // With alignment 3 the view is centered on this anchor, so its right and bottom edges
            // sit 5 pixels inside the view. Width 480 with w 60 gives an anchor at 445 and a
            // placement of 415..475.
            int top = height - (h / 2) - 5;
            int left = width - (w / 2) - 5;
            MapLayoutParams params = new MapLayoutParams(w, h, left, top, 3);
            termsView.setLayoutParams(params);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Centers the map on the middle pixel and resets the scale focus to it. The cache is
        // resized with height before width. Event 1 is sent only on the first size, event 5 on
        // every one.
        if (w > 0 || h > 0) {
            centerPoint.set(getWidth() >> 1, getHeight() >> 1);
            if (mapRotation != 0) {
                // setMapRotation skips an unchanged angle, so the angle is cleared first: the
                // matrices then turn about the new center and the map size follows the new size.
                float angle = mapRotation;
                mapRotation = 0;
                setMapRotation(angle);
            } else {
                mapWidth = getWidth();
                mapHeight = getHeight();
            }
            scaleFocus.x = centerPoint.x;
            scaleFocus.y = centerPoint.y;

            if ( tileCache != null )
            	tileCache.resizeCache( mapHeight , mapWidth );

            if (!initialized) {
                initialized = true;
                EventTracker.sendEvent(1);

            }
            EventTracker.sendEvent(5);
            loadTiles();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // close any android keypads..
        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getWindowToken(), 0);

        // Touches are handled only when the view is clickable and enabled. Overlays go first, then
        // the touch handler; returning false lets parents take the event.
        if ( this.isClickable()&& this.isEnabled()) {
            if (zoomControlsEnabled && zoomController != null) {
                if ( !zoomController.isVisible() ) {
                    zoomController.setVisible(true);
                }
            }



            requestFocus();
            if (overlays.dispatchTouchEvent(event, this)) {
                // overlay gets first crack
                return true;

            }

            if (touchHandler != null && touchHandler.onTouchEvent(event)) {
                return true;

            }
        }

        return false;
    }

    @Override
    public boolean onTrackballEvent(MotionEvent event) {
        if (!overlays.dispatchTap(event, this)) {
            // use default
            if (trackballHandler == null) {

                trackballHandler = new DefaultTrackballHandler(this);
            }
            DefaultTrackballHandler handler = trackballHandler;
            // Masking with ACTION_MASK drops the pointer index bits, leaving the action.
            int action = event.getAction() & MotionEvent.ACTION_MASK;
            if (action == MotionEvent.ACTION_DOWN) {
                // a press toggles between zooming and panning
                handler.zoomMode = !handler.zoomMode;
                Message message = Message.obtain();
                message.what = 6;
                message.getData().putBoolean("state", handler.zoomMode);
                EventTracker.sendMessage(message);
            } else if (action == MotionEvent.ACTION_MOVE) {
                // One zoom step per move event: positive y zooms out, negative y zooms in.
                if (handler.zoomMode) {
                    Log.d("com.solviren.android.maps.defaulttrackballhandler", "zoom mode:" + event.getY());
                    if (event.getY() != 0.0) {
                        if (0.0F < event.getY()) {
                            handler.mapView.mapController.zoomOut();
                        } else {
                            handler.mapView.mapController.zoomIn();
                        }
                    }
                } else {
                    // Trackball offsets are scaled by 100 and negated: x 0.5 pans by -50.
                    float dx = -(event.getX() * 100.0F);
                    float dy = -(event.getY() * 100.0F);
                    handler.mapView.mapController.panBy((int) dx, (int) dy);
                }
            }
        }
        // Trackball events are always consumed, even ones that neither tap nor move.
        return true;

    }


}
