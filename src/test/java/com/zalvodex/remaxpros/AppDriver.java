package com.zalvodex.remaxpros;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Does the host's part for the tests and the start: launches activities as Android would, keeps their stack,
 * hands results back, runs the looper while the app's background threads work.
 */
public final class AppDriver {
    private AppDriver() {}

    private static final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private static final List<ShadowActivity.IntentForResult> opened = new ArrayList<>();

    public static void startServers() throws Exception {
        stubs.StubServers.start();
    }

    /** Starts the MAIN/LAUNCHER activity named by the manifest, as a tap on the icon would. */
    public static Activity launch() throws Exception {
        stack.clear();
        opened.clear();
        // Work a former process left running (a search, a login) ends first, against that process's statics.
        java.lang.reflect.Field client = unnamed.MobileServicesApi.class.getDeclaredField("asyncClient");
        client.setAccessible(true);
        java.lang.reflect.Field executor = unnamed.AsyncHttpClient.class.getDeclaredField("executor");
        executor.setAccessible(true);
        java.util.concurrent.ThreadPoolExecutor requests = (java.util.concurrent.ThreadPoolExecutor) executor.get(client.get(null));
        java.util.concurrent.ThreadPoolExecutor tasks = (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
        waitFor(() -> requests.getActiveCount() == 0 && tasks.getActiveCount() == 0, 30000);
        // A launch from the icon starts a new process: the app's statics begin again; its database stays.
        MainActivity.appSettings = null;
        MainActivity.imageLoader = null;
        unnamed.MapHelper.agentRegion = "";
        unnamed.MapHelper.resultsOverlay = null;
        unnamed.MapHelper.savedListingIds.clear();
        unnamed.MapHelper.pendingIntent = new Intent();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0);
        intent.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
        return start(intent);
    }

    public static Activity start(Intent intent) throws Exception {
        return open(intent, -1);
    }

    @SuppressWarnings("unchecked")
    private static Activity open(Intent intent, int requestCode) throws Exception {
        // A device has an id; Robolectric's has none until one is set.
        android.provider.Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "5ca1ab1e0d15ea5e");
        if (!stack.isEmpty() && !top().isFinishing()) current().pause().stop();
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        stack.add(Robolectric.buildActivity(cls, intent).setup());
        opened.add(new ShadowActivity.IntentForResult(intent, requestCode, null));
        return top();
    }

    public static Activity top() {
        return stack.isEmpty() ? null : current().get();
    }

    private static ActivityController<? extends Activity> current() {
        return stack.get(stack.size() - 1);
    }

    /** The next activity the app asked for, or null (without following it). */
    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Lets the app run until it opens a screen or closes its top one, then does what Android would: starts the new
     * screen (or brings an existing one to the front), or closes the top one and hands its result back.
     * Returns the screen now on top, or null when nothing happened in time.
     */
    public static Activity follow(long millis) throws Exception {
        if (!waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null
                || (top() != null && top().isFinishing()), millis)) return null;
        Intent next = nextStarted();
        if (next != null) {
            ShadowActivity.IntentForResult request = shadowOf(top()).getNextStartedActivityForResult();
            boolean finishing = top().isFinishing();
            for (int i = stack.size() - 1; i >= 0; i--) {
                ActivityController<? extends Activity> c = stack.get(i);
                if (c.get().getClass().getName().equals(next.getComponent().getClassName())
                        && (next.getFlags() & (Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_CLEAR_TOP)) != 0) {
                    if (!finishing) current().pause().stop();
                    while (stack.size() - 1 > i) close(false);
                    c.newIntent(next).restart().start().resume();
                    return top();
                }
            }
            ActivityController<? extends Activity> from = current();
            open(next, request == null ? -1 : request.requestCode);
            if (finishing) {
                from.pause().stop().destroy();
                int at = stack.indexOf(from);
                stack.remove(at);
                opened.remove(at);
            }
            return top();
        }
        close(true);
        return top();
    }

    /** Presses Back on the top screen and follows what the app does. */
    public static Activity back() throws Exception {
        top().onBackPressed();
        return follow(3000);
    }

    private static void close(boolean handResult) {
        ActivityController<? extends Activity> done = stack.remove(stack.size() - 1);
        ShadowActivity.IntentForResult how = opened.remove(opened.size() - 1);
        ShadowActivity shadow = shadowOf(done.get());
        done.pause().stop().destroy();
        if (stack.isEmpty() || !handResult) return;
        ActivityController<? extends Activity> caller = current();
        caller.restart().start();
        if (how.requestCode >= 0) shadowOf(caller.get()).receiveResult(how.intent, shadow.getResultCode(), shadow.getResultIntent());
        caller.resume();
    }

    /** Runs the main looper and lets background threads work until the condition holds. */
    public static boolean waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
            try { Thread.sleep(25); } catch (InterruptedException e) { return false; }
        }
    }

    /** Signs a new user up through the app's first run and returns the home screen with its registered buttons. */
    public static MainActivity register(String first, String last, String email) throws Exception {
        launch();
        follow(5000);
        MainActivity home = (MainActivity) signUp(follow(10000), first, last, email);
        waitFor(() -> home.findViewById(R.id.btnSavedProperties).getVisibility() == View.VISIBLE, 10000);
        return home;
    }

    /** Fills the sign-up page as a person would, picks the first area (which submits) and follows the app. */
    public static Activity signUp(Activity signup, String first, String last, String email) throws Exception {
        type(signup, R.id.setupfname1, first);
        type(signup, R.id.setuplname1, last);
        type(signup, R.id.phoneNumber, "3035550100");
        type(signup, R.id.setupemail1, email);
        signup.findViewById(R.id.setuparearl).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        return follow(15000);
    }

    /** Home's Search button: the map screen. */
    public static MapViewActivity openMap(MainActivity home) throws Exception {
        home.findViewById(R.id.btnSearch).performClick();
        return (MapViewActivity) follow(10000);
    }

    /** A tap on an item of a screen's action bar. */
    public static void tapItem(Activity activity, String item) {
        tap(((widget.ActionBar) activity.findViewById(R.id.actionbar)).findActionView(item));
    }

    /** A tap as a finger gives it (down, then up). */
    public static void tap(View v) {
        long t = android.os.SystemClock.uptimeMillis();
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, 5, 5, 0));
    }

    /** The listing numbers of the pins on the map. */
    public static List<String> pins() {
        List<String> out = new ArrayList<>();
        for (int i = 0; unnamed.MapHelper.resultsOverlay != null && i < unnamed.MapHelper.resultsOverlay.getItemCount(); i++) {
            out.add(unnamed.MapHelper.resultsOverlay.getItemAt(i).getMlsNumber());
        }
        return out;
    }

    /** A copy of what the listing-service stand-in holds under a field's name (users, leads, views ...). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static Object stubState(String field) {
        try {
            java.lang.reflect.Field f = Class.forName("stubs.StubServers").getDeclaredField("service");
            f.setAccessible(true);
            Object service = f.get(null);
            f = service.getClass().getDeclaredField(field);
            f.setAccessible(true);
            synchronized (service) {
                Object held = f.get(service);
                return held instanceof List ? new ArrayList((List) held) : new java.util.LinkedHashMap((java.util.Map) held);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** A page or an answer of the servers, as text. */
    public static String get(String url) throws Exception {
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    public static AlertDialog latestAlert() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The texts a person sees in the view tree. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** Saves a picture of the view tree under target/screens (needs GraphicsMode NATIVE). */
    public static File snap(View root, String name) throws Exception {
        int w = 480, h = 800;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File(System.getProperty("screens.dir", "target/screens"));
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
