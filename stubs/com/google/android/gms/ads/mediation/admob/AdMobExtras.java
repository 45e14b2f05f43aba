/* Stand-in for Google Mobile Ads' AdMobExtras: a type only (the ad service is not rebuilt). */
package com.google.android.gms.ads.mediation.admob;

public class AdMobExtras {
}
