/*
 * Robolectric tests that drive the app as a user would, through AppDriver: each test starts the
 * stub servers, launches the app, follows the screens it opens, then checks views, dialogs,
 * started intents and what the stub service stored. The stored data is read by reflection through
 * AppDriver.stubState, while app state lives in statics of MainActivity and MapHelper that each
 * launch resets. The private helpers at the end chain these steps into flows (sign-up, a pending
 * alert, a round trip through the agent profile, the lead form), and the tests build on them.
 * Tests use distinct e-mail addresses and measure new leads against a count taken beforehand, so
 * none relies on the service starting empty.
 */
package com.zalvodex.remaxpros;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.MapHelper;
import unnamed.MobileServicesApi;

/** J2 home start-up, J3 sign-up, J13 contact the agent, J17 share, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * Runs before every test, so the servers are up before any launch in it.
     */
    @Before
    public void servers() throws Exception {
        AppDriver.startServers();
    }

    // ---- J2 home start-up

    @Test
    public void registeredStartShowsItsButtonsAndTheNewAlertsPrompt() throws Exception {
        // The helper leaves a freshly started MainActivity on top and returns the match count
        // parsed from the service's reply.
        int matches = homeWithNewMatches("nina.alerts@example.com");
        MainActivity home = (MainActivity) AppDriver.top();
        for (int id : new int[] {R.id.btnSavedProperties, R.id.btnAlerts, R.id.btnShare, R.id.btnContactAgent})
            assertEquals(View.VISIBLE, home.findViewById(id).getVisibility());
        AlertDialog prompt = AppDriver.latestAlert();
        assertTrue(prompt.isShowing());
        // The title embeds the count, so with 3 matches it reads "3 New Matching Home(s) Found".
        assertEquals(matches + " New Matching Home(s) Found", shadowOf(prompt).getTitle().toString());
        assertEquals("Remind Me", prompt.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
        assertEquals("Ignore", prompt.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        assertEquals("Show " + matches + " Homes", prompt.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(AppDriver.follow(10000) instanceof MapViewActivity);
        // MapHelper.pendingIntent is reset by every launch, so these extras come from this click
        // and not from an earlier test.
        assertEquals("alerts", MapHelper.pendingIntent.getStringExtra("action"));
        assertTrue(MapHelper.pendingIntent.getStringExtra("searchurl").contains("Action=GetProspects&"));
    }

    @Test
    public void remindMeAsksAgainIgnoreStopsThePromptAndTheFooterOpensTheSlogan() throws Exception {
        homeWithNewMatches("omar.alerts@example.com");
        AlertDialog prompt = AppDriver.latestAlert();
        prompt.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        // Dismissal may run through the main looper, so the test waits for it instead of checking
        // at once.
        assertTrue(AppDriver.waitFor(() -> !prompt.isShowing(), 1000));
        // Pausing and resuming home is what makes the prompt appear again after Remind Me.
        returnHome();
        AlertDialog again = AppDriver.latestAlert();
        assertTrue(again != prompt && again.isShowing());
        again.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        returnHome();
        // After Ignore, a resume shows no new alert: the latest one is still the dismissed prompt.
        assertTrue(AppDriver.latestAlert() == again && !again.isShowing());

        AppDriver.top().findViewById(R.id.footerBar).performClick();
        // nextStarted only reads the request without following it, so home stays on top.
        Intent link = AppDriver.nextStarted();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://www.agent-site.example/javery", link.getDataString());
    }

    // ---- J3 sign-up (and the diagnostics list of J2 that shows what was stored)

    @Test
    public void signUpStoresTheIdsAndReturnsHome() throws Exception {
        MainActivity home = signUp("Rosa", "rosa.signup@example.com", "PLAINS1");
        Map<String, String> user = stubUser("rosa.signup@example.com");
        assertEquals("Rosa", user.get("First"));
        assertEquals("PLAINS1", user.get("Access"));
        assertEquals("DE2", user.get("MLS"));       // the area picked (Denver), not the agent's DEN
        for (int id : new int[] {R.id.btnSavedProperties, R.id.btnAlerts, R.id.btnShare, R.id.btnContactAgent})
            assertEquals(View.VISIBLE, home.findViewById(id).getVisibility());
        View contact = home.findViewById(R.id.btnContactAgent);
        // The first long press on the contact button opens nothing; only the second shows the
        // diagnostics list.
        AlertDialog before = AppDriver.latestAlert();
        contact.performLongClick();
        assertTrue(AppDriver.latestAlert() == before);
        contact.performLongClick();
        AlertDialog diagnostics = AppDriver.latestAlert();
        assertEquals("Support / Diagnostic Data", shadowOf(diagnostics).getTitle().toString());
        List<String> rows = new java.util.ArrayList<>();
        for (CharSequence row : shadowOf(diagnostics).getItems()) rows.add(row.toString());
        // The whole row list is the failure message, so a miss prints what was shown.
        assertTrue(rows.toString(), rows.contains("cid = " + user.get("ConsumerID")));
        assertTrue(rows.contains("wid = 10501"));
        assertTrue(rows.contains("agent.ag = Jordan Avery"));
        assertTrue(rows.stream().anyMatch(r -> r.startsWith("app.avglatlon = 39.")));
        // Picking a row closes the list.
        shadowOf(diagnostics).clickOnItem(0);
    }

    @Test
    public void signUpWithoutAreaOrWithABadEmailIsRefused() throws Exception {
        AppDriver.launch();
        // As in AppDriver.register, the first follow passes the opening screen and the second
        // yields the sign-up page.
        AppDriver.follow(10000);
        Activity signup = AppDriver.follow(10000);
        AppDriver.type(signup, R.id.setupfname1, "Sam");
        AppDriver.type(signup, R.id.setupemail1, "sam.at.nowhere");
        // Submitting without an area gives a toast and opens the area picker.
        signup.findViewById(R.id.btnsubmit).performClick();
        assertEquals("Please select an area (required field)", ShadowToast.getTextOfLatestToast());
        AlertDialog areas = AppDriver.latestAlert();
        assertEquals("Select an Area", shadowOf(areas).getTitle().toString());
        // Picking an area submits; the e-mail has no "@", and the expected result is the cloud
        // error. Prefixing "" turns a null title into "null", so the comparison cannot throw while
        // no such alert exists yet.
        shadowOf(areas).clickOnItem(0);
        assertTrue(AppDriver.waitFor(() -> "Sorry! We could not access the cloud!".equals(
                "" + shadowOf(AppDriver.latestAlert()).getTitle()) && AppDriver.latestAlert().isShowing(), 30000));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("We could not access the server at this time."));
        // A null follow means no screen opened or closed, so sign-up stays on top and the service
        // stored no user.
        assertNull(AppDriver.follow(1000));
        assertTrue(AppDriver.top() instanceof SignupPageActivity);
        assertNull(stubUser("sam.at.nowhere"));
    }

    // ---- J13 contact the agent

    @Test
    public void contactShowsTheAgentAndALeadReachesTheService() throws Exception {
        MainActivity home = AppDriver.register("Lena", "Park", "lena.lead@example.com");
        home.findViewById(R.id.btnContactAgent).performClick();
        Activity profile = AppDriver.follow(10000);
        assertTrue(profile instanceof AgentProfile);
        List<String> seen = AppDriver.texts(profile.getWindow().getDecorView());
        assertTrue(seen.toString(), seen.containsAll(java.util.Arrays.asList("Jordan Avery", "Plains Realty Group",
                "(303) 555-0142", "(303) 555-0100", "jordan.avery@plainsrealty.example")));
        // The wait checks for a 120 px bitmap, so the placeholder shown during loading does not
        // pass.
        ImageView photo = (ImageView) profile.findViewById(R.id.agentPhoto);
        // the stand-in's agent photo is 120 px wide, the placeholder shown while it loads is not
        assertTrue(AppDriver.waitFor(() -> photo.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() == 120, 30000));
        // back() closes the profile through AppDriver.close, which restarts and resumes home.
        assertTrue(AppDriver.back() instanceof MainActivity);

        Activity form = openEmailForm(home);
        String ln = form.getIntent().getStringExtra("listingid");
        assertEquals("Lena Park", AppDriver.text(form, R.id.lead_name));
        assertEquals("lena.lead@example.com", AppDriver.text(form, R.id.lead_email));
        // The comment is built as "Please send me more info regarding MLS# " + listing number + "
        // - " + that listing's address.
        assertEquals("Please send me more info regarding MLS# " + ln + " - " + MapViewActivity.findListing(ln).getString("Address"),
                AppDriver.text(form, R.id.lead_comments));
        // stubState returns a copy, so the lead list must be read again after sending; the new
        // lead sits at the old size.
        int before = stubLeads().size();
        form.findViewById(R.id.btnSendEmail).performClick();
        // Sending finishes the form, and follow returns the details screen beneath it.
        assertTrue(AppDriver.follow(30000) instanceof PropertyDetails);
        Map<String, String> lead = stubLeads().get(before);
        assertEquals("Lena Park", lead.get("firstname"));
        assertEquals("lena.lead@example.com", lead.get("email"));
        assertEquals(ln, lead.get("listingid"));
        assertEquals(stubUser("lena.lead@example.com").get("ConsumerID"), lead.get("cid"));
    }

    @Test
    @Config(instrumentedPackages = "org.apache.http.impl.client", shadows = MapSearchTest.Network.class)
    public void theRequestFormRefusesAnEmptyEmailAShortNameAndAnEmptyMessage() throws Exception {
        MainActivity home = AppDriver.register("Ty", "Moss", "ty.lead@example.com");
        Activity form = openEmailForm(home);
        int before = stubLeads().size();
        AppDriver.type(form, R.id.lead_email, "");
        form.findViewById(R.id.btnSendEmail).performClick();
        assertEquals("Please enter a valid email address", shadowOf(AppDriver.latestAlert()).getMessage().toString());
        AppDriver.type(form, R.id.lead_email, "Ty.Lead@Example.com");     // capitals are valid
        // A name of two letters is refused; the full name below passes this check.
        AppDriver.type(form, R.id.lead_name, "Ty");
        form.findViewById(R.id.btnSendEmail).performClick();
        assertEquals("Please enter a name", shadowOf(AppDriver.latestAlert()).getMessage().toString());
        AppDriver.type(form, R.id.lead_name, "Ty Moss");
        AppDriver.type(form, R.id.lead_comments, "");
        form.findViewById(R.id.btnSendEmail).performClick();
        Dialog sending = AppDriver.latestDialog();
        // A sending dialog shows even with an empty message, yet afterwards the form stays open
        // and no lead is stored.
        assertTrue(AppDriver.waitFor(() -> !sending.isShowing(), 30000));
        assertNull(AppDriver.follow(500));
        assertTrue(AppDriver.top() == form && !form.isFinishing());
        assertEquals(before, stubLeads().size());
        AppDriver.type(form, R.id.lead_comments, "Is it still for sale?");
        MapSearchTest.Network.down = true;          // offline the request fails and the form stays
        form.findViewById(R.id.btnSendEmail).performClick();
        Dialog offline = AppDriver.latestDialog();
        AppDriver.waitFor(() -> !offline.isShowing(), 30000);
        // Network.down is static and shared with other tests, so it is cleared before the checks.
        MapSearchTest.Network.down = false;
        assertNull(AppDriver.follow(500));
        assertTrue(AppDriver.top() == form && !form.isFinishing());
    }

    // ---- J17 share

    @Test
    public void shareOffersTheAppLinksAndTheVipCode() throws Exception {
        MainActivity home = signUp("Vic", "vic.share@example.com", "PLAINS1");
        home.findViewById(R.id.btnShare).performClick();
        Intent chooser = AppDriver.nextStarted();
        // Share starts a chooser that wraps a text/plain send intent; its text ends with the VIP
        // code entered at sign-up.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        assertEquals("Checkout the Sample Realty App for Android: http://apps.example/GetApp.aspx?AppID=3&Platform=Android"
                + " and iPhone/iOS: http://apps.example/GetApp.aspx?AppID=3&Platform=iPhone  Please use VIP Code: PLAINS1",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    // ---- helpers (test side only)

    /** Signs up through the first run's form, with a VIP code, and returns the home screen. */
    private static MainActivity signUp(String first, String email, String vip) throws Exception {
        AppDriver.launch();
        AppDriver.follow(10000);
        Activity signup = AppDriver.follow(10000);
        // The VIP code is typed before AppDriver.signUp fills the remaining fields and picks the
        // first area.
        AppDriver.type(signup, R.id.setupagentcode1, vip);
        MainActivity home = (MainActivity) AppDriver.signUp(signup, first, "Tester", email);
        AppDriver.waitFor(() -> home.findViewById(R.id.btnSavedProperties).getVisibility() == View.VISIBLE, 30000);
        return home;
    }

    /**
     * A registered user saves a daily alert the way the search form sends it, comes back after a day (the home screen
     * logs in again only after one) and starts the app once more. Returns the matches the service counted.
     */
    private static int homeWithNewMatches(String email) throws Exception {
        MainActivity home = AppDriver.register("Alex", "Stone", email);
        // The app's own search URL, switched to CreateAlert and given Frequency=D (daily), saves
        // the alert directly on the service, without the UI.
        String url = MobileServicesApi.buildSearchUrlSafe(home).replace("=Search", "=CreateAlert") + "&Frequency=D";
        // The count is captured from the reply, e.g. "4 home(s) match" gives 4.
        Matcher m = Pattern.compile("(\\d+) home\\(s\\) match").matcher(AppDriver.get(url));
        assertTrue(m.find());
        // Dating the service's creation 25 hours back, more than a day, makes the next start log
        // in again.
        MainActivity.appSettings.putSetting("service.created.time", "" + (System.currentTimeMillis() - 25L * 3600 * 1000));
        // Flushing writes the setting before launch sets MainActivity.appSettings to null.
        MainActivity.appSettings.flushPendingUpdates();
        AppDriver.launch();
        assertTrue(AppDriver.follow(10000) instanceof MainActivity);
        // the login's "Please wait" dialog; the prompt may already show above it when the login was quick
        assertTrue(AppDriver.waitFor(() -> ShadowDialog.getShownDialogs().stream()
                .noneMatch(d -> d instanceof ProgressDialog && d.isShowing()), 30000));
        // A second start once the login has ended; callers find the new-matches prompt on the home
        // screen it leaves on top.
        AppDriver.launch();
        AppDriver.follow(10000);
        // The matcher still holds its earlier find, so group 1 is the count from the alert reply.
        return Integer.parseInt(m.group(1));
    }

    /** Leaves home for the agent's profile and comes back, so the home screen resumes. */
    private static void returnHome() throws Exception {
        // Opening the agent profile pauses home; pressing Back resumes it.
        AppDriver.top().findViewById(R.id.btnContactAgent).performClick();
        AppDriver.follow(10000);
        assertTrue(AppDriver.back() instanceof MainActivity);
    }

    /** The request form, opened by the Email item of the first listing the map's search finds. */
    private static Activity openEmailForm(MainActivity home) throws Exception {
        MapViewActivity map = AppDriver.openMap(home);
        AppDriver.tapItem(map, "search");
        // Search runs on background threads; the pins appear in MapHelper.resultsOverlay once
        // results arrive.
        assertTrue(AppDriver.waitFor(() -> AppDriver.pins().size() > 0, 30000));
        AppDriver.tapItem(map, "list");
        ListView rows = (ListView) AppDriver.follow(5000).findViewById(R.id.propertyList);
        AppDriver.waitFor(() -> rows.getChildCount() > 0, 5000);
        // The first row opens that listing's details, whose action bar holds the Email item.
        rows.performItemClick(rows.getChildAt(0), 0, rows.getItemIdAtPosition(0));
        AppDriver.tapItem(AppDriver.follow(5000), "Email");
        return AppDriver.follow(5000);
    }

    /** What the listing-service stand-in stored for a user (null when it has none). */
    @SuppressWarnings("unchecked")
    private static Map<String, String> stubUser(String email) throws Exception {
        for (Object u : ((Map<String, Object>) AppDriver.stubState("users")).values()) {
            // Each stored user keeps its fields in a private field named f. f.get returns the
            // service's own map, not a copy.
            Field f = u.getClass().getDeclaredField("f");
            f.setAccessible(true);
            Map<String, String> fields = (Map<String, String>) f.get(u);
            // Addresses compare without regard to case, so a differently capitalised address still
            // finds the user.
            if (email.equalsIgnoreCase(fields.get("Email"))) return fields;
        }
        return null;
    }

    /** The lead requests the stand-in received. */
    @SuppressWarnings("unchecked")
    private static List<Map<String, String>> stubLeads() throws Exception {
        // A copy taken at call time: its size does not grow with later leads.
        return (List<Map<String, String>>) AppDriver.stubState("leads");
    }
}
