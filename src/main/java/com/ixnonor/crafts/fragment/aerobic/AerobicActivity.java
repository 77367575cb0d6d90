/*
 * Empty activity relying on what BaseActivity inherits from AppCompatActivity.
 */
package com.ixnonor.crafts.fragment.aerobic;

import base.BaseActivity;

public class AerobicActivity extends BaseActivity {
}
