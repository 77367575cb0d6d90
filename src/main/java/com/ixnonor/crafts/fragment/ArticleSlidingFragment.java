/*
 * Shows a swipeable series of articles fetched as JSON, each page built with its paragraphs,
 * images, read-aloud controls and share actions. onCreateView sets up the pager, the
 * text-to-speech engine, ads and analytics once. ArticleLoadTask then fetches and parses the feed
 * and hands the list to ArticlePagerAdapter, which builds each page from the shared articles
 * field. Reading aloud goes one paragraph at a time through the shared ttsSentenceIndex and
 * currentPage fields: Listen speaks one paragraph, and the progress listener speaks the next when
 * each one finishes. Page changes stop speech and prepare short share links, and at some pages
 * they show an interstitial ad; sharing renders the page to an image file and sends it with the
 * article link and hashtags.
 */
package com.ixnonor.crafts.fragment;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import api.ApiClient;
import model.Article;

import com.bumptech.glide.Glide;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ixnonor.crafts.CustomViewPager;
import com.ixnonor.crafts.activity.SecondMainActivity;

import cz.msebera.android.httpclient.Header;

import it.sephiroth.android.library.bottomnavigation.BottomNavigation;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;

import yoga.weightloss.workout.R;

public class ArticleSlidingFragment extends Fragment {
    /**
     * Shared by every page: once any page's scroll reaches the bottom and shows the swipe hint, no
     * other page shows it again for this fragment instance.
     */
    boolean snackbarShown = false;
    public CustomViewPager viewPager;
    /**
     * Read from and saved to the preference key scrolled. It becomes true once the user reaches
     * page index 2 or later, and it decides both the interstitial ad rule and what the post-load
     * timer does.
     */
    boolean scrolled = false;
    /**
     * Empty means the feed is requested without an id; onCreateView replaces it with the id
     * argument when one is given.
     */
    String articleId = "";
    ApiClient appHelper;
    View tutorialOverlay;
    /**
     * One engine shared by all pages. initTextToSpeech creates it, onPause stops it and onDestroy
     * shuts it down; the paths that use it check it for null first.
     */
    public TextToSpeech tts = null;
    private View progressView;
    /**
     * Index of the next paragraph to speak, not the one playing: once paragraph k has been started
     * it holds k + 1. It is shared by all pages and goes back to 0 whenever the pager scrolls or
     * the last paragraph of an article finishes.
     */
    int ttsSentenceIndex = 0;
    /**
     * Page whose article the progress listener reads when it speaks the next paragraph; page
     * selection and a page's Listen button both set it.
     */
    int currentPage = 0;
    /**
     * Holds a loaded ad until it is shown, dismissed or fails to show; null means none is ready,
     * and showInterstitialAd then requests one instead of showing.
     */
    private InterstitialAd interstitialAd;

    /**
     * Cached so that a repeated onCreateView returns the same hierarchy and skips the whole setup.
     */
    View rootView;
    /**
     * Must be non-null before the adapter is attached, since getCount reads its size; onCreateView
     * sets an empty list and onPostExecute swaps in the loaded one.
     */
    private ArrayList<Article> articles;
    ArticlePagerAdapter pagerAdapter;

    /**
     * Renders a view into a new bitmap of width by height pixels: the view's background first, or
     * plain white when it has none, then the view itself on top. The share handlers pass the
     * scroll view with its child's width and a height capped at 1650, so anything drawn below that
     * height falls outside the bitmap.
     */
    private Bitmap createBitmapFromView(View v, int height, int width) {

        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        Canvas c = new Canvas(b);
        Drawable bgDrawable = v.getBackground();
        if (bgDrawable != null) {
            //has background drawable, then draw it on the canvas
            bgDrawable.draw(c);
        } else {
            //does not have background drawable, then draw white background on the canvas
            c.drawColor(Color.WHITE);
        }
        v.draw(c);

        return b;

    }

    /**
     * Resolves a fixed image path in a Files folder under the app's directory on external storage,
     * creating the folder when needed. It returns null only when the folder is absent and cannot
     * be made. The name never changes, so each share overwrites the image of the share before it.
     */
    private File getShareImageFile() {
        File file = new File(Environment.getExternalStorageDirectory() + "/Android/data/"
                + getActivity().getPackageName()
                + "/Files");

        if (!file.exists() && !file.mkdirs()) {
            return null;
        }

        // File name:
        String imageFileName = "Article_share_image.jpg";

        return new File(file.getPath() + File.separator + imageFileName);

    }

