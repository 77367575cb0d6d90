/*
 * Robolectric tests of the KetoExplore plan list that reuse KetoFragmentTest's cache string and
 * helpers for rows, stored preferences, network state and dialog buttons. The tests cover opening
 * the list from the settings card, showing the cached list while a refresh only rewrites the
 * cache, rejecting entries that lack a name or days, and the offline dialog. Preferences are
 * seeded before explore() or a MainActivity build, because the activity reads them on start.
 */
package com.ixnonor.crafts.keto;

import static com.ixnonor.crafts.keto.KetoFragmentTest.CACHE;
import static com.ixnonor.crafts.keto.KetoFragmentTest.pref;
import static com.ixnonor.crafts.keto.KetoFragmentTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.ixnonor.crafts.AppHost;
import com.ixnonor.crafts.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import yoga.weightloss.workout.R;

@RunWith(RobolectricTestRunner.class)
public class KetoExploreTest {

    /**
     * Starts AppHost before each build, so a test can call this more than once.
     */
    static KetoExplore explore() throws Exception {
        AppHost.start();
        return Robolectric.buildActivity(KetoExplore.class).setup().get();
    }

    /**
     * Builds KetoExplore from the intent the settings card started, so it gets the same extras;
     * each row reads name|category|N days, with an empty category when it is missing, and
     * exploreRecipes keeps only name and category.
     */
    @Test
    public void settingsKetoCardLoadsStoredChoiceFromServer() throws Exception {
        AppHost.prefs().edit().putString("g", "man").putString("f", "nonveg").commit();
        AppHost.start();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.settingsCard).performClick();
        AppHost.idle();
        home.findViewById(R.id.ketoRecipe).performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        KetoExplore a = Robolectric.buildActivity(KetoExplore.class, open).setup().get();
        assertTrue(KetoFragmentTest.shown(a));
        assertEquals("Keto Power|Muscle|5 days;Keto Classic||2 days;", rows(a));
        assertEquals("[{\"name\":\"Keto Power\",\"category\":\"Muscle\"},{\"name\":\"Keto Classic\"}]",
                pref("exploreRecipes"));
        assertTrue(pref("ketojsonval").contains("Keto Classic"));
        // Tapping the first row opens DietExploreActivity for Keto Power with youOrAll set to
        // "all".
        KetoFragmentTest.list(a).getChildAt(0).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals("com.ixnonor.crafts.diet_list.DietExploreActivity", i.getComponent().getClassName());
        assertEquals("Keto Power", i.getStringExtra("dietName"));
        assertEquals("all", i.getStringExtra("youOrAll"));
    }

    /**
     * The cached plan shows at once; after the refresh writes Lean Keto into the cache, the
     * visible rows stay unchanged.
     */
    @Test
    public void cachedPlansShowAtOnceAndRefreshOnlyRewritesCache() throws Exception {
        AppHost.prefs().edit().putString("ketojsonval", CACHE).commit();
        KetoExplore a = explore();
        assertEquals("Old|C|1 days;", rows(a));
        assertTrue(AppHost.idleUntil(() -> pref("ketojsonval").contains("Lean Keto"), 10));
        assertEquals("Old|C|1 days;", rows(a));
    }

    @Test
    public void entryWithoutNameOrDaysKeepsListAndExploreRecipes() throws Exception {
        // One entry without a name and one without days both leave the list with no adapter and
        // exploreRecipes at its previous value.
        for (String bad : new String[] {"{\"days\":[\"y\"]}", "{\"name\":\"B\"}"}) {
            AppHost.prefs().edit().putString("exploreRecipes", "[\"prev\"]").putString("ketojsonval",
                    "{\"plans\":{\"all\":[{\"name\":\"A\",\"days\":[\"x\"]}," + bad + "]}}").commit();
            KetoExplore a = explore();
            assertNull(KetoFragmentTest.list(a).getAdapter());
            assertEquals("[\"prev\"]", pref("exploreRecipes"));
        }
    }

    /**
     * Offline, the dialog retries; with no cache and still offline, its negative button finishes
     * the screen.
     */
    @Test
    public void offlineDialogRetriesAndCancelClosesScreen() throws Exception {
        KetoFragmentTest.network(false);
        KetoFragmentTest.retries(explore());
        AppHost.prefs().edit().remove("ketojsonval").commit();
        KetoFragmentTest.network(false);
        KetoExplore b = explore();
        KetoFragmentTest.click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(b.isFinishing());
    }
}
