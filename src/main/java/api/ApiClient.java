/*
 * Holds app-wide helpers. The constructor builds a Storage over the app's private preferences,
 * keeps a FirebaseAnalytics instance in a static field, and sets the static adsDisabled flag from
 * three stored purchase flags. The other methods hand out HTTP clients, build the lang and package
 * query string, log analytics events and check connectivity. Because the fields are static, the
 * most recently constructed ApiClient decides them for every caller.
 */
package api;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.SyncHttpClient;

import yoga.weightloss.workout.R;

public class ApiClient {
    public static boolean adsDisabled;
    public static FirebaseAnalytics tracker;
    private static AsyncHttpClient asyncHttpClient;

    public final Storage storage;

    public ApiClient(Context context, Object a, Object b) {
        storage = new Storage(context);
        tracker = FirebaseAnalytics.getInstance(context);
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        // True when any one of purchased, monthlySubscribed or sixMonthSubscribed is stored as
        // true; a missing key counts as false.
        adsDisabled = prefs.getBoolean("purchased", false) || prefs.getBoolean("monthlySubscribed", false)
                || prefs.getBoolean("sixMonthSubscribed", false);
    }

    // A thread without a Looper (an AsyncTask's background) gets a client that answers before get() returns.
    public AsyncHttpClient getHttpClient() {
        if (Looper.myLooper() == null) {
            return new SyncHttpClient();
        }
        // One AsyncHttpClient is created lazily and shared by every Looper thread, while a
        // SyncHttpClient is built anew on each call.
        if (asyncHttpClient == null) {
            asyncHttpClient = new AsyncHttpClient();
        }
        return asyncHttpClient;
    }

    public String getUrlParams(Context context) {
        // With languageset "fr" and package "a.b" this gives "&lang=fr&package=a.b"; an unset
        // language falls back to "en".
        return "&lang=" + context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en")
                + "&package=" + context.getPackageName();
    }

    public String getExtraParams(Context context) {
        return getUrlParams(context);
    }

    public String getQueryParams(Context context) {
        // Drops the leading "&" and puts "?" in its place, so "&lang=en&package=a.b" becomes
        // "?lang=en&package=a.b".
        return "?" + getUrlParams(context).substring(1);
    }

    public static void logEvent(String name, String value, FirebaseAnalytics tracker, boolean interactive) {
        // Nothing is logged when tracker is null; the value goes under the single key "value".
        if (tracker != null) {
            Bundle params = new Bundle();
            params.putString("value", value);
            tracker.logEvent(name, params);
        }
    }

    public static boolean isNetworkAvailable(Context context, boolean showMessage) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        boolean connected = info != null && info.isConnected();
        if (!connected && showMessage) {
            Toast.makeText(context, R.string.no_internet, Toast.LENGTH_SHORT).show();
        }
        return connected;
    }
}
