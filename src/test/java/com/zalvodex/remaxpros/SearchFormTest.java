/*
 * Exercises the search form reached from the map's edit item. It covers choosing criteria in row
 * dialogs, the form's live count, Done handing a search back to the map, saving an alert, and how
 * each row's setting is stored and turned into a request parameter. choose() and price() open a
 * row's dialog, pick a value and then call settle(). settle() waits until the number of logged
 * count requests equals the number of logged answers, so each check sees the count for its own
 * choice. Expected counts are recomputed from the seed listings file and compared with the form's
 * status line, the map's pins and the sign-in profile fetched over HTTP.
 */
package com.zalvodex.remaxpros;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import unnamed.MapHelper;

/** J8 search criteria and J9 search alerts: map → edit item → SearchForm, against stubs/. */
@RunWith(RobolectricTestRunner.class)
public class SearchFormTest {
    @Before
    public void servers() throws Exception {
        // Each test opens the map and the form against the servers AppDriver starts here.
        AppDriver.startServers();
    }

    @Test
    public void criteriaChosenInTheFormGiveASearchWhoseListingsAllMeetThem() throws Exception {
        MapViewActivity map = AppDriver.openMap(AppDriver.register("Cora", "Field", "criteria-j8@example.com"));
        AppDriver.tapItem(map, "search");           // then page 2: Done searches from the first page again
        assertTrue(AppDriver.waitFor(() -> AppDriver.text(map, R.id.statusBarLabel).contains("Page #1/2"), 10000));
        map.findViewById(R.id.btnNextPage).performClick();
        assertTrue(AppDriver.waitFor(() -> AppDriver.text(map, R.id.statusBarLabel).contains("Page #2/2"), 10000));
        SearchForm form = openForm(map);
        choose(form, R.id.rowPropType, 1);          // Single Family
        price(form, 10, 0);                         // $200,000 - $500,000
        choose(form, R.id.defpropbeds, 3);          // 3+
        choose(form, R.id.defpropbaths, 2);         // 2+
        choose(form, R.id.defpropsqft, 3);          // 1500+
        choose(form, R.id.defpropsort, 1);          // Price Low-High
        choose(form, R.id.defpropmaxres, 0);        // 10
        assertEquals("$200,000 - $500,000", AppDriver.text(form, R.id.propprice1));
        // The live count in the form's status is parsed so the map's result can be checked against
        // the same number.
        Matcher live = Pattern.compile("Found (\\d+)\\. Tap Done to view on map\\.").matcher(AppDriver.text(form, R.id.txtStatusBar));
        assertTrue(AppDriver.text(form, R.id.txtStatusBar), live.matches());
        int count = Integer.parseInt(live.group(1));

        form.findViewById(R.id.btnDone).performClick();
        // Done must return to the same map activity instance, not a new one.
        assertTrue(AppDriver.follow(5000) == map);
        // Both the status and the results overlay are awaited; the overlay holds min(count, 10)
        // pins because max results was set to 10.
        assertTrue(AppDriver.waitFor(() -> AppDriver.texts(map.getWindow().getDecorView()).contains(" Found " + count + " Matches. ")
                && MapHelper.resultsOverlay.size() == Math.min(count, 10), 15000));

        int meeting = 0;
        for (Map<String, String> l : seed().values()) {
            // Recounts the seed with the same criteria: type RES, price from 200000 to 500000
            // inclusive, at least 3 beds, 2 baths and 1500 square feet.
            if (l.get("PropType").equals("RES") && num(l, "Price") >= 200000 && num(l, "Price") <= 500000 && num(l, "Br") >= 3
                    && num(l, "Ba") >= 2 && num(l, "SqFt") >= 1500) meeting++;
        }
        assertEquals(meeting, count);
        // last starts at 0 and then holds the previous pin's price, so every pin must cost at
        // least as much as the one before it, which checks the low-to-high sort in pin order.
        double last = 0;
        for (String ln : AppDriver.pins()) {
            Map<String, String> l = seed().get(ln);
            assertEquals(ln, "RES", l.get("PropType"));
            assertTrue(ln, num(l, "Price") >= Math.max(200000, last) && num(l, "Price") <= 500000);
            assertTrue(ln, num(l, "Br") >= 3 && num(l, "Ba") >= 2 && num(l, "SqFt") >= 1500);
            last = num(l, "Price");
        }
    }

