/*
 * Robolectric tests of the home screen's edge rules: the water glass limits, weight parsing and
 * rounding, how the diet day advances and locks, the purchase flags, and the start positions of
 * the category, plan and article rows. Each helper writes the keys a section reads, often with a
 * seed date of TODAY or OLD_DAY to choose whether the screen keeps the stored value or picks a new
 * one, then reopens MainActivity and returns what the section shows. Because every helper calls
 * open(), its values must be committed before the call.
 */
package com.ixnonor.crafts.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.ixnonor.crafts.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import yoga.weightloss.workout.R;

@RunWith(RobolectricTestRunner.class)
public class HomeRulesTest extends HomeBase {

    /**
     * Stamps waterClear with today so the open does not reset the count that was just written.
     */
    void water(int count) {
        edit().putString("waterClear", TODAY).putInt("currentGlassDrink", count).putInt("currentDrinkAmount", count).commit();
        open();
    }

    @Test
    public void glassRuleFillsFromBelowEmptiesFromAboveAndNinthCountsTo30() {
        water(15);
        click(R.id.glass_ten);
        assertEquals(R.drawable.water_empty_animation, glass(R.id.glass_fifteen));
        assertEquals(R.drawable.water_empty_animation, glass(R.id.glass_ten));
        assertEquals(R.drawable.img_glass_empty, glass(R.id.glass_sixteen));
        assertEquals(9, prefs().getInt("currentGlassDrink", -1));
        click(R.id.glass_sixteen);
        assertEquals(R.drawable.filling_animation, glass(R.id.glass_ten));
        assertEquals(R.drawable.filling_animation, glass(R.id.glass_sixteen));
        assertEquals("16 glass", text(R.id.currentWaterText));
        click(R.id.glass_one);
        assertEquals(R.drawable.water_empty_animation, glass(R.id.glass_eight));
        assertEquals(0, prefs().getInt("currentDrinkAmount", -1));
        // From 29, tapping glass 9 reaches 30; one more tap shows the limit toast, disables glass
        // 9 and leaves the count at 30.
        water(29);
        click(R.id.glass_nine);
        assertEquals("30 glass", text(R.id.currentWaterText));
        click(R.id.glass_nine);
        assertEquals("You have reached the daily water limit", ShadowToast.getTextOfLatestToast());
        assertFalse(v(R.id.glass_nine).isEnabled());
        assertEquals(30, prefs().getInt("currentGlassDrink", -1));
    }

    /**
     * A plan in lbs steps by 0.1 with a " Lb" suffix (154 → 153.9).
     */
    @Test
    public void weightUnitRoundingAndUnparsableValue() {
        edit().putString("prefsPlan", "{\"weight\":\"154 lbs\",\"tweight\":\"140 lbs\"}").commit();
        open();
        click(R.id.decreaseWeight);
        assertEquals("153.9 Lb", text(R.id.currentWeightText));
        // A stored userWeightVal is shown unrounded, while the goal still comes from the plan; one
        // tap rounds to one decimal: 70.46 + 0.1 = 70.56 → 70.6, then −0.1 → 70.5.
        edit().putString("userWeightVal", "70.46 Kg").putString("WeightKgorLb", "Kg").commit();
        open();
        assertEquals("70.46 Kg", text(R.id.currentWeightText));
        assertEquals("Goal: 140 lbs", text(R.id.goalWeightText));
        click(R.id.increaseWeight);
        assertEquals("70.6 Kg", text(R.id.currentWeightText));
        click(R.id.decreaseWeight);
        assertEquals("70.5 Kg", text(R.id.currentWeightText));
        // Text that cannot be read as a number ("7.0.5 Kg") is left stored as it was after both
        // taps.
        edit().putString("userWeightVal", "7.0.5 Kg").commit();
        click(R.id.decreaseWeight);
        click(R.id.increaseWeight);
        assertEquals("7.0.5 Kg", prefs().getString("userWeightVal", ""));
    }

    /**
     * Builds three days, each with two meals titled M<day>-0 and M<day>-1, and stores the day
     * index along with the dietClear date that decides whether it advances.
     */
    void dietDay(int storedIndex, String clear) {
        StringBuilder days = new StringBuilder("[");
        for (int d = 1; d <= 3; d++) {
            days.append(d > 1 ? "," : "").append("{\"title\":\"Day ").append(d).append("\",\"exercises\":")
                    .append(items(2, "title", "M" + d + "-", "")).append("}");
        }
        edit().putString("courseVisibility", "yoga.weightloss.workout").putString("currentDietPlan", "keto.plan")
                .putString("dietPlanData", days + "]").putInt("dietNumberOfDays", storedIndex)
                .putString("dietClear", clear).commit();
        open();
    }

    /**
     * True only when every row shows its lock; an empty list also gives true.
     */
    boolean locked() {
        boolean all = true;
        for (View row : rows(R.id.dietPlanRv)) {
            all &= row.findViewById(R.id.rowLocked).getVisibility() == View.VISIBLE;
        }
        return all;
    }

