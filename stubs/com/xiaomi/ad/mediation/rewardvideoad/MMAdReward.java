/*
 * Stand-in for the Xiaomi mediation ad SDK's MMAdReward (the SDK is not served by any registry):
 * the reward a watched reward video gives.
 */
package com.xiaomi.ad.mediation.rewardvideoad;

public class MMAdReward {
}
