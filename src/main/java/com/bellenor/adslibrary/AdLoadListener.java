package com.bellenor.adslibrary;

/**
 * Hears from AdManager about one request. Each delivery calls both onAdReady forms.
 */
public interface AdLoadListener {
    void onAdReady(Object ad, int position);

    void onAdReady(Object ad);

    void onAdClicked(Object ad);
}