    @Test
    public void anAlertSetInTheFormIsStoredAndItsMatchesShowFromTheAlertsButton() throws Exception {
        MainActivity home = AppDriver.register("Alma", "Reed", "criteria-j9@example.com");
        MapViewActivity map = AppDriver.openMap(home);
        SearchForm form = openForm(map);
        choose(form, R.id.rowPropType, 2);          // Condo, $150,000 - $500,000 by default
        form.findViewById(R.id.rowEmailAlert).performClick();
        // Item 1 of the frequency chooser.
        shadowOf(AppDriver.latestAlert()).clickOnItem(1);   // Daily
        assertTrue(AppDriver.waitFor(() -> AppDriver.text(form, R.id.txtStatusBar).startsWith("Your daily search alert was saved."), 10000));
        assertEquals("Daily", AppDriver.text(form, R.id.propalert1));
        // find rather than matches, because the count sits inside a longer message.
        Matcher m = Pattern.compile("(\\d+) home\\(s\\) match it now\\.").matcher(AppDriver.text(form, R.id.txtStatusBar));
        assertTrue(m.find());
        int matches = Integer.parseInt(m.group(1));
        List<String> condos = new ArrayList<>();
        for (Map<String, String> l : seed().values()) {
            // Condos priced from 150000 to 500000 inclusive, the default range for that type.
            if (l.get("PropType").equals("COND") && num(l, "Price") >= 150000 && num(l, "Price") <= 500000) condos.add(l.get("Ln"));
        }
        assertEquals(condos.size(), matches);
        // The saved daily alert is stored as D, and its new-alert count equals the matches at the
        // time it was saved.
        assertEquals("D", profile("criteria-j9@example.com").getString("AlertFrequency"));
        assertEquals("" + matches, profile("criteria-j9@example.com").getString("NewAlertCount"));    // what the home's new-alerts prompt shows

        AppDriver.back();                           // the form, then the map
        // A second back from the map must land on the same home activity.
        assertTrue(AppDriver.back() == home);
        home.findViewById(R.id.btnAlerts).performClick();
        MapViewActivity alerts = (MapViewActivity) AppDriver.follow(5000);
        // The null check comes first because the static resultsOverlay is polled before the alert
        // search may have filled it.
        assertTrue(AppDriver.waitFor(() -> MapHelper.resultsOverlay != null && MapHelper.resultsOverlay.size() == matches
                && AppDriver.texts(alerts.getWindow().getDecorView()).contains(" Found " + matches + " Matches. "), 15000));
        assertEquals(new TreeSet<>(condos), new TreeSet<>(AppDriver.pins()));
        // Opening the alerts resets the stored new-alert count to 0.
        assertEquals("0", profile("criteria-j9@example.com").getString("NewAlertCount"));
    }

