/*
 * Builds the home tracking screen. onCreateView inflates the layout, binds its views and then
 * fills each section from values kept in the package-named SharedPreferences: favourites, today's
 * diet-plan day, the current course card, sixteen water glasses, body weight, home categories,
 * recent plans, articles and recent videos. Several sections follow a once-per-day rule: the code
 * stores today's date as a "dd-MMM-yyyy" string next to the value and compares it on each visit.
 * The load methods need rootView, prefs and dataManager to be set, so onCreateView sets these
 * before calling them, and the article network callback calls loadArticles again. The water
 * glasses share one stored count that fillWaterGlasses and emptyWaterGlasses move up or down.
 */
package com.ixnonor.crafts.tracking_fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.activity.SecondMainActivity;
import com.ixnonor.crafts.diet_list.DietExploreActivity;
import com.ixnonor.crafts.fragment.aerobic.AerobicActivity;
import com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity;

import api.ApiClient;
import articles.ArticleItem;
import articlelist.ArticleAdapter;
import plans.PlanItem;
import recentfavorites.RecentFavAdapter;
import recentplans.RecentPlanAdapter;
import recentvideos.RecentVideoAdapter;
import tracking.CategoryItem;
import tracking.DietPlanAdapter;
import tracking.ExerciseItem;
import tracking.RecentVideoItem;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import recipehome.RecipeHomeAdapter;

import yoga.weightloss.workout.R;

public class TrackingFragment extends Fragment{
    /**
     * Inflated layout, kept so the load methods and the article network callback can still look up
     * views after onCreateView has returned.
     */
    private View rootView;
    /**
     * The SharedPreferences file named after the package, set at the start of onCreateView. Every
     * load method reads from it, so none of them may run before onCreateView.
     */
    SharedPreferences prefs;
    /**
     * Source of home-category JSON, favourites, the HTTP client and URL parameters. onCreateView
     * takes it from the host MainActivity, or builds a new one when the host has none or is
     * another activity.
     */
    ApiClient dataManager;
    TextView waterLevelText=null;TextView currentWaterText=null;
    RelativeLayout recentVideoLayout;RecyclerView recentVideoRecycler;RelativeLayout dietLayout;TextView todayDietNameText;RecyclerView recentFavRecycler;RelativeLayout homePremiumLayout;
    RecyclerView articleRecycler;RelativeLayout articleLayout;RelativeLayout featureHeadLayout;ImageView walkImageView;
    RelativeLayout exerciseLayout;RelativeLayout recipeLayout;RelativeLayout recentPlansLayout;
    TextView dateText;ImageView decreaseWeightButton;ImageView increaseWeightButton;
    TextView currentWeightText;TextView goalWeightText;TextView dayWalkTotalTimeText;
    RecyclerView dietPlanRecycler;TextView dietPlanDayText;RecyclerView recentPlanRecycler;
    RecyclerView recipeHomeRecycler;
    /**
     * Top header view. It is made visible when categories, articles or recent videos have data.
     */
    TextView favCountText;View settingsTopView=null;TextView exerciseNameText;ImageView dietDayArrow;
    TextView mainHeadText;TextView exercisesLabel;
    /**
     * Glass images numbered 1 to 16. fillWaterGlasses and emptyWaterGlasses find them by that
     * number, and onCreateView binds them before restoring the day's count.
     */
    ImageView glassOne;ImageView glassTwo;ImageView glassThree;ImageView glassFour;ImageView glassFive;ImageView glassSix;
    ImageView glassSeven;ImageView glassEight;ImageView glassNine;ImageView glassTen;ImageView glassEleven;ImageView glassTwelve;
    ImageView glassThirteen;ImageView glassFourteen;ImageView glassFifteen;ImageView glassSixteen;

