// Stand-in for the MoPub SDK (an ad service, not rebuilt): only what the app calls.
package com.mopub.nativeads;

import android.view.View;

/**
 * A blank placeholder ad.
 */
public class NativeAd {
    public void setMoPubNativeEventListener(MoPubNativeEventListener listener) {
    }

    public interface MoPubNativeEventListener {
        void onImpression(View view);

        void onClick(View view);
    }
}
