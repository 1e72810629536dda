package com.callarex.ad;

/**
 * Only named as the type of RewardVideoAd's unused mProxyManager field.
 */
public class ProxyManager {
}
