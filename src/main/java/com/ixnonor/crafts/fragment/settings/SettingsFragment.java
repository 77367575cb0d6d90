/*
 * Builds the settings screen: it inflates a layout of tappable cards, reads the purchase,
 * notification and theme values from the app's private SharedPreferences file (named after the
 * package), and uses them to set each card's label, visibility and enabled state. Cards then get
 * click listeners that either flip a stored preference and its label in place (theme,
 * notifications) or start another activity or an external intent, often followed by a Firebase
 * Analytics event tagged with the stored language. All setup runs inside onCreateView, which must
 * assign prefs, themeText and notifyText before any listener fires. Most steps sit in try/catch
 * blocks that only print the stack trace, so a failing step lets the rest of the setup continue.
 */
package com.ixnonor.crafts.fragment.settings;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixnonor.crafts.activity.SignupActivity;
import com.ixnonor.crafts.fragment.favorite.FavoriteActivity;
import com.ixnonor.crafts.fragment.lanugage.LanguageActivity;
import com.ixnonor.crafts.keto.KetoExplore;
import com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity;
import com.ixnonor.crafts.onboarding_activity.PrivacyAndTerms;

import androidx.appcompat.app.AppCompatDelegate;
import yoga.weightloss.workout.R;

/**
 * Fragment whose whole setup happens in onCreateView; the fields keep the views and preference
 * values that the click listeners created there use later.
 */
public class SettingsFragment extends Fragment {

    View rootView;
    TextView themeText;
    /**
     * Arrow on the remove-ads card, hidden once the user counts as purchased.
     */
    ImageView RemoveAdsarrow;
    TextView notifyText;
    /**
     * Private preferences file named after the package; assigned in onCreateView and read again by
     * the theme and notification listeners on every click.
     */
    SharedPreferences prefs;
    /**
     * True when the purchased flag or either subscription flag is set; computed once per view
     * creation, so it does not change while the view is alive.
     */
    boolean purchased = false;
    /**
     * Notification setting as read at view creation, defaulting to true when unset; it only picks
     * the initial label, and the toggle reads prefs again.
     */
    boolean notification = true;

    /**
     * Builds a new Typeface from the bundled asset on each call; the label setup below calls it
     * once per TextView, so each label gets its own instance.
     */
    public Typeface loadRobotoTypeface(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "Roboto-Regular.ttf");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        // attachToRoot is false because the fragment adds the returned view to its container
        // itself.
        rootView = inflater.inflate(R.layout.fragment_settings2, container, false);

         prefs = getContext().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
            purchased = prefs.getBoolean("purchased", false);
            // Either subscription flag also counts as purchased; e.g. purchased false but
            // monthlySubscribed true gives purchased true, so the premium label, hidden arrow and
            // disabled card below all follow.
            if(prefs.getBoolean("monthlySubscribed", false) || prefs.getBoolean("sixMonthSubscribed", false))
                purchased = true;
        notification = prefs.getBoolean("notification", true);
        final CardView tellFriendLayout = rootView.findViewById(R.id.tellFriendRelative);
        final CardView privacyPolicyRelative = rootView.findViewById(R.id.privacyPolicy);
        final CardView TermsOfUseRelative = rootView.findViewById(R.id.TermsOfUse);
        final CardView RateApp = rootView.findViewById(R.id.RateApp);
        final CardView MoreApps = rootView.findViewById(R.id.moreappsRelative);
        final CardView RemoveAds = rootView.findViewById(R.id.RemoveAds);
        final CardView autoMayRelative = rootView.findViewById(R.id.autoMay);
        final CardView changePrefs = rootView.findViewById(R.id.changePrefs);
        final CardView favs = rootView.findViewById(R.id.favs);
        final CardView changelanguage = rootView.findViewById(R.id.changelanguage);
        final CardView newCategory = rootView.findViewById(R.id.newCategory);
        final CardView darkTheme = rootView.findViewById(R.id.darkTheme);
        final CardView ketoRecipe = rootView.findViewById(R.id.ketoRecipe);
        // The keto card is hidden here unconditionally, yet it still gets a click listener and a
        // ripple below.
        ketoRecipe.setVisibility(View.GONE);
        CardView NeedHelpRelative = rootView.findViewById(R.id.NeedHelpRelative);
        RemoveAdsarrow = rootView.findViewById(R.id.RemoveAdsarrow);
        final ScrollView scrollView = rootView.findViewById(R.id.scrollView);