    @Test
    public void eachRowStoresItsSettingAndBecomesItsRequestParameter() throws Exception {
        MapViewActivity map = AppDriver.openMap(AppDriver.register("Ines", "Rowe", "criteria-rules@example.com"));
        SearchForm form = openForm(map);
        choose(form, R.id.rowPropType, 3);
        // Two steps up on the lower picker and one down on the upper give $160,000 and $490,000.
        price(form, 2, -1);
        choose(form, R.id.defpropbeds, 4);
        choose(form, R.id.defpropbaths, 2);
        choose(form, R.id.defpropsqft, 4);
        choose(form, R.id.defpropsort, 13);
        choose(form, R.id.defpropmaxres, 5);
        form.findViewById(R.id.defpropmls).performClick();
        AlertDialog ids = AppDriver.latestAlert();
        ((TextView) ids.findViewById(R.id.mlstxt)).setText(" 4810201, 4811146 ");
        ids.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        // The open-houses row is shown only for some app ids and boards, not this one's; its check still works.
        form.findViewById(R.id.chkOpenHouses).performClick();
        settle();
        // Each row holds the setting's name, the value stored under prop. plus that name, and the
        // query parameter's value; sqftmin keeps its trailing plus here.
        String[][] rows = {{"proptype", "LND", "LND"}, {"pricemin", "$160,000", "160000"}, {"pricemax", "$490,000", "490000"},
                {"bedsmin", "4", "4"}, {"bathsmin", "2", "2"}, {"sqftmin", "2000+", "2000+"}, {"sortkey", "Street.Asc", "Street.Asc"},
                {"maxrecs", "60", "60"}, {"listingids", "4810201, 4811146", "4810201, 4811146"}, {"openhouses", "1", "1"}};
        Uri search = done(form);
        assertEquals("Search", search.getQueryParameter("Action"));
        for (String[] row : rows) {
            // The row's name is the assertion message, so a failure names the row.
            assertEquals(row[0], row[1], MainActivity.appSettings.getSetting("prop." + row[0]));
            assertEquals(row[0], row[2], search.getQueryParameter(row[0]));
        }

        form = openForm(map);                       // the form shows what was stored
        // Stored values show again as display text; Street.Asc reads as Street Name A->Z.
        assertEquals(List.of("$160,000 - $490,000", "4", "2", "2000+", "Street Name A->Z", "60", "4810201, 4811146"),
                List.of(AppDriver.text(form, R.id.propprice1), AppDriver.text(form, R.id.propbeds1), AppDriver.text(form, R.id.propbaths1),
                        AppDriver.text(form, R.id.propsqft1), AppDriver.text(form, R.id.propsort1), AppDriver.text(form, R.id.propmaxres1), AppDriver.text(form, R.id.propmls1)));
        assertTrue(((CheckBox) form.findViewById(R.id.chkOpenHouses)).isChecked());

        choose(form, R.id.rowPropType, 0);          // All
        choose(form, R.id.defpropbeds, 0);          // Ignore: no minimum
        choose(form, R.id.defpropsqft, 0);
        form.findViewById(R.id.chkOpenHouses).performClick();
        settle();
        assertEquals("Ignore", AppDriver.text(form, R.id.propsqft1));
        search = done(form);
        assertEquals("ALL", search.getQueryParameter("proptype"));
        assertEquals("0", search.getQueryParameter("openhouses"));
        // Ignore stores an empty string, and the parameter is then left out of the request
        // entirely.
        assertEquals("", MainActivity.appSettings.getSetting("prop.bedsmin"));
        assertFalse(search.getQueryParameterNames().contains("bedsmin"));
        assertFalse(search.getQueryParameterNames().contains("sqftmin"));

        // An agent whose board's size row is the year built (stored as the login stores it): the year goes without "+".
        MainActivity.appSettings.updateSetting("Agent.MLS", "MRS");
        // Flushed so that the form opened next reads the new board.
        MainActivity.appSettings.flushPendingUpdates();
        form = openForm(map);
        choose(form, R.id.defpropsqft, 3);
        // On this board item 3 of that row shows 1980+ and is sent as 1980.
        assertEquals(List.of("Year Built", "1980+"), List.of(AppDriver.text(form, R.id.lblSqFt), AppDriver.text(form, R.id.propsqft1)));
        assertEquals("1980", done(form).getQueryParameter("sqftmin"));
    }

    /** Taps the map's edit item in its action bar. */
    private static SearchForm openForm(MapViewActivity map) throws Exception {
        AppDriver.tapItem(map, "edit");
        return (SearchForm) AppDriver.follow(5000);
    }

    /** Opens a row's chooser, picks an item, waits for the live count. */
    private static void choose(SearchForm form, int row, int item) {
        form.findViewById(row).performClick();
        // Picks by position in the dialog most recently shown.
        shadowOf(AppDriver.latestAlert()).clickOnItem(item);
        settle();
    }

