/*
 * Robolectric tests that seed the preferences each home section reads, open MainActivity through
 * HomeBase.open(), and check the views, stored values and launched intents that result. A test
 * writes keys with edit().commit() before open(), because the screen reads them while it starts.
 * Calling open() again builds a new activity over the same preferences, which is how the tests
 * check what persists across launches and what resets on a new day. Clicks go through click(),
 * which idles AppHost and returns the next started activity, or the tests read place() when the
 * click moves the bottom bar instead.
 */
package com.ixnonor.crafts.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnonor.crafts.AppHost;
import com.ixnonor.crafts.activity.SecondMainActivity;
import com.ixnonor.crafts.diet_list.DietExploreActivity;
import com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import yoga.weightloss.workout.R;

@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest extends HomeBase {
    /**
     * Ordered so that GLASSES[n - 1] is the view of glass n; glasses() depends on this order to
     * turn 1-based glass numbers into ids.
     */
    static final int[] GLASSES = {R.id.glass_one, R.id.glass_two, R.id.glass_three, R.id.glass_four, R.id.glass_five,
            R.id.glass_six, R.id.glass_seven, R.id.glass_eight, R.id.glass_nine, R.id.glass_ten, R.id.glass_eleven,
            R.id.glass_twelve, R.id.glass_thirteen, R.id.glass_fourteen, R.id.glass_fifteen, R.id.glass_sixteen};

    /** Glass n (1-based) shows the given drawable for n in from..to. */
    void glasses(int from, int to, int drawable) {
        // Both ends are inclusive, so glasses(9, 9, x) checks a single glass.
        for (int n = from; n <= to; n++) {
            assertEquals("glass " + n, drawable, glass(GLASSES[n - 1]));
        }
    }

    /**
     * Checks that both counters and the label agree; the -1 default makes a missing key fail
     * instead of passing as 0.
     */
    void count(int n) {
        assertEquals(n, prefs().getInt("currentGlassDrink", -1));
        assertEquals(n, prefs().getInt("currentDrinkAmount", -1));
        assertEquals(n + " glass", text(R.id.currentWaterText));
    }

    /**
     * The header is the local weekday name, a comma, then the medium-style date; both premium
     * entries must open OnBoardingMainActivity with the fromCardView extra.
     */
    @Test
    public void h1HeaderAndPremiumBanner() {
        open();
        Date now = new Date();
        assertEquals(new SimpleDateFormat("EEEE", Locale.getDefault()).format(now) + ", "
                + DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault()).format(now), text(R.id.todaysDate));
        assertTrue(shown(R.id.homePremiumLayout));
        // Either heading is accepted, since the test does not fix which of the two offers is
        // showing.
        assertTrue(Arrays.asList("Upgrade to premium", "30% off premium").contains(text(R.id.mainSetTextViewHead)));
        for (int id : new int[]{R.id.premiumGoCard, R.id.homePremiumLayout}) {
            Intent intent = click(id);
            assertEquals(OnBoardingMainActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals("fromCardView", intent.getStringExtra("fromCardView"));
        }
    }

    /**
     * Traces the glass rule from an empty day: tapping glass 3 fills 1 to 3 (count 3), tapping
     * filled glass 2 empties 2 and 3 (count 1), tapping glass 9 fills up to 9 (count 9), and
     * tapping glass 9 again raises the count to 10.
     */
    @Test
    public void h2WaterGlasses() {
        open();
        count(0);
        click(R.id.glass_three);
        glasses(1, 3, R.drawable.filling_animation);
        glasses(4, 16, R.drawable.img_glass_empty);
        count(3);
        click(R.id.glass_two);
        glasses(2, 3, R.drawable.water_empty_animation);
        count(1);
        click(R.id.glass_nine);
        glasses(2, 9, R.drawable.filling_animation);
        count(9);
        click(R.id.glass_nine);
        count(10);
        // After reopening at a count of 10, glasses 1 to 8 and 10 show as filled while glass 9
        // shows the plus image.
        open();
        glasses(1, 8, R.drawable.filling_animation);
        glasses(9, 9, R.drawable.img_glass_plus);
        glasses(10, 10, R.drawable.filling_animation);
        glasses(11, 16, R.drawable.img_glass_empty);
        count(10);
        // A waterClear date other than today makes the next open reset the count to 0, empty all
        // 16 glasses and store today's date.
        edit().putString("waterClear", OLD_DAY).commit();
        open();
        glasses(1, 16, R.drawable.img_glass_empty);
        count(0);
        assertEquals(TODAY, prefs().getString("waterClear", ""));
    }

    /**
     * The plan's "70.5 kg" is shown as given, and the unit is stored as "Kg"; each stepper tap
     * moves by 0.1 and rewrites the text with a " Kg" suffix: 70.5 − 0.1 = 70.4, then +0.1 twice
     * gives 70.6, which is also saved in userWeightVal.
     */
    @Test
    public void h3WeightFromPlanAndStepper() {
        edit().putString("prefsPlan", "{\"weight\":\"70.5 kg\",\"tweight\":\"65 kg\"}").commit();
        open();
        assertEquals("70.5 kg", text(R.id.currentWeightText));
        assertEquals("Goal: 65 kg", text(R.id.goalWeightText));
        assertEquals("Kg", prefs().getString("WeightKgorLb", ""));
        click(R.id.decreaseWeight);
        assertEquals("70.4 Kg", text(R.id.currentWeightText));
        click(R.id.increaseWeight);
        click(R.id.increaseWeight);
        assertEquals("70.6 Kg", text(R.id.currentWeightText));
        assertEquals("70.6 Kg", prefs().getString("userWeightVal", ""));
    }

    /**
     * The course list includes yoga.weightloss.workout and a current plan is set, so the diet
     * section shows; the first open stores day index 0 and lists the two meals built by items().
     */
    @Test
    public void h4TodaysDietPlan() {
        edit().putString("courseVisibility", "a.b,yoga.weightloss.workout").putString("currentDietPlan", "keto.plan")
                .putString("dietNameSelected", "Keto").putString("dietPlanData",
                        "[{\"title\":\"Day 1\",\"exercises\":" + items(2, "title", "Meal", "") + "}]").commit();
        open();
        assertTrue(shown(R.id.dietLayout));
        assertFalse(shown(R.id.dietDefaultCard));
        assertEquals(0, prefs().getInt("dietNumberOfDays", -1));
        assertEquals("Day 1", text(R.id.dietPlanDay));
        assertEquals("Meal0,Meal1", titles(R.id.dietPlanRv));
        // The section and its arrow must both start DietExploreActivity with the same plan, diet
        // name and "you" extras.
        for (int id : new int[]{R.id.dietLayout, R.id.dietDayArrow}) {
            Intent intent = click(id);
            assertEquals(DietExploreActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals("keto.plan", intent.getStringExtra("appName"));
            assertEquals("Keto", intent.getStringExtra("dietName"));
            assertEquals("you", intent.getStringExtra("youOrAll"));
        }
        // Without currentDietPlan the section hides, and the fallback card moves both the
        // destination and the selected bar item to the diet list.
        edit().remove("currentDietPlan").commit();
        open();
        assertFalse(shown(R.id.dietLayout));
        assertTrue(shown(R.id.dietDefaultCard));
        click(R.id.dietDefaultCard);
        assertEquals(R.id.dietListFragment + "/" + R.id.dietListFragment, place());
    }

    /**
     * Because categoryHomeSeed is today, the stored start 3 is kept and the row shows C3 to C5;
     * open() runs for each id because the click navigates away from home.
     */
    @Test
    public void h5RecipeCategories() {
        edit().putString("homeCategoryJson", items(10, "category", "C", ",\"imgurl\":\"https://images.example/c.png\""))
                .putString("categoryHomeSeed", TODAY).putInt("randomCatefory", 3).commit();
        for (int id : new int[]{R.id.recipeLayout, R.id.recipeCard}) {
            open();
            assertTrue(shown(R.id.recipeLayout));
            assertEquals("C3,C4,C5", titles(R.id.recipeHomeRv));
            click(id);
            assertEquals(R.id.newHome + "/" + R.id.newHome, place());
        }
    }

    /**
     * The stored start 4 with today's seed gives P4 to P6, and every row label must be one of the
     * five listed captions.
     */
    @Test
    public void h6Plans() {
        edit().putString("dietListJson", "{\"home\":{\"plans\":" + items(10, "name", "P", "") + "}}")
                .putString("categoryPlanSeed", TODAY).putInt("randomPlanNo", 4).commit();
        open();
        assertTrue(shown(R.id.recentPlansLayout));
        assertEquals("P4,P5,P6", titles(R.id.recentPlanRv));
        for (View row : rows(R.id.recentPlanRv)) {
            assertTrue(Arrays.asList("Featured", "Our favorites", "Try something new", "Newly added", "Trending")
                    .contains(((TextView) row.findViewById(R.id.rowLabel)).getText().toString()));
        }
    }

    /**
     * A stale articleSeed makes the screen download articles; the wait polls with a limit of 10
     * until the downloaded titles appear.
     */
    @Test
    public void h7ArticlesDownloadedOncePerDay() throws Exception {
        edit().putString("jsonval", items(4, "Title", "T", "")).putString("articleSeed", OLD_DAY).commit();
        open();
        assertTrue(shown(R.id.articleLayout));
        assertTrue(AppHost.idleUntil(() -> titles(R.id.articleRv).startsWith("Why water"), 10));
        assertEquals("Why water matters,Stretching after work,Sleep and weight loss", titles(R.id.articleRv));
        // After the download, jsonval holds 5 entries and articleSeed is today; tapping the first
        // row starts SecondMainActivity with id "102".
        assertEquals(5, new JSONArray(prefs().getString("jsonval", "")).length());
        assertEquals(TODAY, prefs().getString("articleSeed", ""));
        rows(R.id.articleRv).get(0).performClick();
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(SecondMainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("102", intent.getStringExtra("id"));
    }

    /**
     * Two recent videos from the recentVideo wrapper and two favourites give a "2 favorites" count
     * and rows in stored order.
     */
    @Test
    public void h8RecentVideosAndFavourites() {
        edit().putString("recentVideo", "{\"recentVideo\":" + items(2, "Effect_name", "V",
                ",\"Effect_code\":\"x\",\"image_url\":\"https://images.example/v.png\",\"channel\":\"c\"") + "}")
                .putString("favorites", "[\"Soup\",\"Salad\"]").commit();
        open();
        assertTrue(shown(R.id.recentVideoLayout));
        assertEquals("V0,V1", titles(R.id.recentVideoRv));
        assertTrue(shown(R.id.recentFav));
        assertEquals("2 favorites", text(R.id.favCountText));
        assertEquals("Soup,Salad", titles(R.id.recentFavRv));
    }

    /**
     * The card takes its name and subtitle from the stored course keys; the banner counts as
     * loaded once its drawable no longer comes from a resource (id -1).
     */
    @Test
    public void h9CourseCard() throws Exception {
        edit().putString("currentPlanName", "Yoga 30").putString("currentVideoTitle", "Lesson 2")
                .putString("currentVideoId", "v1").putString("chapterListArray", items(2, "video", "v", "")).commit();
        open();
        assertTrue(shown(R.id.exercise_layout));
        assertEquals("Yoga 30", text(R.id.exerciseNameText));
        assertEquals("Lesson 2", text(R.id.dayWalkTotalTime));
        ImageView banner = v(R.id.walkImageView);
        // Waits with a limit of 10 until the banner is no longer a resource drawable.
        assertTrue(AppHost.idleUntil(() -> shadowOf(banner.getDrawable()).getCreatedFromResId() == -1, 10));
        Intent intent = click(R.id.todaysWalking);
        assertEquals(SecondMainActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("playerLearningfragment", false));
        assertEquals("v1", intent.getStringExtra("code"));
        assertEquals("Lesson 2", intent.getStringExtra("title"));
        // videoPos is the index of currentVideoId in chapterListArray: the chapters are v0 and v1,
        // so "v1" gives 1.
        assertEquals(1, intent.getIntExtra("videoPos", -1));
    }

    /**
     * The aerobics card stays hidden; search opens SecondMainActivity, while settings and stories
     * change the nav destination, so open() runs again between them to start from home.
     */
    @Test
    public void h10Cards() {
        open();
        assertFalse(shown(R.id.aerobicsCard));
        Intent intent = click(R.id.searchCard);
        assertEquals(SecondMainActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("searchFragment", false));
        click(R.id.settingsCard);
        assertEquals(R.id.settingsFragment2, a.navController.getCurrentDestination().getId());
        open();
        click(R.id.storiesCard);
        assertEquals(R.id.favorite2, a.navController.getCurrentDestination().getId());
    }
}
