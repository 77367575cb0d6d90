/*
 * Robolectric tests of the settings screen that opens from the home settingsCard. setUp empties
 * AppCompat's static set of activity delegates by reflection and resets the global night mode, so
 * that theme taps recreate only this test's activity and start from a known mode. open keeps the
 * ActivityController in a field, which lets tests fetch the recreated activity after a theme
 * change. tap clicks a view and returns the intent it started, or null if it started none. The
 * tests cover theme cycling for paid users, the premium dialog for unpaid users, notifications,
 * remove-ads, the cards that open other screens, sharing, rating with a market-or-web fallback,
 * and the hidden keto card.
 */
package com.ixnonor.crafts.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;

import com.ixnonor.crafts.AppHost;
import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.activity.SignupActivity;
import com.ixnonor.crafts.fragment.favorite.FavoriteActivity;
import com.ixnonor.crafts.fragment.lanugage.LanguageActivity;
import com.ixnonor.crafts.keto.KetoExplore;
import com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity;
import com.ixnonor.crafts.onboarding_activity.PrivacyAndTerms;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Collection;

import yoga.weightloss.workout.R;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    /**
     * Web store page of the package; the share text and the rate fallback both use it.
     */
    private static final String STORE = "https://play.google.com/store/apps/details?id=yoga.weightloss.workout";
    /**
     * Kept so that, after a night mode change recreates the activity, controller.get() returns the
     * new instance.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        AppHost.start();
        // Activities of earlier tests in this sandbox stay registered with AppCompat, and a night
        // mode change would recreate them too: only this test's activities are to be live.
        Field delegates = AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
        delegates.setAccessible(true);
        ((Collection<?>) delegates.get(null)).clear();
        // Night mode is static, so a theme set by one test would otherwise carry into the next.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    /** Starts the app and taps the home settings card. */
    private void open() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        AppHost.idle();
        activity.findViewById(R.id.settingsCard).performClick();
        AppHost.idle();
        assertEquals(R.id.settingsFragment2, activity.navController.getCurrentDestination().getId());
        // Drops intents queued while opening, so tap returns only what its own click started.
        shadowOf(activity).clearNextStartedActivities();
    }

    private Intent tap(int id) {
        activity.findViewById(id).performClick();
        AppHost.idle();
        // Null when the click started nothing, as unpaidThemeOffersPremium asserts.
        return shadowOf(activity).getNextStartedActivity();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Whether the window background (the theme's android:colorBackground) is dark. */
    private boolean darkBackground() {
        TypedValue background = new TypedValue();
        activity.getTheme().resolveAttribute(android.R.attr.colorBackground, background, true);
        // A luminance below 0.5 counts as dark; resolveAttribute is given true so it follows
        // references to the final colour.
        return Color.luminance(background.data) < 0.5f;
    }

    private void assertOpens(Class<?> screen, String extra, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // With a non-null extra, the intent must carry that key with its own name as value, e.g.
        // "privacy" to "privacy".
        if (extra != null) {
            assertEquals(extra, intent.getStringExtra(extra));
        }
    }

    @Test
    public void versionLabel() {
        open();
        assertEquals("Version 1.0", text(R.id.version));
    }

    @Test
    public void paidThemeCyclesFromEachStoredValue() {
        // The cycle Auto, Dark, Light matches the stored values -1, 2, 1, which are
        // AppCompatDelegate's MODE_NIGHT_FOLLOW_SYSTEM, MODE_NIGHT_YES and MODE_NIGHT_NO.
        String[] labels = {"Auto", "Dark", "Light"};
        int[] stored = {-1, 2, 1};
        for (String flag : new String[] {"purchased", "monthlySubscribed", "sixMonthSubscribed"}) {
            AppHost.prefs().edit().clear().putBoolean(flag, true).commit();
            open();
            // Four steps cover the wrap: at i=3 the label is back to "Auto", with -1 stored.
            for (int i = 0; i < 4; i++) {
                assertEquals(flag, labels[i % 3], text(R.id.darkThemearrow));
                // getInt's default of -1 also covers the cleared prefs at i=0, where nothing is
                // stored yet.
                assertEquals(stored[i % 3], AppHost.prefs().getInt("themeOfApp", -1));
                // At i=0 the global night mode still holds the last tap of the previous flag
                // (Dark, 2), while the cleared prefs read -1, so the night mode is checked only
                // from i=1.
                if (i > 0) {
                    assertEquals(stored[i % 3], AppCompatDelegate.getDefaultNightMode());
                }
                tap(R.id.darkTheme);
                // A new night mode recreates the activity; it comes back on settings.
                activity = controller.get();
            }
        }
        // The label at start follows the stored value.
        AppHost.prefs().edit().putInt("themeOfApp", 1).commit();
        open();
        assertEquals("Light", text(R.id.darkThemearrow));
    }

    @Test
    public void paidDarkDarkensTheWindowAndLightLightensIt() {
        AppHost.prefs().edit().putBoolean("purchased", true).commit();
        open();
        tap(R.id.darkTheme);
        activity = controller.get();
        // From Auto, one tap gives Dark and a second gives Light.
        assertTrue(darkBackground());
        tap(R.id.darkTheme);
        activity = controller.get();
        assertFalse(darkBackground());
    }

    @Test
    public void storedDarkThemeHoldsAtStartWithReadablePremiumHeadline() {
        // A stored Dark applies at start even without a purchase flag.
        AppHost.prefs().edit().putInt("themeOfApp", 2).commit();
        open();
        assertTrue(darkBackground());
        assertEquals("Dark", text(R.id.darkThemearrow));
        // Going back to home puts mainSetTextViewHead on screen, and its text must stay dark
        // (luminance below 0.2) under the dark theme.
        activity.navController.popBackStack();
        AppHost.idle();
        // dark text on the premium card's fixed light background
        assertTrue(Color.luminance(((TextView) activity.findViewById(R.id.mainSetTextViewHead)).getCurrentTextColor()) < 0.2f);
    }

    @Test
    public void unpaidThemeOffersPremium() {
        AppHost.prefs().edit().putInt("themeOfApp", 2).commit();
        open();
        assertEquals("Dark", text(R.id.darkThemearrow));
        // Unpaid, the tap starts no activity and leaves the stored value and label at Dark; a
        // premium dialog opens instead.
        assertNull(tap(R.id.darkTheme));
        assertEquals(2, AppHost.prefs().getInt("themeOfApp", -1));
        assertEquals("Dark", text(R.id.darkThemearrow));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.discovered_premium), shadowOf(dialog).getTitle().toString());
        // The positive button closes the dialog and starts OnBoardingMainActivity with the extra
        // "fromCardView".
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        assertFalse(dialog.isShowing());
        assertOpens(OnBoardingMainActivity.class, "fromCardView", shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void notificationsToggleFromDefaultOn() {
        open();
        assertEquals(activity.getString(R.string.notify_on), text(R.id.autoMayarrow));
        tap(R.id.autoMay);
        // Each getBoolean default is the opposite of the expected value, so a missing key fails
        // the check: here false must be stored, and below true.
        assertFalse(AppHost.prefs().getBoolean("notification", true));
        assertEquals(activity.getString(R.string.notify_off), text(R.id.autoMayarrow));
        tap(R.id.autoMay);
        assertTrue(AppHost.prefs().getBoolean("notification", false));
        assertEquals(activity.getString(R.string.notify_on), text(R.id.autoMayarrow));
        // A stored "off" shows at start.
        AppHost.prefs().edit().putBoolean("notification", false).commit();
        open();
        assertEquals(activity.getString(R.string.notify_off), text(R.id.autoMayarrow));
    }

    @Test
    public void removeAdsOpensPurchaseWhenUnpaid() {
        AppHost.prefs().edit().putBoolean("premiumFromSettings", true).commit();
        open();
        assertEquals("Remove ads", text(R.id.RemoveAdsText));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.RemoveAdsarrow).getVisibility());
        assertOpens(OnBoardingMainActivity.class, "fromCardView", tap(R.id.RemoveAds));
        // The default true means the tap must have stored false, not just removed the key.
        assertFalse(AppHost.prefs().getBoolean("premiumFromSettings", true));
    }

    @Test
    public void removeAdsDisabledWhenPaid() {
        for (String flag : new String[] {"purchased", "monthlySubscribed", "sixMonthSubscribed"}) {
            // Prefs are cleared on each pass so that only one paid flag is set at a time.
            AppHost.prefs().edit().clear().putBoolean(flag, true).commit();
            open();
            assertEquals(flag, activity.getString(R.string.premium_user), text(R.id.RemoveAdsText));
            assertEquals(View.GONE, activity.findViewById(R.id.RemoveAdsarrow).getVisibility());
            // Paid users see the premium label, no arrow and a disabled row.
            assertFalse(activity.findViewById(R.id.RemoveAds).isEnabled());
        }
    }

    @Test
    public void cardsOpenTheirScreens() {
        open();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.newCategory).getVisibility());
        assertOpens(SignupActivity.class, null, tap(R.id.newCategory));
        assertOpens(OnBoardingMainActivity.class, "changePrefs", tap(R.id.changePrefs));
        assertOpens(PrivacyAndTerms.class, "privacy", tap(R.id.privacyPolicy));
        assertOpens(PrivacyAndTerms.class, "termsofuse", tap(R.id.TermsOfUse));
        assertOpens(FavoriteActivity.class, null, tap(R.id.favs));
        // Hidden until "multiplelanguages" is true; the screen is reopened so the new value is
        // read.
        assertEquals(View.GONE, activity.findViewById(R.id.changelanguage).getVisibility());
        AppHost.prefs().edit().putBoolean("multiplelanguages", true).commit();
        open();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.changelanguage).getVisibility());
        assertOpens(LanguageActivity.class, null, tap(R.id.changelanguage));
    }

    @Test
    public void tellFriendAndMoreApps() {
        open();
        // Sharing goes through a chooser that wraps an ACTION_SEND text/plain intent with STORE as
        // its text.
        Intent chooser = tap(R.id.tellFriendRelative);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals(STORE, send.getStringExtra(Intent.EXTRA_TEXT));
        Intent more = tap(R.id.moreappsRelative);
        assertEquals(Intent.ACTION_VIEW, more.getAction());
        assertEquals("https://play.google.com/store/apps/developer?id=Sample+Studio", more.getDataString());
    }

    /**
     * A resolvable handler: Robolectric's package manager matches the intent to this package and
     * activity name.
     */
    private static ResolveInfo handler(String pkg) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        info.activityInfo.name = pkg + ".Main";
        return info;
    }

    @Test
    public void rateOpensMarketOrFallsBackToWeb() {
        // With checkActivities on, starting an intent that nothing resolves throws
        // ActivityNotFoundException, so the first tap must fall back to the web URL, the only
        // handler registered so far.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse(STORE)), handler("browser"));
        open();
        Intent web = tap(R.id.RateApp);
        assertEquals("Please add review in Google Play.", ShadowToast.getTextOfLatestToast());
        assertEquals(STORE, web.getDataString());

        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=yoga.weightloss.workout"));
        // Once the market URI has a handler, the tap starts it with FLAG_ACTIVITY_NO_HISTORY; the
        // null check after it shows the tap started no second intent, since getNextStartedActivity
        // removes each intent it returns.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(market, handler("store"));
        Intent started = tap(R.id.RateApp);
        assertEquals(market.getDataString(), started.getDataString());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY) != 0);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void hiddenKetoCardOpensKetoExplore() {
        open();
        // The card is GONE, but performClick still runs its listener, which opens KetoExplore.
        assertEquals(View.GONE, activity.findViewById(R.id.ketoRecipe).getVisibility());
        assertOpens(KetoExplore.class, null, tap(R.id.ketoRecipe));
    }
}
