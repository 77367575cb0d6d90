/*
 * Robolectric tests of the keto plan list that MainActivity shows after a tap on either the
 * default diet card or the bottom-bar diet entry. The static helpers are shared by all tests: open
 * builds and taps into the screen, network sets the shadow ConnectivityManager's active network,
 * and rows, bar and pref read back the list, the ketoLoading bar and stored preferences. The
 * offline cases need network(false) before open, because the connection state in place when the
 * screen opens decides whether the no-connection dialog appears. The tests cover showing a cached
 * "ketojsonval" at once, loading from the server and caching the result, retrying offline, and a
 * failed request with ContentServer stopped.
 */
package com.ixnonor.crafts.keto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixnonor.crafts.AppHost;
import com.ixnonor.crafts.activity.MainActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;


import stubs.ContentServer;
import yoga.weightloss.workout.R;

@RunWith(RobolectricTestRunner.class)
public class KetoFragmentTest {
    /**
     * Cached JSON with one plan whose days array has one entry; rows shows it as "Old|C|1 days;",
     * so the days column is the array length followed by " days".
     */
    static final String CACHE = "{\"plans\":{\"all\":[{\"name\":\"Old\",\"cat\":\"C\",\"days\":[\"d\"]}]}}";
    /**
     * Expected rows() output for the server's woman/nonveg plans, in list order.
     */
    static final String WOMAN_NONVEG = "Keto Starter|Beginner|3 days;Lean Keto|Weight loss|4 days;";

    /** Home, then the keto tab from the default diet card or the bottom bar. */
    @Before
    public void setUp() throws Exception {
        // Runs before every test; failedRequestKeepsBarAndCachesNothing calls it again in its
        // finally block after stopping ContentServer.
        AppHost.start();
    }

    static MainActivity open(boolean card) throws Exception {
        // Committed before the activity is built; the visibility check below then fails early if
        // the chosen entry point is not on screen.
        AppHost.prefs().edit().putString("courseVisibility", "yoga.weightloss.workout").commit();
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.idle();
        // card true taps dietDefaultCard, false taps the bottom-bar dietListFragment view.
        View v = a.findViewById(card ? R.id.dietDefaultCard : R.id.dietListFragment);
        assertEquals(View.VISIBLE, v.getVisibility());
        v.performClick();
        AppHost.idle();
        return a;
    }

