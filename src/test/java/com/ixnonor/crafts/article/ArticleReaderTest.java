/*
 * Drives the article reader under Robolectric against the local content server. Each test opens
 * the reader either through home's stories card or through SecondMainActivity with an article id,
 * waits for the progress view to go away, then inspects the ViewPager pages hosted by
 * ArticleSlidingFragment. The helpers read the activity and fragment fields that open sets, so
 * open or load has to run first in every test. The tests cover feed order and language, offline
 * start, paragraph text and images, read-aloud stepping, sharing, and per-page effects such as the
 * scrolled flag and ad logs.
 */
package com.ixnonor.crafts.article;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.speech.tts.UtteranceProgressListener;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.navigation.fragment.NavHostFragment;

import com.ixnonor.crafts.AppHost;
import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.activity.SecondMainActivity;
import com.ixnonor.crafts.fragment.ArticleSlidingFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import yoga.weightloss.workout.R;

@RunWith(RobolectricTestRunner.class)
public class ArticleReaderTest {
    /**
     * Set by open; view, page, titles and share read these, so they are null until open has run.
     */
    private MainActivity activity;
    private ArticleSlidingFragment fragment;

    @Before
    public void setUp() throws Exception {
        // Each test gets a fresh host: content server, Picasso provider and emptied FileProvider
        // roots.
        AppHost.start();
    }

