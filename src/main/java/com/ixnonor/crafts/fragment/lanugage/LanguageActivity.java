/*
 * Screen activity with an empty body, built only on BaseActivity.
 */
package com.ixnonor.crafts.fragment.lanugage;

import base.BaseActivity;

public class LanguageActivity extends BaseActivity {
}