    /**
     * Requests an interstitial ad unless ads are disabled. For package names containing kids, the
     * request carries the max_ad_content_rating extra set to PG through the AdMob adapter; other
     * packages send a plain request. Loading is asynchronous: the callback stores the ad in
     * interstitialAd, and any exception while building the request is only printed.
     */
    private void loadInterstitialAd() {
        if (!ApiClient.adsDisabled) {
            try {
                AdRequest adRequest;
                Bundle extras = new Bundle();
                extras.putString("max_ad_content_rating", "PG");
                if (getActivity().getPackageName().contains("kids")) {
                    adRequest =
                            new AdRequest.Builder()
                                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                                    .build();
                } else {
                    adRequest = new AdRequest.Builder()
                            .build();
                }
                InterstitialAd.load(getActivity(),
                        getString(R.string.google_inter_id),
                        adRequest,
                        new InterstitialAdLoadCallback() {
                            @Override
                            public void onAdFailedToLoad(LoadAdError loadAdError) {
                                interstitialAd = null;
                                Log.d("adshowing",
                                        "The ad failed to load: " + loadAdError.getMessage()
                                                + " , error code: " + loadAdError.getCode());
                            }

                            @Override
                            public void onAdLoaded(InterstitialAd ad) {
                                // The content callback is attached before the ad can be shown.
                                // Dismissal and show failure both clear the field, so the next
                                // showInterstitialAd call starts a fresh load.
                                interstitialAd = ad;
                                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        // Called when the ad is dismissed.
                                        Log.d("adshowing",
                                                "The ad was dismissed.");
                                        interstitialAd = null;
                                    }

                                    @Override
                                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                                        // Called when the ad failed to show.
                                        Log.d("adshowing",
                                                "The ad failed to show: " +
                                                        adError.getMessage());
                                        interstitialAd = null;
                                    }

                                    @Override
                                    public void onAdShowedFullScreenContent() {
                                        // Called when the ad is shown.
                                        Log.d("adshowing", "The ad was shown.");
                                    }
                                });
                            }
                        });

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }


    /**
     * Shows the stored ad if one is ready; otherwise it only starts a load, so an ad can appear no
     * earlier than a later call. Example: if no ad has loaded by page 2, that page triggers a load
     * and page 4 may show it.
     */
    private void showInterstitialAd() {
        if (!ApiClient.adsDisabled) {
            try {
                if (interstitialAd != null) {
                    interstitialAd.show(getActivity());

                } else {
                    loadInterstitialAd();
                }
            } catch (Exception ex) {
                ex.printStackTrace();

            }
        }
    }

    /**
     * Speaks one paragraph with QUEUE_FLUSH, which drops whatever the engine was saying or had
     * queued. The utterance id article_speak is what the progress listener receives. A null
     * engine, or a null or empty text, is logged and skipped; no onDone follows, so the paragraph
     * chain stops there.
     */
    private void speakText(String text) {
        try {
            Log.e("tts callback text", text);

            if (tts == null || text == null || text.isEmpty()) {
                Log.e("tts", "tts is null");
            } else {
                tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, "article_speak");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Builds the feed URL from the package name, articleId and the stored language, starts the
     * HTTP request, and parses the JSON response into the loaded list. onPostExecute then
     * publishes that list to the pager and schedules the tutorial or swipe-hint step.
     */
    public class ArticleLoadTask extends
            AsyncTask<Void, Void, Void> {
        // Filled off the main thread and handed to the pager in onPostExecute, so the adapter's
        // count only changes together with notifyDataSetChanged.
        private final ArrayList<Article> loaded = new ArrayList<>();

        @Override
        protected Void doInBackground(Void... v) {

            try {
                String url;
                // With an id the URL asks for that article through the id parameter plus
                // getExtraParams; without one it uses getQueryParams alone. The id is URL-encoded
                // so that characters such as & or spaces cannot split the query.
                if (articleId != null && !articleId.isEmpty()) {
                    try {
                        // These two packages request the feed under the appname
                        // com.ixnonor.crafts. If anything here throws, the fallback URL carries no
                        // appname.
                        if (getActivity().getPackageName().equals("com.ixnonor.kidscrafts") || getActivity().getPackageName().equals("rstream.diy.papercrafts")) {
                            url = ("https://content.example/otherapps/videoFeeds/article_json.php?id=" + URLEncoder.encode(articleId) + appHelper.getExtraParams(getActivity()) + "&appname=" + "com.ixnonor.crafts");
                        } else {
                            url = ("https://content.example/otherapps/videoFeeds/article_json.php?id=" + URLEncoder.encode(articleId) + appHelper.getExtraParams(getActivity()));
                        }

                    } catch (Exception ex) {
                        url = "https://content.example/otherapps/videoFeeds/article_json.php?id=" + URLEncoder.encode(articleId) + appHelper.getExtraParams(getActivity());
                        ex.printStackTrace();
                    }
                } else {

                    try {
                        if (getActivity().getPackageName().equals("com.ixnonor.kidscrafts") || getActivity().getPackageName().equals("rstream.diy.papercrafts")) {
                            url = ("https://content.example/otherapps/videoFeeds/article_json.php" + appHelper.getQueryParams(getActivity()) + "&appname=" + "com.ixnonor.crafts");
                        } else {
                            url = ("https://content.example/otherapps/videoFeeds/article_json.php" + appHelper.getQueryParams(getActivity()));
                        }
                    } catch (Exception ex) {
                        url = "https://content.example/otherapps/videoFeeds/article_json.php" + appHelper.getQueryParams(getActivity());
                        ex.printStackTrace();
                    }
                }

                // For two further packages, the stored languageset value picks a language-specific
                // appname. The default en, and any language not listed, add nothing to the URL.
                // Example: ru on the first of these packages appends an appname ending in _ru,
                // while ru on the second appends nothing.
                if (getActivity().getPackageName().equals("com.ixnonor.ketorecipes")) {
                    if (getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en").equals("ar")) {
                        url = url + "&appname=" + "com.ixnonor.ketorecipes_ar";
                    } else if (getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en").equals("ru")) {
                        url = url + "&appname=" + "com.ixnonor.ketorecipes_ru";
                    } else if (getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en").equals("fr")) {
                        url = url + "&appname=" + "com.ixnonor.ketorecipes_fr";
                    } else if (getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en").equals("es")) {
                        url = url + "&appname=" + "com.ixnonor.ketorecipes_es";
                    }else if (getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en").equals("pl")) {
                        url = url + "&appname=" + "com.ixnonor.ketorecipes_pl";
                    }
                } else if (getContext().getPackageName().equals("learn.all.anime.drawing")) {
                    if (getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en").equals("ar")) {
                        url = url + "&appname=" + "learn.all.anime.drawing_ar";
                    } else if (getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en").equals("fr")) {
                        url = url + "&appname=" + "learn.all.anime.drawing_fr";
                    } else if (getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en").equals("th")) {
                        url = url + "&appname=" + "learn.all.anime.drawing_th";
                    }
                }
                // The response is handled in the client's callbacks. A failed request does
                // nothing, so loaded stays empty.
                appHelper.getHttpClient().get(getActivity(), url, new AsyncHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode,
                                          Header[] headers,
                                          byte[] responseBody, Throwable error) {
                    }

                    @Override
                    public void onSuccess(int statusCode,
                                          Header[] headers,
                                          byte[] arrayOfBytes) {

                        try {
                            // Each array element becomes one Article. Title, Author, id, the first
                            // img entry and hastags are read without a guard, so a missing key
                            // ends the whole loop through the outer catch. Articles parsed before
                            // that point stay in loaded, but the reverse below is then skipped.
                            JSONArray array = new JSONArray(new String(
                                    arrayOfBytes));
                            for (int i = 0; i < array.length(); i++) {
                                Article article = new Article();
                                article.setTitle(array.getJSONObject(i).getString("Title"));
                                article.setAuthor(array.getJSONObject(i).getString("Author"));
                                article.setId(array.getJSONObject(i).getString("id"));
                                article.setMainImage(array.getJSONObject(i)
                                        .getJSONArray("img").getString(0));
                                ArrayList<String> text = null;
                                ArrayList<String> image = null;
                                // The hashtags are stored as the JSON text of the array, brackets
                                // and quotes included, and are appended to the share text as they
                                // are.
                                article.setHashtags(array.getJSONObject(i).getJSONArray("hastags").toString());
                                // A missing decsription array is caught here and leaves text null,
                                // which is stored as the description. Building that article's page
                                // then stops at the paragraph loop.
                                try {
                                    JSONArray textArray = array.getJSONObject(i)
                                            .getJSONArray("decsription");

                                    text = new ArrayList<>();
                                    for (int j = 0; j < textArray.length(); j++) {
                                        text.add(textArray.getString(j));
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                                // Example: img of [a, b, c] gives main image a and paragraph
                                // images [b, c], so paragraph 0 shows b, paragraph 1 shows c, and
                                // any later paragraph has no image.
                                try {
                                    JSONArray textArray = array.getJSONObject(i)
                                            .getJSONArray("img");

                                    image = new ArrayList<>();
                                    // the first image is the main image, the rest belong to the paragraphs
                                    for (int j = 1; j < textArray.length(); j++) {
                                        image.add(textArray.getString(j));
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                                article.setDescription(text);
                                article.setImages(image);
                                loaded.add(article);
                            }
                            // Reversing puts the last element of the response on the first page.
                            Collections.reverse(loaded);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                    }
                });


            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

        /**
         * Runs on the main thread. Hiding the progress view has its own try, so a missing view
         * does not stop the list from being published.
         */
        @Override
        protected void onPostExecute(Void result) {

            try {
                progressView.setVisibility(View.GONE);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            try {
                articles = loaded;
                // Because getItemPosition returns POSITION_NONE, this makes the pager drop and
                // rebuild every page from the new list.
                pagerAdapter.notifyDataSetChanged();
                // Finishes after 1500 ms. While scrolled is still false it only hides the tutorial
                // overlay. Otherwise a swipe-hint toast appears one time in five: nextInt(5)
                // yields 0 to 4, and only 1 matches.
                new CountDownTimer(1500, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                    }


                    @Override
                    public void onFinish() {
                        try {
                            Random random = new Random();

                            if (!scrolled) {
                                tutorialOverlay.setVisibility(View.GONE);
                            }else{
                                if ((random.nextInt(5) == 1)) {
                                    Toast.makeText(getActivity(), "Swipe to read more articles", Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                    }
                }.start();
                try {
                    // Starts building the short link for the first article; with an empty list,
                    // articles.get(0) throws and is caught here.
                    generateShareLink(0, getActivity());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    }

    /**
     * Writes the bitmap as PNG to the fixed share path and returns that file. When
     * getShareImageFile gives null, that is logged and null is returned without writing anything.
     */
    private File saveBitmap(Bitmap bitmap) {
        File mediaStorageDir = getShareImageFile();

        if (mediaStorageDir == null) {
            Log.d("Articles",
                    "Error creating media file, check storage permissions: ");
            return null;
        }

        try {
            FileOutputStream fos = new FileOutputStream(mediaStorageDir);
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
            fos.close();
            return mediaStorageDir;

        } catch (FileNotFoundException e) {
            Log.d("Articles", "File not found: " + e.getMessage());
        } catch (IOException e) {
            Log.d("Articles", "Error accessing file: " + e.getMessage());
        }
        // Write errors are logged and no file is returned, so an earlier share's image is never
        // sent.
        return null;
    }

    /**
     * Builds one page per entry of the fragment's articles field and reads the count and each
     * page's content from it directly. Replacing the list and calling notifyDataSetChanged is how
     * new data reaches the pager.
     */
    private class ArticlePagerAdapter extends PagerAdapter {

        // Declare Variables
        private Context context;

        public ArticlePagerAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return articles.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * POSITION_NONE makes the pager treat every existing page as gone on notifyDataSetChanged,
         * so pages are destroyed and built again rather than kept with old content.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        /**
         * Inflates a page, adds it to the container and fills it from articles.get(position):
         * title, main image, paragraphs with their images, speech controls, the bottom-of-scroll
         * hint and the share menu. Each analytics event has its own try, so a failed log does not
         * block page building. Any exception after inflation lands in the outer catch and leaves
         * the page added but only partly set up.
         */
        @Override
        public Object instantiateItem(final ViewGroup container,
                                      final int position) {
            try {
                ApiClient.logEvent("Article " +
                                "loaded"
                        , articles.get(position).getId(), ApiClient.tracker
                        , true);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            try {
                ApiClient.logEvent("Article " +
                                "loaded name"
                        , articles.get(position).getTitle(), ApiClient.tracker
                        , true);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Position 0 counts only as loaded; every later position also logs a swipe event.
            if (position > 0) {
                try {
                    ApiClient.logEvent("Article " +
                                    "swiped"
                            , articles.get(position).getId(), ApiClient.tracker
                            , true);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            ViewGroup itemView = null;
            try {
                // Inflated with the container as parent for layout params but not attached, then
                // added explicitly, so the page is inside the container when it is returned as the
                // key.
                itemView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.article_layout_new, container, false);

                container.addView(itemView);
                TextView author = itemView.findViewById(R.id.authorText);
                TextView dateText = itemView.findViewById(R.id.dateText);
                TextView mainTitle = itemView.findViewById(R.id.main_title);
                ImageView mainImage = itemView.findViewById(R.id.main_image);
                LinearLayout listen_button = itemView.findViewById(R.id.listen_button);
                LinearLayout listen_button_on = itemView.findViewById(R.id.listen_button_on);
                CardView ttsControlView = itemView.findViewById(R.id.ttsControlView);
                ImageView skipPrevious = itemView.findViewById(R.id.skipPrevious);
                ImageView playAndPause = itemView.findViewById(R.id.playAndPause);
                ImageView stopTtsBtn = itemView.findViewById(R.id.stopTtsBtn);
                ImageView skipNext = itemView.findViewById(R.id.skipNext);
                // A one-element array lets the Listen button's click handler reach the listener
                // created inside the call below, because anonymous classes can only capture
                // effectively final locals.
                final UtteranceProgressListener[] pageListener = new UtteranceProgressListener[1];
                try {
                    if (tts != null) {
                        // The engine holds a single progress listener, so every page that gets
                        // instantiated replaces it with its own. Listen puts back the listener of
                        // its page, so the buttons and control card hidden at the end are those of
                        // the page being read.
                        tts.setOnUtteranceProgressListener(pageListener[0] = new UtteranceProgressListener() {
                            @Override
                            public void onStart(String s) {

                            }

                            @Override
                            public void onDone(String s) {
                                // The engine reports from its own thread: the views and the
                                // sentence index are only handled on the main thread.
                                if (Looper.myLooper() != Looper.getMainLooper()) {
                                    new Handler(Looper.getMainLooper()).post(() -> onDone(s));
                                    return;
                                }
                                try {
                                    if (tts != null) {
                                        // Reads from currentPage, not this page's position, so the
                                        // next paragraph comes from the page that started speech
                                        // or was last selected. Example: with 4 paragraphs, Listen
                                        // speaks 0 and leaves the index at 1. Each onDone then
                                        // speaks 1, 2 and 3, and the onDone after paragraph 3
                                        // finds the index at 4 and ends the reading.
                                        if (ttsSentenceIndex < articles.get(currentPage).getDescription().size()) {
                                            speakText(articles.get(currentPage).getDescription().get(ttsSentenceIndex++));
                                        } else {
                                            // End of article: the Listen button slides back, the
                                            // control card is pushed down and hidden, and the
                                            // index returns to 0 so the next Listen starts from
                                            // the first paragraph.
                                            try {
                                                if (tts != null) {
                                                    if (tts.isSpeaking()) {
                                                        tts.stop();
                                                    }
                                                }
                                                listen_button.setVisibility(View.VISIBLE);
                                                listen_button_on.setVisibility(View.INVISIBLE);
                                                Animation anim_slide_in_left = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_left);
                                                listen_button.startAnimation(anim_slide_in_left);
                                                Log.d("articleTtsPos", "1 bottom: ");
                                            } catch (Exception ex) {
                                                Log.d("articleTtsPos", "error one: " + ex.getMessage());
                                                ex.printStackTrace();
                                            }
                                            try {
                                                Animation anim_push_down_out = AnimationUtils.loadAnimation(getContext(), R.anim.push_down_out);
                                                ttsControlView.startAnimation(anim_push_down_out);
                                                ttsControlView.setVisibility(View.GONE);
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }
                                            ttsSentenceIndex = 0;
                                        }
                                    }
                                } catch (Exception ex) {
                                    Log.d("articleTtsPos", "main error: " + ex.getMessage());
                                    ex.printStackTrace();
                                }


                                Log.d("articleTtsPos", "tts ended");
                            }

                            @Override
                            public void onError(String s) {

                            }
                        });
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // Loads the main image from its URL and shows the default tile until it arrives.
                Glide.with(context)
                        .load(articles.get(position).getMainImage())
                        .placeholder(ResourcesCompat
                                .getDrawable
                                        (getResources()
                                                , R.drawable.tile_default_diet, null)
                        )
                        .into(mainImage);
                skipPrevious.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // Steps back one paragraph. Because the index is one past the
                            // paragraph playing, it drops by 2 and the speak below adds 1 back.
                            // Example: index 3 while paragraph 2 plays becomes 1, paragraph 1 is
                            // spoken, and the index ends at 2. At index 1, paragraph 0 is
                            // replayed; at 0, nothing happens.
                            if (ttsSentenceIndex > 1) {
                                ttsSentenceIndex -= 2;
                            } else if (ttsSentenceIndex == 1) {
                                ttsSentenceIndex = 0;
                            } else {
                                return;
                            }
                            if (tts != null) {
                                if (ttsSentenceIndex < articles.get(position).getDescription().size()) {
                                    speakText(articles.get(position).getDescription().get(ttsSentenceIndex++));
                                    // Speech is running again, so the toggle shows the pause icon.
                                    Glide.with(context)
                                            .load(ResourcesCompat
                                                    .getDrawable
                                                            (getResources()
                                                                    , R.drawable.ic_baseline_pause_24, null)
                                            )
                                            .placeholder(ResourcesCompat
                                                    .getDrawable
                                                            (getResources()
                                                                    , R.drawable.ic_baseline_pause_24, null)
                                            )
                                            .into(playAndPause);
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
                // Stops speech, brings the Listen button back and hides the card, but leaves
                // ttsSentenceIndex as it is. A later Listen on the same page therefore continues
                // after the interrupted paragraph. Example: stopping during paragraph 2 leaves the
                // index at 3, and Listen then speaks paragraph 3.
                stopTtsBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        try {
                            if (tts != null) {
                                if (tts.isSpeaking()) {
                                    tts.stop();
                                }
                            }
                            listen_button.setVisibility(View.VISIBLE);
                            listen_button_on.setVisibility(View.INVISIBLE);
                            Animation anim_slide_in_left = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_left);
                            listen_button.startAnimation(anim_slide_in_left);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        try {
                            ttsControlView.setVisibility(View.GONE);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
                // Speaks the paragraph at the index, which is the one after the current one, and
                // advances; QUEUE_FLUSH cuts off the current paragraph. At the end of the list
                // nothing happens.
                skipNext.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            if (tts != null) {
                                if (ttsSentenceIndex < articles.get(position).getDescription().size()) {
                                    speakText(articles.get(position).getDescription().get(ttsSentenceIndex++));
                                    Glide.with(context)
                                            .load(ResourcesCompat
                                                    .getDrawable
                                                            (getResources()
                                                                    , R.drawable.ic_baseline_pause_24, null)
                                            )
                                            .placeholder(ResourcesCompat
                                                    .getDrawable
                                                            (getResources()
                                                                    , R.drawable.ic_baseline_pause_24, null)
                                            )
                                            .into(playAndPause);
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
                try {
                    // Toggles by asking the engine whether it is speaking. Pausing stops speech
                    // and shows the play icon. Resuming shows pause and speaks again from the
                    // paragraph that was cut off.
                    playAndPause.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                if (tts != null) {

                                    if (tts.isSpeaking()) {
                                        tts.stop();
                                        Glide.with(context)
                                                .load(ResourcesCompat
                                                        .getDrawable
                                                                (getResources()
                                                                        , R.drawable.ic_baseline_play_arrow_black, null)
                                                )
                                                .placeholder(ResourcesCompat
                                                        .getDrawable
                                                                (getResources()
                                                                        , R.drawable.ic_baseline_play_arrow_black, null)
                                                )
                                                .into(playAndPause);

                                    } else {
                                        Glide.with(context)
                                                .load(ResourcesCompat
                                                        .getDrawable
                                                                (getResources()
                                                                        , R.drawable.ic_baseline_pause_24, null)
                                                )
                                                .placeholder(ResourcesCompat
                                                        .getDrawable
                                                                (getResources()
                                                                        , R.drawable.ic_baseline_pause_24, null)
                                                )
                                                .into(playAndPause);
                                        // resume with the sentence that was interrupted
                                        if (ttsSentenceIndex > 0) {
                                            // Example: paused during paragraph 2 with the index at
                                            // 3, this lowers it to 2, paragraph 2 is spoken again,
                                            // and the index returns to 3. At 0 nothing has been
                                            // spoken yet, so paragraph 0 is spoken.
                                            ttsSentenceIndex -= 1;
                                            if (tts != null) {
                                                if (ttsSentenceIndex < articles.get(position).getDescription().size()) {
                                                    speakText(articles.get(position).getDescription().get(ttsSentenceIndex++));
                                                }
                                            }
                                        } else if (ttsSentenceIndex == 0) {
                                            if (tts != null) {
                                                if (ttsSentenceIndex < articles.get(position).getDescription().size()) {
                                                    speakText(articles.get(position).getDescription().get(ttsSentenceIndex++));
                                                }
                                            }
                                        }
                                    }
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                try {
                    listen_button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                if (tts != null) {
                                    tts.setOnUtteranceProgressListener(pageListener[0]);
                                    // Speaks from the current index, which onPageScrolled resets
                                    // to 0 on page changes. The button slides out and is swapped
                                    // for the active button after 470 ms. With an empty paragraph
                                    // list nothing is spoken, but the control card below is still
                                    // shown.
                                    if (ttsSentenceIndex < articles.get(position).getDescription().size()) {
                                        speakText(articles.get(position).getDescription().get(ttsSentenceIndex++));
                                        Animation anim_slide_out_right = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_right);
                                        listen_button.startAnimation(anim_slide_out_right);
                                        Handler handler = new Handler();
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                listen_button.setVisibility(View.INVISIBLE);
                                                listen_button_on.setVisibility(View.VISIBLE);
                                            }
                                        }, 470);
                                    }
                                }
                                try {
                                    // Points the progress listener's currentPage at this page, so
                                    // onDone reads paragraphs from the article being listened to.
                                    currentPage = position;
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            try {
                                ttsControlView.setVisibility(View.VISIBLE);
                                Animation anim_push_up_in = AnimationUtils.loadAnimation(getContext(), R.anim.push_up_in);
                                ttsControlView.startAnimation(anim_push_up_in);
                            } catch (Resources.NotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                try {
                    // Stops speech like the stop button, but hides the card only after 470 ms, so
                    // the push-down animation plays on a visible card.
                    listen_button_on.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                if (tts != null) {
                                    if (tts.isSpeaking()) {
                                        tts.stop();
                                    }
                                }
                                listen_button.setVisibility(View.VISIBLE);
                                listen_button_on.setVisibility(View.INVISIBLE);
                                Animation anim_slide_in_left = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_left);
                                listen_button.startAnimation(anim_slide_in_left);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            try {
                                Animation anim_push_down_out = AnimationUtils.loadAnimation(getContext(), R.anim.push_down_out);
                                ttsControlView.startAnimation(anim_push_down_out);
                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        ttsControlView.setVisibility(View.GONE);
                                    }
                                }, 470);
                            } catch (Resources.NotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                author.setText(articles.get(position).getAuthor());
                mainTitle.setText(articles.get(position).getTitle());
                mainTitle.setLineSpacing(0.1f, 1f);


                // Typefaces are loaded from assets for every page; a missing asset throws and ends
                // page setup through the outer catch.
                Typeface typeface = Typeface.createFromAsset(
                        context.getAssets(),
                        "Roboto-Light.ttf");

                author.setTypeface(typeface);


                Typeface typeface2 = Typeface.createFromAsset(
                        context.getAssets(),
                        "Roboto-Regular.ttf");

                dateText.setTypeface(typeface2);

                // The author line is filled and styled above but then hidden, so only the title
                // shows.
                author.setVisibility(View.GONE);
                LinearLayout linearLayout = itemView.findViewById(R.id.recyclerView);
                // One paragraph view per description entry, each added to the page's list
                // container in order.
                for (int i = 0; i < articles.get(position).getDescription().size(); i++) {

                    LinearLayout child = (LinearLayout) View.inflate(getContext(), R.layout.para_article_layout, null);
                    // A failure in this try, including an empty first paragraph whose substring(0,
                    // 1) throws, leaves that paragraph's text unset while its image and the rest
                    // of the page still load.
                    try {
                        Typeface typeface3 = Typeface.createFromAsset(
                                context.getAssets(),
                                "reading-room.ttf");

                        ((TextView) child.findViewById(R.id.main_title1)).setTypeface(typeface3);

                        if (i != 0) {

                            ((TextView) child.findViewById(R.id.main_title1)).setText(articles.get(position).getDescription().get(i));
                        } else {
                            // first paragraph starts with an enlarged capital letter
                            SpannableStringBuilder builder = new SpannableStringBuilder();
                            // Example: a first paragraph reading once upon becomes O shown at 2.5
                            // times size, followed by nce upon at normal size.
                            String firstLetter = articles.get(position).getDescription().get(i).substring(0, 1).toUpperCase();
                            builder.append(firstLetter);
                            SpannableString dropCapText = new SpannableString(builder + articles.get(position).getDescription().get(i).substring(1));
                            dropCapText.setSpan(new RelativeSizeSpan(2.5f), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            ((TextView) child.findViewById(R.id.main_title1)).setText(dropCapText, TextView.BufferType.SPANNABLE);
                        }
                        Log.d("articledata", articles.get(position).getDescription().get(i));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }


                    try {
                        // Paragraph i gets image i only when the list has that many images; a null
                        // image list throws inside this try and just leaves the image out.
                        if (articles.get(position).getImages().size() > i) {
                            Glide.with(context)
                                    .load(articles.get(position).getImages().get(i))
                                    .placeholder(ResourcesCompat
                                            .getDrawable
                                                    (getResources()
                                                            , R.drawable.tile_default_diet, null)
                                    )
                                    .into((ImageView)
                                            child.findViewById(R.id.main_image1));
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    linearLayout.addView(child);

                }
                ScrollView mainScroll = itemView.findViewById(R.id.mainscroll);
                BottomNavigation navigation = itemView.findViewById(R.id.BottomNavigation);
                ViewTreeObserver vto = mainScroll.getViewTreeObserver();
                ViewTreeObserver.OnScrollChangedListener scrollListener;
                vto.addOnScrollChangedListener(scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
                    @Override
                    public void onScrollChanged() {
                        try {
                            if (mainScroll != null) {
                                // The bottom is reached when the child's bottom edge lies within
                                // the visible window. Example: child bottom 2400, view height 800
                                // and scrollY 1600 give 2400 <= 2400, so the hint shows.
                                if ((mainScroll.getChildAt(0).getBottom()
                                        <= (mainScroll.getHeight() + mainScroll.getScrollY()))) {
                                    if (!snackbarShown) {
                                        Snackbar.make(navigation, "Swipe to read more articles", Snackbar.LENGTH_SHORT).show();
                                        snackbarShown = true;
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
                // Kept as the page's tag, so destroyItem takes it off the window's observer.
                itemView.setTag(scrollListener);

                // Each selection logs a share event, renders the page's scroll content into the
                // share image file, and gets a content URI for it from the FileProvider. It then
                // sends the image with the link text and hashtags, either through an open chooser
                // or limited to a fixed package per menu item. Any exception in the capture block
                // returns before anything is sent.
                navigation.setOnMenuItemClickListener(new BottomNavigation.OnMenuItemSelectionListener() {
                    @Override
                    public void onMenuItemSelect(int itemId, int position1, boolean fromUser) {

                        try {
                            ApiClient.logEvent("Article " +
                                            "share clicked"
                                    , articles.get(position).getId(), ApiClient.tracker
                                    , true);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        Uri screenshotUri = null;
                        String hashtags = null;
                        String readMoreText = null;
                        try {
                            int height = mainScroll.getChildAt(0).getHeight();
                            // Caps the captured height: a page 3000 px tall is captured at 1650
                            // px.
                            if (height > 1650) {
                                height = 1650;
                            }
                            Bitmap bitmap = createBitmapFromView(mainScroll, height,
                                    mainScroll.getChildAt(0).getWidth());

                            File imagePath = saveBitmap(bitmap);

                            // If saveBitmap returned null, this call throws and the catch below
                            // returns without sharing.
                            screenshotUri = FileProvider.getUriForFile(context,
                                    context.getPackageName() + ".my.package.name.provider",imagePath);

                            try {
                                hashtags = articles.get(position).getHashtags();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            try {
                                readMoreText = articles.get(position).getShareLink();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            try {
                                // Until generateShareLink's asynchronous request has stored a
                                // short link for this article, a long link built from the article
                                // id is shared instead.
                                if (readMoreText == null || readMoreText.isEmpty()) {
                                    readMoreText = "https://your-link-prefix.app.goo.gl/?link=https://content.example/article/" + articles.get(position).getId() + "&apn=com.ixnonor.beautyvideos&amv=13";
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            return;
                        }
                        if (itemId == R.id.share11) {

                            try {
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_SEND);
                                intent.putExtra(Intent.EXTRA_STREAM, screenshotUri);
                                // The text carries the link first and the hashtag JSON text after
                                // it. If starting the chooser throws, a toast reports the failure;
                                // if the toast fails too, the handler returns.
                                intent.putExtra(Intent.EXTRA_TEXT, "Read full article. Download app. \n" + readMoreText + " \n" + hashtags);
                                intent.setType("image/jpeg");
                                startActivity(Intent.createChooser(intent, "Share to"));
                            } catch (Exception ex) {
                                try {
                                    Toast.makeText(context, "Sorry, failed to grab article", Toast.LENGTH_SHORT).show();
                                } catch (Exception ex1) {
                                    ex1.printStackTrace();
                                    return;
                                }
                                ex.printStackTrace();
                            }

                        } else if (itemId == R.id.whatsapp) {
                            try {
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_SEND);
                                // The intent is limited to one package; any exception while
                                // starting it is reported with the not-installed toast.
                                intent.setPackage("com.whatsapp");
                                intent.putExtra(Intent.EXTRA_STREAM, screenshotUri);
                                intent.putExtra(Intent.EXTRA_TEXT, "Read full article. Download app. \n" + readMoreText + " \n" + hashtags);
                                intent.setType("image/jpeg");
                                startActivity(Intent.createChooser(intent, "Share to"));
                            } catch (Exception ex) {
                                try {
                                    Toast.makeText(context, "App not Installed", Toast.LENGTH_SHORT).show();
                                } catch (Exception ex1) {
                                    ex1.printStackTrace();
                                    return;
                                }
                                ex.printStackTrace();
                            }

                        } else if (itemId == R.id.twitter) {
                            try {
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_SEND);
                                intent.setPackage("com.twitter.android");
                                intent.putExtra(Intent.EXTRA_STREAM, screenshotUri);
                                intent.putExtra(Intent.EXTRA_TEXT, "Read full article. Download app. \n" + readMoreText + " \n" + hashtags);
                                intent.setType("image/jpeg");
                                startActivity(Intent.createChooser(intent, "Share to"));
                            } catch (Exception ex) {
                                try {
                                    Toast.makeText(context, "App not Installed", Toast.LENGTH_SHORT).show();
                                } catch (Exception ex1) {
                                    ex1.printStackTrace();
                                    return;
                                }
                                ex.printStackTrace();
                            }
                        }
                    }

                    // Runs when the already selected item is tapped again, with the same capture
                    // and send steps as a first selection. The general share here also copies the
                    // share text to the clipboard and tells the user it can be pasted.
                    @Override
                    public void onMenuItemReselect(int itemId, int position1, boolean fromUser) {

                        try {
                            ApiClient.logEvent("Article " +
                                            "share clicked"
                                    , articles.get(position).getId(), ApiClient.tracker
                                    , true);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        Uri screenshotUri = null;
                        String hashtags = null;
                        String readMoreText = null;
                        try {
                            int height = mainScroll.getChildAt(0).getHeight();
                            if (height > 1650) {
                                height = 1650;
                            }
                            Bitmap bitmap = createBitmapFromView(mainScroll, height,
                                    mainScroll.getChildAt(0).getWidth());

                            File imagePath = saveBitmap(bitmap);

                            screenshotUri = FileProvider.getUriForFile(context,
                                    context.getPackageName() + ".my.package.name.provider",imagePath);

                            try {
                                hashtags = articles.get(position).getHashtags();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            try {
                                readMoreText = articles.get(position).getShareLink();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            try {
                                if (readMoreText == null || readMoreText.isEmpty()) {
                                    readMoreText = "https://your-link-prefix.app.goo.gl/?link=https://content.example/article/" + articles.get(position).getId() + "&apn=com.ixnonor.beautyvideos&amv=13";
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            return;
                        }
                        if (itemId == R.id.share11) {

                            try {
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_SEND);
                                intent.putExtra(Intent.EXTRA_STREAM, screenshotUri);
                                intent.putExtra(Intent.EXTRA_TEXT, "Read full article. Download app. \n" + readMoreText + " \n" + hashtags);
                                intent.setType("image/jpeg");
                                startActivity(Intent.createChooser(intent, "Share to"));
                                // The clipboard copy comes after the chooser starts and has its
                                // own try, so a clipboard failure does not trigger the failure
                                // toast.
                                try {
                                    ClipboardManager clipboardManager = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                                    ClipData clipData = ClipData.newPlainText("readmore", "Read full article. Download app. \n" + readMoreText + " \n" + hashtags);
                                    clipboardManager.setPrimaryClip(clipData);
                                    Toast.makeText(getActivity(), "Paste anywhere to get Article link", Toast.LENGTH_LONG).show();
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            } catch (Exception ex) {
                                try {
                                    Toast.makeText(context, "Sorry, failed to grab article", Toast.LENGTH_SHORT).show();
                                } catch (Exception ex1) {
                                    ex1.printStackTrace();
                                    return;
                                }
                                ex.printStackTrace();
                            }

                        } else if (itemId == R.id.whatsapp) {
                            try {
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_SEND);
                                intent.putExtra(Intent.EXTRA_STREAM, screenshotUri);
                                intent.putExtra(Intent.EXTRA_TEXT, "Read full article. Download app. \n" + readMoreText + " \n" + hashtags);
                                intent.setType("image/jpeg");
                                startActivity(Intent.createChooser(intent, "Share to"));
                            } catch (Exception ex) {
                                try {
                                    Toast.makeText(context, "App not Installed", Toast.LENGTH_SHORT).show();
                                } catch (Exception ex1) {
                                    ex1.printStackTrace();
                                    return;
                                }
                                ex.printStackTrace();
                            }

                        } else if (itemId == R.id.twitter) {
                            try {
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_SEND);
                                intent.setPackage("com.twitter.android");
                                intent.putExtra(Intent.EXTRA_STREAM, screenshotUri);
                                intent.putExtra(Intent.EXTRA_TEXT, "Read full article. Download app. \n" + readMoreText + " \n" + hashtags);
                                intent.setType("image/jpeg");
                                startActivity(Intent.createChooser(intent, "Share to"));
                            } catch (Exception ex) {
                                try {
                                    Toast.makeText(context, "App not Installed", Toast.LENGTH_SHORT).show();
                                } catch (Exception ex1) {
                                    ex1.printStackTrace();
                                    return;
                                }
                                ex.printStackTrace();
                            }
                        }
                    }

                });

            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return itemView;
        }

        /**
         * Takes the page's scroll listener off using the tag set in instantiateItem; if that step
         * throws, the view is still removed from the container.
         */
        @Override
        public void destroyItem(ViewGroup container, int position,
                                Object object) {
            try {
                ((View) object).getViewTreeObserver().removeOnScrollChangedListener((ViewTreeObserver.OnScrollChangedListener) ((View) object).getTag());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            container.removeView((View) object);
        }
    }

    /**
     * Builds a long dynamic link around the article's web URL, with the link domain and an Android
     * minimum version of 13, then asks the service to shorten it. On success the short link is
     * stored on the article at that position, where the share handlers pick it up. A failed task
     * leaves it unset, so onPageSelected tries again when the page is next selected. An
     * out-of-range position throws at once from articles.get.
     */
    void generateShareLink(final int position, Activity activity) {

        Uri deepLink = Uri.parse("https://content.example/article/" + articles.get(position).getId());

        Uri longLink = FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setLink(deepLink)
                        .setDynamicLinkDomain("your-link-prefix.app.goo.gl")
                        .setAndroidParameters(new DynamicLink.AndroidParameters.Builder()
                                .setMinimumVersion(13).build()).buildDynamicLink().getUri();
        FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setLink(longLink)
                .setDynamicLinkDomain("your-link-prefix.app.goo.gl")
                .buildShortDynamicLink()
                .addOnCompleteListener(activity, new OnCompleteListener<ShortDynamicLink>() {
                    @Override
                    public void onComplete(Task<ShortDynamicLink> task) {
                        try {
                            if (task.isSuccessful()) {
                                Uri shortLink = task.getResult().getShortLink();
                                articles.get(position).setShareLink(shortLink + "");
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                    }
                });

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            setHasOptionsMenu(true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Setup runs only the first time; later calls return the cached view with its pager,
        // listeners and data as they are.
        if (rootView == null) {

            rootView = inflater.inflate(R.layout.onboarding_viewpager, container, false);
            try {
                // Reuses the host activity's client when the host is SecondMainActivity and has
                // one. A null client, or any other host where the cast throws, gets a new
                // ApiClient.
                appHelper = ((SecondMainActivity) getActivity()).apiClient;
                if (appHelper == null) {
                    appHelper = new ApiClient(getActivity(), null,
                            null);
                }
            } catch (Exception ex) {
                appHelper = new ApiClient(getActivity(), null,
                        null);
            }
            try {
                progressView = rootView.findViewById(R.id.progressView);
                progressView.setVisibility(View.VISIBLE);
                // swallow clicks while loading
                progressView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                });
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            try {
                // The engine is created before the adapter, so instantiateItem finds it non-null
                // and attaches each page's progress listener.
                initTextToSpeech();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            try {
                Bundle firebaseAnalyticsArticleBundle = new Bundle();
                firebaseAnalyticsArticleBundle.putString("language", getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));
                FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
                // Logs the page open with the stored language, en when none is set.
                firebaseAnalytics.logEvent("articlePageLoaded", firebaseAnalyticsArticleBundle);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            try {
                // Without arguments articleId stays empty, and without an id key it becomes null;
                // in both cases the load task requests the feed without an id.
                articleId = getArguments().getString("id");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            try {
                // Must come before the adapter, whose getCount reads this list as soon as the
                // pager attaches it.
                articles = new ArrayList<>();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            try {
                pagerAdapter = new ArticlePagerAdapter(getContext());
            } catch (Exception ex) {
                ex.printStackTrace();
            }


            try {
                ApiClient.logEvent("Articles page"
                        , "Loaded", ApiClient.tracker
                        , true);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            try {
                // Restores whether the user has gone past page 1 before, so the ad rule and the
                // swipe-hint toast already apply on later visits.
                scrolled = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).
                        getBoolean("scrolled", false);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if (!ApiClient.adsDisabled) {
                try {
                    loadInterstitialAd();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            viewPager = rootView.findViewById(R.id.viewpager);
            try {
                tutorialOverlay = rootView.findViewById(R.id.tutorialOverlay);
                tutorialOverlay.setVisibility(View.GONE);
            } catch (Exception ex) {
                ex.printStackTrace();
            }


            viewPager
                    .setAdapter(pagerAdapter);

            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    try {
                        ttsSentenceIndex = 0;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    try {
                        if (tts != null) {
                            if (tts.isSpeaking()) {
                                tts.stop();
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onPageSelected(int position) {
                    try {
                        // Moves the listener's page, so a later onDone reads from the newly
                        // selected article.
                        currentPage = position;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    try {
                        try {
                            // Prepares short links for this article and the next, so a share soon
                            // after arrival can use them. On the last page articles.get(position +
                            // 1) throws; this inner catch absorbs it, so the steps below still
                            // run.
                            if (articles.get(position).getShareLink() == null || articles.get(position).getShareLink().isEmpty()) {
                                generateShareLink(position, getActivity());
                            }
                            if (articles.get(position + 1).getShareLink() == null || articles.get(position + 1).getShareLink().isEmpty()) {
                                generateShareLink(position + 1, getActivity());
                            }

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        // Reaching index 2 or later marks the user as a swiper, both in the field
                        // and in preferences, and logs a swipe event with the stored language.
                        if (position > 1) {
                            scrolled = true;
                            getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).
                                    edit().putBoolean("scrolled", true).apply();
                            try {
                                Bundle firebaseAnalyticsArticleSwipedBundle = new Bundle();
                                firebaseAnalyticsArticleSwipedBundle.putString("language", getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));
                                FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
                                firebaseAnalytics.logEvent("articlePageSwipedforNext", firebaseAnalyticsArticleSwipedBundle);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                        if (position > 0) {
                            try {
                                tutorialOverlay.setVisibility(View.GONE);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                        try {
                            // Requests an ad on even pages after the first, once scrolled is true.
                            // Example: on a first visit, arriving at page 2 sets scrolled above
                            // and then asks for an ad here; odd pages never do.
                            if (position > 0
                                    && position % 2 == 0

                                    && scrolled
                            ) {
                                showInterstitialAd();
                            }

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

            // The load starts only when the network check passes. Otherwise no task runs, the
            // progress view set visible above stays shown, and the pager stays empty.
            if (ApiClient.isNetworkAvailable(getContext(), true)) {
                ArticleLoadTask articleLoadTask = new ArticleLoadTask();
                // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of
                // waiting on the default serial executor.
                articleLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }

        return rootView;
    }

    /**
     * Creates the shared engine, whose onInit runs once it is ready. On success it sets the
     * language: the default en preference uses the device locale, and any other stored code is
     * lowercased and used as a Locale, so FR becomes fr. The outcome is only logged, and later
     * speech goes ahead whatever language was set. A failed init is only logged as well.
     */
    public void initTextToSpeech() {
        try {
            tts = new TextToSpeech(getActivity(),
                    new TextToSpeech.OnInitListener() {
                        @Override
                        public void onInit(int status) {
                            try {
                                if (status == TextToSpeech.SUCCESS) {
                                    // result starts at LANG_AVAILABLE, so if setLanguage
                                    // throws, the log still reports success.
                                    int result = TextToSpeech.LANG_AVAILABLE;
                                    try {
                                        if (getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en").equals("en")) {
                                            result = tts
                                                    .setLanguage(Locale.getDefault());
                                        } else {
                                            result = tts.setLanguage(new Locale(getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en").toLowerCase()));
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                    String error;
                                    try {
                                        error = result == TextToSpeech.LANG_MISSING_DATA
                                                || result == TextToSpeech.LANG_NOT_SUPPORTED ? "This Language is not supported"
                                                : "Initilization Success!";
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                        return;
                                    }
                                    Log.e("TTS", error);

                                } else {
                                    try {
                                        Log.e("TTS", "Initilization Failed!");
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });
        } catch (Exception ex) {
            try {
                ex.printStackTrace();
            } catch (Exception ex1) {
                ex1.printStackTrace();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // The twitter menu id is consumed here with no action; every other item goes to the
        // default handling.
        if (id == R.id.twitter) {

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        try {
            // Stops any speech still playing and releases the engine before the fragment is
            // destroyed.
            if (tts != null) {
                tts.stop();
                tts.shutdown();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onDestroy();

    }

    /**
     * Stops speech when the fragment leaves the foreground but keeps the engine, which is shut
     * down only in onDestroy. Button and card states are left as they were.
     */
    @Override
    public void onPause() {
        try {
            if (tts != null) {
                tts.stop();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onPause();
    }

    /**
     * Adds nothing beyond the default; speech is not restarted on return.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

}
