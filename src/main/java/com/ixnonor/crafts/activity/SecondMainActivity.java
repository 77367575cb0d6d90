/*
 * After MainActivity's setup, navigates to newHome when the launching intent has searchFragment
 * set to true; otherwise it navigates to favorite2, passing all of the intent's extras as
 * arguments.
 */
package com.ixnonor.crafts.activity;

import android.os.Bundle;

import yoga.weightloss.workout.R;

public class SecondMainActivity extends MainActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            if (getIntent().getBooleanExtra("searchFragment", false)) {
                navController.navigate(R.id.newHome, null);
            } else {
                navController.navigate(R.id.favorite2, getIntent().getExtras());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
