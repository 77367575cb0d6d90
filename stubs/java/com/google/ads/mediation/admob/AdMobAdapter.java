// Stand-in for com.google.ads.mediation.admob.AdMobAdapter (Google Mobile Ads SDK): only named as
// the network of an extras bundle.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
