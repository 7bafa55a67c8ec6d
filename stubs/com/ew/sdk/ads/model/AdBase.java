// Stand-in for the ad SDK's AdBase: which ad a callback is about.
package com.ew.sdk.ads.model;

public class AdBase {
}
