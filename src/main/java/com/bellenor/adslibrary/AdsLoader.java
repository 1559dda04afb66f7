package com.bellenor.adslibrary;

import android.content.Context;

import com.alvilix.fastestflashlight.util.NetworkUtils;

/**
 * Loads one ad for a position through AdManager, which picks the network by the position's
 * weight, falls back once and serves its cache.
 */
public class AdsLoader {
    /**
     * The positions that AdManager's first start fills ahead: the shuffle and the general one.
     */
    private static final Integer[] CACHED_POSITIONS = {3, AdPosition.DEFAULT};
    private static final int CACHE_JOB_ID = 1;

    private final Context context;
    private int position = AdPosition.DEFAULT;
    private Listener listener;

    public AdsLoader(Context context) {
        this.context = context;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * The listener hears of the ad once it is ready. A disabled position or no network means no
     * ad can come, which it hears of at once.
     */
    public void load() {
        if (!AdIdConfig.isAdPositionEnabled(position) || !NetworkUtils.isNetworkAvailable(context)) {
            listener.onAdFailed(position);
            return;
        }
        // Fb native first; the weight table may choose otherwise.
        AdLoadRequest request = new AdLoadRequest(5, position);
        request.setListener(new AdLoadListener() {
            @Override
            public void onAdReady(Object ad, int position) {
            }

            @Override
            public void onAdReady(Object ad) {
                listener.onAdLoaded(ad);
            }

            @Override
            public void onAdClicked(Object ad) {
            }
        });
        AdManager.getInstance(context, CACHE_JOB_ID, CACHED_POSITIONS).requestAd(request, null);
    }

    public interface Listener {
        void onAdLoaded(Object ad);

        /**
         * @param reason the position that has no ad
         */
        void onAdFailed(Object reason);
    }
}