    /**
     * With an old date, index 0 advances to Day 2, which is unlocked, and index 1 advances to Day
     * 3, which is locked and stamps dietClear with today.
     */
    @Test
    public void dietDayAdvancesOncePerDayWrapsAndLocksFromDay2() {
        dietDay(0, OLD_DAY);
        assertEquals("Day 2", text(R.id.dietPlanDay));
        assertEquals("M2-0,M2-1", titles(R.id.dietPlanRv));
        assertFalse(locked());
        dietDay(1, OLD_DAY);
        assertEquals("Day 3", text(R.id.dietPlanDay));
        assertEquals(TODAY, prefs().getString("dietClear", ""));
        assertTrue(locked());
        // Reopening on the same day keeps index 2; with an old date, index 2 wraps to 0 (Day 1).
        open();
        assertEquals(2, prefs().getInt("dietNumberOfDays", -1));
        assertEquals("Day 3", text(R.id.dietPlanDay));
        dietDay(2, OLD_DAY);
        assertEquals(0, prefs().getInt("dietNumberOfDays", -1));
        assertEquals("Day 1", text(R.id.dietPlanDay));
    }

    @Test
    public void anyPurchaseFlagUnlocksDietAndHidesBanner() {
        // clear() removes all keys first, so each flag is tested alone: any one of them unlocks
        // Day 3 and hides the premium banner.
        for (String flag : new String[]{"purchased", "monthlySubscribed", "sixMonthSubscribed"}) {
            edit().clear().putBoolean(flag, true).commit();
            dietDay(1, OLD_DAY);
            assertEquals("M3-0,M3-1", titles(R.id.dietPlanRv));
            assertFalse(flag, locked());
            assertFalse(flag, shown(R.id.homePremiumLayout));
        }
    }

    String categories(String json, String seed, int start) {
        edit().putString("homeCategoryJson", json).putString("categoryHomeSeed", seed).putInt("randomCatefory", start).commit();
        open();
        return titles(R.id.recipeHomeRv);
    }

    /**
     * With ten items, a start above 7 moves back by 3 (9 → C6, 8 → C5), while 7 keeps C7 to C9;
     * with only four items the row starts at C0.
     */
    @Test
    public void categoryWindowNearTheEndFewItemsSkipsAndErrors() {
        String ten = items(10, "category", "C", ",\"imgurl\":\"u\"");
        assertEquals("C6,C7,C8", categories(ten, TODAY, 9));
        assertEquals("C5,C6,C7", categories(ten, TODAY, 8));
        assertEquals("C7,C8,C9", categories(ten, TODAY, 7));
        assertEquals("C0,C1,C2", categories(items(4, "category", "C", ""), TODAY, 3));
        // Of five entries, only C0 shows: the blank category, the buypremium image and the empty
        // objects are left out.
        assertEquals("C0", categories("[{\"category\":\"C0\"},{\"category\":\" \"},"
                + "{\"category\":\"C2\",\"imgurl\":\"https://x/buypremium.png\"},{},{}]", TODAY, 0));
        // An old seed picks a new start and stamps today; the row follows the same rule, so a
        // start above 7 begins 3 earlier.
        String row = categories(ten, OLD_DAY, 0);
        int start = prefs().getInt("randomCatefory", -1);
        assertEquals(TODAY, prefs().getString("categoryHomeSeed", ""));
        int first = start > 7 ? start - 3 : start;
        assertEquals("C" + first + ",C" + (first + 1) + ",C" + (first + 2), row);
        // Unreadable JSON hides the recipe section.
        categories("{not json", TODAY, 0);
        assertFalse(shown(R.id.recipeLayout));
    }

    String plans(String json, int start) {
        edit().putString("dietListJson", json).putString("categoryPlanSeed", TODAY).putInt("randomPlanNo", start).commit();
        open();
        return titles(R.id.recentPlanRv);
    }

    /**
     * Plans move back by 2 near the end (9 → P7, 8 → P6); JSON without a home object hides the
     * section.
     */
    @Test
    public void planWindowAtTheLastTwoStartsAndErrors() {
        String ten = "{\"home\":{\"plans\":" + items(10, "name", "P", "") + "}}";
        assertEquals("P7,P8,P9", plans(ten, 9));
        assertEquals("P6,P7,P8", plans(ten, 8));
        plans("{\"plans\":[]}", 0);
        assertFalse(shown(R.id.recentPlansLayout));
    }

    String articles(String json, String lang, String seed) {
        edit().putString("jsonval", json).putString("languageset", lang).putString("articleSeed", seed).commit();
        open();
        return titles(R.id.articleRv);
    }

    /**
     * With today's seed no download runs: three items give no titles, four give T1 to T3, and six
     * give T2 to T4.
     */
    @Test
    public void articleRowNeedsMoreThanThreeItems() {
        assertEquals("", articles(items(3, "Title", "T", ""), "en", TODAY));
        assertEquals("T1,T2,T3", articles(items(4, "Title", "T", ""), "en", TODAY));
        assertEquals("T2,T3,T4", articles(items(6, "Title", "T", ""), "en", TODAY));
    }

    /**
     * With "de", the stale seed stays and the section hides, so no download runs; with "fr", a
     * download replaces the empty list, its entries carry id 201, and three rows show.
     */
    @Test
    public void articlesDownloadInTheirLanguageOnly() throws Exception {
        articles(items(4, "Title", "T", ""), "de", OLD_DAY);
        assertFalse(shown(R.id.articleLayout));
        assertEquals(OLD_DAY, prefs().getString("articleSeed", ""));
        articles("[]", "fr", OLD_DAY);
        assertTrue(AppHost.idleUntil(() -> !titles(R.id.articleRv).isEmpty(), 10));
        assertTrue(prefs().getString("jsonval", "").contains("\"id\":201"));
        assertEquals(3, rows(R.id.articleRv).size());
    }
}
