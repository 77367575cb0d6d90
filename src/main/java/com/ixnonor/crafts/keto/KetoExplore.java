/*
 * Shows a list of keto meal plans fetched as JSON over HTTP, and keeps the last parsable response
 * in the app's SharedPreferences so the screen can render at once. onCreate builds the request
 * URL. When a cached copy exists, onCreate displays it immediately and refreshes the cache quietly
 * in the background; with no cache it calls loadPlans, which fetches, stores and displays the
 * data, or opens showRetryDialog when offline. displayPlans is the one parser: it turns the
 * response into MealPlan objects for a RecyclerView and writes a name/category summary under a
 * second preference key. The prefs and apiClient fields are set in onCreate, and every other
 * method depends on them.
 */
package com.ixnonor.crafts.keto;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import api.ApiClient;
import cz.msebera.android.httpclient.Header;
import base.BaseActivity;
import oa.MealPlan;
import oa.PlanAdapter;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.json.JSONArray;
import org.json.JSONObject;

import yoga.weightloss.workout.R;

public class KetoExplore extends BaseActivity {
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    /**
     * Rebuilt from scratch on every displayPlans call, with one MealPlan per entry of the
     * response's plans.all array.
     */
    ArrayList<MealPlan> plans;
    /**
     * Reassigned for each plan inside displayPlans, so every MealPlan receives its own list rather
     * than one shared list.
     */
    ArrayList<String> days;
    /**
     * Preferences file named after the package. It holds the request parameters g and f, the
     * cached response under ketojsonval and the plan summary under exploreRecipes.
     */
    SharedPreferences prefs;
    ApiClient apiClient;