    /** Home's stories card (no id), or SecondMainActivity with extra id, as the home article rows start it. */
    private void open(String id) {
        // Null id: build the home screen and idle it so the card is laid out, then click the card
        // to navigate to the reader.
        if (id == null) {
            activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            AppHost.idle();
            activity.findViewById(R.id.storiesCard).performClick();
        } else {
            // setup() runs create, start and resume, so the navigation host exists once the looper
            // is idled below.
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), SecondMainActivity.class).putExtra("id", id);
            activity = Robolectric.buildActivity(SecondMainActivity.class, intent).setup().get();
        }
        // Idling lets the navigation transaction commit; without it the primary navigation
        // fragment below is not yet set.
        AppHost.idle();
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        // The reader is the nav host's primary navigation fragment; the cast fails if navigation
        // landed on another destination.
        fragment = (ArticleSlidingFragment) host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    private void load(String id) throws Exception {
        open(id);
        // Waits up to 20 s of wall time for the progress view to become GONE, which counts as the
        // feed having loaded; a timeout fails the assertion instead of hanging.
        assertTrue(AppHost.idleUntil(() -> view(R.id.progressView).getVisibility() == View.GONE, 20));
    }

    private View view(int id) {
        // Looks ids up in the fragment's own view, so open must have run and the fragment's view
        // must exist.
        return fragment.getView().findViewById(id);
    }

    /** The laid-out page at a position. */
    private View page(int position) {
        for (int i = 0; i < fragment.viewPager.getChildCount(); i++) {
            // ViewPager places page p at left = p × pager width, e.g. page 2 in a 1080 px pager
            // sits at 2160; pages outside the offscreen limit have no child, so null comes back.
            if (fragment.viewPager.getChildAt(i).getLeft() == position * fragment.viewPager.getWidth()) {
                return fragment.viewPager.getChildAt(i);
            }
        }
        return null;
    }

    private View page(String title) {
        for (int i = 0; i < fragment.viewPager.getChildCount(); i++) {
            View page = fragment.viewPager.getChildAt(i);
            // Compares the title of each attached page; null when the page with that title is not
            // currently laid out.
            if (title.equals(text(page, R.id.main_title))) {
                return page;
            }
        }
        return null;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        // Steps the pager to each adapter position and idles so that page is laid out before it is
        // read; the pager is left on the last page afterwards.
        for (int p = 0; p < fragment.viewPager.getAdapter().getCount(); p++) {
            fragment.viewPager.setCurrentItem(p, false);
            AppHost.idle();
            titles.add(text(page(p), R.id.main_title));
        }
        return titles;
    }

    private int scrollListeners() {
        // Reads the ViewTreeObserver's private listener list by reflection; its size before and
        // after paging shows whether destroyed pages removed their scroll listeners.
        Object listeners = ReflectionHelpers.getField(fragment.viewPager.getViewTreeObserver(), "mOnScrollChangedListeners");
        return ReflectionHelpers.callInstanceMethod(listeners, "size");
    }

    private List<String> spoken() {
        // Everything the shadowed engine was asked to speak, in order.
        return shadowOf(fragment.tts).getSpokenTextList();
    }

    private Intent share(View page, int item) {
        ViewGroup bar = page.findViewById(R.id.BottomNavigation);
        // Maps the menu item to a child index of the bottom bar in the order listed here, so the
        // bar's children must keep that order; any other id gives -1.
        bar.getChildAt(Arrays.asList(R.id.whatsapp, R.id.twitter, R.id.share11).indexOf(item)).performClick();
        AppHost.idle();
        // Each share is expected to start a chooser whose EXTRA_INTENT carries the real send
        // intent, which is what comes back.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private static int colourOf(String path) {
        // Keeps the low 24 bits of the path's hash code and forces full alpha, giving an opaque
        // colour that the tests compare with a pixel of the image loaded for that path.
        return 0xFF000000 | (path.hashCode() & 0xFFFFFF);
    }

    @Test
    public void storiesCardLoadsFeedNewestFirstWithParagraphsAndImages() throws Exception {
        load(null);
        View page = page(0);
        assertEquals("Five poses for balance", text(page, R.id.main_title));
        ViewGroup paragraphs = page.findViewById(R.id.recyclerView);
        // The first page is expected to lay out two paragraph rows.
        assertEquals(2, paragraphs.getChildCount());
        Spanned first = (Spanned) ((TextView) paragraphs.getChildAt(0).findViewById(R.id.main_title1)).getText();
        assertEquals("Tree pose builds steady ankles.", first.toString());
        // Exactly one RelativeSizeSpan of 2.5 ending at index 1 is expected, so only the first
        // letter is enlarged.
        RelativeSizeSpan[] cap = first.getSpans(0, first.length(), RelativeSizeSpan.class);
        assertEquals(1, cap.length);
        assertEquals(2.5f, cap[0].getSizeChange(), 0);
        assertEquals(1, first.getSpanEnd(cap[0]));
        assertEquals("Warrior three trains the core.", text(paragraphs.getChildAt(1), R.id.main_title1));
        for (int i = 0; i < 2; i++) {
            ImageView image = paragraphs.getChildAt(i).findViewById(R.id.main_image1);
            // Image paths follow /articles/<id>-<paragraph index>.png; each image loads
            // asynchronously, so each one gets its own 20 s wait.
            int want = colourOf("/articles/105-" + i + ".png");
            assertTrue("image " + i, AppHost.idleUntil(() -> {
                Drawable d = image.getDrawable();
                return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getPixel(1, 1) == want;
            }, 20));
        }
        // Listener count with the first page showing, taken before titles() pages through and
        // destroys pages.
        int listeners = scrollListeners();
        assertEquals(Arrays.asList("Five poses for balance", "Sleep and weight loss", "Stretching after work",
                "Why water matters", "Morning yoga for beginners"), titles());
        // destroyed pages leave the window's scroll listeners
        fragment.viewPager.setCurrentItem(0, false);
        AppHost.idle();
        // Back on page 0 the count must match, so paging away and back leaves no extra listeners.
        assertEquals(listeners, scrollListeners());
    }

    @Test
    public void articleIdOpensThatArticleFirstInTheChosenLanguage() throws Exception {
        // commit() writes synchronously, so the language is stored before the reader reads it.
        AppHost.prefs().edit().putString("languageset", "fr").commit();
        // The requested article comes first in the title list, followed by the remaining French
        // entries.
        load("202");
        assertEquals(Arrays.asList("Boire assez d'eau", "Le sommeil", "S'etirer apres le travail", "Le yoga du matin"),
                titles());
    }

    @Test
    public void offlineRequestsNothingAndKeepsProgress() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        open(null);
        // Waits three real seconds regardless, giving any request time to show up; the progress
        // view must still be visible and the adapter empty.
        AppHost.idleUntil(() -> false, 3);
        assertEquals(View.VISIBLE, view(R.id.progressView).getVisibility());
        assertEquals(0, fragment.viewPager.getAdapter().getCount());
    }

    /** The content server's "es" feed: 301, 302, then 303 with an empty "img", then 304. */
    @Test
    public void malformedEntryEndsParsing() throws Exception {
        // Selects the feed whose third entry has an empty image field.
        AppHost.prefs().edit().putString("languageset", "es").commit();
        load(null);
        // the entries before it, still in feed order: the reversal is skipped too
        assertEquals(Arrays.asList("Yoga por la manana", "Beber agua"), titles());
    }

    @Test
    public void readAloudStepsByParagraph() throws Exception {
        load("101");
        View page = page("Morning yoga for beginners");
        String a = "Start with five minutes of slow breathing.";
        String b = "Move through cat and cow poses to warm the spine.";
        String c = "Finish in child's pose and rest.";
        // no idling: the engine's onDone would chain the next paragraphs
        page.findViewById(R.id.skipPrevious).performClick();
        // Before listening, skipPrevious records no utterance at all.
        assertTrue(spoken().isEmpty());
        // Listening shows the TTS controls and speaks the first paragraph; skipPrevious on the
        // first paragraph repeats it instead of stepping below zero, which is why a appears twice.
        page.findViewById(R.id.listen_button).performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.ttsControlView).getVisibility());
        page.findViewById(R.id.skipPrevious).performClick();
        page.findViewById(R.id.skipNext).performClick();
        page.findViewById(R.id.skipNext).performClick();
        page.findViewById(R.id.skipPrevious).performClick();
        page.findViewById(R.id.playAndPause).performClick();
        page.findViewById(R.id.skipNext).performClick();
        page.findViewById(R.id.skipNext).performClick();
        assertEquals(Arrays.asList(a, a, b, c, b, b, c), spoken());
        page.findViewById(R.id.stopTtsBtn).performClick();
        // Stop hides the controls and brings back the listen button.
        assertEquals(View.GONE, page.findViewById(R.id.ttsControlView).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.listen_button).getVisibility());
        // On another page, its listen button restarts the shared fragment.tts from that page's
        // first paragraph.
        fragment.viewPager.setCurrentItem(1, false);
        page("Five poses for balance").findViewById(R.id.listen_button).performClick();
        assertEquals("Tree pose builds steady ankles.", shadowOf(fragment.tts).getLastSpokenText());
    }

    @Test
    public void readAloudToTheEndResetsTheControls() throws Exception {
        load(null);
        View page = page(0);
        page.findViewById(R.id.listen_button).performClick();
        // the engine speaks for longer than the 470 ms button swap, so the swap runs before the end
        ShadowSystemClock.advanceBy(Duration.ofMillis(500));
        AppHost.idle();
        assertEquals(Arrays.asList("Tree pose builds steady ankles.", "Warrior three trains the core."), spoken());
        assertEquals(View.GONE, page.findViewById(R.id.ttsControlView).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.listen_button).getVisibility());
        // At the end the lit button is INVISIBLE rather than GONE, so it keeps its space in the
        // layout.
        assertEquals(View.INVISIBLE, page.findViewById(R.id.listen_button_on).getVisibility());

        // a device's engine reports from a thread of its own
        page.findViewById(R.id.listen_button).performClick();
        // The page's own listener, saved so the wrapper below can forward to it.
        UtteranceProgressListener pageListener = shadowOf(fragment.tts).getUtteranceProgressListener();
        fragment.tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            public void onStart(String id) {
            }

            public void onError(String id) {
            }

            // onDone is forwarded on a new thread and joined, so the page's callback runs off the
            // main thread but completes before the shadow engine moves on.
            public void onDone(String id) {
                Thread engine = new Thread(() -> pageListener.onDone(id));
                engine.start();
                try {
                    engine.join();
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
        });
        ShadowSystemClock.advanceBy(Duration.ofMillis(500));
        AppHost.idle();
        // Two utterances from the first read plus two from this one.
        assertEquals(4, spoken().size());
        assertEquals(View.GONE, page.findViewById(R.id.ttsControlView).getVisibility());
        // The controls still reset when onDone arrives from another thread.
        assertEquals(View.VISIBLE, page.findViewById(R.id.listen_button).getVisibility());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void shareBarSharesCappedScreenshotWithFallbackLink() throws Exception {
        load(null);
        View page = page(0);
        // Expected share text: a fixed prefix, a deep link built from the article id, then the
        // article's tags as a JSON array, with a space before each line break.
        String text = "Read full article. Download app. \nhttps://your-link-prefix.app.goo.gl/?link="
                + "https://content.example/article/105&apn=com.ixnonor.beautyvideos&amv=13 \n[\"#balance\",\"#yoga\"]";
        Intent send = share(page, R.id.share11);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        // No package, so the generic item leaves the choice of app to the chooser.
        assertNull(send.getPackage());
        assertEquals(text, send.getStringExtra(Intent.EXTRA_TEXT));
        // The stream is a FileProvider content URI for the screenshot file checked next.
        assertEquals(Uri.parse("content://yoga.weightloss.workout.my.package.name.provider/article_files/Article_share_image.jpg"),
                send.getParcelableExtra(Intent.EXTRA_STREAM));
        File file = new File(Environment.getExternalStorageDirectory(), "Android/data/yoga.weightloss.workout/Files/Article_share_image.jpg");
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // Reads only the JPEG's dimensions, without decoding pixels.
        BitmapFactory.decodeFile(file.getPath(), bounds);
        // The scroll content is taller than 1650 px, yet the saved image is exactly 1650 px high,
        // so the screenshot is cut at that height.
        assertTrue(((ViewGroup) page.findViewById(R.id.mainscroll)).getChildAt(0).getHeight() > 1650);
        assertEquals(1650, bounds.outHeight);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard starts empty; the second generic share below leaves the share text on it.
        assertTrue(!clipboard.hasPrimaryClip());
        assertEquals(text, share(page, R.id.share11).getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(text, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // The other two items each set a fixed target package.
        assertEquals("com.whatsapp", share(page, R.id.whatsapp).getPackage());
        assertEquals("com.twitter.android", share(page, R.id.twitter).getPackage());
    }

    @Test
    public void swipingPastSecondPageStoresScrolledAndTriesAdsOnEvenPages() throws Exception {
        load(null);
        // Page 0 logs one ad attempt on load; later even positions add one each, odd ones add
        // none.
        assertEquals(1, ShadowLog.getLogsForTag("adshowing").size());
        fragment.viewPager.setCurrentItem(1, false);
        AppHost.idle();
        // Moving to page 1 does not set the scrolled flag.
        assertTrue(!AppHost.prefs().getBoolean("scrolled", false));
        assertEquals(1, ShadowLog.getLogsForTag("adshowing").size());
        fragment.viewPager.setCurrentItem(2, false);
        AppHost.idle();
        // Reaching position 2 sets the flag and logs another ad attempt.
        assertTrue(AppHost.prefs().getBoolean("scrolled", false));
        assertEquals(2, ShadowLog.getLogsForTag("adshowing").size());
        fragment.viewPager.setCurrentItem(3, false);
        AppHost.idle();
        assertEquals(2, ShadowLog.getLogsForTag("adshowing").size());
        // No activity was started along the way.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
