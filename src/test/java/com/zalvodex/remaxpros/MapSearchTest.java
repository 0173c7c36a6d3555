/*
 * Checks the map screen, opened from the home screen, for area searches with paging, zooming, a
 * place lookup by name, a search over a drawn area, following the device's location, the alerts
 * entry and what happens when the connection is lost. Each test registers a user and opens the map
 * through AppDriver. It then acts on the map's buttons, action items or touch events and polls the
 * status label and AppDriver.pins() until the reply shows. The expected listings are worked out
 * separately: the seed file's rows go through the map's current projection to find which ones are
 * on screen. The Network shadow and the tests share one static flag, and the @After method clears
 * it after each test.
 */
package com.zalvodex.remaxpros;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.solviren.android.maps.MapView;
import com.solviren.android.maps.MyLocationOverlay;

import java.io.IOException;
import java.net.UnknownHostException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.protocol.HttpContext;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.ForType;

import unnamed.GeoPoint;
import unnamed.MapOverlay;

/** J4-J7: the map screen's searches, from the home screen's buttons, against stubs/. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "org.apache.http.impl.client", shadows = MapSearchTest.Network.class)
public class MapSearchTest {
    /** The device's network: while it is down no request gets through and no host name resolves. */
    @Implements(value = AbstractHttpClient.class, isInAndroidSdk = false)
    public static class Network {
        /**
         * Static, so one flag governs every shadowed client in the process; the failure test sets
         * it and networkUp clears it.
         */
        static boolean down;
        @RealObject private AbstractHttpClient client;

        @Implementation
        protected HttpResponse execute(HttpHost target, HttpRequest request, HttpContext context) throws IOException {
            if (down) throw new UnknownHostException(target.getHostName());
            // Calling client.execute here would enter this shadow again and recurse; the
            // reflector's Direct method runs the real, unshadowed implementation instead.
            return reflector(Direct.class, client).execute(target, request, context);
        }

        /**
         * Reflector accessor: methods marked Direct skip the shadow and reach AbstractHttpClient's
         * own code.
         */
        @ForType(AbstractHttpClient.class)
        interface Direct {
            @org.robolectric.util.reflector.Direct
            HttpResponse execute(HttpHost target, HttpRequest request, HttpContext context);
        }
    }

    /**
     * The map activity under test; tests that reopen the map reassign it.
     */
    private MapViewActivity map;

    @Before
    public void device() throws Exception {
        AppDriver.startServers();
        // Fine and coarse location are granted so that the gps item's requests and the fixes fed
        // by fix() can reach the map.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCESS_FINE_LOCATION",
                "android.permission.ACCESS_COARSE_LOCATION");
        LocationManager lm = locationManager();
        // Both providers are enabled; fix() simulates locations on the GPS provider.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
    }

    @After
    public void networkUp() {
        // JUnit runs @After even when a test fails, so an outage set by one test cannot carry into
        // the next.
        Network.down = false;
    }

    @Test
    public void searchShowsTheVisibleAreasListingsAsPinsAndPages() throws Exception {
        openMap("j4");
        List<String> inView = listingsIn(0, 0, mapView().getWidth(), mapView().getHeight());
        // With this user's starting view, 36 seeded listings fall inside the whole map rectangle.
        assertEquals(36, inView.size());
        search("Found");
        assertEquals(" Found 36 Matches.\n Page #1/2", status());
        // Kept as a set so that page 2's pins can be merged in; a listing shown on both pages
        // would leave the union short of 36.
        Set<String> seen = new HashSet<String>(AppDriver.pins());
        // 36 matches at 30 per page give two pages: 30 distinct pins on page 1 and the remaining 6
        // on page 2.
        assertEquals(30, seen.size());
        assertTrue(map.findViewById(R.id.btnNextPage).isEnabled());
        map.findViewById(R.id.btnNextPage).performClick();
        assertTrue(AppDriver.waitFor(() -> status().contains("Page #2/2") && AppDriver.pins().size() == 6, 10000));
        assertTrue(map.findViewById(R.id.btnPrevPage).isEnabled());
        assertFalse(map.findViewById(R.id.btnNextPage).isEnabled());
        seen.addAll(AppDriver.pins());
        // The union of both pages must equal exactly the listings in view, with none missing and
        // none from outside the view.
        assertEquals(new HashSet<String>(inView), seen);
    }

    @Test
    public void zoomButtonsThenAnAreaWithoutListingsSaysSo() throws Exception {
        openMap("empty");
        // The map starts at level 9; in, in, out, in ends at 11, and zoom() waits for each level
        // before the next click.
        assertEquals(9, mapView().getZoomLevel());
        zoom(R.id.btnZoomIn, 10);
        zoom(R.id.btnZoomIn, 11);
        zoom(R.id.btnZoomOut, 10);
        zoom(R.id.btnZoomIn, 11);
        // The zoomed view is confirmed to hold no seeded listings, so the empty reply is the
        // expected one.
        assertEquals(0, listingsIn(0, 0, mapView().getWidth(), mapView().getHeight()).size());
        search("No Results");
        assertEquals("No Results Found. Please edit your search and tap the 'search' button again.", status());
        assertEquals(0, AppDriver.pins().size());
        GeoPoint centre = mapView().getCenter();
        // Going back to home and opening the map again must restore the zoom level of 11 and the
        // centre latitude, to within 1e-4 degrees.
        map = AppDriver.openMap((MainActivity) AppDriver.back());    // opened again: where it was left
        assertEquals(11, mapView().getZoomLevel());
        assertEquals(centre.getLatitude(), mapView().getCenter().getLatitude(), 1e-4);
    }

    @Test
    public void aPlaceFoundByNameIsCentredAndSearched() throws Exception {
        openMap("j5");
        // Steps from 9 to 12 one level per click, because zoom() waits for an exact level after
        // each click.
        for (int level = 10; level <= 12; level++) zoom(R.id.btnZoomIn, level);
        AppDriver.type(map, R.id.searchQuery, "Byers");
        map.findViewById(R.id.searchButton).performClick();
        // The lookup answers with a chooser dialog, which arrives asynchronously, so it is polled
        // for.
        assertTrue(AppDriver.waitFor(() -> AppDriver.latestAlert() != null && AppDriver.latestAlert().isShowing(), 10000));
        AlertDialog places = AppDriver.latestAlert();
        assertEquals("Available Matches", shadowOf(places).getTitle().toString());
        // The not-found message must not show together with the chooser.
        assertFalse(status().startsWith("That place could not be found"));
        List<CharSequence> items = Arrays.asList(shadowOf(places).getItems());
        assertEquals(10, items.size());
        for (CharSequence item : items) assertTrue(item.toString().contains("Byers, CO 80103"));
        // The item is picked by its exact text, so the index is wherever that entry sits among the
        // ten.
        shadowOf(places).clickOnItem(items.indexOf("Byers, CO 80103, USA"));
        assertTrue(AppDriver.waitFor(() -> status().contains("Found"), 10000));
        GeoPoint centre = mapView().getCenter();
        // Picking the place centres the map on it, to within 1e-5 degrees.
        assertEquals(39.7114, centre.getLatitude(), 1e-5);
        assertEquals(-104.2277, centre.getLongitude(), 1e-5);
        List<String> inView = listingsIn(0, 0, mapView().getWidth(), mapView().getHeight());
        assertEquals(12, inView.size());
        // 12 matches fit on one page, so the status carries no page line.
        assertEquals(" Found 12 Matches. ", status());
        assertEquals(new HashSet<String>(inView), new HashSet<String>(AppDriver.pins()));
    }

    @Test
    public void aDrawnAreaIsSearchedAndCancelLeavesTheMap() throws Exception {
        openMap("j6");
        search("Found");
        // The test moves to page 2 first, so the drawn search has to replace a paged result.
        map.findViewById(R.id.btnNextPage).performClick();
        assertTrue(AppDriver.waitFor(() -> status().contains("Page #2/2"), 10000));
        AppDriver.tapItem(map, "draw");
        AppDriver.waitFor(() -> status().startsWith("Draw a line"), 2000);
        // While drawing, the draw item's label reads reset.
        assertEquals("reset", label("draw"));
        // A fixed point is projected to screen pixels and a 40-pixel square is built around it;
        // the 12 seeded listings inside that square are the expected result.
        Point town = mapView().getProjection().toScreen(new GeoPoint(39.7383, -104.3233), new Point());
        int l = town.x - 20, t = town.y - 20, r = town.x + 20, b = town.y + 20;
        List<String> inside = listingsIn(l, t, r, b);
        assertEquals(12, inside.size());
        long now = SystemClock.uptimeMillis();
        // Five points trace the square's four edges and return to the starting corner to close it.
        int[][] stroke = {{l, t}, {r, t}, {r, b}, {l, b}, {l, t}};
        for (int i = 0; i < stroke.length; i++) {
            // The first point is ACTION_DOWN, the last ACTION_UP and the three between
            // ACTION_MOVE; all share one down time, and event times step by 50 ms, so they form a
            // single gesture.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == stroke.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            mapView().dispatchTouchEvent(MotionEvent.obtain(now, now + i * 50, action, stroke[i][0], stroke[i][1], 0));
        }
        assertTrue(AppDriver.waitFor(() -> status().contains("Found"), 10000));
        assertEquals(" Found 12 Matches. ", status());
        assertEquals(new HashSet<String>(inside), new HashSet<String>(AppDriver.pins()));
        GeoPoint centre = mapView().getCenter();
        // A second tap on the draw item cancels drawing: the label goes back to draw, the centre
        // stays the same and the drawn search's 12 pins remain.
        AppDriver.tapItem(map, "draw");
        AppDriver.waitFor(() -> status().equals("Drawing canceled."), 2000);
        assertEquals("draw", label("draw"));
        assertEquals(centre, mapView().getCenter());
        assertEquals(12, AppDriver.pins().size());
        // A plain search afterwards covers the whole view again, giving 36 matches over two pages.
        search("Found");
        assertEquals(" Found 36 Matches.\n Page #1/2", status());
        AppDriver.tapItem(map, "draw");             // a bare tap while drawing: a polygon without area holds none
        now = SystemClock.uptimeMillis();
        // Down and up at the same pixel, 5 from the left and bottom edges, with no move between
        // them.
        mapView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, mapView().getHeight() - 5, 0));
        mapView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, mapView().getHeight() - 5, 0));
        assertTrue(AppDriver.waitFor(() -> status().startsWith("No Results Found"), 10000));
    }

    @Test
    public void theMapCentresOnTheDevicesFixAndFollowsIt() throws Exception {
        openMap("j7");
        // The first tap only shows a hint and adds no location layer; the second tap starts
        // finding the position.
        AppDriver.tapItem(map, "gps");
        assertTrue(AppDriver.waitFor(() -> status().startsWith("Move and zoom"), 2000));
        assertEquals(0, locationLayers());
        AppDriver.tapItem(map, "gps");
        assertTrue(AppDriver.waitFor(() -> status().equals("Finding position..."), 2000));
        // The first fix centres the map on it at zoom 16 and adds exactly one MyLocationOverlay.
        fix(39.7180, -104.2300);
        assertTrue(AppDriver.waitFor(() -> status().equals("Found your location"), 5000));
        assertEquals(16, mapView().getZoomLevel());
        assertEquals(39.7180, mapView().getCenter().getLatitude(), 1e-5);
        assertEquals(-104.2300, mapView().getCenter().getLongitude(), 1e-5);
        assertEquals(1, locationLayers());
        fix(39.7200, -104.2250);
        // The condition is never true, so this just waits the full 200 ms for the map to follow
        // the second fix; the result is ignored.
        AppDriver.waitFor(() -> false, 200);
        assertEquals(39.7200, mapView().getCenter().getLatitude(), 1e-5);
        assertEquals(-104.2250, mapView().getCenter().getLongitude(), 1e-5);
    }

    @Test
    public void alertsFromHomeWithoutAnAlertSaySo() throws Exception {
        // A newly registered user has no saved alert, so the Alerts button must open the map with
        // the no-alerts message and no pins.
        AppDriver.register("Sam", "Park", "saved@example.org").findViewById(R.id.btnAlerts).performClick();
        map = (MapViewActivity) AppDriver.follow(5000);
        // The current status is passed as the assertion message, so a failure shows what the label
        // actually said.
        assertTrue(status(), AppDriver.waitFor(() -> status().equals("No alerts were found. Tap to 'edit' or to 'search' the map right away."), 10000));
        assertEquals(0, AppDriver.pins().size());
    }

    @Test
    public void aFailedRequestKeepsThePinsAndTellsTheUser() throws Exception {
        openMap("failed");
        search("Found");
        // Pins from a successful search are captured before the connection goes down.
        List<String> before = AppDriver.pins();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network info and failing every HTTP execute together take the
        // connection away both as the device reports it and for each request.
        shadowOf(cm).setActiveNetworkInfo(null);
        Network.down = true;
        search("No Results");
        assertEquals("No Results Found. Please check your wireless connection and try again.", status());
        assertEquals("No Internet Connection", shadowOf(AppDriver.latestAlert()).getTitle().toString());
        // List equality: the failed search must leave the same pins, in the same order.
        assertEquals(before, AppDriver.pins());
    }

    // --- helpers ---

    private void openMap(String who) throws Exception {
        // The given name becomes the email's local part, so each test registers its own user.
        map = AppDriver.openMap(AppDriver.register("Map", "User", who + "@example.org"));
    }

    private MapView mapView() {
        return map.getMapView();
    }

    private String status() {
        return ((TextView) map.findViewById(R.id.statusBarLabel)).getText().toString();
    }

    private String label(String item) {
        // Reads the label view inside the named action item of the map's action bar.
        return ((TextView) map.getMapActionBar().findActionView(item).findViewById(R.id.itemLabel)).getText().toString();
    }

    /** The search item, then waits until the reply's status line shows. */
    private void search(String reply) {
        AppDriver.tapItem(map, "search");
        // Checked at once after the tap, before any reply can arrive.
        assertEquals("Searching...", status());
        assertTrue(status(), AppDriver.waitFor(() -> status().contains(reply), 10000));
    }

    private int locationLayers() {
        int n = 0;
        // Counts only overlays that are MyLocationOverlay instances.
        for (MapOverlay o : mapView().getOverlays()) if (o instanceof MyLocationOverlay) n++;
        return n;
    }

    /** Clicks a zoom button, then draws frames as the screen would until the map settles at the level. */
    private void zoom(int button, int level) {
        map.findViewById(button).performClick();
        // One off-screen frame the size of the map is reused for each poll. Every poll draws a
        // frame and then requires both the target level and a scale factor of exactly 1, so a zoom
        // that is still scaling does not count as settled.
        Bitmap frame = Bitmap.createBitmap(mapView().getWidth(), mapView().getHeight(), Bitmap.Config.ARGB_8888);
        assertTrue(AppDriver.waitFor(() -> {
            mapView().draw(new Canvas(frame));
            return mapView().getZoomLevel() == level && mapView().scaleFactor == 1f;
        }, 5000));
    }

    private static LocationManager locationManager() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    private static void fix(double lat, double lon) {
        // GPS location with an accuracy of 15 metres, stamped with the current wall-clock time.
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setAccuracy(15);
        l.setTime(System.currentTimeMillis());
        shadowOf(locationManager()).simulateLocation(l);
    }

    /** The stub's seed listings (stubs/data/listings.tsv), one array of columns each. */
    private static List<String[]> listings() throws Exception {
        List<String[]> out = new ArrayList<String[]>();
        // The directory comes from the stubs.dir system property and defaults to stubs, relative
        // to the working directory.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("stubs.dir", "stubs"), "data", "listings.tsv"))) {
            // Comment lines and the header row, which starts with the Ln column, are skipped; the
            // limit of -1 keeps trailing empty columns so the column indexes stay fixed.
            if (!line.startsWith("#") && !line.startsWith("Ln\t")) out.add(line.split("\t", -1));
        }
        return out;
    }

    /** The stub's listings that the map shows within the given screen rectangle. */
    private List<String> listingsIn(int left, int top, int right, int bottom) throws Exception {
        List<String> out = new ArrayList<String>();
        for (String[] l : listings()) {
            // Columns 6 and 7 are parsed as latitude and longitude and projected with the map's
            // projection at the moment of the call.
            Point p = mapView().getProjection().toScreen(new GeoPoint(Double.parseDouble(l[6]), Double.parseDouble(l[7])), new Point());
            // Half-open bounds: left and top are inclusive, right and bottom exclusive, so the
            // full view is 0 to width by 0 to height; column 0, the listing number, is what is
            // returned.
            if (p.x >= left && p.x < right && p.y >= top && p.y < bottom) out.add(l[0]);
        }
        return out;
    }
}