    /**
     * Player for the goal sound that glass sixteen starts. Before a new one is created, the
     * previous player is released, so at most one is held at a time.
     */
    MediaPlayer goalSoundPlayer=null;
    /**
     * Runs i from j down to k inclusive and starts the emptying animation on each matching glass.
     * For example, j=5 and k=3 animates glasses 5, 4 and 3. If j is below k nothing happens, and a
     * number outside 1..16 matches no branch and is skipped. The cast assumes the drawable
     * resource is an animation list; a ClassCastException would reach the click handler.
     */
    public void emptyWaterGlasses(final int j,int k){
        for(int i=j;i>=k;i--){
            if(i==1){
                glassOne.setImageResource(R.drawable.water_empty_animation);
                ((AnimationDrawable) glassOne.getDrawable()).start();
            }else if(i==2){
                glassTwo.setImageResource(R.drawable.water_empty_animation);
                ((AnimationDrawable) glassTwo.getDrawable()).start();
            }else if(i==3){
                glassThree.setImageResource(R.drawable.water_empty_animation);
                ((AnimationDrawable) glassThree.getDrawable()).start();
            }else if(i==4){
                glassFour.setImageResource(R.drawable.water_empty_animation);
                ((AnimationDrawable) glassFour.getDrawable()).start();
            }else if(i==5){
                glassFive.setImageResource(R.drawable.water_empty_animation);
                ((AnimationDrawable) glassFive.getDrawable()).start();
            }else if(i==6){
                glassSix.setImageResource(R.drawable.water_empty_animation);
                ((AnimationDrawable) glassSix.getDrawable()).start();
            }else if(i==7){
                glassSeven.setImageResource(R.drawable.water_empty_animation);
                ((AnimationDrawable) glassSeven.getDrawable()).start();
            }else if(i==8){
                glassEight.setImageResource(R.drawable.water_empty_animation);
                ((AnimationDrawable) glassEight.getDrawable()).start();
            }else if(i==9){
                glassNine.setImageResource(R.drawable.water_empty_animation);
                ((AnimationDrawable) glassNine.getDrawable()).start();
            }else if(i==10){
                glassTen.setImageResource(R.drawable.water_empty_animation);
                ((AnimationDrawable) glassTen.getDrawable()).start();
            }else if(i==11){
                glassEleven.setImageResource(R.drawable.water_empty_animation);
                ((AnimationDrawable) glassEleven.getDrawable()).start();
            }else if(i==12){
                glassTwelve.setImageResource(R.drawable.water_empty_animation);
                ((AnimationDrawable) glassTwelve.getDrawable()).start();
            }else if(i==13){
                glassThirteen.setImageResource(R.drawable.water_empty_animation);
                ((AnimationDrawable) glassThirteen.getDrawable()).start();
            }else if(i==14){
                glassFourteen.setImageResource(R.drawable.water_empty_animation);
                ((AnimationDrawable) glassFourteen.getDrawable()).start();
            }else if(i==15){
                glassFifteen.setImageResource(R.drawable.water_empty_animation);
                ((AnimationDrawable) glassFifteen.getDrawable()).start();
            }else if(i==16){
                glassSixteen.setImageResource(R.drawable.water_empty_animation);
                ((AnimationDrawable) glassSixteen.getDrawable()).start();
            }
        }
    }
    @Override
    public void onDestroyView(){
        super.onDestroyView();
    }
    /**
     * Mirrors emptyWaterGlasses but counts upward from j to k with the filling animation. For
     * example, j=3 and k=5 fills glasses 3, 4 and 5. A number above 16 is skipped, so this method
     * accepts counts of up to 30 that come from the ninth-glass counter.
     */
    public void fillWaterGlasses(final int j,int k){
        for(int i=j;i<=k;i++){
            if(i==1){
                glassOne.setImageResource(R.drawable.filling_animation);
                ((AnimationDrawable) glassOne.getDrawable()).start();

            }else if(i==2){
                glassTwo.setImageResource(R.drawable.filling_animation);
                ((AnimationDrawable) glassTwo.getDrawable()).start();
            }else if(i==3){
                glassThree.setImageResource(R.drawable.filling_animation);
                ((AnimationDrawable) glassThree.getDrawable()).start();
            }else if(i==4){
                glassFour.setImageResource(R.drawable.filling_animation);
                ((AnimationDrawable) glassFour.getDrawable()).start();
            }else if(i==5){
                glassFive.setImageResource(R.drawable.filling_animation);
                ((AnimationDrawable) glassFive.getDrawable()).start();
            }else if(i==6){
                glassSix.setImageResource(R.drawable.filling_animation);
                ((AnimationDrawable) glassSix.getDrawable()).start();
            }else if(i==7){
                glassSeven.setImageResource(R.drawable.filling_animation);
                ((AnimationDrawable) glassSeven.getDrawable()).start();
            }else if(i==8){
                glassEight.setImageResource(R.drawable.filling_animation);
                ((AnimationDrawable) glassEight.getDrawable()).start();
            }else if(i==9){
                glassNine.setImageResource(R.drawable.filling_animation);
                ((AnimationDrawable) glassNine.getDrawable()).start();
            }else if(i==10){
                glassTen.setImageResource(R.drawable.filling_animation);
                ((AnimationDrawable) glassTen.getDrawable()).start();
            }else if(i==11){
                glassEleven.setImageResource(R.drawable.filling_animation);
                ((AnimationDrawable) glassEleven.getDrawable()).start();
            }else if(i==12){
                glassTwelve.setImageResource(R.drawable.filling_animation);
                ((AnimationDrawable) glassTwelve.getDrawable()).start();
            }else if(i==13){
                glassThirteen.setImageResource(R.drawable.filling_animation);
                ((AnimationDrawable) glassThirteen.getDrawable()).start();
            }else if(i==14){
                glassFourteen.setImageResource(R.drawable.filling_animation);
                ((AnimationDrawable) glassFourteen.getDrawable()).start();
            }else if(i==15){
                glassFifteen.setImageResource(R.drawable.filling_animation);
                ((AnimationDrawable) glassFifteen.getDrawable()).start();
            }else if(i==16){
                glassSixteen.setImageResource(R.drawable.filling_animation);
                ((AnimationDrawable) glassSixteen.getDrawable()).start();
            }
        }
    }
    /**
     * Builds three article cards from the JSON array stored under "jsonval", which is written by
     * the article download in onCreateView. If the string is empty or the array has three or fewer
     * entries, the method returns and leaves the list as it was. Any other failure, such as
     * malformed JSON, is printed and caught.
     */
    public void loadArticles(){
        try{
            int currentIndex=0;
            String articleJson=prefs.getString("jsonval","");
            if(!articleJson.equals("")){

                JSONArray jsonArray=new JSONArray(articleJson);
                if(jsonArray.length()>3){
                    // Takes the middle index so the three cards are currentIndex-1, currentIndex
                    // and currentIndex+1. With 7 articles the index is 3, giving 2, 3 and 4. With
                    // 4 articles it is 2, giving 1, 2 and 3, so the length check above keeps
                    // currentIndex+1 inside the array.
                    currentIndex=jsonArray.length()/2;
                    String newArticle="";
                    ArrayList<ArticleItem> articleItemArrayList=new ArrayList<>();
                    ArrayList<String> titleList=new ArrayList<>();
                    // Five tag labels. Each card draws one at random on its own, so two cards can
                    // show the same label.
                    titleList.add(0,getResources().getString(R.string.newly_added));
                    titleList.add(1,getResources().getString(R.string.discover_article));
                    titleList.add(2,getResources().getString(R.string.trending_now));
                    titleList.add(3,getResources().getString(R.string.popular_near_view));
                    titleList.add(4,getResources().getString(R.string.more_button));


                    // shows the three articles around the middle of the list
                    for(int i=0;i<3;i++){
                        JSONObject jsonObject=null;

                        if(i==0){
                            jsonObject = jsonArray.getJSONObject(currentIndex-1);
                        }else if(i==1){
                            jsonObject = jsonArray.getJSONObject(currentIndex);
                        }else{
                            jsonObject = jsonArray.getJSONObject(currentIndex+1);
                        }
                        try {
                            newArticle=titleList.get(new Random().nextInt(titleList.size()));
                        }catch (Exception e){
                            e.printStackTrace();
                            newArticle="";
                        }

                        // Defaults for a missing key: empty strings and id 0. Each field is read
                        // in its own try so that one bad field still lets the article be added.
                        String title="";int id=0;String img="";String description="";

                        try {
                            if(jsonObject.has("id")){
                                id=jsonObject.getInt("id");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        try {
                            if(jsonObject.has("Title")){
                                title=jsonObject.getString("Title");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        try {
                            if(jsonObject.has("img")){
                                // Images are stored as an array and only the first element is
                                // used. An empty array throws a JSONException, which is caught and
                                // leaves img as an empty string.
                                img=jsonObject.getJSONArray("img").getString(0);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        try {
                            if(jsonObject.has("decsription")){
                                description=jsonObject.getJSONArray("decsription").getString(0);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Inserting at index i works because i always equals the current list size
                        // in this loop.
                        articleItemArrayList.add(i,new ArticleItem(newArticle,title,id,img,description));
                    }
                    // The list scrolls horizontally and keeps up to 20 item views cached. The
                    // adapter is replaced on every call, including the second call after the
                    // download.
                    articleRecycler=rootView.findViewById(R.id.articleRv);
                    articleRecycler.setItemViewCacheSize(20);
                    articleRecycler.setDrawingCacheEnabled(true);
                    articleRecycler.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
                    RecyclerView.LayoutManager mLayoutManager2 = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
                    articleRecycler.setLayoutManager(mLayoutManager2);
                    ArticleAdapter mAdapterArticle = new ArticleAdapter(getActivity(), articleItemArrayList);
                    articleRecycler.setAdapter(mAdapterArticle);

                }else{
                    return;
                }



            }else{
                return;
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }
    /**
     * Shows a window of three home categories taken from dataManager.storage. The start index is
     * drawn at random once per day and reused for the rest of that day. If the JSON string is
     * empty, the section is left as it is. An exception not handled inside hides recipeLayout, and
     * the click listener at the end is still attached.
     */
    public void loadHomeCategories(){

        try{
            String categoryJsonVlue=dataManager.storage.getHomeCategoryJson();
            Log.d("homeCategoryJson",""+categoryJsonVlue);
            if(!categoryJsonVlue.equals("")){
                // The header becomes visible as soon as there is category JSON, before the code
                // knows whether any card will be added.
                settingsTopView.setVisibility(View.VISIBLE);
                JSONArray recipeCategoryArray=new JSONArray(categoryJsonVlue);


                Random rand = new Random();
                try {
                    // picks a new random start category once per day
                    int rand_int1 = rand.nextInt(recipeCategoryArray.length());

                    // If the array is empty, nextInt throws an IllegalArgumentException, which is
                    // caught here. The stored index, or half the length as a default, is then used
                    // instead.
                    Calendar cal = Calendar.getInstance();
                    Date date = cal.getTime();
                    DateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
                    String formattedDate = dateFormat.format(date);
                    // A new random index is drawn on every call, but it is stored only when the
                    // saved date differs from today. The first call of the day therefore fixes the
                    // start, and later calls that day reuse it.
                    if(!getContext().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("categoryHomeSeed","").equals(formattedDate)){
                        getContext().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).edit().putString("categoryHomeSeed",formattedDate).apply();
                        getContext().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).edit().putInt("randomCatefory",rand_int1).apply();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                // When no index has been stored yet, the default is the middle of the array, for
                // example 5 for 10 categories.
                int randomIntVal=getContext().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getInt("randomCatefory",recipeCategoryArray.length()/2);
                int loopCount=recipeCategoryArray.length();
               // With more than four categories the window is three indices. Example with 10: a
               // stored 4 gives 4..6, and a stored 8 is greater than 7, so loopCount becomes 7 and
               // the start 5, giving 5..7. With four or fewer categories the window is always
               // 0..2.
               if(recipeCategoryArray.length()>4){
                    if(randomIntVal>recipeCategoryArray.length()-3){
                        loopCount=randomIntVal-1;
                        randomIntVal=loopCount-2;
                    }else{
                        loopCount=randomIntVal+2;
                    }
                }else{
                   loopCount=2;
                   randomIntVal=0;
               }
                String foodMenuName="";String foodMenuImageUrl="";int contIndex=0;
                ArrayList<CategoryItem> categoryItemArrayList=new ArrayList<>();
                for(int i=randomIntVal;i<=loopCount;i++){
                    try {
                        // A blank category name skips the entry. A JSON failure on this entry also
                        // skips it, as the existing comment below explains.
                        if(recipeCategoryArray.getJSONObject(i).has("category")) {
                            foodMenuName = recipeCategoryArray.getJSONObject(i).getString("category");
                            if(foodMenuName.trim().equals("")){
                                continue;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // An entry that can't be read, such as an index past the end of a list of
                        // one or two categories, adds no card.
                        continue;
                    }
                    try {
                        if(recipeCategoryArray.getJSONObject(i).has("imgurl")){
                            foodMenuImageUrl=recipeCategoryArray.getJSONObject(i).getString("imgurl");
                            // An entry whose image URL contains "buypremium" is left out of the
                            // list.
                            if(foodMenuImageUrl.contains("buypremium")){
                                continue;
                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                    // contIndex counts only the entries that were added, so each insert goes at
                    // the end even when earlier indices were skipped.
                    categoryItemArrayList.add(contIndex,new CategoryItem(foodMenuName,foodMenuImageUrl));
                    contIndex=contIndex+1;
                }


                // The recycler is set up even when every entry was skipped; in that case it gets
                // an empty adapter.
                recipeHomeRecycler=rootView.findViewById(R.id.recipeHomeRv);
                recipeHomeRecycler.setItemViewCacheSize(20);
                recipeHomeRecycler.setDrawingCacheEnabled(true);
                recipeHomeRecycler.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
                RecyclerView.LayoutManager mLayoutManager2 = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
                recipeHomeRecycler.setLayoutManager(mLayoutManager2);
                RecipeHomeAdapter recipeAdapter = new RecipeHomeAdapter(getActivity(), categoryItemArrayList);
                recipeHomeRecycler.setAdapter(recipeAdapter);

            }

        }catch (Exception e){
            // Reached on errors such as invalid category JSON. The whole recipe section is hidden,
            // not just the bad entries.
            recipeLayout.setVisibility(View.GONE);
            e.printStackTrace();
        }

        // Switches the host's navigation to the newHome destination and selects the same item in
        // the bottom bar so the highlighted tab matches. If the host is not MainActivity, the
        // exception is printed and nothing happens.
        recipeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    ((MainActivity) getActivity()).navController.navigate(R.id.newHome,null);
                    ((BottomNavigationView) ((MainActivity) getActivity()).findViewById(R.id.nav_view_keto)).setSelectedItemId(R.id.newHome);
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        });
    }
    /**
     * Builds three plan cards from home.plans inside the "dietListJson" string. The start index is
     * drawn once per day in the same way as the categories, but it uses its own preference keys,
     * so the two sections choose independently. An empty string leaves the section as it is. Any
     * exception hides recentPlansLayout.
     */
    public void loadRecentPlans(){
        try{
            String dietListJson=prefs.getString("dietListJson","");
            if(!dietListJson.equals("")){
                JSONObject mainJson=new JSONObject(dietListJson);
                JSONArray recentPlanArray=mainJson.getJSONObject("home").getJSONArray("plans");

                int loopCount=recentPlanArray.length();
                if(loopCount>2){
                    loopCount=2;
                }


                Random rand = new Random();
                try {
                    // picks a new random start plan once per day
                    int rand_int1 = rand.nextInt(recentPlanArray.length());

                    Calendar cal = Calendar.getInstance();
                    Date date = cal.getTime();
                    DateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
                    String formattedDate = dateFormat.format(date);
                    // Uses separate keys, "categoryPlanSeed" and "randomPlanNo", so the daily plan
                    // choice does not disturb the category choice.
                    if(!getContext().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("categoryPlanSeed","").equals(formattedDate)){
                        getContext().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).edit().putString("categoryPlanSeed",formattedDate).apply();
                        getContext().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).edit().putInt("randomPlanNo",rand_int1).apply();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                int randomIntVal=getContext().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getInt("randomPlanNo",recentPlanArray.length()/2);
                // Picks three plans. Example with 10: a stored 9 gives 7..9, a stored 8 gives
                // 6..8, and a stored 3 gives 3..5. An index outside the array makes getJSONObject
                // throw, and the outer catch then hides the whole section. For example, 3 plans
                // with a stored 1 gives a start of -1.
                if(randomIntVal==recentPlanArray.length()-1){
                    randomIntVal=recentPlanArray.length()-3;
                    loopCount=recentPlanArray.length()-1;
                }else if(randomIntVal==recentPlanArray.length()-2){
                    randomIntVal=recentPlanArray.length()-4;
                    loopCount=recentPlanArray.length()-2;
                }else{
                    loopCount=randomIntVal+2;
                }
                String titleString="";
                String packageString="";
                String introUrlString="";
                String descriptionsString="";
                String detailsString="";
                String quoteString="";
                ArrayList<String> goalsArrayList=new ArrayList<>();
                ArrayList<PlanItem> planItemArrayList=new ArrayList<>();
                int contIndex=0;
                for(int i=randomIntVal;i<=loopCount;i++){
                    // A new list for each plan, so every PlanItem keeps its own goals.
                    goalsArrayList=new ArrayList<>();
                    if(recentPlanArray.getJSONObject(i).has("name")){
                        titleString=recentPlanArray.getJSONObject(i).getString("name");
                    }else{
                        titleString="";
                    }
                    if(recentPlanArray.getJSONObject(i).has("package_name")){
                        packageString=recentPlanArray.getJSONObject(i).getString("package_name");
                    }else{
                        packageString="";
                    }
                    if(recentPlanArray.getJSONObject(i).has("coverImage")){
                        introUrlString=recentPlanArray.getJSONObject(i).getString("coverImage");
                    }else{
                        introUrlString="";
                    }
                    if(recentPlanArray.getJSONObject(i).has("description")){
                        descriptionsString=recentPlanArray.getJSONObject(i).getString("description");
                    }else{
                        descriptionsString="";
                    }
                    // detailsString is read from the same "description" key as descriptionsString,
                    // so both fields carry the same text.
                    if(recentPlanArray.getJSONObject(i).has("description")){
                        detailsString=recentPlanArray.getJSONObject(i).getString("description");
                    }else{
                        detailsString="";
                    }
                    if(recentPlanArray.getJSONObject(i).has("quote")){
                        quoteString=recentPlanArray.getJSONObject(i).getString("quote");
                    }else{
                        quoteString="";
                    }
                    if(recentPlanArray.getJSONObject(i).has("goals")){
                        JSONArray goalsArray=recentPlanArray.getJSONObject(i).getJSONArray("goals");
                        // Copies the goal strings in array order. A value that can't be read
                        // prints its stack trace and moves on to the next goal.
                        for(int q=0;q<goalsArray.length();q++){
                            try {
                                goalsArrayList.add(q,goalsArray.getString(q));
                            } catch (JSONException e) {
                                e.printStackTrace();
                                continue;
                            }

                        }
                    }


                    // rand_int2 is between 0 and 5. Values 1 to 4 each map to their own label, and
                    // both 0 and 5 map to trending, so trending comes up two times in six. If a
                    // string is missing, fragLabel stays empty.
                    String fragLabel="";try{
                        Random rand2 = new Random();
                        int rand_int2 = rand2.nextInt(6);
                        if(rand_int2==1) {
                            fragLabel = getContext().getResources().getString(R.string.featured);
                        }else if(rand_int2==2) {
                            fragLabel = getContext().getResources().getString(R.string.our_favorites);
                        }else if(rand_int2==3) {
                            fragLabel=getContext().getResources().getString(R.string.try_something_new);
                        }else if(rand_int2==4) {
                            fragLabel=getContext().getResources().getString(R.string.newly_added);
                        }else {
                            fragLabel=getContext().getResources().getString(R.string.trending);
                        }

                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                    }
                    // Besides the parsed fields, the PlanItem carries the plan's full JSON as a
                    // string.
                    planItemArrayList.add(contIndex,new PlanItem(titleString,packageString,introUrlString,descriptionsString,fragLabel,detailsString,quoteString,goalsArrayList,recentPlanArray.getJSONObject(i).toString()));
                    contIndex=contIndex+1;
                }


                recentPlanRecycler=rootView.findViewById(R.id.recentPlanRv);
                recentPlanRecycler.setItemViewCacheSize(20);
                recentPlanRecycler.setDrawingCacheEnabled(true);
                recentPlanRecycler.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
                RecyclerView.LayoutManager mLayoutManager2 = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
                recentPlanRecycler.setLayoutManager(mLayoutManager2);
                // This adapter is the only one in this fragment that also receives dataManager.
                RecentPlanAdapter recentPlanAdapter = new RecentPlanAdapter(getActivity(), planItemArrayList,dataManager);
                recentPlanRecycler.setAdapter(recentPlanAdapter);

            }
        }catch (Exception e){
            recentPlansLayout.setVisibility(View.GONE);
            e.printStackTrace();
        }

    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);
    }
    /**
     * Shows every entry of recentVideo in array order, with no cap and no daily choice. Errors are
     * only printed. onCreateView decides whether the section is visible, based only on whether the
     * string is empty.
     */
    public void loadRecentVideos(){

        try{
                String videoList=prefs.getString("recentVideo","");
                if(!videoList.equals("")){
                    JSONObject mainJson=new JSONObject(videoList);
                    JSONArray recentVideoArray=mainJson.getJSONArray("recentVideo");

                    ArrayList<RecentVideoItem> recentVideoItemArrayList=new ArrayList<>();
                    // values carry over to the next item when a key is missing
                    String vidId="";
                    String title="";
                    String thumbnailUrl="";
                    String channel="";
                    for(int i=0;i<recentVideoArray.length();i++){
                        try {
                            if(recentVideoArray.getJSONObject(i).has("Effect_code")){
                                vidId=recentVideoArray.getJSONObject(i).getString("Effect_code");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            if(recentVideoArray.getJSONObject(i).has("Effect_name")){
                                title=recentVideoArray.getJSONObject(i).getString("Effect_name");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            if(recentVideoArray.getJSONObject(i).has("image_url")){
                                thumbnailUrl=recentVideoArray.getJSONObject(i).getString("image_url");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            if(recentVideoArray.getJSONObject(i).has("channel")){
                                channel=recentVideoArray.getJSONObject(i).getString("channel");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Each item gets the current values of the four fields, including any
                        // carried over from earlier entries.
                        recentVideoItemArrayList.add(i,new RecentVideoItem(channel,title,vidId,thumbnailUrl));
                    }


                    recentVideoRecycler=rootView.findViewById(R.id.recentVideoRv);
                    recentVideoRecycler.setItemViewCacheSize(20);
                    recentVideoRecycler.setDrawingCacheEnabled(true);
                    recentVideoRecycler.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
                    RecyclerView.LayoutManager mLayoutManager2 = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
                    recentVideoRecycler.setLayoutManager(mLayoutManager2);
                    RecentVideoAdapter recentVideoAdapter = new RecentVideoAdapter(getActivity(), recentVideoItemArrayList);
                    recentVideoRecycler.setAdapter(recentVideoAdapter);

                }
        }catch (Exception e){
            e.printStackTrace();
        }

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The layout is inflated, and prefs is opened from the package-named file, before any view
        // lookup or load method runs. All of them depend on both.
        rootView=inflater.inflate(R.layout.fragment_tracking, container, false);
        prefs=getContext().getSharedPreferences(
                getContext().getPackageName(), Context.MODE_PRIVATE);
        Log.d("afwefawe",prefs.getString("courseVisibility","awefa"));
        CardView todaysWalking=null;RelativeLayout finalWeightLayout=null;
        CardView searchCard=null;CardView storiesCard=null;CardView recipeCard=null;CardView settingsCard=null;CardView premiumGoCard=null;CardView aerobicsCard=null;CardView dietDefaultCard=null;
        RelativeLayout noWeightLayout=null;
        RelativeLayout recentFavLayout=null;
        EditText weightEditText=null;EditText tWeightEditText=null;
        try{
            todaysWalking= rootView.findViewById(R.id.todaysWalking);walkImageView=rootView.findViewById(R.id.walkImageView);
            storiesCard=rootView.findViewById(R.id.storiesCard);
            settingsCard=rootView.findViewById(R.id.settingsCard);
            searchCard=rootView.findViewById(R.id.searchCard);dateText=rootView.findViewById(R.id.todaysDate);recipeLayout=rootView.findViewById(R.id.recipeLayout);
            finalWeightLayout=rootView.findViewById(R.id.finalWeightLayout);homePremiumLayout=rootView.findViewById(R.id.homePremiumLayout);articleLayout=rootView.findViewById(R.id.articleLayout);featureHeadLayout=rootView.findViewById(R.id.featureHeadLayout);recentVideoLayout=rootView.findViewById(R.id.recentVideoLayout);
            exerciseLayout=rootView.findViewById(R.id.exercise_layout);noWeightLayout=rootView.findViewById(R.id.noWeightLayout);recentPlansLayout=rootView.findViewById(R.id.recentPlansLayout);favCountText=rootView.findViewById(R.id.favCountText);
            dietDefaultCard=rootView.findViewById(R.id.dietDefaultCard);
            recipeCard=rootView.findViewById(R.id.recipeCard);
            premiumGoCard=rootView.findViewById(R.id.premiumGoCard);
            aerobicsCard=rootView.findViewById(R.id.aerobicsCard);currentWeightText=rootView.findViewById(R.id.currentWeightText);
            dietPlanDayText=rootView.findViewById(R.id.dietPlanDay);dietLayout=rootView.findViewById(R.id.dietLayout);todayDietNameText=rootView.findViewById(R.id.todayDietName);
            weightEditText=rootView.findViewById(R.id.weightEditText);tWeightEditText=rootView.findViewById(R.id.tWeightEditText);goalWeightText=rootView.findViewById(R.id.goalWeightText);
            dayWalkTotalTimeText=rootView.findViewById(R.id.dayWalkTotalTime);dietDayArrow=rootView.findViewById(R.id.dietDayArrow);recentFavLayout=rootView.findViewById(R.id.recentFav);
            mainHeadText=rootView.findViewById(R.id.mainSetTextViewHead);exercisesLabel=rootView.findViewById(R.id.exercisesText);settingsTopView=rootView.findViewById(R.id.settingsTopView);currentWaterText=rootView.findViewById(R.id.currentWaterText);
            decreaseWeightButton=rootView.findViewById(R.id.decreaseWeight);increaseWeightButton=rootView.findViewById(R.id.increaseWeight);TextView kgOrLbButton=rootView.findViewById(R.id.kgOrLbsButton);TextView textOne=rootView.findViewById(R.id.workoutAppText);
            TextView textTwo=rootView.findViewById(R.id.dayCountWalkText);
            exerciseNameText=rootView.findViewById(R.id.exerciseNameText);

        }catch (Exception e){
            e.printStackTrace();
        }

        try {
            // If the host is not MainActivity, the cast throws and the catch builds a new
            // ApiClient with null arguments. The same happens when the host's apiClient is null.
            dataManager=((MainActivity)getActivity()).apiClient;
            if(dataManager==null){
                dataManager = new ApiClient(getActivity(),null,null);
            }
        }catch (Exception e){
            dataManager = new ApiClient(getActivity(),null,null);
        }


        // The premium banner is hidden if any one of the three purchase or subscription flags is
        // true.
        if(prefs.getBoolean("purchased",false) || prefs.getBoolean("monthlySubscribed",false) || prefs.getBoolean("sixMonthSubscribed",false)){
            homePremiumLayout.setVisibility(View.GONE);
        }else{
            homePremiumLayout.setVisibility(View.VISIBLE);
        }
        // For English only, the banner headline is chosen at random between two strings each time
        // the view is created. Other languages keep the layout's text.
        if(prefs.getString("languageset","en").equals("en")){
            Random rand3 = new Random();
            int rand_int3 = rand3.nextInt(2);
            if(rand_int3==0){
                mainHeadText.setText(getResources().getString(R.string.upgrade_to_premium));
            }else{
                mainHeadText.setText(getResources().getString(R.string.thirty_off_premium));
            }

        }
        // The aerobics card shows only under one specific package name and when the language code
        // appears in the "aerobicLangs" list. contains is a substring test on the whole
        // comma-separated string, so "zh" also matches inside "zh-CN".
        if(!getActivity().getPackageName().equals("learn.dance.move.step") || !prefs.getString("aerobicLangs","tr,it,fr,zh-CN,th,en,de,vi,ja,ar,nl,ru,ko,es,id,pl,pt,ro").contains(prefs.getString("languageset","en"))){
            aerobicsCard.setVisibility(View.GONE);
        }else{
            aerobicsCard.setVisibility(View.VISIBLE);
        }

        aerobicsCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    Intent intent=new Intent(getActivity(), AerobicActivity.class);
                    getActivity().startActivity(intent);
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        });
        // The search card is shown for English only. Its click opens SecondMainActivity with the
        // "searchFragment" extra.
        if(prefs.getString("languageset","en").equals("en")){
            searchCard.setVisibility(View.VISIBLE);
        }else{
            searchCard.setVisibility(View.GONE);
        }

        searchCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    Intent intent=new Intent(getActivity(), SecondMainActivity.class);
                    intent.putExtra("searchFragment",true);
                    getActivity().startActivity(intent);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        // The diet layout and its arrow start DietExploreActivity with the same extras. Defaults
        // are used when the plan or name preferences are missing.
        dietLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    Intent intent=new Intent(getActivity(), DietExploreActivity.class);
                    intent.putExtra("appName",prefs.getString("currentDietPlan","keto.weightloss.diet.plan"));
                    intent.putExtra("dietName",prefs.getString("dietNameSelected","Explore"));
                    intent.putExtra("youOrAll","you");
                    getActivity().startActivity(intent);
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        });dietDayArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    Intent intent=new Intent(getActivity(), DietExploreActivity.class);
                    intent.putExtra("appName",prefs.getString("currentDietPlan","keto.weightloss.diet.plan"));
                    intent.putExtra("dietName",prefs.getString("dietNameSelected","Explore"));
                    intent.putExtra("youOrAll","you");
                    getActivity().startActivity(intent);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        try{
            // A null or empty favourites list leaves recentFavLayout as the layout defines it.
            // Otherwise the count label and the horizontal list are filled.
            ArrayList<String> favoritesArrayList=dataManager.storage.getFavorites();


            if(favoritesArrayList!=null && favoritesArrayList.size()>0){
                String favListString=""+favoritesArrayList.size();
                favCountText.setText(favListString+" "+getActivity().getResources().getString(R.string.favorites));
                try{
                    recentFavLayout.setVisibility(View.VISIBLE);
                    recentFavRecycler = rootView.findViewById(R.id.recentFavRv);
                    recentFavRecycler.setItemViewCacheSize(20);
                    recentFavRecycler.setDrawingCacheEnabled(true);
                    recentFavRecycler.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

                    RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
                    recentFavRecycler.setLayoutManager(mLayoutManager);

                    RecentFavAdapter mAdapter1 = new RecentFavAdapter(getActivity(),favoritesArrayList);
                    recentFavRecycler.setAdapter(mAdapter1);
                }catch (Exception e){
                    e.printStackTrace();
                }


            }


        }catch (Exception e){
            e.printStackTrace();
        }

        premiumGoCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    Intent intent=new Intent(getActivity(), OnBoardingMainActivity.class);
                    intent.putExtra("fromCardView","fromCardView");
                    getActivity().startActivity(intent);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        homePremiumLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    Intent intent=new Intent(getActivity(), OnBoardingMainActivity.class);
                    intent.putExtra("fromCardView","fromCardView");
                    getActivity().startActivity(intent);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });


        try {
            // The diet area shows only for English when "courseVisibility" contains this package
            // name. Within that, a missing current plan shows the default card instead of the plan
            // layout.
            if(prefs.getString("languageset","en").equals("en") && prefs.getString("courseVisibility","").contains(getActivity().getPackageName())){
                if(prefs.getString("currentDietPlan","").equals("")){
                    dietLayout.setVisibility(View.GONE);
                    dietDefaultCard.setVisibility(View.VISIBLE);
                }else{
                    dietLayout.setVisibility(View.VISIBLE);
                    dietDefaultCard.setVisibility(View.GONE);
                }
            }else{
                dietLayout.setVisibility(View.GONE);
                dietDefaultCard.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The default diet card switches to the diet list destination and selects the matching
        // bottom-bar item.
        dietDefaultCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    ((MainActivity) getActivity()).navController.navigate(R.id.dietListFragment,null);
                    ((BottomNavigationView) ((MainActivity) getActivity()).findViewById(R.id.nav_view_keto)).setSelectedItemId(R.id.dietListFragment);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        // Goes to the same destination as the recipe layout's click in loadHomeCategories.
        recipeCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    ((MainActivity) getActivity()).navController.navigate(R.id.newHome,null);
                    ((BottomNavigationView) ((MainActivity) getActivity()).findViewById(R.id.nav_view_keto)).setSelectedItemId(R.id.newHome);
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        });

                // Shows today's day of the stored diet plan as a row of exercise cards. The day
                // index moves on once per calendar day and wraps at the plan length.
                if(!prefs.getString("dietPlanData","").equals("")){
                    ArrayList<ExerciseItem> exerciseItemArrayList=new ArrayList<>();
                    boolean isLocked=false;
                    Date currentDate=Calendar.getInstance().getTime();

                    SimpleDateFormat simpleDateFormat=new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
                    String currentDateString=simpleDateFormat.format(currentDate);

                    // The default of -1 makes the first advance land on day 0.
                    int isFreeCount=prefs.getInt("dietNumberOfDays",-1);

                    // advances to the next plan day once per calendar day, wrapping around
                    try{
                        // The index advances by one for each new date on which the view is opened,
                        // however many days passed in between. Example with a 7-day plan: a stored
                        // 6 on a new date becomes 7, and 7 % 7 gives 0.
                        if(!prefs.getString("dietClear","").equals(currentDateString)){
                            prefs.edit().putString("dietClear",currentDateString).apply();
                            isFreeCount=isFreeCount+1;

                            String bmiDataStringJson=prefs.getString("dietPlanData","");
                            JSONArray bmiDataArrayJson=new JSONArray(bmiDataStringJson);
                            if(isFreeCount<bmiDataArrayJson.length()){

                            }else{
                                isFreeCount=isFreeCount % bmiDataArrayJson.length();
                            }

                            prefs.edit().putInt("dietNumberOfDays",isFreeCount).apply();
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    try{
                        String bmiDataStringJson=prefs.getString("dietPlanData","");
                        JSONArray bmiDataArrayJson=new JSONArray(bmiDataStringJson);
                        // Days 0 and 1 are free. From index 2 on, with none of the purchase flags
                        // set, every ExerciseItem of the day is marked locked.
                        if(isFreeCount>=2 && !prefs.getBoolean("purchased",false) && !prefs.getBoolean("monthlySubscribed",false) && !prefs.getBoolean("sixMonthSubscribed",false)){
                            isLocked=true;
                        }
                        try {
                            if(bmiDataArrayJson.getJSONObject(isFreeCount).has("exercises")){
                                Log.d("dietPlanData","has exercise size: "+exerciseItemArrayList.size());
                                JSONArray exerciseArray=bmiDataArrayJson.getJSONObject(isFreeCount).getJSONArray("exercises");
                                for(int j=0;j<exerciseArray.length();j++){
                                    try {
                                        String nameMain="";
                                        String nameId="";
                                        int durationNum=0;
                                        String exerName="";
                                        String exerciseImageUrl="";
                                        String exerciseCode="";
                                        String exerciseServes="";
                                        String exerciseFat="";
                                        String exerciseCarb="";
                                        String exerciseProt="";
                                        String exerciseCal="";
                                        // Every field is optional and falls back to an empty
                                        // string or 0. A value of the wrong type, such as a
                                        // non-numeric duration, throws a JSONException that drops
                                        // only this exercise.
                                        if(exerciseArray.getJSONObject(j).has("title")){
                                            nameMain=exerciseArray.getJSONObject(j).getString("title");
                                        }
                                        if(exerciseArray.getJSONObject(j).has("_id")){
                                            nameId=exerciseArray.getJSONObject(j).getString("_id");
                                        }
                                        if(exerciseArray.getJSONObject(j).has("duration")){
                                            durationNum=exerciseArray.getJSONObject(j).getInt("duration");
                                        }
                                        if(exerciseArray.getJSONObject(j).has("name")){
                                            exerName=exerciseArray.getJSONObject(j).getString("name");
                                        }
                                        if(exerciseArray.getJSONObject(j).has("img")){
                                            exerciseImageUrl=exerciseArray.getJSONObject(j).getString("img");
                                        }
                                        if(exerciseArray.getJSONObject(j).has("code")){
                                            exerciseCode=exerciseArray.getJSONObject(j).getString("code");
                                        }
                                        if(exerciseArray.getJSONObject(j).has("serves")){
                                            exerciseServes=exerciseArray.getJSONObject(j).getString("serves");
                                        }
                                        if(exerciseArray.getJSONObject(j).has("nutrition")){
                                            if(exerciseArray.getJSONObject(j).getJSONObject("nutrition").has("cal")){
                                                exerciseCal=exerciseArray.getJSONObject(j).getJSONObject("nutrition").getString("cal");
                                            }
                                            if(exerciseArray.getJSONObject(j).getJSONObject("nutrition").has("fat")){
                                                exerciseFat=exerciseArray.getJSONObject(j).getJSONObject("nutrition").getString("fat");
                                            }
                                            if(exerciseArray.getJSONObject(j).getJSONObject("nutrition").has("carb")){
                                                exerciseCarb=exerciseArray.getJSONObject(j).getJSONObject("nutrition").getString("carb");
                                            }
                                            if(exerciseArray.getJSONObject(j).getJSONObject("nutrition").has("prot")){
                                                exerciseProt=exerciseArray.getJSONObject(j).getJSONObject("nutrition").getString("prot");
                                            }
                                        }
                                        exerciseItemArrayList.add(new ExerciseItem(nameMain,nameId,durationNum,exerName,exerciseImageUrl,exerciseCode,exerciseServes,exerciseCal,exerciseCarb,exerciseFat,exerciseProt,isLocked));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                Log.d("dietPlanData","tracking size: "+exerciseItemArrayList.size());

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The day's title, if present, becomes the plan-day text. A failure here
                        // is printed and the list below is still built.
                        if(bmiDataArrayJson.getJSONObject(isFreeCount).has("title")){
                            dietPlanDayText.setText(bmiDataArrayJson.getJSONObject(isFreeCount).getString("title"));
                        }


                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    // The recycler is set up with whatever was built, which may be an empty list
                    // if parsing failed.
                    todayDietNameText.setText(getResources().getString(R.string.your_plan)+" - "+prefs.getString("dietNameSelected",""));
                    dietPlanRecycler=rootView.findViewById(R.id.dietPlanRv);
                    dietPlanRecycler.setItemViewCacheSize(20);
                    dietPlanRecycler.setDrawingCacheEnabled(true);
                    dietPlanRecycler.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

                    RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
                    dietPlanRecycler.setLayoutManager(mLayoutManager);

                    DietPlanAdapter mAdapter = new DietPlanAdapter(getActivity(), exerciseItemArrayList);
                    dietPlanRecycler.setAdapter(mAdapter);


                }

        // The course card shows only when a current plan name is stored, the language is English,
        // and the package is not one specific package name.
        if(!prefs.getString("currentPlanName","").equals("") && prefs.getString("languageset","en").equals("en")){
            if(getActivity().getPackageName().equals("learn.all.anime.drawing")){
                exerciseLayout.setVisibility(View.GONE);
            }else{
                exerciseLayout.setVisibility(View.VISIBLE);
            }

        }else{
            exerciseLayout.setVisibility(View.GONE);
        }

                    // Fills the course card even when it is hidden. The banner image comes from
                    // "homeWorkoutTop" or a default URL, with a local placeholder shown while
                    // Glide loads.
                    try {
                        exercisesLabel.setText(getResources().getString(R.string.your_course));
                        exerciseNameText.setText(prefs.getString("currentPlanName",""));
                        dayWalkTotalTimeText.setText(prefs.getString("currentVideoTitle",""));
                        String bannerImageLink=prefs.getString("homeWorkoutTop","https://images.example/wellness/Packs/w-keto-diet-p.png");
                        Glide.with(getActivity())
                                .load(bannerImageLink)
                                .placeholder(ResourcesCompat.getDrawable(getResources(), R.drawable.tile_default_diet, null))
                                .into(walkImageView);


                    }catch(Exception e){
                        e.printStackTrace();
                    }


        // Under one specific package name, a tap opens the yoga player with the current plan name.
        // Otherwise it opens the learning player with the current video id and title.
        todaysWalking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    if(!getActivity().getPackageName().equals("learn.all.anime.drawing")){
                        Intent intent=new Intent(getActivity(), SecondMainActivity.class);
                        intent.putExtra("playerLearningfragment",true);
                        intent.putExtra("code",prefs.getString("currentVideoId",""));
                        intent.putExtra("title",prefs.getString("currentVideoTitle",""));

                        try {
                            // Searches the chapter list for the first entry whose "video" equals
                            // the current video id and passes its index as videoPos. With no
                            // match, or with either value empty, no position is sent.
                            if(!prefs.getString("chapterListArray","").equals("") && !prefs.getString("currentVideoId","").equals("")){
                                JSONArray chaptersArray=new JSONArray(prefs.getString("chapterListArray",""));
                                for(int j=0;j<chaptersArray.length();j++){
                                    if(prefs.getString("currentVideoId","").equals(chaptersArray.getJSONObject(j).getString("video"))){
                                        intent.putExtra("videoPos",j);
                                        break;
                                    }
                                }

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        getActivity().startActivity(intent);
                    }else{
                        try{
                            Intent intent=new Intent(getActivity(), SecondMainActivity.class);
                            intent.putExtra("playerYogafragment",true);
                            intent.putExtra("category",prefs.getString("currentPlanName",""));
                            getActivity().startActivity(intent);
                        }catch (Exception e){
                            e.printStackTrace();
                        }


                    }

                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        });


        // The glasses are bound here, before the daily reset and restore below use them.
        glassOne = rootView.findViewById(R.id.glass_one);
        glassTwo = rootView.findViewById(R.id.glass_two);
        glassThree = rootView.findViewById(R.id.glass_three);
        glassFour = rootView.findViewById(R.id.glass_four);
        glassFive = rootView.findViewById(R.id.glass_five);
        glassSix = rootView.findViewById(R.id.glass_six);
        glassSeven = rootView.findViewById(R.id.glass_seven);
        glassEight = rootView.findViewById(R.id.glass_eight);
        glassNine = rootView.findViewById(R.id.glass_nine);
        glassTen = rootView.findViewById(R.id.glass_ten);
        glassEleven = rootView.findViewById(R.id.glass_eleven);
        glassTwelve = rootView.findViewById(R.id.glass_twelve);
        glassThirteen = rootView.findViewById(R.id.glass_thirteen);
        glassFourteen = rootView.findViewById(R.id.glass_fourteen);
        glassFifteen = rootView.findViewById(R.id.glass_fifteen);
        glassSixteen = rootView.findViewById(R.id.glass_sixteen);

        // resets the water count on a new day
        Date waterDate = Calendar.getInstance().getTime();
        String formattedDate2 = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault()).format(waterDate);
        // On the first view of a new date, the glass count and drink amount go back to 0 and
        // waterMax is cleared. The date is stored first, so this reset runs only once per day.
        if(!prefs.getString("waterClear","").equals(formattedDate2)){
            int waterNo=0;
            prefs.edit().putString("waterClear",formattedDate2).apply();

            prefs.edit().putInt("currentGlassDrink",waterNo).apply();

            prefs.edit().putInt("currentDrinkAmount",waterNo).apply();
            prefs.edit().putBoolean("waterMax",false).apply();
            currentWaterText.setText(""+waterNo+" "+getResources().getString(R.string.glass));
        }


        Log.d("currentWaterText","water: "+prefs.getInt("currentDrinkAmount",0));
        // Shows the stored drink amount. Every write in this fragment keeps it equal to the glass
        // count.
        if(prefs.getInt("currentDrinkAmount",0)==0){
            currentWaterText.setText("0 "+getResources().getString(R.string.glass));
        }else{
            currentWaterText.setText(prefs.getInt("currentDrinkAmount",0)+" "+getResources().getString(R.string.glass));
        }

        // Restores today's glasses. At nine or more, glasses 1..8 and 10 up to the count are filled
        // (glasses past 16 do not exist) and the ninth shows the plus image.
        if(prefs.getInt("currentGlassDrink",0)>=1){
            // Example: a count of 12 fills glasses 1 to 8 and 10 to 12, and glass nine gets the
            // plus image. A count of 5 fills glasses 1 to 5.
            if(prefs.getInt("currentGlassDrink",0)>=9){
                fillWaterGlasses(1,8);
                fillWaterGlasses(10,prefs.getInt("currentGlassDrink",0));
                glassNine.setImageResource(R.drawable.img_glass_plus);
            }else{
                fillWaterGlasses(1,prefs.getInt("currentGlassDrink",0));
            }

        }


        // Glass one toggles. With any count of 1 or more it empties everything down to glass one
        // and sets the count to 0; with a count of 0 it fills glass one and sets the count to 1.
        glassOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(prefs.getInt("currentGlassDrink",0)>=1){
                    // Example: a count of 4 empties glasses 4, 3, 2 and 1.
                    emptyWaterGlasses(prefs.getInt("currentGlassDrink",1),1);
                    prefs.edit().putInt("currentGlassDrink",0).apply();

                    prefs.edit().putInt("currentDrinkAmount",0).apply();

                }else{
                    fillWaterGlasses(1,1);
                    prefs.edit().putInt("currentGlassDrink",1).apply();

                    prefs.edit().putInt("currentDrinkAmount",1*1).apply();

                }
                try {
                    prefs.getInt("currentDrinkAmount",0);
                    currentWaterText.setText(prefs.getInt("currentDrinkAmount",0)+" "+getResources().getString(R.string.glass));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Glasses 2 to 8 and 10 to 16 follow the same rule. Tapping glass N with a count of N or
        // more empties from the count down to N and stores N-1; otherwise it fills from count+1 up
        // to N and stores N. Example: count 5, tap 2, empties 5, 4, 3 and 2 and leaves 1.
        glassTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(prefs.getInt("currentGlassDrink",0)>=2){
                    emptyWaterGlasses(prefs.getInt("currentGlassDrink",1),2);
                    prefs.edit().putInt("currentGlassDrink",1).apply();

                    prefs.edit().putInt("currentDrinkAmount",1*1).apply();

                }else{
                    // The default of 1 applies only when the key is missing. A stored 0 fills from
                    // glass 1.
                    fillWaterGlasses(prefs.getInt("currentGlassDrink",1)+1,2);
                    prefs.edit().putInt("currentGlassDrink",2).apply();

                    prefs.edit().putInt("currentDrinkAmount",1*2).apply();

                }
                try {
                    prefs.getInt("currentDrinkAmount",0);
                    currentWaterText.setText(prefs.getInt("currentDrinkAmount",0)+" "+getResources().getString(R.string.glass));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        glassThree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Example: a count of 3 and a tap on glass three empties only glass three and
                // stores 2. A count of 1 fills glasses 2 and 3.
                if(prefs.getInt("currentGlassDrink",0)>=3){
                    emptyWaterGlasses(prefs.getInt("currentGlassDrink",1),3);
                    prefs.edit().putInt("currentGlassDrink",2).apply();

                    prefs.edit().putInt("currentDrinkAmount",1*2).apply();

                }else{
                    fillWaterGlasses(prefs.getInt("currentGlassDrink",1)+1,3);
                    prefs.edit().putInt("currentGlassDrink",3).apply();

                    prefs.edit().putInt("currentDrinkAmount",1*3).apply();

                }
                try {
                    prefs.getInt("currentDrinkAmount",0);
                    currentWaterText.setText(prefs.getInt("currentDrinkAmount",0)+" "+getResources().getString(R.string.glass));
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        });

        glassFour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(prefs.getInt("currentGlassDrink",0)>=4){
                    emptyWaterGlasses(prefs.getInt("currentGlassDrink",1),4);
                    prefs.edit().putInt("currentGlassDrink",3).apply();

                    prefs.edit().putInt("currentDrinkAmount",1*3).apply();

                }else{
                    fillWaterGlasses(prefs.getInt("currentGlassDrink",1)+1,4);
                    prefs.edit().putInt("currentGlassDrink",4).apply();

                    prefs.edit().putInt("currentDrinkAmount",1*4).apply();

                }
                try {
                    prefs.getInt("currentDrinkAmount",0);
                    currentWaterText.setText(prefs.getInt("currentDrinkAmount",0)+" "+getResources().getString(R.string.glass));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        glassFive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(prefs.getInt("currentGlassDrink",0)>=5){
                    emptyWaterGlasses(prefs.getInt("currentGlassDrink",1),5);
                    prefs.edit().putInt("currentGlassDrink",4).apply();

                    prefs.edit().putInt("currentDrinkAmount",1*4).apply();

                }else{
                    fillWaterGlasses(prefs.getInt("currentGlassDrink",1)+1,5);
                    prefs.edit().putInt("currentGlassDrink",5).apply();

                    prefs.edit().putInt("currentDrinkAmount",1*5).apply();

                }
                try {
                    prefs.getInt("currentDrinkAmount",0);
                    currentWaterText.setText(prefs.getInt("currentDrinkAmount",0)+" "+getResources().getString(R.string.glass));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        glassSix.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(prefs.getInt("currentGlassDrink",0)>=6){
                    emptyWaterGlasses(prefs.getInt("currentGlassDrink",1),6);
                    prefs.edit().putInt("currentGlassDrink",5).apply();

                    prefs.edit().putInt("currentDrinkAmount",1*5).apply();

                }else{
                    fillWaterGlasses(prefs.getInt("currentGlassDrink",1)+1,6);
                    prefs.edit().putInt("currentGlassDrink",6).apply();

                    prefs.edit().putInt("currentDrinkAmount",1*6).apply();

                }
                try {
                    prefs.getInt("currentDrinkAmount",0);
                    currentWaterText.setText(prefs.getInt("currentDrinkAmount",0)+" "+getResources().getString(R.string.glass));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        glassSeven.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(prefs.getInt("currentGlassDrink",0)>=7){
                    emptyWaterGlasses(prefs.getInt("currentGlassDrink",1),7);
                    prefs.edit().putInt("currentGlassDrink",6).apply();

                    prefs.edit().putInt("currentDrinkAmount",1*6).apply();

                }else{
                    fillWaterGlasses(prefs.getInt("currentGlassDrink",1)+1,7);
                    prefs.edit().putInt("currentGlassDrink",7).apply();

                    prefs.edit().putInt("currentDrinkAmount",1*7).apply();

                }
                try {
                    prefs.getInt("currentDrinkAmount",0);
                    currentWaterText.setText(prefs.getInt("currentDrinkAmount",0)+" "+getResources().getString(R.string.glass));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        glassEight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(prefs.getInt("currentGlassDrink",0)>=8){
                    emptyWaterGlasses(prefs.getInt("currentGlassDrink",1),8);
                    prefs.edit().putInt("currentGlassDrink",7).apply();

                    prefs.edit().putInt("currentDrinkAmount",1*7).apply();

                }else{
                    fillWaterGlasses(prefs.getInt("currentGlassDrink",1)+1,8);
                    prefs.edit().putInt("currentGlassDrink",8).apply();

                    prefs.edit().putInt("currentDrinkAmount",1*8).apply();

                }
                try {
                    prefs.getInt("currentDrinkAmount",0);
                    currentWaterText.setText(prefs.getInt("currentDrinkAmount",0)+" "+getResources().getString(R.string.glass));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // the ninth glass keeps counting beyond nine, up to 30 glasses
        glassNine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Below 30, a count under 9 jumps to 9 and fills glasses count+1 to 9. A count of
                // 9 or more goes up by one, for example 9 to 10 or 29 to 30. The higher glasses
                // are not filled by this tap.
                if(prefs.getInt("currentGlassDrink",0)<30){
                    int remainPos=0;
                    if(prefs.getInt("currentGlassDrink",0)>=9){
                        remainPos=prefs.getInt("currentGlassDrink",0)+1;
                    }else{
                        remainPos=9;
                        fillWaterGlasses(prefs.getInt("currentGlassDrink",1)+1,9);
                    }
                    try {
                        // Plays the filling animation, then swaps back to the plus image after 350
                        // ms, so glass nine keeps showing it can take more.
                        glassNine.setImageResource(R.drawable.filling_animation);
                        ((AnimationDrawable) glassNine.getDrawable()).start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            glassNine.setImageResource(R.drawable.img_glass_plus);
                        }
                    }, 350);
                    prefs.edit().putInt("currentGlassDrink",remainPos).apply();
                    prefs.edit().putInt("currentDrinkAmount",1*(remainPos)).apply();

                    try {
                        prefs.getInt("currentDrinkAmount",0);
                        currentWaterText.setText(prefs.getInt("currentDrinkAmount",0)+" "+getResources().getString(R.string.glass));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else{
                    // At 30 the glass is disabled for 2100 ms, so taps in that time give no
                    // further toasts, and then it is re-enabled.
                    try {
                        glassNine.setEnabled(false);
                        glassNine.setClickable(false);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                glassNine.setEnabled(true);
                                glassNine.setClickable(true);
                            }
                        }, 2100);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        Toast.makeText(getActivity(),getResources().getString(R.string.water_warning),Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

            }
        });

        glassTen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(prefs.getInt("currentGlassDrink",0)>=10){
                    // Example: a count of 25 empties from 25 down to 10, skipping the numbers
                    // above 16 that have no glass, and stores 9.
                    emptyWaterGlasses(prefs.getInt("currentGlassDrink",1),10);
                    prefs.edit().putInt("currentGlassDrink",9).apply();

                    prefs.edit().putInt("currentDrinkAmount",1*9).apply();

                }else{
                    fillWaterGlasses(prefs.getInt("currentGlassDrink",1)+1,10);
                    prefs.edit().putInt("currentGlassDrink",10).apply();

                    prefs.edit().putInt("currentDrinkAmount",1*10).apply();

                }
                try {
                    prefs.getInt("currentDrinkAmount",0);
                    currentWaterText.setText(prefs.getInt("currentDrinkAmount",0)+" "+getResources().getString(R.string.glass));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        glassEleven.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(prefs.getInt("currentGlassDrink",0)>=11){
                    emptyWaterGlasses(prefs.getInt("currentGlassDrink",1),11);
                    prefs.edit().putInt("currentGlassDrink",10).apply();

                    prefs.edit().putInt("currentDrinkAmount",1*10).apply();

                }else{
                    fillWaterGlasses(prefs.getInt("currentGlassDrink",1)+1,11);
                    prefs.edit().putInt("currentGlassDrink",11).apply();

                    prefs.edit().putInt("currentDrinkAmount",1*11).apply();

                }
                try {
                    prefs.getInt("currentDrinkAmount",0);
                    currentWaterText.setText(prefs.getInt("currentDrinkAmount",0)+" "+getResources().getString(R.string.glass));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        glassTwelve.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(prefs.getInt("currentGlassDrink",0)>=12){
                    emptyWaterGlasses(prefs.getInt("currentGlassDrink",1),12);
                    prefs.edit().putInt("currentGlassDrink",11).apply();

                    prefs.edit().putInt("currentDrinkAmount",1*11).apply();

                }else{
                    fillWaterGlasses(prefs.getInt("currentGlassDrink",1)+1,12);
                    prefs.edit().putInt("currentGlassDrink",12).apply();

                    prefs.edit().putInt("currentDrinkAmount",1*12).apply();

                }
                try {
                    prefs.getInt("currentDrinkAmount",0);
                    currentWaterText.setText(prefs.getInt("currentDrinkAmount",0)+" "+getResources().getString(R.string.glass));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        glassThirteen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(prefs.getInt("currentGlassDrink",0)>=13){
                    emptyWaterGlasses(prefs.getInt("currentGlassDrink",1),13);
                    prefs.edit().putInt("currentGlassDrink",12).apply();

                    prefs.edit().putInt("currentDrinkAmount",1*12).apply();

                }else{
                    fillWaterGlasses(prefs.getInt("currentGlassDrink",1)+1,13);
                    prefs.edit().putInt("currentGlassDrink",13).apply();

                    prefs.edit().putInt("currentDrinkAmount",1*13).apply();

                }
                try {
                    prefs.getInt("currentDrinkAmount",0);
                    currentWaterText.setText(prefs.getInt("currentDrinkAmount",0)+" "+getResources().getString(R.string.glass));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        glassFourteen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(prefs.getInt("currentGlassDrink",0)>=14){
                    emptyWaterGlasses(prefs.getInt("currentGlassDrink",1),14);
                    prefs.edit().putInt("currentGlassDrink",13).apply();

                    prefs.edit().putInt("currentDrinkAmount",1*13).apply();

                }else{
                    fillWaterGlasses(prefs.getInt("currentGlassDrink",1)+1,14);
                    prefs.edit().putInt("currentGlassDrink",14).apply();

                    prefs.edit().putInt("currentDrinkAmount",1*14).apply();



                }
                try {
                    prefs.getInt("currentDrinkAmount",0);
                    currentWaterText.setText(prefs.getInt("currentDrinkAmount",0)+" "+getResources().getString(R.string.glass));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        glassFifteen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(prefs.getInt("currentGlassDrink",0)>=15){
                    emptyWaterGlasses(prefs.getInt("currentGlassDrink",1),15);
                    prefs.edit().putInt("currentGlassDrink",14).apply();

                    prefs.edit().putInt("currentDrinkAmount",1*14).apply();

                }else{
                    fillWaterGlasses(prefs.getInt("currentGlassDrink",1)+1,15);
                    prefs.edit().putInt("currentGlassDrink",15).apply();

                    prefs.edit().putInt("currentDrinkAmount",1*15).apply();



                }
                try {
                    prefs.getInt("currentDrinkAmount",0);
                    currentWaterText.setText(prefs.getInt("currentDrinkAmount",0)+" "+getResources().getString(R.string.glass));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        glassSixteen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {


                // Reaching 16 plays the goal sound. The previous player is released first. A
                // failure creating the player is caught here, and the text below still updates.
                if(prefs.getInt("currentGlassDrink",0)>=16){
                    emptyWaterGlasses(prefs.getInt("currentGlassDrink",1),16);
                    prefs.edit().putInt("currentGlassDrink",15).apply();

                    prefs.edit().putInt("currentDrinkAmount",1*15).apply();

                }else{
                    fillWaterGlasses(prefs.getInt("currentGlassDrink",1)+1,16);
                    prefs.edit().putInt("currentGlassDrink",16).apply();

                    prefs.edit().putInt("currentDrinkAmount",1*16).apply();

                    if(goalSoundPlayer!=null){
                        goalSoundPlayer.release();
                    }
                    // MediaPlayer.create returns null when it fails. The start call would then
                    // throw, and the surrounding catch handles it.
                    goalSoundPlayer=MediaPlayer.create(getActivity(),R.raw.drink_goal_achieved);
                    goalSoundPlayer.start();

                }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    prefs.getInt("currentDrinkAmount",0);
                    currentWaterText.setText(prefs.getInt("currentDrinkAmount",0)+" "+getResources().getString(R.string.glass));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        Log.d("prefsPlan","itemval prefsPlan: "+prefs.getString("prefsPlan",""));
        // Weight comes from the stored plan JSON. It is copied into its own keys only on the first
        // visit; later visits show the stored values, which the plus and minus buttons change.
        if(!prefs.getString("prefsPlan","").equals("")){

                    try{


                        Log.d("prefsPlan","itemval: "+prefs.getString("prefsPlan",""));


                            String planJson=prefs.getString("prefsPlan","");
                        JSONObject respObj=null;
                        try {
                            respObj = new JSONObject(planJson);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if(respObj!=null && respObj.has("weight")){
                          if(prefs.getString("userWeightVal","").equals("")){
                              // The unit is Kg when the weight string contains "kg" in any case,
                              // and Lb otherwise. For example, "150 lbs" gives Lb.
                              if(respObj.getString("weight").toLowerCase().contains("kg")){
                                  prefs.edit().putString("WeightKgorLb","Kg").apply();
                              }else{
                                  prefs.edit().putString("WeightKgorLb","Lb").apply();
                              }
                              prefs.edit().putString("userWeightVal",respObj.getString("weight")).apply();
                              // A missing "tweight" key throws at this point. The unit and weight
                              // are already stored, and the catch skips the labels.
                              prefs.edit().putString("targetWeight",respObj.getString("tweight")).apply();

                              currentWeightText.setText(respObj.getString("weight"));
                              goalWeightText.setText(getResources().getString(R.string.goal_text)+": "+respObj.getString("tweight"));
                          }else{
                              goalWeightText.setText(getResources().getString(R.string.goal_text)+": "+prefs.getString("targetWeight",""));
                              currentWeightText.setText(prefs.getString("userWeightVal",""));
                          }
                        }

                    }catch (Exception e){
                        e.printStackTrace();
                    }

        }

        decreaseWeightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("prefsPlan","decrease clicked");
                try{
                    if(!prefs.getString("userWeightVal","").equals("")){
                        // Strips everything except digits and dots. For example, "72.5 Kg" becomes
                        // "72.5". A value with nothing left, or with more than one dot, throws a
                        // NumberFormatException that is caught below.
                        final String weightTextVal=prefs.getString("userWeightVal","").replaceAll("[^\\d.]", "");
                        Log.d("prefsPlan"," decrease number: "+weightTextVal);
                        Log.d("prefsPlan"," decrease weight: "+Float.parseFloat(weightTextVal));
                        Log.d("prefsPlan"," decrease weight: "+Double.parseDouble(weightTextVal));


                        // rounds to one decimal place before and after the step
                        Double currVal=Double.parseDouble(weightTextVal);
                        // Rounding to one decimal place before and after the step removes
                        // floating-point residue. For example, 72.5 - 0.1 is about 72.39999, and
                        // round(723.9999)/10 gives 72.4, stored as "72.4 Kg".
                        int decPlace=1;
                        double pow2= Math.pow(10, decPlace);
                        double curretnWeightVal2 = Math.round(currVal * pow2)/pow2;

                        double newWeightOut=curretnWeightVal2 -0.1;
                        double newWeightOut2 = Math.round(newWeightOut * pow2)/pow2;
                        String builderWeight=""+newWeightOut2;

                        // The unit is appended from "WeightKgorLb". If that key is missing, the
                        // stored string ends with a space.
                        builderWeight=builderWeight+" "+prefs.getString("WeightKgorLb","");

                        prefs.edit().putString("userWeightVal",builderWeight).apply();
                        currentWeightText.setText(prefs.getString("userWeightVal",""));

                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        });



        // Mirrors the decrease button with +0.1. For example, "80.0 Lb" becomes "80.1 Lb".
        increaseWeightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("prefsPlan","increase clicked");
                try{
                    if(prefs.getString("userWeightVal","")!=null && !prefs.getString("userWeightVal","").equals("")){
                        final String weightTextVal=prefs.getString("userWeightVal","").replaceAll("[^\\d.]", "");

                        // rounds to one decimal place before and after the step
                        Double currVal=Double.parseDouble(weightTextVal);
                        int decPlace=1;
                        double pow2= Math.pow(10, decPlace);
                        double curretnWeightVal2 = Math.round(currVal * pow2)/pow2;

                        double newWeightOut=curretnWeightVal2 +0.1;

                        double newWeightOut2 = Math.round(newWeightOut * pow2)/pow2;
                        String builderWeight=""+newWeightOut2;
                        builderWeight=builderWeight+" "+prefs.getString("WeightKgorLb","");

                        prefs.edit().putString("userWeightVal",builderWeight).apply();
                        currentWeightText.setText(prefs.getString("userWeightVal",""));
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        });

        try {
            // Shows the weekday name followed by the medium date, both in the default locale, for
            // example "Monday, " followed by the date.
            SimpleDateFormat dayFormat = new SimpleDateFormat("EEEE", Locale.getDefault());
            Date dayDate = Calendar.getInstance().getTime();
            String dayString = dayFormat.format(dayDate);
            DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
            String formattedDateDf = df.format(dayDate);
            dateText.setText(dayString+", "+formattedDateDf);
        }catch (Exception e){
            e.printStackTrace();
        }
        try{
            waterLevelText=rootView.findViewById(R.id.waterLevelText);
            // Creates the font from the asset on each call. A missing asset throws, and the catch
            // leaves the text view's default font.
            waterLevelText.setTypeface(loadRobotoTypeface(getContext()));
        }catch (Exception e){
            e.printStackTrace();
        }

        // Recent plans show only for English with plan JSON present. loadRecentPlans can still
        // hide the section if parsing fails.
        if(prefs.getString("dietListJson","").equals("") || !prefs.getString("languageset","en").equals("en")){
            recentPlansLayout.setVisibility(View.GONE);
        }else{
            recentPlansLayout.setVisibility(View.VISIBLE);
        }
        // These run after every view is bound and every listener is set. Each one catches its own
        // failures, so one section's error does not stop the others.
        loadHomeCategories();
        loadRecentPlans();
        loadArticles();


        loadRecentVideos();
        try {
           // The article section needs cached article JSON and one of six languages. It can't
           // appear on the very first run, because the download below only starts once cached JSON
           // already exists.
           if(prefs.getString("jsonval","").equals("")){
               articleLayout.setVisibility(View.GONE);
           }else{
               if (!(prefs.getString("languageset", "en").equals("ar") || prefs.getString("languageset", "en").equals("en") || prefs.getString("languageset", "en").equals("ru") || prefs.getString("languageset", "en").equals("fr") || prefs.getString("languageset", "en").equals("es") || prefs.getString("languageset", "en").equals("pl"))) {
                   articleLayout.setVisibility(View.GONE);
               } else {
                   articleLayout.setVisibility(View.VISIBLE);
                   featureHeadLayout.setVisibility(View.VISIBLE);
                   settingsTopView.setVisibility(View.VISIBLE);

                   // articles are fetched at most once per day
                   Date articleDate = Calendar.getInstance().getTime();
                   String articleSeedDate = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault()).format(articleDate);

                   // Articles are requested at most once per date. The date is stored before the
                   // request, so a failed request is not tried again until the next day.
                   if(!getContext().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("articleSeed","").equals(articleSeedDate)){
                       getContext().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).edit().putString("articleSeed",articleSeedDate).apply();

                       // The base URL comes from a string resource plus dataManager's query
                       // parameters. For two specific package names, an appname parameter with a
                       // language suffix is added; other combinations send none.
                       String articleUrl = getContext().getString(R.string.app_article_url) + dataManager.getUrlParams(getActivity());
                       if (getContext().getPackageName().equals("com.ixnonor.ketorecipes")) {
                           if (prefs.getString("languageset", "en").equals("ar")) {
                               articleUrl = articleUrl + "&appname=com.ixnonor.ketorecipes_ar";
                           } else if (prefs.getString("languageset", "en").equals("ru")) {
                               articleUrl = articleUrl + "&appname=com.ixnonor.ketorecipes_ru";
                           } else if (prefs.getString("languageset", "en").equals("fr")) {
                               articleUrl = articleUrl + "&appname=com.ixnonor.ketorecipes_fr";
                           } else if (prefs.getString("languageset", "en").equals("es")) {
                               articleUrl = articleUrl + "&appname=com.ixnonor.ketorecipes_es";
                           }else if (prefs.getString("languageset", "en").equals("pl")) {
                               articleUrl = articleUrl + "&appname=com.ixnonor.ketorecipes_pl";
                           }
                       }else if (getContext().getPackageName().equals("learn.all.anime.drawing")) {
                           if (prefs.getString("languageset", "en").equals("ar")) {
                               articleUrl = articleUrl + "&appname=learn.all.anime.drawing_ar";
                           } else if (prefs.getString("languageset", "en").equals("fr")) {
                               articleUrl = articleUrl + "&appname=learn.all.anime.drawing_fr";
                           }else if (prefs.getString("languageset", "en").equals("th")) {
                               articleUrl = articleUrl + "&appname=learn.all.anime.drawing_th";
                           }
                       }
                       // Asks for the first page with up to 60 articles.
                       articleUrl = articleUrl + "&rstream&page=1&num=60";
                       // The handler runs later on completion. Failures are ignored. On success
                       // the response replaces "jsonval" and loadArticles rebuilds the cards from
                       // it through rootView.
                       dataManager.getHttpClient().get(getContext(), articleUrl, new AsyncHttpResponseHandler() {
                           @Override
                           public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable t) {
                           }

                           @Override
                           public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                               try {
                                   // Builds the string from the raw bytes in the platform default
                                   // charset, which is UTF-8 on Android.
                                   String fullResponse = new String(responseBody);
                                   prefs.edit().putString("jsonval", "" + fullResponse).apply();
                                   loadArticles();


                               } catch (Exception e) {
                                   e.printStackTrace();
                               }


                           }
                       });
                   }

               }
           }


        }catch (Exception e){
            e.printStackTrace();
        }
        try{
            // Visibility depends only on whether the stored string is non-empty, not on whether
            // loadRecentVideos managed to parse it.
            if(prefs.getString("recentVideo","").equals("")){
                recentVideoLayout.setVisibility(View.GONE);
            }else{
                recentVideoLayout.setVisibility(View.VISIBLE);
                featureHeadLayout.setVisibility(View.VISIBLE);
                settingsTopView.setVisibility(View.VISIBLE);
            }
        }catch (Exception e){
            e.printStackTrace();
        }


        String totalCalorieAmount=prefs.getString("totalCalorieAmount","");
        if (totalCalorieAmount != null) {
            totalCalorieAmount.equals("");
        }

        try {
            int calorieToday = prefs.getInt("todaysTotal", 0);
            new DecimalFormat("#,###,###").format(calorieToday);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        Calendar c = Calendar.getInstance();
        Date calendarDate = c.getTime();
        Locale locale=Locale.getDefault();
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", locale);
        String formattedDate = sdf.format(calendarDate);
        Date date1 = null, date2 = null;
        // Both dates are parsed with "dd/MM/yyyy". A stored value in another format logs the error
        // and leaves both dates null.
        if (prefs.getString("fCurrentDate", "")==null || prefs.getString("fCurrentDate", "").equals("")) {
        } else {
            try {
                date1 = sdf.parse(prefs.getString("fCurrentDate", ""));
                date2 = sdf.parse(formattedDate);
            } catch (ParseException e) {
                Log.d("wefaraefw","error "+e.getMessage());
                e.printStackTrace();
            }

        }
        storiesCard.setForeground(getResources().getDrawable(R.drawable.ripple));

        // Navigates the host to the settings destination. If the host is not MainActivity, the
        // exception is printed.
        settingsCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    ((MainActivity) getActivity()).navController.navigate(R.id.settingsFragment2,null);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        try{
            // A tap navigates the host to the favourites destination.
            storiesCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MainActivity) getActivity()).navController.navigate(R.id.favorite2,null);
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }



        return rootView;

    }
    /**
     * Builds a new Typeface from the bundled Roboto asset on every call. It throws if the asset is
     * missing.
     */
    public Typeface loadRobotoTypeface(Context context){
        return Typeface.createFromAsset(context.getAssets(), "onboarding/Roboto-Regular.ttf");
    }


}
