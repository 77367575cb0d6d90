/*
 * Fragment version of the keto plan list. It fetches plans as JSON over HTTP, caches the last
 * parsable response in the host activity's SharedPreferences and shows MealPlans in a
 * RecyclerView, with a progress bar during the first load. onCreateView wires the views and builds
 * the request URL. It then either shows the cached copy at once with a quiet background refresh,
 * or shows the progress bar and calls loadPlans. loadPlans and the retry dialog fetch and cache
 * the body and pass it to displayPlans, which parses it, hides the progress bar, writes a
 * name/category summary and binds the adapter. Every method depends on the views, prefs and
 * apiClient that onCreateView sets first.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import api.ApiClient;
import cz.msebera.android.httpclient.Header;
import oa.MealPlan;
import oa.PlanAdapter;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.json.JSONArray;
import org.json.JSONObject;

import yoga.weightloss.workout.R;

public class KetoFragment extends Fragment {
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    /**
     * Replaced with a new list on every displayPlans call, with one MealPlan per entry of
     * plans.all.
     */
    ArrayList<MealPlan> plans;
    /**
     * Reassigned for each plan, so each MealPlan holds its own list of day strings.
     */
    ArrayList<String> days;
    /**
     * Preferences file named after the host package. Here g and f feed the URL, ketojsonval holds
     * the cached response and exploreRecipes holds the summary.
     */
    SharedPreferences prefs;
    ApiClient apiClient;
    View rootView;
    /**
     * Shown only for a first load with no cache. displayPlans hides it once the plans object has
     * been found, so a request that never succeeds leaves it visible.
     */
    ProgressBar progressBar;

    /**
     * Builds the non-cancelable offline prompt without showing it; a null result, when building
     * throws, makes the caller's show() throw inside the caller's try. Here context is the host
     * activity, so Cancel finishes that whole activity, not just this fragment.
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
                                // Retry checks the network again. If still offline, it shows a new
                                // dialog built the same way, so the prompt keeps returning until
                                // the device connects or the user cancels.
                                if(isNetworkAvailable(context)){
                                    apiClient.getHttpClient().get(url,new AsyncHttpResponseHandler(){

                                        @Override
                                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                            try{
                                                // The log call is guarded so that a problem while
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
                                                // Storing the re-serialized object means only a body
                                                // that parsed as JSON is cached; that same text is
                                                // then parsed again by displayPlans.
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
     * Returns whether an active network is connected. If the lookup throws, it answers true, and
     * the request then goes ahead and its outcome is handled by the HTTP callbacks.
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
     * Used when there is no cache: fetches url when online, then caches and displays the response.
     * When offline it shows the retry dialog, which repeats this logic on Retry.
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
     * Parses an object whose plans field holds an all array; each entry needs name and days, and
     * cat defaults to an empty string. A missing required key sends the whole call to the outer
     * catch, and the adapter is left as it was. Example: name B, days d1, no cat becomes
     * MealPlan(B, [d1], empty category) and a summary entry holding only name B.
     */
    public void displayPlans(String data){
        try {
            JSONObject obj = new JSONObject(data);
            JSONObject plan = obj.getJSONObject("plans");
            // Hidden as soon as the plans object is found, before any entry is read. An error in
            // one entry therefore still removes the spinner, while the list stays unbound.
            try{
                progressBar.setVisibility(View.GONE);
            }catch (Exception e){
                e.printStackTrace();
            }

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
                    // Index i keeps each summary entry in line with its plan. An error here drops
                    // only the summary entry; the plan is still built below.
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
            // Saved only after every plan has been read, so a parse error leaves the earlier
            // summary in place.
            prefs.edit().putString("exploreRecipes", exploreRecipes.toString()).apply();
            recyclerView.setItemViewCacheSize(20);
            recyclerView.setDrawingCacheEnabled(true);
            recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
            // The host activity is the context for both the layout manager and the adapter. Any
            // exception here, including one from a missing activity, ends in the outer catch.
            layoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(layoutManager);
            PlanAdapter adapter = new PlanAdapter(getActivity(), getActivity(), plans, "all", "Explore", "keto.weightloss.diet.plan","" ,"" , null);
            recyclerView.setAdapter(adapter);
        } catch (Exception e) {
            Log.d("fahsdkjfs", "error: " + e.getMessage());
            Log.d("ioexceptionff", e.getMessage());
            Log.d("fahsdkjfs", "error: " + e.getMessage());
            e.printStackTrace();
        }

    }

    /**
     * No setup happens here. All wiring is in onCreateView, so it runs again whenever the view is
     * recreated.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are looked up first, because the cached branch below calls displayPlans
        // synchronously and needs recyclerView and progressBar.
        rootView = inflater.inflate(R.layout.fragment_keto, container, false);
        recyclerView = rootView.findViewById(R.id.you_recycler_view);
        progressBar = rootView.findViewById(R.id.ketoLoading);
        // The host activity's package-named preferences are used, so the cache and summary are the
        // same ones the activity screen reads and writes.
        prefs = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        apiClient = new ApiClient(getActivity(),null,null);
        // The URL combines the stored g and f values with the extra parameters from
        // apiClient.getUrlParams and a fixed appname. With nothing stored, it starts with
        // g=woman&f=nonveg.
        String url = "https://recipes.example/RIA/keto.php?g="+prefs.getString("g", "woman")+"&f="+prefs.getString("f", "nonveg")+apiClient.getUrlParams(getActivity());
        url+="&appname="+"keto.weightloss.diet.plan";
        try{
            Log.d("ketojson", url);
            String json = prefs.getString("ketojsonval", "");
            // With a cache, the spinner is hidden and the cached plans are shown at once. The
            // background fetch below only refreshes the stored copy and does not redisplay it.
            if(json!=null && !json.trim().equals("")){
                progressBar.setVisibility(View.GONE);
                displayPlans(json);
                // Offline with a cache, no request and no dialog happen; the cached list stays as
                // shown.
                if(isNetworkAvailable(getActivity())){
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
                try{
                    // The spinner is shown before loading starts and is hidden only by
                    // displayPlans after a successful response.
                    progressBar.setVisibility(View.VISIBLE);
                    loadPlans(url, getActivity());
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
        // The inflated view is returned even when setup throws, so the fragment always has a view
        // to attach.
        return rootView;
    }
}