    static void network(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // on=false sets the active network to null, so getActiveNetworkInfo reports no network;
        // on=true reports a connected Wi-Fi network.
        shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    static RecyclerView list(Activity a) {
        return a.findViewById(R.id.you_recycler_view);
    }

    /** "name|category|days;" per row shown. */
    static String rows(Activity a) {
        RecyclerView r = list(a);
        // The RecyclerView only attaches row views during layout, so it is measured and laid out
        // at 1000x4000 px first; without this, getChildCount is 0 and rows returns an empty
        // string.
        r.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        r.layout(0, 0, 1000, 4000);
        StringBuilder s = new StringBuilder();
        // Children are read in attach order, which gives for example "Keto Starter|Beginner|3
        // days;Lean Keto|Weight loss|4 days;".
        for (int i = 0; i < r.getChildCount(); i++) {
            View v = r.getChildAt(i);
            s.append(((TextView) v.findViewById(R.id.planName)).getText()).append('|')
                    .append(((TextView) v.findViewById(R.id.planCategory)).getText()).append('|')
                    .append(((TextView) v.findViewById(R.id.planDays)).getText()).append(';');
        }
        return s.toString();
    }

    static int bar(Activity a) {
        // Gives View.VISIBLE or View.GONE as an int, which the tests compare directly.
        return a.findViewById(R.id.ketoLoading).getVisibility();
    }

    static String pref(String key) {
        // Returns null for a missing key, which failedRequestKeepsBarAndCachesNothing relies on to
        // show that nothing was cached.
        return AppHost.prefs().getString(key, null);
    }

    static boolean shown(Activity a) throws Exception {
        // An adapter being set is taken as the sign that plans loaded; callers assert the boolean
        // that idleUntil returns.
        return AppHost.idleUntil(() -> list(a).getAdapter() != null, 10);
    }

    static AlertDialog click(AlertDialog d, int button) {
        // Returns the latest dialog after the click, which may be a new one that the click opened;
        // retries compares it with the old one.
        d.getButton(button).performClick();
        AppHost.idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Offline: uncancellable no_connection dialog; retry offline shows it again, retry online loads. */
    static void retries(Activity a) throws Exception {
        // Precondition: the activity was opened with network(false).
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("No connection", shadowOf(d).getTitle().toString());
        assertFalse(shadowOf(d).isCancelable());
        AlertDialog again = click(d, AlertDialog.BUTTON_POSITIVE);
        // A second press offline must open a fresh dialog, not leave the first one up, while the
        // list stays without an adapter.
        assertNotSame(d, again);
        assertTrue(again.isShowing());
        assertNull(list(a).getAdapter());
        network(true);
        click(again, AlertDialog.BUTTON_POSITIVE);
        assertTrue(shown(a));
        assertEquals(WOMAN_NONVEG, rows(a));
    }

    @Test
    public void cachedPlansShowAtOnceAndRefreshOnlyRewritesCache() throws Exception {
        // With the cache in place before opening, the loading bar is already GONE and rows appear
        // without waiting on shown().
        AppHost.prefs().edit().putString("ketojsonval", CACHE).commit();
        MainActivity a = open(false);
        assertEquals(View.GONE, bar(a));
        assertEquals("Old|C|1 days;", rows(a));
        // Waits until the background refresh overwrites the cache with server data; the unchanged
        // rows afterwards show that the refresh updates only the stored string, not the list.
        assertTrue(AppHost.idleUntil(() -> pref("ketojsonval").contains("Lean Keto"), 10));
        assertEquals("Old|C|1 days;", rows(a));
    }

    @Test
    public void loadsPlansFromServerCachesAndOpensPlan() throws Exception {
        MainActivity a = open(true);
        // The first "ketojson" log entry is the request URL, with the query values g=woman,
        // f=nonveg, lang=en and the package and appname.
        assertEquals("https://recipes.example/RIA/keto.php?g=woman&f=nonveg&lang=en"
                        + "&package=yoga.weightloss.workout&appname=keto.weightloss.diet.plan",
                ShadowLog.getLogsForTag("ketojson").get(0).msg);
        assertTrue(shown(a));
        assertEquals(View.GONE, bar(a));
        assertEquals(WOMAN_NONVEG, rows(a));
        // The server reply is cached whole: both plans sit under plans.all.
        assertEquals(2, new JSONObject(pref("ketojsonval")).getJSONObject("plans").getJSONArray("all").length());
        // exploreRecipes keeps only name and category of each plan, in list order.
        assertEquals("[{\"name\":\"Keto Starter\",\"category\":\"Beginner\"},"
                + "{\"name\":\"Lean Keto\",\"category\":\"Weight loss\"}]", pref("exploreRecipes"));
        // Child 1 is the second row, so the intent's dietName is "Lean Keto".
        list(a).getChildAt(1).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals("com.ixnonor.crafts.diet_list.DietExploreActivity", i.getComponent().getClassName());
        assertEquals("keto.weightloss.diet.plan", i.getStringExtra("appName"));
        assertEquals("Lean Keto", i.getStringExtra("dietName"));
        assertEquals("all", i.getStringExtra("youOrAll"));
    }

    @Test
    public void offlineDialogRetriesAndCancelClosesHost() throws Exception {
        network(false);
        MainActivity a = open(true);
        retries(a);
        assertEquals(View.GONE, bar(a));
        // The successful retry above stored ketojsonval; removing it and going offline again gives
        // activity b the same no-cache, no-network start that a had.
        AppHost.prefs().edit().remove("ketojsonval").commit();
        network(false);
        MainActivity b = open(true);
        // The negative button on that dialog finishes the host activity.
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(b.isFinishing());
    }

    @Test
    public void failedRequestKeepsBarAndCachesNothing() throws Exception {
        // With the server stopped the request fails; the finally block restores the setup even
        // when an assertion fails.
        ContentServer.stop();
        try {
            MainActivity a = open(true);
            // A log under "error splash" marks the failed request; after it the bar stays VISIBLE,
            // nothing is cached and the list has no adapter.
            assertTrue(AppHost.idleUntil(() -> !ShadowLog.getLogsForTag("error splash").isEmpty(), 20));
            assertEquals(View.VISIBLE, bar(a));
            assertNull(pref("ketojsonval"));
            assertNull(list(a).getAdapter());
        } finally {
            AppHost.start();
        }
    }
}