        try {
            // The help card is hidden, and its click handler does nothing.
            NeedHelpRelative.setVisibility(View.GONE);
            NeedHelpRelative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

        } catch (Exception e) {

            e.printStackTrace();
        }

        // Any package name containing "kids" hides the new-category card; all others show it.
        if(getActivity().getPackageName().contains("kids")) {
            newCategory.setVisibility(View.GONE);
        }
        else {
            newCategory.setVisibility(View.VISIBLE);
        }
        try {
            // versionName comes from PackageManager for this app's own package, and the lookup
            // declares NameNotFoundException, hence the catch; e.g. versionName "2.1" shows as
            // "Version 2.1".
            final String versionname = "Version " + getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName;
            TextView version = rootView.findViewById(R.id.version);
            version.setText(versionname);
            Typeface newsFont = loadRobotoTypeface(getContext());
            version.setTypeface(newsFont);
            Log.d("versionnum","no: "+versionname);
        } catch (PackageManager.NameNotFoundException e) {

            Log.d("versionnum","error: "+e.getMessage());
            e.printStackTrace();
        }
        try {
            // One try covers all of the label setup, so if any lookup or call fails, the labels
            // after it keep their layout font and text, including the premium and notification
            // labels. The themeText and notifyText fields are assigned inside this block, and they
            // stay null if it fails before reaching them.
            TextView privacyPolicyText1 = rootView.findViewById(R.id.privacyPolicyText1);

            Typeface newsFont = loadRobotoTypeface(getContext());
            privacyPolicyText1.setTypeface(newsFont);

            TextView changelanguageText = rootView.findViewById(R.id.changelanguageText);

            newsFont = loadRobotoTypeface(getContext());
            changelanguageText.setTypeface(newsFont);

            TextView TermsOfUseText1 = rootView.findViewById(R.id.TermsOfUseText1);

            newsFont = loadRobotoTypeface(getContext());
            TermsOfUseText1.setTypeface(newsFont);

            TextView text1 = rootView.findViewById(R.id.text1);
            newsFont = loadRobotoTypeface(getContext());
            text1.setTypeface(newsFont);

            TextView newCategoryText = rootView.findViewById(R.id.newCategoryText);
            newsFont = loadRobotoTypeface(getContext());
            newCategoryText.setTypeface(newsFont);


            TextView ketoText = rootView.findViewById(R.id.ketoText);
            newsFont = loadRobotoTypeface(getContext());
            ketoText.setTypeface(newsFont);



            // The view with id darkThemearrow holds the theme label (Auto, Dark or Light) and is
            // kept in a field so the click listener can rewrite it.
            themeText = rootView.findViewById(R.id.darkThemearrow);
            newsFont = loadRobotoTypeface(getContext());
            themeText.setTypeface(newsFont);

            TextView text4 = rootView.findViewById(R.id.text4);
            newsFont = loadRobotoTypeface(getContext());
            text4.setTypeface(newsFont);

            TextView RemoveAdsText = rootView.findViewById(R.id.RemoveAdsText);
            newsFont = loadRobotoTypeface(getContext());
            RemoveAdsText.setTypeface(newsFont);
            // Purchased users see the premium-user string in place of the remove-ads text.
            if(purchased)
            {
                RemoveAdsText.setText(getString(R.string.premium_user));
            }

            notifyText = rootView.findViewById(R.id.autoMayarrow);
            newsFont = loadRobotoTypeface(getContext());
            notifyText.setTypeface(newsFont);
            // The initial label follows the stored setting; the toggle listener below keeps the
            // label and the stored value in step afterwards.
            if(notification)
                notifyText.setText(getString(R.string.notify_on));
            else
                notifyText.setText(getString(R.string.notify_off));

            TextView autoMayText = rootView.findViewById(R.id.autoMayText);
            newsFont = loadRobotoTypeface(getContext());
            autoMayText.setTypeface(newsFont);

            TextView favsText = rootView.findViewById(R.id.favsText);
            newsFont = loadRobotoTypeface(getContext());
            favsText.setTypeface(newsFont);

            TextView changePrefsText = rootView.findViewById(R.id.changePrefsText);
            newsFont = loadRobotoTypeface(getContext());
            changePrefsText.setTypeface(newsFont);


        } catch (Exception e) {

            e.printStackTrace();
        }
        if (purchased) {
            // A disabled view does not perform clicks, so a purchased user cannot reach the
            // purchase screen from this card.
            RemoveAdsarrow.setVisibility(View.GONE);
            RemoveAds.setEnabled(false);
        }
        try {
            // themeOfApp encodes the theme as -1 (unset) for Auto, 2 for Dark and 1 for Light; any
            // other stored value leaves the label as laid out. The try also absorbs a null
            // themeText.
            if (prefs.getInt("themeOfApp", -1) == -1) {
                themeText.setText("Auto");
            } else if (prefs.getInt("themeOfApp", -1) == 2) {
                themeText.setText("Dark");
            } else if (prefs.getInt("themeOfApp",-1) == 1) {
                themeText.setText("Light");
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }

        try {
            darkTheme.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The premium check reads the three flags again at click time instead of using
                    // the purchased field, so it reflects the stored values at the moment of the
                    // tap.
                    if ((prefs.getBoolean("purchased",false) || prefs.getBoolean("monthlySubscribed", false) || prefs.getBoolean("sixMonthSubscribed", false))) {

                        try {
                                // cycle Auto -> Dark -> Light -> Auto and apply the night mode
                                if (prefs.getInt("themeOfApp", -1) == -1) {
                                    // Each branch stores the next value before changing the night
                                    // mode, because the mode change can recreate the activity and
                                    // the rebuilt fragment reads its label from prefs. Example:
                                    // stored 2 (Dark) is replaced by 1, MODE_NIGHT_NO is applied
                                    // and the label becomes Light; a third tap returns to -1 and
                                    // Auto.
                                    prefs.edit().putInt("themeOfApp",2).apply();
                                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                                    themeText.setText("Dark");
                                }else if (prefs.getInt("themeOfApp", -1) == 2) {
                                    prefs.edit().putInt("themeOfApp",1).apply();
                                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                                    themeText.setText("Light");
                                } else if (prefs.getInt("themeOfApp",-1) == 1) {
                                    prefs.edit().putInt("themeOfApp",-1).apply();
                                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
                                    themeText.setText("Auto");
                                }
                            }
                            catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                    else {

                    try {
                    // Users who are not premium get a dialog with a single positive button that
                    // opens the onboarding screen with the fromCardView extra, the same launch the
                    // remove-ads card makes; the dialog has no negative button.
                    new AlertDialog.Builder(getActivity())
                            .setTitle(getString(R.string.discovered_premium))
                            .setPositiveButton(R.string.get_it_now, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                    dialog.dismiss();

                                    try {
                                        Intent intent = new Intent(getContext(), OnBoardingMainActivity.class);
                                        intent.putExtra("fromCardView", "fromCardView");
                                        getContext().startActivity(intent);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            })
                            .show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                }
            });
        } catch (Exception e) {

            // Only a failure while attaching the listener lands here; exceptions thrown during
            // clicks are caught inside the listener.
            Log.d("settingstheme","error: "+e.getMessage());
            e.printStackTrace();
        }

        // Opens the keto screen and then logs an analytics event; the two steps have separate
        // tries, so the event is logged even when the launch fails.
        ketoRecipe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    Intent intent = new Intent(getContext(), KetoExplore.class);
                    getContext().startActivity(intent);
                } catch (Exception e){
                    e.printStackTrace();
                }
                try {
                    Bundle params = new Bundle();
                    // Reads the same preferences file by name rather than through the prefs field;
                    // languageset defaults to "en" when unset.
                    params.putString("language", getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));
                    FirebaseAnalytics.getInstance(getActivity()).logEvent("ketoRecipePage", params);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        RemoveAds.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Stores premiumFromSettings as false before opening the premium screen; nothing
                // in this class reads that key.
                prefs.edit().putBoolean("premiumFromSettings",false).apply();

