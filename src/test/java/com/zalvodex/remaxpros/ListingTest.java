/*
 * End-to-end tests of a listing's screens, each starting from a fresh registration and a map
 * search made through AppDriver. searchedMap fills the static MapHelper.resultsOverlay, which the
 * map pins, the results list and the saved-listings map all read, so it must run before openList
 * and openRow. The assertions compare what screens show with the listing JSON that
 * MapViewActivity.findListing returns for an MLS number. The DeviceSurfaceView shadow gives the
 * camera preview a drawable surface, so a photo can be taken.
 */
package com.zalvodex.remaxpros;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.WebView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Proxy;
import java.text.NumberFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import hillside.ImageGallery;
import propertylist.PropertyListActivity;
import unnamed.BalloonOverlayView;
import unnamed.MapHelper;

/** J10-J12, J14-J16: results list, listing details, saving, its web pages, payments, snap to view. */
@RunWith(RobolectricTestRunner.class)
public class ListingTest {
    @Before
    public void servers() throws Exception {
        AppDriver.startServers();
        // Location and camera permissions are granted before any activity starts, so the map's
        // location fix and the camera screen pass their permission checks.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCESS_FINE_LOCATION",
                "android.permission.ACCESS_COARSE_LOCATION", "android.permission.CAMERA");
    }

    @Test
    public void resultsListShowsEachListingAndARowOpensIt() throws Exception {
        PropertyListActivity list = openList(searchedMap("list@details.example"));
        ListView rows = (ListView) list.findViewById(R.id.propertyList);
        // The list is built from the same overlay as the pins, so the row count must equal the pin
        // count.
        assertEquals(MapHelper.resultsOverlay.getItemCount(), rows.getCount());
        assertTrue(rows.getCount() > 1);
        // getChildAt counts visible children, so this relies on the list being unscrolled: child 1
        // is position 1, the overlay's item 1.
        View row = rows.getChildAt(1);
        String ln = MapHelper.resultsOverlay.getItemAt(1).getMlsNumber();
        JSONObject l = MapViewActivity.findListing(ln);
        // The baths value is parsed and printed as a double, so a "Ba" of "2" shows as "2.0". The
        // second text is the row's position, "1".
        assertEquals(Arrays.asList(" MLS# " + ln, "1", l.getString("Address"),
                "Beds: " + l.getString("Br") + "\t Baths: " + Double.parseDouble(l.getString("Ba")) + " " + l.getString("Price"),
                "Broker: " + l.getString("Bkr")), AppDriver.texts(row).subList(0, 5));
        // Row thumbnails load asynchronously, so the test polls for up to 5 s.
        assertTrue(AppDriver.waitFor(() -> ((ImageView) row.findViewById(R.id.list_image)).getDrawable() != null, 5000));

        rows.performItemClick(row, 1, rows.getItemIdAtPosition(1));
        Activity details = AppDriver.follow(3000);
        assertTrue(details instanceof PropertyDetails);
        // containsAll is used because the details screen shows these texts among others, in its
        // own order.
        assertTrue(AppDriver.texts(root(details)).containsAll(Arrays.asList("MLS# " + ln, l.getString("Address"))));
    }

    @Test
    public void aTappedPinShowsItsListingAndTheViewIsReported() throws Exception {
        MapViewActivity map = searchedMap("pin@details.example");
        // The tap goes 2 px above the pin's projected point, where its marker is drawn.
        Point at = map.getMapView().getProjection().toScreen(MapHelper.resultsOverlay.getItemAt(0).getLocation(), null);
        touch(map.getMapView(), at.x, at.y - 2);
        View balloon = balloon(map);
        // If several pins carry the same address, the last match in overlay order is kept.
        PropertyItem pin = null;                    // the tapped pin: the one whose address its balloon shows
        for (int j = 0; j < MapHelper.resultsOverlay.getItemCount(); j++) {
            if (AppDriver.texts(balloon).contains(MapHelper.resultsOverlay.getItemAt(j).getAddress())) pin = MapHelper.resultsOverlay.getItemAt(j);
        }
        assertTrue(pin != null);
        View small = balloon.findViewById(R.id.propPhotoSmall);
        assertTrue(AppDriver.waitFor(() -> small.getVisibility() == View.VISIBLE, 5000));
        // far starts as at, so if no pin lies further off sideways both taps land on the same pin
        // and the check below still holds.
        Point far = at;                             // a pin far off, then this one again: its photo shows from memory
        for (int j = 0; j < MapHelper.resultsOverlay.getItemCount(); j++) {
            Point q = map.getMapView().getProjection().toScreen(MapHelper.resultsOverlay.getItemAt(j).getLocation(), null);
            if (Math.abs(q.x - at.x) > Math.abs(far.x - at.x)) far = q;
        }
        for (Point q : new Point[] {far, at}) {
            // A second's idle between taps keeps the map from reading two taps as a double tap.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));    // a while later: not a double tap
            touch(map.getMapView(), q.x, q.y - 2);
            // The reference compare is true only on the return tap to the original pin, the one
            // time its address should be back in the balloon.
            assertEquals(q == at, AppDriver.texts(balloon).contains(pin.getAddress()));
            assertTrue(AppDriver.waitFor(() -> small.getVisibility() == View.VISIBLE, 5000));
        }
        balloon.performClick();
        PropertyDetails details = (PropertyDetails) AppDriver.follow(3000);

        String ln = pin.getMlsNumber();
        JSONObject l = MapViewActivity.findListing(ln);
        List<String> seen = AppDriver.texts(root(details));
        // This is an exact, ordered match. "Stats" appears twice because two bar items carry that
        // label. Unlike the list row, baths is shown here as the raw string.
        assertEquals(Arrays.asList("Property Details", "Save", "Email", "Stats", "More Info", "Payments", "Stats",
                l.getString("Price"), l.getString("Address"), "MLS# " + ln,
                "Beds: " + l.getString("Br") + "\t Baths: " + l.getString("Ba") + "\nBroker: " + l.getString("Bkr"),
                l.getString("Remarks")), seen);
        ImageView photo = (ImageView) details.findViewById(R.id.propPhoto);
        assertTrue(AppDriver.waitFor(() -> photo.getDrawable() != null, 5000));
        // The view is reported asynchronously; success needs a record with this listing and the
        // cid from the app settings.
        assertTrue(AppDriver.waitFor(() -> {
            for (Map<String, String> v : stubViews()) {
                if (v.get("ListingID").equals(ln) && v.get("cID").equals(MainActivity.appSettings.getSetting("cid"))) return true;
            }
            return false;
        }, 5000));

        photo.performClick();
        ImageGallery gallery = (ImageGallery) AppDriver.follow(3000);
        // The gallery holds one item per photo, as counted by the listing's "Photos" field.
        assertEquals(Integer.parseInt(l.getString("Photos")), ((Gallery) gallery.findViewById(R.id.gallery)).getCount());
    }

    @Test
    public void aTapFarFromThePinsDropsTheEarlierChoice() throws Exception {
        MapViewActivity map = searchedMap("trackball@details.example");
        // A y of -1 lets any on-screen pin replace the start; the pin with the largest y wins.
        Point low = new Point(0, -1);               // the lowest pin on screen: below it no other pin is hit
        for (int j = 0; j < MapHelper.resultsOverlay.getItemCount(); j++) {
            Point q = map.getMapView().getProjection().toScreen(MapHelper.resultsOverlay.getItemAt(j).getLocation(), null);
            if (q.y > low.y) low = q;
        }
        // This point is chosen to lie well outside the searched area, so the tap there hits no
        // pin.
        Point far = map.getMapView().getProjection().toScreen(new unnamed.GeoPoint(39.85, -103.85), null);
        for (Point q : new Point[] {new Point(low.x, low.y + 20), far}) {      // near a pin (its balloon), then miles away
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            touch(map.getMapView(), q.x, q.y);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // One ACTION_MOVE of 0.05 to the right moves the focus to a pin; the DOWN/UP press then
        // opens it.
        long t = SystemClock.uptimeMillis();         // the trackball moves the focus on and presses: that pin opens
        for (int action : new int[] {MotionEvent.ACTION_MOVE, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
            map.getMapView().dispatchTrackballEvent(MotionEvent.obtain(t, t, action, 0.05f, 0, 0));
        PropertyDetails details = (PropertyDetails) AppDriver.follow(3000);
        View balloon = balloon(map);
        // The balloon must name the listing the details screen opened, which shows that the focus
        // and the balloon moved together.
        assertEquals(MapViewActivity.findListing(PropertyDetails.getListingId(details)).getString("Address"),
                ((TextView) balloon.findViewById(R.id.balloon_item_title)).getText().toString());   // the listing of the pin focused last
    }

    @Test
    @Config(instrumentedPackages = "org.apache.http.impl.client", shadows = MapSearchTest.Network.class)
    public void savedWithNotesThenShownBySavedThenDeleted() throws Exception {
        MapViewActivity map = searchedMap("save@details.example");
        Activity details = openRow(openList(map), 0);
        String ln = PropertyDetails.getListingId((PropertyDetails) details);
        AppDriver.tapItem(details, "Save");
        AlertDialog dialog = AppDriver.latestAlert();
        // The dialog's button reads "Save" for an unsaved listing and "Delete" once it is saved.
        assertEquals("Save", ((TextView) dialog.findViewById(R.id.btnSave)).getText().toString());
        ((TextView) dialog.findViewById(R.id.txtNotes)).setText("Big yard, ask about the fence");
        dialog.findViewById(R.id.btnSave).performClick();
        // Saving is asynchronous; the listing id shows up in MapHelper.savedListingIds when it is
        // done.
        assertTrue(AppDriver.waitFor(() -> MapHelper.savedListingIds.contains(ln), 5000));

        MainActivity home = backHome();
        home.findViewById(R.id.btnSavedProperties).performClick();
        MapViewActivity saved = (MapViewActivity) AppDriver.follow(3000);
        // The account is new, so this one saved listing is the only pin.
        assertTrue(AppDriver.waitFor(() -> MapHelper.resultsOverlay.getItemCount() == 1, 10000));
        details = openRow(openList(saved), 0);
        // Saved notes are appended to the remarks after a blank line and a "Notes: " prefix.
        assertTrue(AppDriver.texts(root(details)).contains(
                MapViewActivity.findListing(ln).getString("Remarks") + "\n\nNotes: Big yard, ask about the fence"));

        AppDriver.tapItem(details, "Save");         // offline the delete fails and does not say it was done
        // The network goes down after the dialog opens but before the click, so only the delete
        // request fails.
        MapSearchTest.Network.down = true;
        AppDriver.latestAlert().findViewById(R.id.btnSave).performClick();
        Dialog deleting = AppDriver.latestDialog();
        // The wait's result is ignored; only the missing toast below is asserted.
        AppDriver.waitFor(() -> !deleting.isShowing(), 10000);
        // The flag is reset before any assertion, so a failure here cannot leave the network down
        // for later tests.
        MapSearchTest.Network.down = false;
        assertFalse(ShadowToast.showedToast(details.getString(R.string.propertyDeletedMsg)));
        AppDriver.tapItem(details, "Save");
        dialog = AppDriver.latestAlert();
        // The failed delete left the listing saved, so the button still offers Delete.
        assertEquals("Delete", ((TextView) dialog.findViewById(R.id.btnSave)).getText().toString());
        dialog.findViewById(R.id.btnSave).performClick();
        assertTrue(AppDriver.waitFor(() -> !MapHelper.savedListingIds.contains(ln), 5000));
        backHome().findViewById(R.id.btnSavedProperties).performClick();
        MapViewActivity none = (MapViewActivity) AppDriver.follow(3000);
        TextView status = (TextView) none.findViewById(R.id.statusBarLabel);
        // With nothing saved, the status bar explains that no pins are shown.
        assertTrue(AppDriver.waitFor(() -> status.getText().toString().startsWith("No saved listings found"), 10000));
        assertEquals(0, MapHelper.resultsOverlay.getItemCount());
    }

    @Test
    public void eachWebItemLoadsItsPageOfTheListing() throws Exception {
        PropertyDetails details = openRow(openList(searchedMap("pages@details.example")), 0);
        String ln = PropertyDetails.getListingId(details);
        JSONObject l = MapViewActivity.findListing(ln);
        // The items by their place in the bar: the first Stats, More Info, and the walk score's (also labelled Stats).
        String[][] items = {{"2", "/MobilePropertyStats.aspx?", "Market statistics"},
                {"3", "/MobilePropertyInfo.aspx?", "<h2>" + l.getString("Price") + "</h2>"},
                {"5", "/GetWalkScore.aspx?Address=" + l.getString("Ad").replace(' ', '+') + "&", "<h2>Walk Score"}};
        for (String[] item : items) {
            // item[0] is the child index in the action bar's layout, so the tap goes to that view
            // itself.
            AppDriver.tap(((widget.ActionBar) details.findViewById(R.id.actionbar)).getActionsLayout().getChildAt(Integer.parseInt(item[0])));
            WebFrame web = (WebFrame) AppDriver.follow(3000);
            String url = shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl();
            // The trailing '&' keeps an id that is a prefix of a longer one from matching.
            assertTrue(url, url.startsWith("http://www.listings.example" + item[1]) && url.contains("ListingID=" + ln + "&"));
            // The page is fetched separately to check that the server serves content for this
            // listing.
            String page = AppDriver.get(url);
            assertTrue(page, page.contains(item[2]) && page.contains(l.getString("Address")));
            // Back returns to the same details instance, so the next pass taps the same bar.
            assertEquals(details, AppDriver.back());
        }
    }

    @Test
    public void paymentsFromPriceDownPaymentTermAndRate() throws Exception {
        PropertyDetails details = openRow(openList(searchedMap("pay@details.example")), 0);
        String price = ((TextView) details.findViewById(R.id.propPrice)).getText().toString();
        // Dollar signs and commas are stripped, so "$450,000" reads as 450000.
        double amount = Double.parseDouble(price.replaceAll("[$,]", ""));
        AppDriver.tapItem(details, "Payments");
        MortgageCalcActivity calc = (MortgageCalcActivity) AppDriver.follow(3000);
        TextView estimate = (TextView) calc.findViewById(R.id.mortestimate);
        assertEquals(price, AppDriver.text(calc, R.id.txtAmount));
        // The down payment defaults to 20%: 450000 gives "90,000.00".
        assertEquals(String.format("%,.2f", amount * 0.2), AppDriver.text(calc, R.id.txtDownPayment));
        assertEquals("30 Years", AppDriver.text(calc, R.id.txtLoanLength));
        assertEquals("3.000%", AppDriver.text(calc, R.id.txtInterest));
        assertEquals(estimate(amount * 0.8, 3.0, 30), estimate.getText().toString());
        // The lending partner loads asynchronously; the email is checked only after the name has
        // arrived.
        assertTrue(AppDriver.waitFor(() -> "Morgan Lee".equals(AppDriver.text(calc, R.id.partnerName)), 5000));
        assertEquals("morgan.lee@prairielending.example", AppDriver.text(calc, R.id.partnerEmail));

        // The down-payment field is focused first, so moving focus away afterwards triggers the
        // recalculation.
        calc.findViewById(R.id.txtDownPayment).requestFocus();
        AppDriver.type(calc, R.id.txtDownPayment, "$100,000");
        calc.findViewById(R.id.txtAmount).requestFocus();      // leaving the field recalculates
        assertEquals(estimate(amount - 100000, 3.0, 30), estimate.getText().toString());
        calc.findViewById(R.id.txtLoanLength).performClick();
        // Choosing an item from the loan-length list recalculates at once; the next line pins item
        // 1 to "15 years".
        shadowOf(AppDriver.latestAlert()).clickOnItem(1);
        assertEquals("15 years", AppDriver.text(calc, R.id.txtLoanLength));
        calc.findViewById(R.id.txtInterest).performClick();
        shadowOf(AppDriver.latestAlert()).clickOnItem(14);
        assertEquals("4.500%", AppDriver.text(calc, R.id.txtInterest));
        String payment = estimate(amount - 100000, 4.5, 15);
        assertEquals(payment, estimate.getText().toString());

        // a price it can't read leaves the last estimate standing
        AppDriver.type(calc, R.id.txtAmount, "about 450k");
        calc.findViewById(R.id.txtAmount).performClick();
        calc.findViewById(R.id.txtDownPayment).requestFocus();
        assertEquals(payment, estimate.getText().toString());
        assertFalse(calc.isFinishing());

        // After this line, estimate() formats with the German currency format too, so the expected
        // string follows the device locale.
        Locale.setDefault(Locale.GERMANY);          // a device in German: the down payment is still read as 20%
        AppDriver.back();
        AppDriver.tapItem(details, "Payments");
        assertEquals(estimate(amount * 0.8, 3.0, 30), AppDriver.text(AppDriver.follow(3000), R.id.mortestimate));
    }

    /** The device's camera and preview surface are Robolectric's stand-ins; its GPS fix is given to the app. */
    @Test
    @Config(shadows = DeviceSurfaceView.class)
    public void aPhotosSpotIsSearchedOnTheMap() throws Exception {
        // A back-facing camera is registered at id 0, so the camera screen finds one to open.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        MainActivity home = AppDriver.register("Dee", "Tail", "snap@details.example");
        home.findViewById(R.id.btnSearch).performClick();
        MapViewActivity map = (MapViewActivity) AppDriver.follow(10000);
        // The fix carries the current time and an accuracy of 20 m.
        Location fix = new Location("gps");
        fix.setLatitude(39.7114);
        fix.setLongitude(-104.2277);
        fix.setAccuracy(20);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) map.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);

        AppDriver.tapItem(map, "snap");
        CameraActivity camera = (CameraActivity) AppDriver.follow(3000);
        SurfaceView preview = (SurfaceView) camera.findViewById(R.id.preview);
        // The test fires each registered preview callback itself: first created, then changed to
        // 480x800.
        for (SurfaceHolder.Callback c : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            c.surfaceCreated(preview.getHolder());
            c.surfaceChanged(preview.getHolder(), 0, 480, 800);
        }
        camera.findViewById(R.id.btnTakePhoto).performClick();
        // Taking the photo returns to the same map instance, which then searches around the fix.
        assertEquals(map, AppDriver.follow(3000));
        TextView status = (TextView) map.findViewById(R.id.statusBarLabel);
        assertTrue(AppDriver.waitFor(() -> status.getText().toString().contains("Found"), 10000));
        int found = MapHelper.resultsOverlay.getItemCount();
        assertTrue(found > 0);
        for (int i = 0; i < found; i++) {
            float[] metres = new float[1];
            unnamed.GeoPoint p = MapHelper.resultsOverlay.getItemAt(i).getLocation();
            Location.distanceBetween(39.7114, -104.2277, p.getLatitude(), p.getLongitude(), metres);
            // defaultZoom is used as a radius in miles, at 1609.34 m per mile, with 1% slack.
            assertTrue(metres[0] <= 1609.34 * MapHelper.defaultZoom * 1.01); // the service measures on a sphere
        }
    }

    /** The device's preview surface: Robolectric's SurfaceView holder, with a surface to draw on. */
    @Implements(SurfaceView.class)
    public static class DeviceSurfaceView extends ShadowSurfaceView {
        @Implementation
        @Override
        protected SurfaceHolder getHolder() {
            // Each call builds a new Surface on a SurfaceTexture(0) and a new proxy.
            final SurfaceHolder fake = getFakeSurfaceHolder();
            final Surface surface = new Surface(new SurfaceTexture(0));
            // The proxy answers getSurface with that Surface and forwards every other
            // SurfaceHolder call to Robolectric's holder.
            return (SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(), new Class<?>[] {SurfaceHolder.class},
                    (proxy, m, args) -> m.getName().equals("getSurface") ? surface : m.invoke(fake, args));
        }
    }

    private static MainActivity backHome() throws Exception {
        // The test keeps pressing Back until MainActivity is on top, and returns it.
        Activity top = AppDriver.top();
        while (!(top instanceof MainActivity)) top = AppDriver.back();
        return (MainActivity) top;
    }

    /** The monthly payment of a loan, as the calculator shows it. */
    private static String estimate(double loan, double ratePercent, int years) {
        // r is the monthly rate, and the payment is L·r/(1-(1+r)^-12y). For example, 360000 at 3%
        // (r = 0.0025) over 30 years gives about 1,517.74.
        double r = ratePercent / 1200;
        return "Estimate: " + NumberFormat.getCurrencyInstance().format(loan * r / (1 - Math.pow(1 + r, -12 * years)));
    }

    private static View root(Activity a) {
        // The decor view also takes in the action bar, so its labels appear in the texts.
        return a.getWindow().getDecorView();
    }

    private static MapViewActivity searchedMap(String email) throws Exception {
        MapViewActivity map = AppDriver.openMap(AppDriver.register("Dee", "Tail", email));
        AppDriver.tapItem(map, "search");
        // Waits up to 10 s for the search to put at least one pin on the map, and fails the test
        // otherwise.
        assertTrue(AppDriver.waitFor(() -> MapHelper.resultsOverlay.getItemCount() > 0, 10000));
        return map;
    }

    private static PropertyListActivity openList(MapViewActivity map) throws Exception {
        AppDriver.tapItem(map, "list");
        PropertyListActivity list = (PropertyListActivity) AppDriver.follow(3000);
        // The wait's result is ignored, so a list that shows no rows is still returned.
        AppDriver.waitFor(() -> ((ListView) list.findViewById(R.id.propertyList)).getChildCount() > 0, 3000);
        return list;
    }

    private static PropertyDetails openRow(PropertyListActivity list, int i) throws Exception {
        ListView rows = (ListView) list.findViewById(R.id.propertyList);
        // As in the list test, child i is assumed to be position i in an unscrolled list.
        rows.performItemClick(rows.getChildAt(i), i, rows.getItemIdAtPosition(i));
        return (PropertyDetails) AppDriver.follow(3000);
    }

    /** The balloon the map shows above a pin. */
    private static View balloon(MapViewActivity map) {
        // The last BalloonOverlayView child wins; null means no balloon is shown.
        View balloon = null;
        for (int i = 0; i < map.getMapView().getChildCount(); i++) {
            if (map.getMapView().getChildAt(i) instanceof BalloonOverlayView) balloon = map.getMapView().getChildAt(i);
        }
        return balloon;
    }

    private static void touch(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Both events share down time t, and the up comes 50 ms later, short enough to count as a
        // tap.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // A condition that is always true makes waitFor run the looper once, so the tap's posted
        // work runs before the caller checks anything.
        AppDriver.waitFor(() -> true, 0);
    }

    /** The listing views the service stand-in has recorded. */
    @SuppressWarnings("unchecked")
    private static List<Map<String, String>> stubViews() {
        // The "views" state is cast unchecked; each entry maps field names such as "ListingID" and
        // "cID" to their values.
        return (List<Map<String, String>>) AppDriver.stubState("views");
    }
}