    /** Steps the two price pickers (positive: "+", negative: "-") and taps Done. */
    private static void price(SearchForm form, int from, int to) {
        form.findViewById(R.id.rowPrice).performClick();
        AlertDialog dialog = AppDriver.latestAlert();
        // The pickers are found by their from and to tags in the dialog's decor view.
        step(dialog.getWindow().getDecorView().findViewWithTag("from"), from);
        step(dialog.getWindow().getDecorView().findViewWithTag("to"), to);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
    }

    private static void step(View picker, int n) {
        // Runs |n| passes; each pass clicks every child Button whose text is + for positive n or -
        // for negative n, so an n of 0 clicks nothing.
        for (int i = 0; i < Math.abs(n); i++) {
            for (int c = 0; c < ((ViewGroup) picker).getChildCount(); c++) {
                View b = ((ViewGroup) picker).getChildAt(c);
                if (b instanceof Button && ((Button) b).getText().toString().equals(n > 0 ? "+" : "-")) b.performClick();
            }
        }
    }

    /** Waits until every count request the form sent has its answer shown (the form logs each answer as "summary"). */
    private static void settle() {
        // Equal counts mean each SearchCount request logged under HTTP_GET has a matching summary
        // entry; the trailing & keeps other actions whose names start with SearchCount out of the
        // count.
        assertTrue(AppDriver.waitFor(() -> logs("HTTP_GET", "Action=SearchCount&") == logs("summary", ""), 10000));
    }

    private static int logs(String tag, String part) {
        int n = 0;
        // Counts entries under the tag whose message contains part; an empty part matches every
        // entry.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) if (item.msg.contains(part)) n++;
        return n;
    }

    /** Taps Done and returns the search the form hands to the map. */
    private static Uri done(SearchForm form) throws Exception {
        form.findViewById(R.id.btnDone).performClick();
        // The search is taken from the result intent's searchurl extra, and the result code must
        // be RESULT_OK.
        Uri search = Uri.parse(shadowOf(form).getResultIntent().getStringExtra("searchurl"));
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        AppDriver.follow(5000);
        return search;
    }

    /** The service's sign-in answer for the signed-up user (what the home screen's start-up reads). */
    private static JSONObject profile(String email) throws Exception {
        // Signs in with the stored original password; the email and the password are both
        // URL-encoded.
        String url = "http://www.mobileservices.example/MobileServices.aspx?Action=DoLogin&OutputMode=JSON&Email="
                + Uri.encode(email) + "&Password="
                + Uri.encode(MainActivity.appSettings.getSetting("Original.Password"));
        // try-with-resources closes the stream; the whole body is decoded as UTF-8 and parsed as
        // one JSON object.
        try (InputStream in = new URL(url).openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** The seed listings of stubs/data, by listing number. */
    private static Map<String, Map<String, String>> seed() throws Exception {
        Map<String, Map<String, String>> out = new HashMap<>();
        String[] head = null;
        // Read relative to the working directory; unlike MapSearchTest, this ignores the stubs.dir
        // property.
        for (String line : Files.readAllLines(Paths.get("stubs/data/listings.tsv"))) {
            // Comment lines and blank lines are skipped before the header is looked for.
            if (line.startsWith("#") || line.trim().isEmpty()) continue;
            String[] v = line.split("\t", -1);
            // The first remaining line is the header, and its column names key the fields of every
            // later row.
            if (head == null) { head = v; continue; }
            Map<String, String> l = new HashMap<>();
            for (int i = 0; i < head.length; i++) l.put(head[i], v[i]);
            // Keyed by the Ln column; if a number appears twice, the later row replaces the
            // earlier one.
            out.put(l.get("Ln"), l);
        }
        return out;
    }

    private static double num(Map<String, String> l, String key) {
        // Throws NumberFormatException for an empty or non-numeric column, and
        // NullPointerException for a key the row lacks.
        return Double.parseDouble(l.get(key));
    }
}
