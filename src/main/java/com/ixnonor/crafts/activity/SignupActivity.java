/*
 * An empty activity that only inherits BaseActivity's AppCompat behaviour.
 */
package com.ixnonor.crafts.activity;

import base.BaseActivity;

public class SignupActivity extends BaseActivity {
}
