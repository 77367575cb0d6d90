/*
 * Empty screen class that only extends BaseActivity, with no members.
 */
package com.ixnonor.crafts.onboarding_activity;

import base.BaseActivity;

public class PrivacyAndTerms extends BaseActivity {
}
