// Stand-in for the MoPub SDK (an ad service, not rebuilt): only what the app calls.
package com.mopub.nativeads;

public class MoPubStaticNativeAdRenderer {
    public MoPubStaticNativeAdRenderer(ViewBinder viewBinder) {
    }
}
