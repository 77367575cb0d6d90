/*
 * Empty activity that PlanAdapter rows start with their diet extras.
 */
package com.ixnonor.crafts.diet_list;

import base.BaseActivity;

public class DietExploreActivity extends BaseActivity {
}
