/*
 * An activity with no code beyond BaseActivity's AppCompat behaviour.
 */
package com.ixnonor.crafts.exercise_activity;

import base.BaseActivity;

public class ExerciseFinishActivity extends BaseActivity {
}
