/*
 * No code of its own; it only extends BaseActivity as a screen.
 */
package com.ixnonor.crafts.fragment.favorite;

import base.BaseActivity;

public class FavoriteActivity extends BaseActivity {
}
