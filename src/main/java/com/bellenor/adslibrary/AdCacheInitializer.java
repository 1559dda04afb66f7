/*
 * Prefetches ads by sending one cached request of type 5 to AdManager for each given position, in
 * array order, with a null listener.
 */
package com.bellenor.adslibrary;

import android.content.Context;

/**
 * Fills AdManager's cache for the given positions with prefetch requests, which tell no one.
 */
public class AdCacheInitializer {
    private final Context context;
    private final int jobId;
    private final Integer[] positions;

    public AdCacheInitializer(Context context, int jobId, Integer[] positions) {
        this.context = context;
        this.jobId = jobId;
        this.positions = positions;
    }

    public void start() {
        for (Integer position : positions) {
            AppLogger.log("AdCacheInitializer", "job " + jobId + " prefetches position " + position);
            AdLoadRequest request = new AdLoadRequest(5, position);
            request.setCached(true);
            // AdManager.getInstance is called inside the loop, with the same context, job id and
            // position array each time.
            AdManager.getInstance(context, jobId, positions).requestAd(request, null);
        }
    }
}
