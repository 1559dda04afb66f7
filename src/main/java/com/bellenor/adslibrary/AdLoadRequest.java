package com.bellenor.adslibrary;

import com.google.android.gms.ads.AdSize;

/**
 * One ad request as AdManager runs it: the type to load and the one to fall back to, the
 * position, and who hears of the result. Ad types are the ones listed on AdManager.
 */
public class AdLoadRequest {
    /**
     * Set once the request falls back, so the weight table leaves the retry alone.
     */
    public boolean secondAttempt = false;

    private int requestType;
    /**
     * 0 until the weight table picks one; -1 means no fallback.
     */
    private int secondType = 0;
    private final int position;
    private AdLoadListener listener;
    private boolean cached = false;

    public AdLoadRequest(int type, int position) {
        this.requestType = type;
        this.position = position;
    }

    public int getRequestType() {
        return requestType;
    }

    public void setRequestType(int requestType) {
        this.requestType = requestType;
    }

    public int getSecondType() {
        return secondType;
    }

    public void setSecondType(int secondType) {
        this.secondType = secondType;
    }

    public int getPosition() {
        return position;
    }

    /**
     * Each position keeps one ad per type, in slot 0.
     */
    public int getSlot() {
        return 0;
    }

    public AdLoadListener getListener() {
        return listener;
    }

    public void setListener(AdLoadListener listener) {
        this.listener = listener;
    }

    /**
     * A cached request is a prefetch: it fills AdManager's cache and tells no one.
     */
    public boolean isCached() {
        return cached;
    }

    public void setCached(boolean cached) {
        this.cached = cached;
    }

    /**
     * No size type is set, so express ads come in the full size.
     */
    public int getSizeType() {
        return 0;
    }

    /**
     * null lets a banner take SMART_BANNER.
     */
    public AdSize getAdSize() {
        return null;
    }

    /**
     * The app makes no fake fb requests: fb natives are kept by position.
     */
    public boolean isFakeFb() {
        return false;
    }

    public int getFakeFbPositionId() {
        return -1;
    }

    public boolean isFallbackDisabled() {
        return false;
    }
}
