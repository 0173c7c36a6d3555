package com.zalvodex.remaxpros;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.solviren.android.maps.MapView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import unnamed.CacheLayer;
import unnamed.GeoPoint;
import unnamed.MapHelper;
import unnamed.MapType;
import unnamed.Projection;
import unnamed.Tile;

/** J18: the map library as the map screen holds it, then the projection, tile and zoom rules it rests on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class MapLibraryTest {
    /** The stub's tile: a flat fill with a one-pixel line along its top and left edges. */
    private static final int TILE_FILL = 0xffeeece4, TILE_LINE = 0xffcdc8be;

    @Before
    public void servers() throws Exception {
        AppDriver.startServers();
    }

    @Test
    public void mapScreenShowsTilesPansZoomsTapsPinsAndFollowsMe() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        Activity screen = AppDriver.openMap(AppDriver.register("Mia", "Mapper", "mia.mapper@example.com"));
        MapView map = (MapView) screen.findViewById(R.id.mapview);
        int cx = map.getWidth() / 2, cy = map.getHeight() / 2;
        Projection proj = map.getProjection();

        // Tiles for the centre and zoom arrive from the tile server and cover the whole view, corner to corner.
        assertTrue(frames(map, () -> covered(frame(map)), 10000));

        // A search of the visible area puts pins on the map. A drag that starts on a pin's head is not taken by the
        // pins: it pans the map, the point under the finger staying under it, and brings that pin to the centre.
        screen.findViewById(R.id.searchButton).performClick();
        assertTrue(frames(map, () -> MapHelper.resultsOverlay != null && MapHelper.resultsOverlay.getItemCount() > 0, 10000));
        PropertyItem pin = pinNearCentre(map);
        Point at = proj.toScreen(pin.getLocation(), null);
        cx = map.getWidth() / 2;
        cy = map.getHeight() / 2;
        drag(map, at.x, at.y - 15, cx - at.x, cy - at.y);
        frames(map, () -> false, 100);
        assertNear(new Point(cx, cy), proj.toScreen(pin.getLocation(), null));
        // The D-pad, as the focused map gets it: Up shows more of the north, the pin a quarter of the view lower; Down back.
        int quarter = map.getHeight() / 4, middle = cy;
        map.onKeyDown(KeyEvent.KEYCODE_DPAD_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
        assertTrue(frames(map, () -> Math.abs(proj.toScreen(pin.getLocation(), null).y - middle - quarter) <= 2, 5000));
        map.onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        assertTrue(frames(map, () -> Math.abs(proj.toScreen(pin.getLocation(), null).y - middle) <= 2, 5000));
        // The trackball: a press longer than a tap, let go before a long press, then a roll moves the focus to the next pin.
        long t = SystemClock.uptimeMillis();
        map.onTrackballEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        map.onTrackballEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        int focus = MapHelper.resultsOverlay.focusedIndex;
        map.onTrackballEvent(MotionEvent.obtain(t + 1000, t + 1000, MotionEvent.ACTION_MOVE, 0.02f, 0, 0));
        assertEquals(focus + 1, MapHelper.resultsOverlay.focusedIndex);

        // The zoom buttons, then a tap on the pin's head opens that pin's balloon.
        int zoom = map.getZoomLevel();
        for (int i = 1; i <= 5; i++) {
            int level = zoom + i;
            screen.findViewById(R.id.btnZoomIn).performClick();
            assertTrue(frames(map, () -> map.getZoomLevel() == level && map.scaleFactor == 1f, 5000));
        }
        screen.findViewById(R.id.btnZoomOut).performClick();
        assertTrue(frames(map, () -> map.getZoomLevel() == zoom + 4 && map.scaleFactor == 1f, 5000));
        assertFalse(AppDriver.texts(map).contains(pin.getTitle()));
        at = proj.toScreen(pin.getLocation(), null);
        touch(map, MotionEvent.ACTION_DOWN, at.x, at.y - 15);
        touch(map, MotionEvent.ACTION_UP, at.x, at.y - 15);
        frames(map, () -> false, 200);
        assertTrue(AppDriver.texts(map).contains(pin.getTitle()));

        // A double tap and a pinch (fingers 100 px apart spread to 200), off the pin, each end at the next level.
        touch(map, MotionEvent.ACTION_DOWN, cx, cy + 60);
        touch(map, MotionEvent.ACTION_UP, cx, cy + 60);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(80));
        touch(map, MotionEvent.ACTION_DOWN, cx, cy + 60);
        touch(map, MotionEvent.ACTION_UP, cx, cy + 60);
        assertTrue(frames(map, () -> map.getZoomLevel() == zoom + 5 && map.scaleFactor == 1f, 5000));
        pinch(map, cx, cy + 60, 50, 100);
        assertTrue(frames(map, () -> map.getZoomLevel() == zoom + 6 && map.scaleFactor == 1f && !map.isScaling, 5000));

        // A fix from the location manager centres the map on it with my-location's marker; the next fix moves both.
        LocationManager lm = (LocationManager) screen.getSystemService(Context.LOCATION_SERVICE);
        GeoPoint first = new GeoPoint(39.7392, -104.9903), second = new GeoPoint(39.7402, -104.9903);
        shadowOf(lm).simulateLocation(location(first));
        assertTrue(frames(map, () -> map.getZoomLevel() == 16 && isTile(frame(map).getPixel(5, 5)), 10000));
        cx = map.getWidth() / 2;
        cy = map.getHeight() / 2;
        assertNear(new Point(cx, cy), proj.toScreen(first, null));
        assertFalse(isTile(frame(map).getPixel(cx, cy)));
        shadowOf(lm).simulateLocation(location(second));
        assertTrue(frames(map, () -> isTile(frame(map).getPixel(5, 5)), 10000));
        assertNear(new Point(cx, cy), proj.toScreen(second, null));
        Point old = proj.toScreen(first, null);
        assertTrue(old.y > cy + 50);
        Bitmap now = frame(map);
        assertFalse(isTile(now.getPixel(cx, cy)));
        assertTrue(isTile(now.getPixel(old.x, old.y)));
    }

    @Test
    public void projectionRoundTripsAndWrapsTheDateLine() throws Exception {
        MapView map = bareMap();
        Projection proj = map.getProjection();
        int cx = map.getWidth() / 2, cy = map.getHeight() / 2;
        for (int zoom : new int[] {1, 9, 18}) {
            map.getMapController().setZoom(zoom);
            for (Point p : new Point[] {new Point(cx - 100, cy - 100), new Point(cx, cy), new Point(cx + 137, cy + 95)}) {
                assertNear(p, proj.toScreen(proj.toGeoPoint(p.x, p.y), null));
            }
            GeoPoint g = new GeoPoint(39.7392, -104.9903);
            GeoPoint back = proj.toGeoPoint(proj.toScreen(g, null).x, proj.toScreen(g, null).y);
            double metresPerPixel = 156543.0 / (1 << zoom);
            assertTrue(Math.abs(back.getLatitude() - g.getLatitude()) * 111000 <= 2 * metresPerPixel);
            assertTrue(Math.abs(back.getLongitude() - g.getLongitude()) * 111000 <= 2 * metresPerPixel);
        }
        // Across the 180° line the nearer copy of a point is used, and screen points past it wrap to the west.
        map.getMapController().setZoom(5);
        map.getMapController().setCenter(new GeoPoint(0.0, 179.9));
        Point east = proj.toScreen(new GeoPoint(0.0, -179.9), null);
        assertTrue(east.x > cx && east.x < cx + 10);
        assertTrue(proj.toGeoPoint(cx + 60, cy).longitudeE6 < -170000000);
    }

    @Test
    public void tilesAreNumberedFromTheNorthWestWrapInLongitudeAndStopAtThePoles() throws Exception {
        MapView map = bareMap();
        // Zoom 1 centred on 0,0: the whole 2x2 world is in view and fetched.
        map.getMapController().setZoom(1);
        map.getMapController().setCenter(new GeoPoint(0, 0));
        assertTrue(AppDriver.waitFor(() -> cached(map, 1, 0, 0) && cached(map, 1, 1, 0) && cached(map, 1, 0, 1) && cached(map, 1, 1, 1), 10000));
        // Zoom 4 at the date line's north-west edge of the world: the last and first columns, the top row and
        // the one below it, nothing above the top.
        map.getMapController().setZoom(4);
        map.getMapController().setCenter(new GeoPoint(84.9, 179.9));
        assertTrue(AppDriver.waitFor(() -> cached(map, 4, 15, 0) && cached(map, 4, 0, 0) && cached(map, 4, 0, 1), 10000));
        // Centred just below the top of the last row (15, world y 3840 of 4096): rows 14 and 15, no row 16 below.
        map.getMapController().setCenter(new GeoPoint(Math.toDegrees(Math.atan(Math.sinh(-0.875 * Math.PI))) - 0.00001, 0.0));
        assertTrue(AppDriver.waitFor(() -> cached(map, 4, 8, 15) && cached(map, 4, 7, 15) && cached(map, 4, 8, 14), 10000));
        assertFalse(AppDriver.waitFor(() -> cached(map, 4, 8, 16) || cached(map, 4, 7, 16), 500));
    }

    @Test
    public void zoomStaysWithinOneToEighteen() throws Exception {
        MapView map = bareMap();
        map.getMapController().setZoom(25);
        assertEquals(18, map.getZoomLevel());
        assertFalse(map.getMapController().zoomIn());
        pinch(map, map.getWidth() / 2, map.getHeight() / 2, 50, 100);
        frames(map, () -> false, 600);
        assertEquals(18, map.getZoomLevel());
        map.getMapController().setZoom(0);
        assertEquals(1, map.getZoomLevel());
        assertFalse(map.getMapController().zoomOut());
        map.getMapController().setZoom(2);
        assertTrue(map.getMapController().zoomOut());
        assertTrue(frames(map, () -> map.getZoomLevel() == 1 && map.scaleFactor == 1f, 5000));
    }

    // ---- helpers -----------------------------------------------------------------------------------------------

    private static MapView bareMap() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MapView map = new MapView(activity, "");
        map.setClickable(true);
        activity.setContentView(map);
        AppDriver.waitFor(() -> map.getWidth() > 0, 2000);
        return map;
    }

    private static boolean cached(MapView map, int z, int x, int y) {
        return map.getTileCache().getCache(CacheLayer.MEMORY).contains(new Tile(x, y, 0, 0, z, "mqosm", MapType.MAP));
    }

    private static Bitmap frame(MapView map) {
        Bitmap b = Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888);
        map.draw(new Canvas(b));
        return b;
    }

    /** Draws frames (the map steps its animations in onDraw) and runs the looper until the condition holds. */
    private static boolean frames(MapView map, BooleanSupplier condition, long millis) {
        return AppDriver.waitFor(() -> {
            frame(map);
            return condition.getAsBoolean();
        }, millis);
    }

    private static boolean isTile(int pixel) {
        return pixel == TILE_FILL || pixel == TILE_LINE;
    }

    private static boolean covered(Bitmap b) {
        int w = b.getWidth(), h = b.getHeight();
        return isTile(b.getPixel(3, 3)) && isTile(b.getPixel(w - 3, 3)) && isTile(b.getPixel(w / 2, h - 3))
                && isTile(b.getPixel(3, h / 2 + 60)) && isTile(b.getPixel(w - 3, h / 2 - 60));
    }

    private static void assertNear(Point expected, Point actual) {
        assertTrue(expected + " vs " + actual, Math.abs(expected.x - actual.x) <= 2 && Math.abs(expected.y - actual.y) <= 2);
    }

    /** The pin nearest the centre that shares its spot with no other pin (none within 2 px at this zoom). */
    private static PropertyItem pinNearCentre(MapView map) {
        Projection proj = map.getProjection();
        PropertyItem best = null;
        double bestDistance = Double.MAX_VALUE;
        for (int i = 0; i < MapHelper.resultsOverlay.getItemCount(); i++) {
            Point p = proj.toScreen(MapHelper.resultsOverlay.getItemAt(i).getLocation(), null);
            boolean alone = true;
            for (int j = 0; j < MapHelper.resultsOverlay.getItemCount() && alone; j++) {
                Point q = proj.toScreen(MapHelper.resultsOverlay.getItemAt(j).getLocation(), null);
                alone = i == j || Math.hypot(p.x - q.x, p.y - q.y) > 2;
            }
            double d = Math.hypot(p.x - map.getWidth() / 2, p.y - map.getHeight() / 2);
            if (alone && d < bestDistance) {
                best = MapHelper.resultsOverlay.getItemAt(i);
                bestDistance = d;
            }
        }
        assertNotNull(best);
        return best;
    }

    private static Location location(GeoPoint g) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(g.getLatitude());
        l.setLongitude(g.getLongitude());
        l.setAccuracy(20);
        l.setTime(System.currentTimeMillis());
        return l;
    }

    private static long downTime;

    private static void touch(MapView map, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        if (action == MotionEvent.ACTION_DOWN) downTime = now;
        map.dispatchTouchEvent(MotionEvent.obtain(downTime, now, action, x, y, 0));
    }

    private static void drag(MapView map, int x, int y, int dx, int dy) {
        touch(map, MotionEvent.ACTION_DOWN, x, y);
        for (int i = 1; i <= 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            touch(map, MotionEvent.ACTION_MOVE, x + dx * i / 5f, y + dy * i / 5f);
        }
        // The finger rests before it lifts, so the drag ends without a fling.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        touch(map, MotionEvent.ACTION_MOVE, x + dx, y + dy);
        touch(map, MotionEvent.ACTION_UP, x + dx, y + dy);
    }

    /** Two fingers either side of (x, y), from `from` to `to` px off it, then lifted. */
    private static void pinch(MapView map, int x, int y, int from, int to) {
        touch(map, MotionEvent.ACTION_DOWN, x - from, y);
        touch2(map, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x, y, from);
        for (int i = 1; i <= 5; i++) {
            touch2(map, MotionEvent.ACTION_MOVE, x, y, from + (to - from) * i / 5);
            frame(map);
            AppDriver.waitFor(() -> true, 0);
        }
        touch2(map, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x, y, to);
        touch(map, MotionEvent.ACTION_UP, x - to, y);
    }

    private static void touch2(MapView map, int action, int x, int y, int off) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = i == 0 ? x - off : x + off;
            coords[i].y = y;
        }
        map.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }
}
