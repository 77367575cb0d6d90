/*
 * Sets the night mode from the stored theme choice, creates the ApiClient, and fills itemNames
 * with the "category" field of each object in the stored home category JSON. It then inflates the
 * layout and ties the bottom navigation view to the nav host's controller. navController stays
 * null if that lookup fails, and subclasses such as SecondMainActivity navigate with it after
 * super.onCreate returns.
 */
package com.ixnonor.crafts.activity;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;
import androidx.navigation.ui.NavigationUI;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.json.JSONArray;

import java.util.ArrayList;

import api.ApiClient;
import base.BaseActivity;
import yoga.weightloss.workout.R;

public class MainActivity extends BaseActivity {
    public ArrayList<String> itemNames = new ArrayList<>();
    public ApiClient apiClient;
    public NavController navController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // the theme card's choice (themeOfApp: -1 auto, 1 light, 2 dark) holds from the start
        AppCompatDelegate.setDefaultNightMode(getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getInt("themeOfApp", -1));
        super.onCreate(savedInstanceState);
        apiClient = new ApiClient(this, null, null);
        try {
            // An empty or missing JSON string throws here and leaves itemNames empty; a bad entry
            // partway through keeps the names read before it.
            JSONArray categories = new JSONArray(apiClient.storage.getHomeCategoryJson());
            for (int i = 0; i < categories.length(); i++) {
                itemNames.add(categories.getJSONObject(i).getString("category"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        setContentView(R.layout.activity_main);
        try {
            NavHostFragment navHostFragment = (NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
            navController = navHostFragment.getNavController();
            NavigationUI.setupWithNavController((BottomNavigationView) findViewById(R.id.nav_view_keto), navController);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
