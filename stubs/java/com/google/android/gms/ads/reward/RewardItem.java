// Stand-in for the Google Mobile Ads SDK: what a rewarded ad grants.
package com.google.android.gms.ads.reward;

/**
 * Lacks the SDK's reward type and amount.
 */
public class RewardItem {
}
