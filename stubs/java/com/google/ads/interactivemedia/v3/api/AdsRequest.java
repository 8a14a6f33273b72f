package com.google.ads.interactivemedia.v3.api;

/**
 * Stand-in for the Google IMA SDK's AdsRequest (not served): the request is never sent.
 */
public class AdsRequest {

    public void setAdTagUrl(String adTagUrl) {
    }

    public void setAdDisplayContainer(AdDisplayContainer container) {
    }
}