                try {
                    Intent intent = new Intent(getContext(), OnBoardingMainActivity.class);
                    // The extra's value equals its key; the theme dialog sends the same extra, so
                    // both entry points open the onboarding screen the same way.
                    intent.putExtra("fromCardView","fromCardView");
                    getContext().startActivity(intent);
                    Log.d("clickedcard","ads");
                    // The analytics step has its own try, so a logging failure does not reach the
                    // outer catch; if startActivity throws, no event is logged.
                    try{
                        Bundle params = new Bundle();
                        params.putString("language",getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("languageset","en"));
                        FirebaseAnalytics.getInstance(getActivity()).logEvent("settingsPremiumButton",params);
                    }catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                } catch (Exception e) {

                    e.printStackTrace();
                }
            }
        });

        newCategory.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v) {
                try {
                    // Starts the category request screen from the fragment, then logs
                    // settingsRequestCategory with the stored language.
                    Intent intent = new Intent(getActivity(), SignupActivity.class);
                    startActivity(intent);
                    try{
                        Bundle params = new Bundle();
                        params.putString("language",getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("languageset","en"));
                        FirebaseAnalytics.getInstance(getActivity()).logEvent("settingsRequestCategory",params);
                    }catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                } catch (Exception e) {

                    e.printStackTrace();
                }
            }
        });

        autoMayRelative.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                    // An unset key reads as true in both checks, so the two branches cover every
                    // case. Example: on a fresh install the first tap stores false and shows the
                    // off label, and the next tap stores true again.
                    if (!prefs.getBoolean("notification",true))
                    {
                        notifyText.setText(getString(R.string.notify_on));
                        prefs.edit().putBoolean("notification",true).apply();
                        // apply updates the in-memory preferences at once, so this log already
                        // shows the value just written.
                        Log.d("notificatonis","f "+prefs.getBoolean("notification",true));
                    }

                    else if (prefs.getBoolean("notification",true))
                    {
                        notifyText.setText(getString(R.string.notify_off));
                        prefs.edit().putBoolean("notification",false).apply();
                        Log.d("notificatonis","t "+prefs.getBoolean("notification",true));
                    }
                    Log.d("clickedcard", "notification");
            }
        });

        changePrefs.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(getContext(), OnBoardingMainActivity.class);
                    // The changePrefs extra tells the onboarding screen it was opened to edit
                    // preferences, unlike the fromCardView launches.
                    intent.putExtra("changePrefs", "changePrefs");
                    getContext().startActivity(intent);

                } catch (Exception e) {

                    e.printStackTrace();
                }
            }
        });
        try {
             changelanguage.setVisibility(View.VISIBLE);

        }  catch (Exception e) {
            e.printStackTrace();
        }
        // The stored multiplelanguages flag decides the final visibility and overrides the VISIBLE
        // set just above; an unset flag hides the card.
        changelanguage.setVisibility(prefs.getBoolean("multiplelanguages", false) ? View.VISIBLE : View.GONE);
        changelanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(getContext(), LanguageActivity.class);
                    // Opens the language chooser, then logs settingslanguageChoser with the
                    // current language.
                    startActivity(intent);
                    try{
                        Bundle params = new Bundle();
                        params.putString("language",getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("languageset","en"));
                        FirebaseAnalytics.getInstance(getActivity()).logEvent("settingslanguageChoser",params);
                    }catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                } catch (Exception e) {

                    e.printStackTrace();
                }

            }
        });
        privacyPolicyRelative.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                try {
                    Intent myIntent = new Intent(getContext(), PrivacyAndTerms.class);
                    // The same PrivacyAndTerms screen serves both cards; the privacy or termsofuse
                    // extra sets which content it is asked to show.
                    myIntent.putExtra("privacy", "privacy");
                    startActivity(myIntent);
                    Log.d("clickedcard", "pirvacy policy");
                } catch (Exception e) {

                    e.printStackTrace();
                }
            }
        });

        TermsOfUseRelative.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                try {
                    Intent myIntent = new Intent(getContext(), PrivacyAndTerms.class);
                    myIntent.putExtra("termsofuse", "termsofuse");
                    startActivity(myIntent);
                    Log.d("clickedcard", "terms of use");
                } catch (Exception e) {

                    e.printStackTrace();
                }
            }
        });

        favs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Launches through the host activity; a failure only prints the stack trace.
                    Intent intent = new Intent(getActivity(), FavoriteActivity.class);
                    getActivity().startActivity(intent);
                } catch (Exception e) {
                    try {
                        e.printStackTrace();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }
            }
        });


        tellFriendLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {

                        Log.d("clickedcard","tell friends");

                        // Plain-text share intent carrying a subject and this package's store
                        // listing link; createChooser makes the system show the picker every time
                        // instead of reusing a default app.
                        Intent i = new Intent(Intent.ACTION_SEND);
                        i.setType("text/plain");
                        i.putExtra(Intent.EXTRA_SUBJECT, "Enjoy this awesome app");
                        String _link = "https://play.google.com/store/apps/details?id=" + getActivity().getPackageName();
                        i.putExtra(Intent.EXTRA_TEXT, _link);
                        startActivity(Intent.createChooser(i, "Enjoy this awesome app"));
                    } catch (Exception e) {

                        e.printStackTrace();
                    }


            }
        });

        RateApp.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                try {

                    Log.d("clickedcard", "rate app");
                    // The toast is shown before the launch, so it appears even when no store page
                    // can be opened.
                    Toast.makeText(getContext(), "Please add review in Google Play.",
                            Toast.LENGTH_SHORT).show();
                    // The market scheme targets an installed store app. NO_HISTORY keeps the store
                    // out of the back stack, and NEW_DOCUMENT with MULTIPLE_TASK opens it in a
                    // task of its own, so pressing back returns here.
                    Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                            | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
                    try {
                        // The inner catch handles only ActivityNotFoundException; if the web
                        // fallback also fails, the outer catch absorbs it.
                        startActivity(goToMarket);
                    } catch (ActivityNotFoundException e) {
                        // no market app installed, fall back to the web page
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="
                                + getActivity().getPackageName())));
                    }
                } catch (Exception e) {

                    e.printStackTrace();
                }

            }
        });


        MoreApps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Opens the store's developer page in whatever handles the web link; the log
                    // below runs whether or not the launch succeeds.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Sample+Studio")));
                } catch (Exception e) {

                    e.printStackTrace();
                }
                Log.d("clickedcard", "more apps");
            }
        });


        try {
            // Each card fetches its own ripple drawable, so the press states are tracked per card.
            // A failure skips the ripple for every card that comes after it in this block.
            privacyPolicyRelative.setForeground(ResourcesCompat.getDrawable(getResources(), R.drawable.ripple, null));

            TermsOfUseRelative.setForeground(ResourcesCompat.getDrawable(getResources(), R.drawable.ripple, null));
            tellFriendLayout.setForeground(ResourcesCompat.getDrawable(getResources(), R.drawable.ripple, null));
            newCategory.setForeground(ResourcesCompat.getDrawable(getResources(), R.drawable.ripple, null));
            MoreApps.setForeground(ResourcesCompat.getDrawable(getResources(), R.drawable.ripple, null));
            RateApp.setForeground(ResourcesCompat.getDrawable(getResources(), R.drawable.ripple, null));
            RemoveAds.setForeground(ResourcesCompat.getDrawable(getResources(), R.drawable.ripple, null));
            favs.setForeground(ResourcesCompat.getDrawable(getResources(), R.drawable.ripple, null));
            darkTheme.setForeground(ResourcesCompat.getDrawable(getResources(), R.drawable.ripple, null));
            ketoRecipe.setForeground(ResourcesCompat.getDrawable(getResources(), R.drawable.ripple, null));

            try {
                // This inner catch handles only Resources.NotFoundException; any other failure
                // here reaches the outer catch.
                autoMayRelative.setForeground(ResourcesCompat.getDrawable(getResources(), R.drawable.ripple, null));
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }


        } catch (Exception e)
        {
            e.printStackTrace();
        }

        // The same view is also kept in the rootView field.
        return rootView;
    }

}
