/*
 * Robolectric tests of the search screen. setUp stores four categories as JSON under
 * "homeCategoryJson"; tests then reach SearchFragment either through the home search card, which
 * starts SecondMainActivity, or through the bottom bar inside MainActivity. type enters a query
 * into search_box and reads the names the results list shows. The expected behaviour is
 * case-insensitive substring matching that keeps the stored order, all names for an empty query,
 * and a noresults view shown only while nothing matches.
 */
package com.ixnonor.crafts.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.ixnonor.crafts.AppHost;
import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.activity.SecondMainActivity;
import com.ixnonor.crafts.fragment.SearchFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import yoga.weightloss.workout.R;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    /**
     * Order matters: expected lists are compared with equals, so results follow this order, e.g.
     * "BREAK" gives "Keto Breakfast" before "Breakfast Bowls".
     */
    static final List<String> ALL = Arrays.asList("Keto Breakfast", "Vegan Lunch", "Low Carb Snacks", "Breakfast Bowls");

    @Before
    public void setUp() throws Exception {
        AppHost.start();
        StringBuilder json = new StringBuilder("[");
        for (String name : ALL) {
            // The comma goes before every entry except the first, since length() is 1 only while
            // just "[" is in the builder; imgurl uses the name length, e.g. "Keto Breakfast" gives
            // ".../14.png".
            json.append(json.length() > 1 ? "," : "").append("{\"category\":\"").append(name)
                    .append("\",\"imgurl\":\"https://images.example/").append(name.length()).append(".png\"}");
        }
        // Committed before any activity is built in the tests.
        AppHost.prefs().edit().putString("homeCategoryJson", json.append("]").toString()).commit();
    }

    /** The SearchFragment on screen (fails if another destination is shown). */
    static View search(Activity activity) {
        AppHost.idle();
        // The nav host's child manager holds the destinations, and its primary navigation fragment
        // is the one on screen; the assertion message prints it when it is the wrong one.
        Fragment host = ((MainActivity) activity).getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        Fragment shown = host.getChildFragmentManager().getPrimaryNavigationFragment();
        assertTrue(String.valueOf(shown), shown instanceof SearchFragment);
        return shown.getView();
    }

    /** Types the query and returns the names the list shows. */
    static List<String> type(View search, String query) {
        ((EditText) search.findViewById(R.id.search_box)).setText(query);
        AppHost.idle();
        RecyclerView list = search.findViewById(R.id.recyclerView);
        // Measure and layout at 480x2000 px attach the row views; all four rows fit, so
        // getChildCount equals the number of matches.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.resultName)).getText().toString());
        }
        return names;
    }

    static View openFromSearchCard() {
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.idle();
        home.findViewById(R.id.searchCard).performClick();
        // The search card does not navigate inside MainActivity; it starts SecondMainActivity, and
        // the captured intent is used to build that activity.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(SecondMainActivity.class.getName(), intent.getComponent().getClassName());
        return search(Robolectric.buildActivity(SecondMainActivity.class, intent).setup().get());
    }

    @Test
    public void homeSearchCardOpensSearchWithAllNamesAndFilters() {
        View search = openFromSearchCard();
        assertEquals(ALL, type(search, ""));
        assertEquals(Arrays.asList("Vegan Lunch"), type(search, "lunch"));
    }

    @Test
    public void bottomBarSearchOpensSearchWithAllNamesAndFilters() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.idle();
        // The bottom-bar entry navigates inside MainActivity itself, so search() reads the same
        // activity.
        home.findViewById(R.id.newHome).performClick();
        View search = search(home);
        assertEquals(ALL, type(search, ""));
        assertEquals(Arrays.asList("Low Carb Snacks"), type(search, "snack"));
    }

    @Test
    public void matchingIgnoresCaseFindsSubstringsAndEmptyQueryShowsAll() {
        View search = openFromSearchCard();
        assertEquals(Arrays.asList("Keto Breakfast", "Breakfast Bowls"), type(search, "BREAK"));
        assertEquals(Arrays.asList("Keto Breakfast", "Breakfast Bowls"), type(search, "fAsT"));
        // Spaces count as characters: "b sn" matches only "Low Carb Snacks", through "Carb
        // Snacks".
        assertEquals(Arrays.asList("Low Carb Snacks"), type(search, "b sn"));
        assertEquals(ALL, type(search, ""));
    }

    @Test
    public void noResultsShowsOnlyWhileNothingMatches() {
        View search = openFromSearchCard();
        View noResults = search.findViewById(R.id.noresults);
        // Hidden while the empty query lists every name.
        assertEquals(View.GONE, noResults.getVisibility());
        assertEquals(Arrays.asList(), type(search, "pizza"));
        assertEquals(View.VISIBLE, noResults.getVisibility());
        assertEquals(Arrays.asList("Vegan Lunch"), type(search, "vegan"));
        assertEquals(View.GONE, noResults.getVisibility());
    }
}
