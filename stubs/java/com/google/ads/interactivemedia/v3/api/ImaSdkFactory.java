package com.google.ads.interactivemedia.v3.api;

/**
 * Stand-in for the Google IMA SDK's ImaSdkFactory (not served): makes plain, non-null
 * containers, slots and requests. No ad is ever fetched or played.
 */
public class ImaSdkFactory {

    private static final ImaSdkFactory INSTANCE = new ImaSdkFactory();

    public static ImaSdkFactory getInstance() {
        return INSTANCE;
    }

    public AdDisplayContainer createAdDisplayContainer() {
        return new AdDisplayContainer();
    }

    public CompanionAdSlot createCompanionAdSlot() {
        return new CompanionAdSlot();
    }

    public AdsRequest createAdsRequest() {
        return new AdsRequest();
    }
}
