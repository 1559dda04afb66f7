// Stand-in for the MoPub SDK (an ad service, not rebuilt): only what the app calls.
package com.mopub.mobileads;

public enum MoPubErrorCode {
    NO_FILL
}
