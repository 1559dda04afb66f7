// Stand-in for the MoPub SDK (an ad service, not rebuilt): only what the app calls.
package com.mopub.mobileads;

/**
 * Only kept and refreshed by the app; nothing creates one.
 */
public class MoPubView {
    public void destroy() {
    }

    public void setAutorefreshEnabled(boolean enabled) {
    }

    public void forceRefresh() {
    }
}