    /**
     * Builds the non-cancelable offline prompt but does not show it; callers call show() on the
     * result. If building throws, this returns null, and the caller's show() then throws inside
     * that caller's own try.
     */
    private  AlertDialog showRetryDialog(final Context context, final String url){
        AlertDialog dialog = null;
        try {
           dialog = new AlertDialog.Builder(context)
                    .setCancelable(false)
                    .setTitle(getString(R.string.no_connection))
                    .setMessage(getString(R.string.no_internet))
                    .setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try{
                                // Retry repeats the check from loadPlans. If the device is still
                                // offline, a fresh dialog is built and shown, so the user stays in
                                // this loop until connected or until they cancel.
                                if(isNetworkAvailable(context)){
                                    // Same fetch as loadPlans: a response that parses is cached
                                    // and displayed, and a failure is only logged, which leaves
                                    // the screen unchanged.
                                    apiClient.getHttpClient().get(url,new AsyncHttpResponseHandler(){

                                        @Override
                                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                            try{
                                                // The log call is wrapped so that an exception while
                                                // building the message cannot escape the callback.
                                                Log.e("error splash", error.getMessage() +statusCode);
                                            }catch (Exception e){
                                                e.printStackTrace();
                                            }
                                        }

                                        @Override
                                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                            try {
                                                JSONObject obj = new JSONObject(new String(responseBody));
                                                // The re-serialized JSONObject is stored, not the
                                                // raw bytes, so only a body that parsed as JSON ever
                                                // reaches the cache.
                                                prefs.edit().putString("ketojsonval", ""+obj).apply();
                                                displayPlans(obj+"");
                                            }catch (Exception e){
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                }
                                else {
                                    showRetryDialog(context,url).show();
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                       @Override
                       public void onClick(DialogInterface dialogInterface, int i) {
                           // Cancel closes the screen. The cast assumes the context passed in is
                           // an Activity; if the cast fails, the exception is only printed.
                           try{
                               ((Activity)context).finish();
                           }catch (Exception e){
                               e.printStackTrace();
                           }
                       }
                   })
                    .create();
        }catch (Exception e){
            e.printStackTrace();
        }
        return dialog;
    }

    /**
     * Reports whether an active network exists and is connected. If the lookup itself throws, the
     * method falls back to true, so the caller goes ahead with the request and relies on the HTTP
     * failure callback.
     */
    public boolean isNetworkAvailable(Context cxt) {
        try{
            ConnectivityManager connectivityManager = (ConnectivityManager)cxt.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
            return activeNetwork != null && activeNetwork.isConnected();
        }catch (Exception e){
            e.printStackTrace();
        }
        return true;
    }

    /**
     * First-load path, used when nothing is cached. If online, it fetches url, then caches and
     * displays the result; if offline, it shows the retry dialog, which repeats this same logic.
     */
    public void loadPlans(final String url, final Context context){
        try{
            if(isNetworkAvailable(context)){
                apiClient.getHttpClient().get(url,new AsyncHttpResponseHandler(){

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        try{
                            Log.e("error splash", error.getMessage() +statusCode);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        try {
                            JSONObject obj = new JSONObject(new String(responseBody));
                            prefs.edit().putString("ketojsonval", ""+obj).apply();
                            displayPlans(obj+"");
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });
            }
            else {
                showRetryDialog(context,url).show();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Parses a response shaped as an object whose plans field holds an all array, turns it into
     * MealPlans and binds them to the list. Each entry needs name and days; cat is optional and
     * defaults to an empty string. A missing required key ends the whole parse in the outer catch,
     * and the previous adapter stays in place. Example: an entry with name A, days d1 and d2, and
     * cat x becomes MealPlan(A, [d1, d2], x) plus the summary entry name A, category x.
     */
    public void displayPlans(String data){
        try {
            JSONObject obj = new JSONObject(data);
            JSONObject plan = obj.getJSONObject("plans");

            // Collects each plan's name and category; the array is saved under exploreRecipes only
            // after every plan has been read.
            JSONArray exploreRecipes = new JSONArray();

            JSONArray planArray = plan.getJSONArray("all");
            plans = new ArrayList<>();
            for (int i = 0; i <planArray.length(); i++) {
                JSONObject p = planArray.getJSONObject(i);
                String planName = p.getString("name");
                JSONArray daysArray = p.getJSONArray("days");
                String category = "";
                try {
                    if (p.has("cat")) {
                        category = p.getString("cat");
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                try {
                    JSONObject object = new JSONObject();
                    if (p.has("name")) {
                        object.put("name", p.getString("name"));
                    }
                    if (p.has("cat")) {
                        object.put("category", p.getString("cat"));
                    }
                    // Putting at index i keeps each summary entry at the same position as its
                    // plan. A failure here affects only the summary; the plan itself is still
                    // added below.
                    exploreRecipes.put(i,object);

                }catch (Exception e){
                    e.printStackTrace();
                }
                days = new ArrayList<>();
                for(int j=0;j<daysArray.length();j++){
                    days.add(daysArray.getString(j));
                }
                plans.add(new MealPlan(planName, days, category));
            }
            // Written only after the loop finishes, so an error in any plan leaves the previously
            // stored summary unchanged.
            prefs.edit().putString("exploreRecipes", exploreRecipes.toString()).apply();
            // The list is set up again on every call, and the layout manager and adapter are
            // replaced with ones built from the new plans list.
            recyclerView.setItemViewCacheSize(20);
            recyclerView.setDrawingCacheEnabled(true);
            recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
            layoutManager = new LinearLayoutManager(this);
            recyclerView.setLayoutManager(layoutManager);
            // The adapter receives this activity as both of its first two arguments, together with
            // the plans just built; the remaining arguments are fixed values.
            PlanAdapter adapter = new PlanAdapter(this, this, plans, "all", "Explore", "keto.weightloss.diet.plan","" ,"" , null);
            recyclerView.setAdapter(adapter);
        } catch (Exception e) {
            Log.d("fahsdkjfs", "error: " + e.getMessage());
            Log.d("ioexceptionff", e.getMessage());
            Log.d("fahsdkjfs", "error: " + e.getMessage());
            e.printStackTrace();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout and recyclerView must be in place before displayPlans runs, because the
        // cached branch below calls it synchronously.
        setContentView(R.layout.activity_keto_explore);
        recyclerView = findViewById(R.id.you_recycler_view);
        // prefs and apiClient must exist before the cache read and before any request below uses
        // them.
        prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        apiClient = new ApiClient(this,null,null);
        // The URL combines the stored g and f values with the extra parameters from
        // apiClient.getUrlParams and a fixed appname. With nothing stored, it starts with
        // g=woman&f=nonveg.
        String url = "https://recipes.example/RIA/keto.php?g="+prefs.getString("g", "woman")+"&f="+prefs.getString("f", "nonveg")+apiClient.getUrlParams(this);
        url+="&appname="+"keto.weightloss.diet.plan";
        try{
            Log.d("ketoexplore", url);
            String json = prefs.getString("ketojsonval", "");
            // With a cache, the list appears immediately and the background fetch only refreshes
            // the stored copy. The new data is not shown until displayPlans next reads it, which
            // happens on a later visit.
            if(json!=null && !json.trim().equals("")){
                displayPlans(json);
                // When offline with a cache, no dialog appears; the cached plans simply stay on
                // screen.
                if(isNetworkAvailable(this)){
                    apiClient.getHttpClient().get(url,new AsyncHttpResponseHandler(){

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                            try{
                                Log.e("error splash", error.getMessage() +statusCode);
                            }catch (Exception e){
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            try {
                                JSONObject obj = new JSONObject(new String(responseBody));
                                prefs.edit().putString("ketojsonval", ""+obj).apply();
                            }catch (Exception e){
                                try{
                                    e.printStackTrace();
                                }catch (Exception ee){
                                    ee.printStackTrace();
                                }

                            }
                        }
                    });
                }
            }
            else {
                // With no cache, the list stays empty until loadPlans succeeds or the user acts on
                // the retry dialog.
                try{
                    loadPlans(url, this);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }

    }
}
