// Stand-in for the ad SDK's AdBase: which ad a callback is about.
package com.ew.sdk.ads.model;

public class AdBase {
    /** "video", ... */
    public final String type;
    /** The placement the app asked for, e.g. "main". */
    public final String page;

    public AdBase(String type, String page) {
        this.type = type;
        this.page = page;
    }
}
