/*
 * Loads, caches and hands out ads from Facebook Audience Network, AdMob and MoPub for numbered
 * screen positions, using the integer type codes listed on the class. A caller fills an
 * AdLoadRequest and passes it to requestAd, which may rewrite the request's primary and fallback
 * types from a per-position network weight, serves a fresh cached ad when one exists, and
 * otherwise starts a network-specific load. Each loader reports results through the request's own
 * listener and stores loaded ads with cacheAd. On failure a loader moves the request's second type
 * into its request type and re-enters requestAd with the same request object.
 */
package com.bellenor.adslibrary;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.util.SparseArray;
import android.view.View;

import com.bellenor.appchangead.LiveActivity;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.mopub.common.MoPub;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubView;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.NativeErrorCode;
import com.mopub.nativeads.RequestParameters;
import com.mopub.nativeads.ViewBinder;
import com.alvilix.fastestflashlight.R;
import com.alvilix.fastestflashlight.app.AppApplication;
import com.alvilix.fastestflashlight.firebase.AnalyticsTracker;
import com.alvilix.fastestflashlight.util.NetworkUtils;
import com.alvilix.fastestflashlight.ui.MainActivity;

import java.util.Date;
import java.util.EnumSet;

/**
 * Ad types used throughout: 1 admob express, 4 admob interstitial, 5 fb native,
 * 6 fb interstitial, 7 mopub native, 8 mopub interstitial, 11 mopub banner, 13 admob banner.
 */
public class AdManager {
    /**
     * Single shared instance, built lazily by getInstance and never reset.
     */
    private static AdManager sInstance;

    private static int fbNativeCacheSeconds = 5;
    private static int admobBannerSizeSmall = 2;

    private NativeAppInstallAd admobAppInstallAd = null;
    private NativeContentAd admobContentAd = null;
    private AdListener admobListener = null;
    /**
     * Shared between calls: getFbInterstitial stores the ad it looked up here, and the click
     * callbacks of both getFbInterstitial and loadFbInterstitial read this field when the click
     * arrives. They therefore report whichever ad the latest getFbInterstitial call left here.
     */
    private com.facebook.ads.InterstitialAd fbInterstitial = null;
    /**
     * Shared the same way as fbInterstitial: getMopubInterstitial writes it, and the MoPub
     * interstitial listeners read it when they fire.
     */
    private MoPubInterstitial mopubInterstitial = null;

    /**
     * Each cached ad type keeps three arrays keyed by position id: the ad itself, a count that
     * cacheAd and releaseAd reset to 0, and the time in epoch milliseconds when cacheAd stored the
     * ad. isCacheExpired treats a missing time as expired, so the time array alone decides whether
     * an entry is served.
     */
    private SparseArray<com.facebook.ads.InterstitialAd> fbInterstitials = new SparseArray<>();
    private SparseArray<Integer> fbInterstitialCounts = new SparseArray<>();
    private SparseArray<Long> fbInterstitialTimes = new SparseArray<>();

    private SparseArray<NativeExpressAdView> admobExpressViews = new SparseArray<>();
    private SparseArray<Integer> admobExpressCounts = new SparseArray<>();
    private SparseArray<Long> admobExpressTimes = new SparseArray<>();

    private SparseArray<InterstitialAd> admobInterstitials = new SparseArray<>();
    private SparseArray<Integer> admobInterstitialCounts = new SparseArray<>();
    private SparseArray<Long> admobInterstitialTimes = new SparseArray<>();

    private SparseArray<NativeAd> fbNatives = new SparseArray<>();
    private SparseArray<Integer> fbNativeCounts = new SparseArray<>();
    private SparseArray<Long> fbNativeTimes = new SparseArray<>();

    /**
     * Facebook natives stored under a fake position id instead of the real one. cacheAd fills
     * these when the request carries a fake id above 0, and getCachedAd and isCacheExpired read
     * them when the request is flagged as fake. releaseAd never removes entries from these arrays.
     */
    private SparseArray<NativeAd> fbFakeNatives = new SparseArray<>();
    private SparseArray<Integer> fbFakeNativeCounts = new SparseArray<>();
    private SparseArray<Long> fbFakeNativeTimes = new SparseArray<>();

    private SparseArray<com.mopub.nativeads.NativeAd> mopubNatives = new SparseArray<>();
    private SparseArray<Integer> mopubNativeCounts = new SparseArray<>();
    private SparseArray<Long> mopubNativeTimes = new SparseArray<>();
    private SparseArray<MoPubInterstitial> mopubInterstitials = new SparseArray<>();
    private SparseArray<Integer> mopubInterstitialCounts = new SparseArray<>();
    private SparseArray<Long> mopubInterstitialTimes = new SparseArray<>();

    /**
     * unusedTimes is read only by isCacheExpired for type 9; no shown method stores into it.
     */
    private SparseArray<Integer> unusedCounts = new SparseArray<>();
    private SparseArray<Long> unusedTimes = new SparseArray<>();
    /**
     * MoPub banners for type 11. They carry no timestamp, so a stored banner stays available until
     * cacheAd replaces it.
     */
    private SparseArray<MoPubView> mopubBanners = new SparseArray<>();
    private String unusedAdId = null;

    /**
     * Activity that loadMopubInterstitial hands to MoPubInterstitial. The constructor replaces the
     * default with MainActivity.current when that is set at the moment the singleton is built.
     */
    public Activity activity = new Activity();
    private Context context = null;

    private AdManager(Context context) {
        // Every SDK call made by this class uses this application context from AppApplication,
        // whatever context the caller passed.
        this.context = AppApplication.getAppContext();
        if (MainActivity.current != null) {
            activity = MainActivity.current;
        }
    }

    /**
     * The first call builds the singleton and starts one AdCacheInitializer with that call's job
     * id and slots. Later calls return the same instance, and their context, job id and slots have
     * no effect.
     */
    public static AdManager getInstance(Context context, int cacheJobId, Integer[] slot) {
        if (sInstance == null) {
            sInstance = new AdManager(context);
            new AdCacheInitializer(context, cacheJobId, slot).start();
        }
        return sInstance;
    }

    /**
     * Entry point for every load, and also re-entered by failure callbacks with the same request
     * after they move its second type into its request type. Results go to
     * adsRequest.getListener(), and each ready ad is reported twice, once with the position and
     * once without. Returns at once, with no callback, when the network is unavailable.
     */
    public void requestAd(AdLoadRequest adsRequest, AdLoadListener listener) {
        if (!NetworkUtils.isNetworkAvailable(AppApplication.getAppContext()))
            return;

        // The weight is looked up only on a first attempt, so a retry keeps the types its failing
        // load has just set.
        String adsweight = "";
        if (!adsRequest.secondAttempt){
            adsweight = AdIdConfig.getAdsWeight(adsRequest.getPosition());

        }

        // The weight overrides the caller's types only when the caller allowed a fallback (second
        // type not -1). Example: weight "fb" at a plain position gives Facebook native (5) with
        // admob express (1) as fallback. In each of the four branches, position 7 maps to an
        // interstitial with an interstitial fallback from another network.
        if (!adsweight.equals("") && adsRequest.getSecondType() != -1 && !adsRequest.secondAttempt){

            AppLogger.log("kestrel", "get getAdpos......." + adsRequest.getPosition()+"  adsweight="+adsweight);
            if (adsweight.equals("fb")){

                adsRequest.setRequestType(5);
                adsRequest.setSecondType(1);

                if (adsRequest.getPosition() == 7) {
                    adsRequest.setRequestType(6);
                    adsRequest.setSecondType(4);
                }

            } else if (adsweight.equals("admob")){

                adsRequest.setRequestType(1);
                adsRequest.setSecondType(7);

                if (adsRequest.getPosition() == 7) {
                    adsRequest.setRequestType(4);
                    adsRequest.setSecondType(8);
                }

                // With the admob weight, DEFAULT uses the admob banner with no fallback.
                if (adsRequest.getPosition() == AdPosition.DEFAULT) {
                    adsRequest.setRequestType(13);
                    adsRequest.setSecondType(-1);
                }
            }else if (adsweight.equals("mopub")){

                adsRequest.setRequestType(7);
                adsRequest.setSecondType(1);

                if (adsRequest.getPosition() == 7) {
                    adsRequest.setRequestType(8);
                    adsRequest.setSecondType(4);
                    AppLogger.log("wren", "get adsweight......." + adsweight+"  adpos="+adsRequest.getPosition());
                }

                // With the mopub weight, DEFAULT tries a MoPub native first and falls back to the
                // admob banner (13).
                if (adsRequest.getPosition() == AdPosition.DEFAULT) {
                    adsRequest.setRequestType(7);
                    adsRequest.setSecondType(13);
                }

            }else if (adsweight.equals("mopub_banner")){

                // Type 11 is the MoPub banner; the type-11 branch of the dispatch below starts no
                // load.
                adsRequest.setRequestType(11);
                adsRequest.setSecondType(7);

                if (adsRequest.getPosition() == 7) {
                    adsRequest.setRequestType(8);
                    adsRequest.setSecondType(4);
                }

                if (adsRequest.getPosition() == AdPosition.DEFAULT) {
                    adsRequest.setRequestType(11);
                    adsRequest.setSecondType(13);
                }

            }

        }

        // At DEFAULT and position 6, while the screen is on, a fresh cached native is served
        // before the request type is looked at, checking Facebook (5), then admob express (1),
        // then MoPub (7). A hit is served here only when the request has a listener; otherwise
        // control falls through. Each getCachedAd call also drops an expired entry, so these
        // checks clear stale ads even when nothing is served.
        if ((adsRequest.getPosition() == AdPosition.DEFAULT || adsRequest.getPosition() == 6) && AppApplication.screenOn) {
            if (getCachedAd(adsRequest, adsRequest.getPosition(), 5, adsRequest.getSlot()) != null && adsRequest.getListener() != null) {
                adsRequest.getListener().onAdReady(getCachedAd(adsRequest, adsRequest.getPosition(), 5, adsRequest.getSlot()), adsRequest.getPosition());
                adsRequest.getListener().onAdReady(getCachedAd(adsRequest, adsRequest.getPosition(), 5, adsRequest.getSlot()));
                return;
            }
            if (getCachedAd(adsRequest, adsRequest.getPosition(), 1, adsRequest.getSlot()) != null && adsRequest.getListener() != null) {
                adsRequest.getListener().onAdReady(getCachedAd(adsRequest, adsRequest.getPosition(), 1, adsRequest.getSlot()), adsRequest.getPosition());
                adsRequest.getListener().onAdReady(getCachedAd(adsRequest, adsRequest.getPosition(), 1, adsRequest.getSlot()));
                return;
            }
            if (getCachedAd(adsRequest, adsRequest.getPosition(), 7, adsRequest.getSlot()) != null && adsRequest.getListener() != null) {
                adsRequest.getListener().onAdReady(getCachedAd(adsRequest, adsRequest.getPosition(), 7, adsRequest.getSlot()), adsRequest.getPosition());
                adsRequest.getListener().onAdReady(getCachedAd(adsRequest, adsRequest.getPosition(), 7, adsRequest.getSlot()));
                return;
            }
        }

        // isCached marks a prefetch: a load started for it still caches the ad but does not call
        // the listener, and an existing cache hit is not reported either.
        if (adsRequest.getRequestType() == 1) {
            if (AdIdConfig.isAdPositionEnabled(adsRequest.getPosition())){
                if (getCachedAd(adsRequest, adsRequest.getPosition(), 1, adsRequest.getSlot()) == null) {
                    loadAdmobExpress(adsRequest, adsRequest.getPosition(), adsRequest.getSizeType(), adsRequest.isCached());
                } else {
                    if (!adsRequest.isCached() && adsRequest.getListener() != null) {
                        adsRequest.getListener().onAdReady(getCachedAd(adsRequest, adsRequest.getPosition(), 1, adsRequest.getSlot()), adsRequest.getPosition());
                        adsRequest.getListener().onAdReady(getCachedAd(adsRequest, adsRequest.getPosition(), 1, adsRequest.getSlot()));
                    }
                }
            }
        } else if (adsRequest.getRequestType() == 5) {
            if (AdIdConfig.isAdPositionEnabled(adsRequest.getPosition())){
                if (getCachedAd(adsRequest, adsRequest.getPosition(), 5, adsRequest.getSlot()) == null) {
                    loadFbNative(adsRequest, adsRequest.getPosition(), adsRequest.getSizeType(), adsRequest.isCached());

                } else {
                    if (!adsRequest.isCached() && adsRequest.getListener() != null) {
                        adsRequest.getListener().onAdReady(getCachedAd(adsRequest, adsRequest.getPosition(), 5, adsRequest.getSlot()), adsRequest.getPosition());
                        adsRequest.getListener().onAdReady(getCachedAd(adsRequest, adsRequest.getPosition(), 5, adsRequest.getSlot()));
                    }
                }
            }

        } else if (adsRequest.getRequestType() == 4) {
            if (AdIdConfig.isAdPositionEnabled(adsRequest.getPosition())){
                InterstitialAd interstitial = getAdmobInterstitial(adsRequest, adsRequest.getPosition());
                // getAdmobInterstitial already returns null and clears the slot when the ad is not
                // loaded, so the else branch starts a fresh load.
                if (interstitial != null && interstitial.isLoaded()) {
                    if (adsRequest.getListener() != null) {
                        adsRequest.getListener().onAdReady(interstitial, adsRequest.getPosition());
                        adsRequest.getListener().onAdReady(interstitial);
                    }
                } else {
                    // releaseAd clears the stale or unloaded entry first, so loadAdmobInterstitial
                    // finds an empty slot and starts a new ad instead of finding the old one
                    // again.
                    releaseAd(adsRequest.getPosition(), 4);
                    loadAdmobInterstitial(adsRequest, adsRequest.getPosition());
                }
            }

        } else if (adsRequest.getRequestType() == 6) {
            if (AdIdConfig.isAdPositionEnabled(adsRequest.getPosition())){
                // getFbInterstitial rebinds a loaded ad's listener to this request, and otherwise
                // clears the slot and returns null.
                com.facebook.ads.InterstitialAd interstitial = getFbInterstitial(adsRequest, adsRequest.getPosition());
                if (interstitial != null && interstitial.isAdLoaded()) {
                    if (adsRequest.getListener() != null) {
                        adsRequest.getListener().onAdReady(interstitial, adsRequest.getPosition());
                        adsRequest.getListener().onAdReady(interstitial);
                    }
                } else {
                    releaseAd(adsRequest.getPosition(), 6);
                    loadFbInterstitial(adsRequest, adsRequest.getPosition());
                }
            }

        } else if (adsRequest.getRequestType() == 7) {
            if (AdIdConfig.isAdPositionEnabled(adsRequest.getPosition())){
                if (getCachedAd(adsRequest, adsRequest.getPosition(), 7, adsRequest.getSlot()) == null) {
                    // At DEFAULT, when neither a MoPub native nor an express view is cached, a
                    // separate admob express prefetch is sent alongside the MoPub load. Cached
                    // mode and a null listener mean its result only fills the cache; secondAttempt
                    // and a second type of -1 keep it from being remapped by weight or chaining to
                    // another network.
                    if (getCachedAd(adsRequest, adsRequest.getPosition(), 1, adsRequest.getSlot()) == null
                            && adsRequest.getPosition() == AdPosition.DEFAULT) {
                        AdLoadRequest request = new AdLoadRequest(1, AdPosition.DEFAULT);
                        request.setSecondType(-1);
                        request.secondAttempt = true;
                        request.setCached(true);
                        requestAd(request, null);
                    }
                    loadMopubNative(adsRequest, adsRequest.getPosition(), adsRequest.getSizeType(), adsRequest.isCached());
                } else {
                    if (!adsRequest.isCached() && adsRequest.getListener() != null) {
                        adsRequest.getListener().onAdReady(getCachedAd(adsRequest, adsRequest.getPosition(), 7, adsRequest.getSlot()), adsRequest.getPosition());
                        adsRequest.getListener().onAdReady(getCachedAd(adsRequest, adsRequest.getPosition(), 7, adsRequest.getSlot()));
                    }
                }
            }

        } else if (adsRequest.getRequestType() == 8) {
            // No position check here; loadMopubInterstitial checks the position before it creates
            // anything.
            MoPubInterstitial interstitial = getMopubInterstitial(adsRequest, adsRequest.getPosition());
            if (interstitial != null && interstitial.isReady()) {
                if (adsRequest.getListener() != null) {
                    adsRequest.getListener().onAdReady(interstitial, adsRequest.getPosition());
                    adsRequest.getListener().onAdReady(interstitial);
                }
            } else {
                releaseAd(adsRequest.getPosition(), 8);
                loadMopubInterstitial(adsRequest, adsRequest.getPosition());
            }

        } else if (adsRequest.getRequestType() == 11) {


        } else if (adsRequest.getRequestType() == 13) {

            // The admob banner is loaded fresh on every request; banners are neither read from nor
            // written to the cache.
            if (AdIdConfig.isAdPositionEnabled(adsRequest.getPosition())){
                AppLogger.log("wren", "[ads] start get admob banner ads");
                loadAdmobBanner(adsRequest, adsRequest.getSizeType(), adsRequest.isCached());
            }
        }
    }

    /**
     * Loads one Facebook native for positionId. On success it is cached under type 5 (under the
     * fake id when the request has one) and passed to the listener unless isCached. When
     * FacebookAvailability reports Facebook unavailable, the request falls back straight away
     * without any Facebook call.
     */
    private void loadFbNative(final AdLoadRequest adsRequest, final int positionId, int size, final boolean isCached) {
        AppLogger.log("kestrel", "loadFBAds .." + positionId + " size = " + "adssize");


        if (!AdIdConfig.isAdPositionEnabled(positionId)) {
            return;
        }

        if (FacebookAvailability.isAvailable(context)){
            AppLogger.log("wren", "loadFBAds  fb exist.." + positionId + " adid = " + AdIdConfig.getFbAdId(positionId));
            final NativeAd fbAd = new NativeAd(context, AdIdConfig.getFbAdId(positionId));

            // Debug builds register a test device with the Audience Network settings before
            // loading.
            if (AppLogger.isDebug())
                AdSettings.addTestDevice("23837ed63106e15db4dc6bc5b91f8c02");

            fbAd.setAdListener(new com.facebook.ads.AdListener() {
                @Override
                public void onLoggingImpression(Ad ad) {
                    // Native ad impression
                    AppLogger.log("wren", "onLoggingImpression: " + ad.toString());
                }

                @Override
                public void onError(final Ad ad, AdError error) {
                    // The fallback is skipped when the request forbids it, has no second type, or
                    // names Facebook native again, which would repeat the failing type. Clearing
                    // the second type before re-entering requestAd stops the chain after one hop.
                    // Example: types 5/1 fail here, the request becomes 1/-1 and loads admob
                    // express; if that also fails, its handler sees -1 and stops.
                    try {

                        AppLogger.log("wren", "###load fb ads fail, onError() load admob now.22222.." + error.getErrorMessage() + "...isFakeFB=" + adsRequest.isFakeFb());
                        // Fall back to the second ad type
                        if (adsRequest.isFallbackDisabled() || adsRequest.getSecondType() == -1 || adsRequest.getSecondType() == 5) {
                            return;
                        }
                        adsRequest.setRequestType(adsRequest.getSecondType());
                        adsRequest.setSecondType(-1);
                        requestAd(adsRequest, null);
                        return;
                    } catch (Exception e) {
                        return;
                    }
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    AppLogger.log("wren", "###get fb ads onAdLoaded() ad =..." + ad + "FakeFBAdPositionId = " + adsRequest.getFakeFbPositionId());
                    // Ad loaded callback
                    try {
                        AnalyticsTracker.getInstance(context).trackLoad(positionId, "fb");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Only the ad built by this call is cached and reported.
                    if (ad == fbAd) {
                        // cacheAd stores this under the fake id when it is above 0, otherwise
                        // under positionId.
                        cacheAd(positionId, 5, fbAd, adsRequest.getFakeFbPositionId());
                        if (!isCached && adsRequest.getListener() != null) {
                            adsRequest.getListener().onAdReady(fbAd, positionId);
                            adsRequest.getListener().onAdReady(fbAd);
                        }
                    }
                }

                // A clicked native is removed from the real-position cache so it is not handed out
                // again; a copy under a fake id is not touched by releaseAd.
                @Override
                public void onAdClicked(Ad ad) {
                    // Ad clicked callback
                    releaseAd(positionId, 5);
                    if (adsRequest.getListener() != null) {
                        adsRequest.getListener().onAdClicked(fbAd);
                    }
                    AnalyticsTracker.getInstance(context).trackClick(positionId, "fb");
                }
            });
            fbAd.loadAd();

        }else{
            // Same fallback rule as onError, applied at once because no Facebook request can be
            // made.
            try {
                if (adsRequest.isFallbackDisabled() || adsRequest.getSecondType() == -1 || adsRequest.getSecondType() == 5) {
                    return;
                }
                adsRequest.setRequestType(adsRequest.getSecondType());
                adsRequest.setSecondType(-1);
                requestAd(adsRequest, null);
            } catch (Exception e) {
            }

        }

    }

    /**
     * Starts an admob express load and returns the view at once, before it has loaded. Returns
     * null when the position is disabled or has no ad unit. Each load's callbacks keep to the
     * view that the load created.
     */
    private View loadAdmobExpress(final AdLoadRequest adsRequest, int positionId, final int size, final boolean isCached) {
        NativeExpressAdView view = null;
        if (AdIdConfig.isAdPositionEnabled(positionId)) {
            final NativeExpressAdView admobExpressView = new NativeExpressAdView(context);
            String adId = AdIdConfig.getAdmobAdId(positionId);
            // Position 6 and request position 8 use their own ad units instead of the per-position
            // one. The second check reads the request's position, not positionId.
            if (positionId == 6) {
                adId = AdIdConfig.getAdmobExpressFallbackId();
            } else if (adsRequest.getPosition() == 8) {
                adId = AdIdConfig.getAdmobExpressAltId();
            }

            if ((adId == null) || (adId.isEmpty())) {
                AppLogger.log("kestrel", "load loadAdmob. adId is null......" + positionId);
                return null;
            }
            AppLogger.log("kestrel", "load loadAdmob  mAdPositionId = " + positionId + "  adId = " + adId);

            admobExpressView.setAdUnitId(adId);

            // Sizes are in dp with a fixed 360 width; any size other than SIZE_SMALL or
            // SIZE_MEDIUM, including unknown values, gets the 320-high view.
            if (size == AdSizeConfig.SIZE_SMALL) {
                admobExpressView.setAdSize(new AdSize(360, 100));
            } else if (size == AdSizeConfig.SIZE_MEDIUM) {
                admobExpressView.setAdSize(new AdSize(360, 132));
            } else {
                admobExpressView.setAdSize(new AdSize(360, 320));
            }

            // Listener setup and loadAd run on the main thread; from any other thread they are
            // posted there, so the view is returned before its request has even been sent. The two
            // branches carry the same listener and request code and must be changed together.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                AppApplication.postOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        admobExpressView.setAdListener(new AdListener() {
                            @Override
                            public void onAdFailedToLoad(int errorCode) {
                                AppLogger.log("kestrel", "load loadAdmob fail  mAdPositionId = " + positionId + "  errorCode" + errorCode);
                                // Falls back only when a second type exists and is not express
                                // itself. secondAttempt keeps requestAd from applying the weight
                                // mapping again to the retried request.
                                if (adsRequest.getSecondType() != -1 && adsRequest.getSecondType() != 1) {
                                    adsRequest.setRequestType(adsRequest.getSecondType());
                                    adsRequest.setSecondType(-1);
                                    adsRequest.secondAttempt = true;
                                    requestAd(adsRequest, null);
                                }
                            }

                            @Override
                            public void onAdLoaded() {
                                super.onAdLoaded();
                                AppLogger.log("kestrel", "load loadAdmob success mAdPositionId = " + positionId);
                                try {
                                    AnalyticsTracker.getInstance(context).trackLoad(positionId, "admob_express");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // A successful load replaces any express view already cached for
                                // this position and restarts its one-hour lifetime.
                                cacheAd(positionId, 1, admobExpressView, -1);
                                if (!isCached && adsRequest.getListener() != null) {
                                    adsRequest.getListener().onAdReady(admobExpressView, positionId);
                                    adsRequest.getListener().onAdReady(admobExpressView);
                                }
                            }

                            // Opening the ad is reported as a click, and the view is dropped from
                            // the cache so the same view is not served again.
                            @Override
                            public void onAdOpened() {
                                if (adsRequest.getListener() != null) {
                                    adsRequest.getListener().onAdClicked(admobExpressView);
                                }
                                releaseAd(positionId, 1);

                                AnalyticsTracker.getInstance(context).trackClick(positionId, "admob_express");
                            }
                        });

                        // Requests from the listed test device ids receive test ads.
                        AdRequest request = new AdRequest.Builder()
                                .addTestDevice("573D6C54E8D7B63B56EEC1B655D5F991")
                                .addTestDevice("F4F7B6DBAD14E8AC1444686EF937C1E4")
                                .addTestDevice("54B281953AA360D22FCA12E79C4FF88B")
                                .addTestDevice("B307E38387BD83305FEA3B986E047920")
                                .addTestDevice("0e856e2d39f9575f8ec7e77b7988b9b5")
                                .addTestDevice("34A97168BFE70922407513FF802B19A4")
                                .build();
                        admobExpressView.loadAd(request);
                    }
                });
            } else {
                // Same listener and request as the posted branch above, run directly because the
                // caller is already on the main thread.
                admobExpressView.setAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        AppLogger.log("kestrel", "load loadAdmob fail  mAdPositionId = " + positionId + "  errorCode" + errorCode);
                        if (adsRequest.getSecondType() != -1 && adsRequest.getSecondType() != 1) {
                            adsRequest.setRequestType(adsRequest.getSecondType());
                            adsRequest.setSecondType(-1);
                            adsRequest.secondAttempt = true;
                            requestAd(adsRequest, null);
                        }
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        AppLogger.log("kestrel", "load loadAdmob success mAdPositionId = " + positionId);
                        try {
                            AnalyticsTracker.getInstance(context).trackLoad(positionId, "admob_express");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        cacheAd(positionId, 1, admobExpressView, -1);
                        if (!isCached && adsRequest.getListener() != null) {
                            adsRequest.getListener().onAdReady(admobExpressView, positionId);
                            adsRequest.getListener().onAdReady(admobExpressView);
                        }
                    }

                    @Override
                    public void onAdOpened() {
                        if (adsRequest.getListener() != null) {
                            adsRequest.getListener().onAdClicked(admobExpressView);
                        }
                        releaseAd(positionId, 1);

                        AnalyticsTracker.getInstance(context).trackClick(positionId, "admob_express");
                    }
                });

                AdRequest request = new AdRequest.Builder()
                        .addTestDevice("573D6C54E8D7B63B56EEC1B655D5F991")
                        .addTestDevice("F4F7B6DBAD14E8AC1444686EF937C1E4")
                        .addTestDevice("54B281953AA360D22FCA12E79C4FF88B")
                        .addTestDevice("B307E38387BD83305FEA3B986E047920")
                        .addTestDevice("0e856e2d39f9575f8ec7e77b7988b9b5")
                        .addTestDevice("34A97168BFE70922407513FF802B19A4")
                        .build();
                admobExpressView.loadAd(request);

            }
            view = admobExpressView;
        }
        return view;
    }


    /**
     * Builds and loads an admob banner for the request's position and hands the view to the
     * listener once loaded. The banner never goes through cacheAd, so when isCached is true the
     * loaded view is passed to no one.
     */
    private void loadAdmobBanner(final AdLoadRequest adsRequest, final int size, final boolean isCached) {
        if (!AdIdConfig.isAdPositionEnabled(adsRequest.getPosition())) {
            return;
        }


        // From another thread the whole view construction, including the ad-unit check, is posted
        // to the main thread; on the main thread it runs inline.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            AppApplication.postOnMainThread(new Runnable() {
                @Override
                public void run() {
                    final AdView admobBannerView = new AdView(context);
                    String adId = AdIdConfig.getAdmobBannerId(adsRequest.getPosition());
                    AppLogger.log("wren", "[ads] load Admob banner mAdPositionId = " + adsRequest.getPosition() + "  adId = " + adId + " adsize = " + adsRequest.getSizeType());

                    if ((adId == null) || (adId.isEmpty())) {
                        AppLogger.log("wren", "[ads] load loadAdmob banner adId is null......" + adsRequest.getPosition());
                        return;
                    }

                    admobBannerView.setAdUnitId(adId);

                    // In the posted branch the request's AdSize is used, with SMART_BANNER when
                    // none is set.
                    if (adsRequest.getAdSize() == null) {
                        admobBannerView.setAdSize(AdSize.SMART_BANNER);
                    } else {
                        admobBannerView.setAdSize(adsRequest.getAdSize());
                    }

                    admobBannerView.setAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            AppLogger.log("wren", "[ads] load admob banner fail, error code:" + errorCode + " , ad pos : " + adsRequest.getPosition());
                            // Falls back unless there is no second type or it is the banner again.
                            // This handler does not set secondAttempt, so requestAd looks up the
                            // weight again, but the remapping is skipped because the second type
                            // is now -1.
                            if (adsRequest.getSecondType() != -1 && adsRequest.getSecondType() != 13) {
                                AppLogger.log("wren", "[ads] load admob banner ads fail, load second ads : " + adsRequest.getSecondType() + " , ad pos : " + adsRequest.getPosition());
                                adsRequest.setRequestType(adsRequest.getSecondType());
                                adsRequest.setSecondType(-1);
                                requestAd(adsRequest, null);
                            }
                        }

                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            AppLogger.log("wren", "[ads] load admob banner ads ok, ad pos : " + adsRequest.getPosition());
                            if (!isCached && adsRequest.getListener() != null) {
                                adsRequest.getListener().onAdReady(admobBannerView, adsRequest.getPosition());
                                adsRequest.getListener().onAdReady(admobBannerView);
                            }
                        }

                        @Override
                        public void onAdOpened() {
                            AppLogger.log("wren", "[ads] click admob banner , ad pos : " + adsRequest.getPosition());
                            if (adsRequest.getListener() != null) {
                                adsRequest.getListener().onAdClicked(admobBannerView);
                            }
                            AnalyticsTracker.getInstance(context).trackClick(adsRequest.getPosition(), "admob_banner");
                        }
                    });

                    // Requests from the listed test device ids receive test banner ads.
                    AdRequest request = new AdRequest.Builder()
                            .addTestDevice("573D6C54E8D7B63B56EEC1B655D5F991")
                            .addTestDevice("B307E38387BD83305FEA3B986E047920")
                            .addTestDevice("DED72F5A935D3F3959AC07791CB38363")
                            .addTestDevice("72D83DAABE3DB6DFD4CD3DBCA3EB6258")
                            .addTestDevice("72D83DAABE3DB6DFD4CD3DBCA3EB6258")
                            .addTestDevice("F4F7B6DBAD14E8AC1444686EF937C1E4")
                            .addTestDevice("54B281953AA360D22FCA12E79C4FF88B")
                            .addTestDevice("9095D25FBBC35C840087AC67079A913D")
                            .addTestDevice("4DEFB605CF74DCE2128FB3D66DCBB641")
                            .build();

                    admobBannerView.loadAd(request);
                    AppLogger.log("wren", "[ads] load admob ads ,send out request , ad pos : " + adsRequest.getPosition());
                }
            });
        } else {

            // Inline branch: same steps as the posted branch except for how the size is chosen.
            final AdView admobBannerView = new AdView(context);
            String adId = AdIdConfig.getAdmobBannerId(adsRequest.getPosition());
            AppLogger.log("wren", "[ads] load Admob banner mAdPositionId = " + adsRequest.getPosition() + "  adId = " + adId + " adsize = " + adsRequest.getSizeType());

            if ((adId == null) || (adId.isEmpty())) {
                AppLogger.log("wren", "[ads] load loadAdmob banner adId is null......" + adsRequest.getPosition());
                return;
            }

            admobBannerView.setAdUnitId(adId);
            // Here the size is MEDIUM_RECTANGLE whatever getAdSize() returns, so the same request
            // can give a different banner size depending on the calling thread.
            admobBannerView.setAdSize(AdSize.MEDIUM_RECTANGLE);

            admobBannerView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    AppLogger.log("wren", "[ads] load admob banner fail, error code:" + errorCode + " , ad pos : " + adsRequest.getPosition());
                    if (adsRequest.getSecondType() != -1 && adsRequest.getSecondType() != 13) {
                        AppLogger.log("wren", "[ads] load admob banner fail, load second ads : " + adsRequest.getSecondType() + " , ad pos : " + adsRequest.getPosition());
                        adsRequest.setRequestType(adsRequest.getSecondType());
                        adsRequest.setSecondType(-1);
                        requestAd(adsRequest, null);
                    }
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    AppLogger.log("wren", "[ads] load admob banner ok, ad pos : " + adsRequest.getPosition());
                    if (!isCached && adsRequest.getListener() != null) {
                        adsRequest.getListener().onAdReady(admobBannerView, adsRequest.getPosition());
                        adsRequest.getListener().onAdReady(admobBannerView);
                    }
                }

                @Override
                public void onAdOpened() {
                    AppLogger.log("wren", "[ads] click admob banner , ad pos : " + adsRequest.getPosition());
                    if (adsRequest.getListener() != null) {
                        adsRequest.getListener().onAdClicked(admobBannerView);
                    }
                    AnalyticsTracker.getInstance(context).trackClick(adsRequest.getPosition(), "admob_banner");
                }
            });

            AdRequest request = new AdRequest.Builder()
                    .addTestDevice("573D6C54E8D7B63B56EEC1B655D5F991")
                    .addTestDevice("B307E38387BD83305FEA3B986E047920")
                    .addTestDevice("DED72F5A935D3F3959AC07791CB38363")
                    .addTestDevice("72D83DAABE3DB6DFD4CD3DBCA3EB6258")
                    .addTestDevice("54B281953AA360D22FCA12E79C4FF88B")
                    .addTestDevice("72D83DAABE3DB6DFD4CD3DBCA3EB6258")
                    .addTestDevice("F4F7B6DBAD14E8AC1444686EF937C1E4")
                    .addTestDevice("9095D25FBBC35C840087AC67079A913D")
                    .addTestDevice("4DEFB605CF74DCE2128FB3D66DCBB641")
                    .build();

            admobBannerView.loadAd(request);
            AppLogger.log("wren", "[ads] load admob ads ,send out request , ad pos : " + adsRequest.getPosition());
        }
    }

    /**
     * Requests one MoPub static native for positionId. On load it is tracked, cached under type 7
     * and passed to the listener unless isCached; on failure the request falls back once to its
     * second type.
     */
    private void loadMopubNative(final AdLoadRequest adsRequest, final int positionId, int size, final boolean isCached) {

        if (!AdIdConfig.isAdPositionEnabled(positionId)) {
            return;
        }
        // Location is sent truncated to 4 decimal places; errors from these settings are ignored
        // so they cannot stop the load.
        try {
            MoPub.setLocationAwareness(MoPub.LocationAwareness.TRUNCATED);
            MoPub.setLocationPrecision(4);
        } catch (Exception e) {
        }

        String adUnitId = AdIdConfig.getMopubAdId(positionId);
        AppLogger.log("kestrel", "load mopub  mAdPositionId = " + positionId + "  adId = " + adUnitId);

        MoPubNative.MoPubNativeNetworkListener moPubNativeNetworkListener = new MoPubNative.MoPubNativeNetworkListener() {
            @Override
            public void onNativeFail(final NativeErrorCode strategyErrorCode) {
                try {
                    AppLogger.log("kestrel", "load MoPub  fail! ad =" + positionId + "  onError:" + strategyErrorCode.toString());
                    // Skips the fallback when there is none or it is MoPub native again;
                    // secondAttempt stops the weight mapping in requestAd.
                    if (adsRequest.getSecondType() != -1 && adsRequest.getSecondType() != 7) {
                        adsRequest.setRequestType(adsRequest.getSecondType());
                        adsRequest.setSecondType(-1);
                        adsRequest.secondAttempt = true;
                        requestAd(adsRequest, null);
                    }
                } catch (Exception e) {
                    return;
                }
            }

            @Override
            public void onNativeLoad(com.mopub.nativeads.NativeAd nativeAd) {
                // A per-ad event listener tracks impressions, forwards clicks to the request's
                // listener and removes the clicked ad from the type-7 cache.
                nativeAd.setMoPubNativeEventListener(new com.mopub.nativeads.NativeAd.MoPubNativeEventListener() {
                    @Override
                    public void onImpression(View view) {

                        try {
                            AnalyticsTracker.getInstance(context).trackImpression(positionId, "mopub");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onClick(View view) {
                        if (adsRequest.getListener() != null) {
                            adsRequest.getListener().onAdClicked(view);
                        }
                        try {
                            AnalyticsTracker.getInstance(context).trackClick(positionId, "mopub");
                            releaseAd(positionId, 7);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
                AppLogger.log("kestrel", "load MoPub  success! ad =" + positionId);

                try {
                    AnalyticsTracker.getInstance(context).trackLoad(positionId, "mopub");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Caching replaces any MoPub native already stored for this position and restarts
                // its four-hour lifetime.
                cacheAd(positionId, 7, nativeAd, -1);
                if (!isCached && adsRequest.getListener() != null) {
                    adsRequest.getListener().onAdReady(nativeAd, positionId);
                    adsRequest.getListener().onAdReady(nativeAd);
                }
            }

        };

        MoPubNative moPubNative = new MoPubNative(context, adUnitId, moPubNativeNetworkListener);

        // The renderer binds the ad's main image, icon, title, text, button and privacy icon into
        // these view ids of the given layout; the assets requested below are the ones these views
        // display.
        ViewBinder viewBinder = new ViewBinder.Builder(R.layout.mopub_today_recommed_ads)
                .mainImageId(com.tfzt.chargelockerlibrary.R.id.banner_top)
                .iconImageId(com.tfzt.chargelockerlibrary.R.id.curtain_ad_icon)
                .titleId(com.tfzt.chargelockerlibrary.R.id.curtain_ad_name)
                .textId(com.tfzt.chargelockerlibrary.R.id.curtain_ad_desc)
                .callToActionId(com.tfzt.chargelockerlibrary.R.id.curtain_ad_button)
                .privacyInformationIconImageId(R.id.info_img)
                .build();

        MoPubStaticNativeAdRenderer renderer = new MoPubStaticNativeAdRenderer(viewBinder);
        moPubNative.registerAdRenderer(renderer);

        EnumSet<RequestParameters.NativeAdAsset> desiredAssets = EnumSet.of(RequestParameters.NativeAdAsset.TITLE, RequestParameters.NativeAdAsset.TEXT,
                RequestParameters.NativeAdAsset.CALL_TO_ACTION_TEXT,
                RequestParameters.NativeAdAsset.MAIN_IMAGE, RequestParameters.NativeAdAsset.ICON_IMAGE);


        // No location object is attached to the request itself.
        RequestParameters requestParameters = new RequestParameters.Builder()
                .location(null)
                .desiredAssets(desiredAssets)
                .build();

        // The request runs asynchronously; results arrive through the network listener above.
        moPubNative.makeRequest(requestParameters);
    }


    /**
     * Makes sure a loaded admob interstitial exists for positionId and reports it to the listener.
     * The slot is filled only in onAdLoaded, so calls made while a load is running find it empty
     * and start another load. Unlike the native loaders it has no position check and ignores
     * isCached: every successful load is reported.
     */
    public void loadAdmobInterstitial(final AdLoadRequest adsRequest, final int positionId) {
        final InterstitialAd finalAdmobInterstitial = admobInterstitials.get(positionId);
        if (finalAdmobInterstitial == null) {
            // Returns without loading or reporting when the position has no admob ad unit.
            String adId = AdIdConfig.getAdmobAdId(positionId);
            if ((adId == null) || (adId.isEmpty())) {
                return;
            }

            if (Looper.myLooper() != Looper.getMainLooper()) {
                AppApplication.postOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        final InterstitialAd adInterstitial = new InterstitialAd(context);
                        adInterstitial.setAdUnitId(AdIdConfig.getAdmobAdId(positionId));

                        AdRequest adRequest = new AdRequest.Builder()
                                .addTestDevice("573D6C54E8D7B63B56EEC1B655D5F991")
                                .addTestDevice("F4F7B6DBAD14E8AC1444686EF937C1E4")
                                .build();

                        adInterstitial.setAdListener(new AdListener() {
                            @Override
                            public void onAdClosed() { // Load a fresh ad once this one is closed
                                // After closing, the method is re-entered with the same request.
                                // The closed ad is still in the slot; when it no longer reports
                                // loaded it is released in the else branch and a new load starts.
                                loadAdmobInterstitial(adsRequest, positionId);
                            }

                            @Override
                            public void onAdLoaded() {
                                super.onAdLoaded();
                                try {
                                    AnalyticsTracker.getInstance(context).trackLoad(positionId, "admob_interstitial");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Stores the new ad first, so the listener receives the cached
                                // entry, which is this ad.
                                cacheAd(positionId, 4, adInterstitial, -1);
                                if (adsRequest.getListener() != null) {
                                    adsRequest.getListener().onAdReady(admobInterstitials.get(positionId), positionId);
                                    adsRequest.getListener().onAdReady(admobInterstitials.get(positionId));
                                }
                            }

                            // Opening the interstitial is reported to the listener as a click.
                            @Override
                            public void onAdOpened() {
                                super.onAdOpened();
                                if (adsRequest.getListener() != null) {
                                    adsRequest.getListener().onAdClicked(admobInterstitials.get(positionId));
                                }
                            }
                        });
                        adInterstitial.loadAd(adRequest);
                    }
                });
            } else {
                // Main-thread branch: same steps as the posted branch above; keep both in step.
                final InterstitialAd adInterstitial = new InterstitialAd(context);
                adInterstitial.setAdUnitId(AdIdConfig.getAdmobAdId(positionId));

                AdRequest adRequest = new AdRequest.Builder()
                        .addTestDevice("573D6C54E8D7B63B56EEC1B655D5F991")
                        .addTestDevice("F4F7B6DBAD14E8AC1444686EF937C1E4")
                        .build();

                adInterstitial.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() { // Load a fresh ad once this one is closed
                        loadAdmobInterstitial(adsRequest, positionId);
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        try {
                            AnalyticsTracker.getInstance(context).trackLoad(positionId, "admob_interstitial");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        cacheAd(positionId, 4, adInterstitial, -1);
                        if (adsRequest.getListener() != null) {
                            adsRequest.getListener().onAdReady(admobInterstitials.get(positionId), positionId);
                            adsRequest.getListener().onAdReady(admobInterstitials.get(positionId));
                        }
                    }

                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();
                        if (adsRequest.getListener() != null) {
                            adsRequest.getListener().onAdClicked(admobInterstitials.get(positionId));
                        }
                    }
                });
                adInterstitial.loadAd(adRequest);
            }
        } else {
            // A loaded cached ad is reported at once. Otherwise releaseAd empties the slot, so the
            // recursive call takes the first branch and starts one new load; the recursion never
            // goes more than one level deep.
            if (finalAdmobInterstitial.isLoaded()) {
                if (adsRequest.getListener() != null) {
                    adsRequest.getListener().onAdReady(finalAdmobInterstitial, positionId);
                    adsRequest.getListener().onAdReady(finalAdmobInterstitial);
                }
            } else {
                releaseAd(positionId, 4);
                loadAdmobInterstitial(adsRequest, positionId);
            }
        }
    }

    /**
     * Returns the cached interstitial only when it is loaded. Its listener is rebound to this
     * request, so later events and the reload after closing go to this caller. Otherwise the slot
     * is cleared and null is returned.
     */
    public InterstitialAd getAdmobInterstitial(final AdLoadRequest adsRequest, final int positionId) {
        final InterstitialAd admobInterstitial = admobInterstitials.get(positionId);
        if ((admobInterstitial != null) && (admobInterstitial.isLoaded())) {
            // Setting this listener replaces the one attached at load time; it does not call
            // cacheAd, as the ad is already cached.
            admobInterstitial.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() { // Load a fresh ad once this one is closed
                    loadAdmobInterstitial(adsRequest, positionId);
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    if (adsRequest.getListener() != null) {
                        adsRequest.getListener().onAdReady(admobInterstitial, positionId);
                        adsRequest.getListener().onAdReady(admobInterstitial);
                    }
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    if (adsRequest.getListener() != null) {
                        adsRequest.getListener().onAdClicked(admobInterstitial);
                    }
                }
            });
            return admobInterstitial;
        }
        // Empty and unloaded slots are both cleared, so the caller's next load starts from an
        // empty slot.
        releaseAd(positionId, 4);
        return null;
    }

    /**
     * Returns the Facebook native stored under the given fake position id, or null when none is
     * stored; the result is typed Object, so callers cast it.
     */
    public Object getFakeFbNative(int adPositionId){
        return  (fbFakeNatives != null)?fbFakeNatives.get(adPositionId):false;
    }

    /**
     * Stores an ad for a position and type, first clearing that slot through releaseAd so the
     * count restarts at 0 and the time records the moment of storing. Types without a branch here,
     * including 13, store nothing.
     */
    public void cacheAd(int positionId, int type, Object ad, int fakeFbPositionId) {
        releaseAd(positionId, type);
        if (type == 1) {
            admobExpressViews.put(positionId, (NativeExpressAdView) ad);
            admobExpressTimes.put(positionId, new Date().getTime());
            admobExpressCounts.put(positionId, 0);
        } else if (type == 5) {
            // With a fake id above 0 the native goes only into the fake arrays, keyed by that id,
            // while the real slot for positionId has still been emptied by releaseAd above.
            if (fakeFbPositionId > 0) {
                fbFakeNatives.put(fakeFbPositionId, (NativeAd) ad);
                fbFakeNativeTimes.put(fakeFbPositionId, new Date().getTime());
                fbFakeNativeCounts.put(fakeFbPositionId, 0);
            } else {
                fbNatives.put(positionId, (NativeAd) ad);
                fbNativeTimes.put(positionId, new Date().getTime());
                fbNativeCounts.put(positionId, 0);
            }
        } else if (type == 4) {
            admobInterstitials.put(positionId, (InterstitialAd) ad);
            admobInterstitialCounts.put(positionId, 0);
            admobInterstitialTimes.put(positionId, new Date().getTime());
        } else if (type == 6) {
            fbInterstitials.put(positionId, (com.facebook.ads.InterstitialAd) ad);
            fbInterstitialCounts.put(positionId, 0);
            fbInterstitialTimes.put(positionId, new Date().getTime());
        } else if (type == 7) {
            mopubNatives.put(positionId, (com.mopub.nativeads.NativeAd) ad);
            mopubNativeCounts.put(positionId, 0);
            mopubNativeTimes.put(positionId, new Date().getTime());
        } else if (type == 8) {
            mopubInterstitials.put(positionId, (MoPubInterstitial) ad);
            mopubInterstitialCounts.put(positionId, 0);
            mopubInterstitialTimes.put(positionId, new Date().getTime());
        } else if (type == 11) {
            // A previous banner for this position is destroyed before the new one takes its place;
            // releaseAd never removes banners, so replacement happens only here.
            MoPubView banner = mopubBanners.get(positionId);
            if (banner != null) {
                banner.destroy();
            }
            mopubBanners.put(positionId, (MoPubView) ad);
        }
    }

    /**
     * Removes a position's cached ad and time for one type and sets its count to 0; the count
     * entry is kept rather than deleted. Fake-id Facebook natives are left alone for every type.
     */
    public void releaseAd(int positionId, int type) {
        if (type == 1) {
            admobExpressViews.delete(positionId);
            admobExpressTimes.delete(positionId);
            admobExpressCounts.put(positionId, 0);
        } else if (type == 5) {
            fbNatives.delete(positionId);
            fbNativeTimes.delete(positionId);
            fbNativeCounts.put(positionId, 0);
        } else if (type == 4) {
            admobInterstitials.delete(positionId);
            admobInterstitialCounts.put(positionId, 0);
            admobInterstitialTimes.delete(positionId);
        } else if (type == 6) {
            fbInterstitials.delete(positionId);
            fbInterstitialCounts.put(positionId, 0);
            fbInterstitialTimes.delete(positionId);
        } else if (type == 7) {
            mopubNatives.delete(positionId);
            mopubNativeCounts.put(positionId, 0);
            mopubNativeTimes.delete(positionId);
        } else if (type == 8) {
            mopubInterstitials.delete(positionId);
            mopubInterstitialCounts.put(positionId, 0);
            mopubInterstitialTimes.delete(positionId);
        } else if (type == 11) {
            // Banners stay stored; only their auto-refresh is stopped, and getCachedAd turns it
            // back on.
            MoPubView banner = mopubBanners.get(positionId);
            if (banner != null) {
                banner.setAutorefreshEnabled(false);
            }
        } else if (type == -1) {
            admobExpressViews.delete(positionId);
            admobExpressTimes.delete(positionId);
            admobExpressCounts.put(positionId, 0);
            fbNatives.delete(positionId);
            fbNativeTimes.delete(positionId);
            fbNativeCounts.put(positionId, 0);
            admobInterstitials.delete(positionId);
            admobInterstitialCounts.put(positionId, 0);
            admobInterstitialTimes.delete(positionId);
            fbInterstitials.delete(positionId);
            fbInterstitialCounts.put(positionId, 0);
            fbInterstitialTimes.delete(positionId);
            mopubNatives.delete(positionId);
            mopubNativeCounts.put(positionId, 0);
            mopubNativeTimes.delete(positionId);
            mopubInterstitials.delete(positionId);
            mopubInterstitialCounts.put(positionId, 0);
            mopubInterstitialTimes.delete(positionId);
        }
    }

    /**
     * Returns the cached ad for a position and type, or null. Expiry is checked first, and a
     * missing time counts as expired, so an absent entry also passes through releaseAd before null
     * is returned. Types without a branch below return null.
     */
    public Object getCachedAd(AdLoadRequest adsRequest, int positionId, int adType, int index) {
        if (isCacheExpired(adsRequest, positionId, adType, index)) {
            releaseAd(positionId, adType);
            return null;
        }

        if (adType == 1) {
            return admobExpressViews.get(positionId);
        } else if (adType == 5) {
            NativeAd nativeAd = fbNatives.get(positionId);
            // A request flagged as fake reads the fake-id array instead, the same entry whose time
            // isCacheExpired checked.
            if (adsRequest.isFakeFb()) {
                nativeAd = fbFakeNatives.get(adsRequest.getFakeFbPositionId());
            }
            return nativeAd;
        } else if (adType == 4) {
            return admobInterstitials.get(positionId);
        } else if (adType == 6) {
            return fbInterstitials.get(positionId);
        } else if (adType == 7) {
            return mopubNatives.get(positionId);
        } else if (adType == 8) {
            return mopubInterstitials.get(positionId);
        } else if (adType == 11) {
            // Reaching this line means isCacheExpired found a stored banner, so it is not null
            // here; handing it out also forces a refresh and restarts the auto-refresh that
            // releaseAd stopped.
            MoPubView mopubBanner = mopubBanners.get(positionId);
            mopubBanner.forceRefresh();
            mopubBanner.setAutorefreshEnabled(true);
            return mopubBanner;
        }
        return null;
    }


    /**
     * Decides expiry from the stored epoch-millisecond time. Admob express lasts 1 hour (3,600,000
     * ms); Facebook natives, admob and Facebook interstitials and type 9 last 30 minutes
     * (1,800,000 ms); MoPub natives and interstitials last 4 hours (14,400,000 ms). Example: an
     * express view cached at time t is still served at t + 3,600,000 and expired at t + 3,600,001.
     * A missing time means expired; types without a branch are never expired.
     */
    private boolean isCacheExpired(AdLoadRequest adsRequest, int positionId, int adType, int slot) {
        boolean isExpired = false;
        if (adType == 1) {
            Long cachedTime = admobExpressTimes.get(positionId);
            isExpired = (cachedTime == null) || ((new Date()).getTime() - cachedTime.longValue() > 3600000);
        } else if (adType == 5) {
            Long cachedTime = fbNativeTimes.get(positionId);
            // A fake request ages the entry stored under its fake id rather than the real
            // position.
            if (adsRequest.isFakeFb()) {
                cachedTime = fbFakeNativeTimes.get(adsRequest.getFakeFbPositionId());
            }

            long intervalMillis = (AdConfigStore.getInstance(context).getIntervalMinutes()) * 60 * 1000;

            isExpired = (cachedTime ==null) || ((new Date()).getTime() - cachedTime.longValue() > 1800000);

        } else if (adType == 4) {
            Long cachedTime = admobInterstitialTimes.get(positionId);
            isExpired = (cachedTime == null) || ((new Date()).getTime() - cachedTime.longValue() > 1800000);
        } else if (adType == 6) {
            Long cachedTime = fbInterstitialTimes.get(positionId);
            isExpired = (cachedTime == null) || ((new Date()).getTime() - cachedTime.longValue() > 1800000);
        } else if (adType == 7) {
            Long cachedTime = mopubNativeTimes.get(positionId);
            isExpired = (cachedTime == null) || ((new Date()).getTime() - cachedTime.longValue() > 4 * 3600000);
        } else if (adType == 8) {
            Long cachedTime = mopubInterstitialTimes.get(positionId);
            isExpired = (cachedTime == null) || ((new Date()).getTime() - cachedTime.longValue() > 4 * 3600000);
        } else if (adType == 9) {
            Long cachedTime = unusedTimes.get(positionId);
            isExpired = (cachedTime == null) || ((new Date()).getTime() - cachedTime.longValue() > 1800000);
        } else if (adType == 11) {
            isExpired = mopubBanners.get(positionId) == null;
        }

        return isExpired;
    }

    /**
     * Returns the cached Facebook interstitial for positionId when it is loaded, after rebinding
     * its listener to this request; otherwise clears the slot and returns null. Either way the
     * looked-up value stays in the shared fbInterstitial field.
     */
    public com.facebook.ads.InterstitialAd getFbInterstitial(final AdLoadRequest adsRequest, final int positionId) {
        fbInterstitial = fbInterstitials.get(positionId);

        if ((fbInterstitial != null) && (fbInterstitial.isAdLoaded())) {
            fbInterstitial.setAdListener(new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {

                }

                @Override
                public void onInterstitialDismissed(Ad ad) {

                }

                // Display, dismiss and error events are ignored by this listener, so no fallback
                // is attempted from here; clicks are reported and tracked.
                @Override
                public void onAdLoaded(Ad ad) {
                    if (adsRequest.getListener() != null) {
                        adsRequest.getListener().onAdReady(fbInterstitial, positionId);
                        adsRequest.getListener().onAdReady(fbInterstitial);
                    }

                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    AppLogger.log("wren", "onLoggingImpression: " + ad.toString());

                }

                @Override
                public void onError(Ad ad, AdError adError) {

                }

                @Override
                public void onAdClicked(Ad ad) {
                    if (adsRequest.getListener() != null) {
                        adsRequest.getListener().onAdClicked(fbInterstitial);
                    }
                    AnalyticsTracker.getInstance(context).trackClick(positionId, "fb_interstitial");
                }
            });
            return fbInterstitial;
        }
        // Empty and not-yet-loaded entries are cleared, so requestAd's following
        // loadFbInterstitial call creates a new ad.
        releaseAd(positionId, 6);
        return null;
    }

    /**
     * Makes sure a loaded Facebook interstitial exists for positionId and reports it, switching to
     * an admob interstitial when Facebook is unavailable. The slot is filled only on load, so
     * repeated calls while a load runs each start one.
     */
    public void loadFbInterstitial(final AdLoadRequest adsRequest, final int positionId) {

        if (!AdIdConfig.isAdPositionEnabled(positionId)) {
            return;
        }

        // Without Facebook, fall back to an admob interstitial
        if (!FacebookAvailability.isAvailable(context)) {
            // The request type becomes admob interstitial while its second type stays as it was,
            // so that admob load can still fall back.
            if (getCachedAd(adsRequest, positionId, 4, adsRequest.getSlot()) == null) {
                adsRequest.setRequestType(4);
                requestAd(adsRequest, null);
            } else if (adsRequest.getListener() != null) {
                adsRequest.getListener().onAdReady(getCachedAd(adsRequest, positionId, 4, adsRequest.getSlot()), positionId);
                adsRequest.getListener().onAdReady(getCachedAd(adsRequest, positionId, 4, adsRequest.getSlot()));
            }
            return;
        }

        // A stored entry is reused; only an empty slot creates a new Facebook interstitial.
        com.facebook.ads.InterstitialAd interstitialAd = fbInterstitials.get(positionId);
        if (interstitialAd == null) {
            // The Facebook id is read by network name here, while loadFbNative uses getFbAdId.
            final String fbId = AdIdConfig.getAdIdByNetwork(positionId, "fb");

            final com.facebook.ads.InterstitialAd cacheAd = new com.facebook.ads.InterstitialAd(context, fbId);
            cacheAd.loadAd();

            cacheAd.setAdListener(new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {

                }

                @Override
                public void onInterstitialDismissed(Ad ad) {

                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    // No fallback when there is none or it would repeat the Facebook interstitial.
                    if (adsRequest.getSecondType() == -1 || adsRequest.getSecondType() == 6) {
                        return;
                    }
                    adsRequest.setRequestType(adsRequest.getSecondType());
                    adsRequest.setSecondType(-1);
                    requestAd(adsRequest, null);
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    try {
                        AnalyticsTracker.getInstance(context).trackLoad(positionId, "fb_interstitial");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    cacheAd(positionId, 6, cacheAd, -1);
                    if (adsRequest.getListener() != null) {
                        adsRequest.getListener().onAdReady(fbInterstitials.get(positionId), positionId);
                        adsRequest.getListener().onAdReady(fbInterstitials.get(positionId));
                    }
                }

                @Override
                public void onAdClicked(Ad ad) {
                    if (adsRequest.getListener() != null) {
                        // The clicked ad reported is whatever the shared fbInterstitial field
                        // holds when the click arrives.
                        adsRequest.getListener().onAdClicked(fbInterstitial);
                    }
                    AnalyticsTracker.getInstance(context).trackClick(positionId, "fb_interstitial");
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    AppLogger.log("wren", "onLoggingImpression: " + ad.toString());
                }
            });
        } else {
            // Same one-level retry as loadAdmobInterstitial: an unloaded entry is released and the
            // recursive call starts a fresh load.
            if (interstitialAd.isAdLoaded()) {
                if (adsRequest.getListener() != null) {
                    adsRequest.getListener().onAdReady(interstitialAd, positionId);
                    adsRequest.getListener().onAdReady(interstitialAd);
                }
            } else {
                releaseAd(positionId, 6);
                loadFbInterstitial(adsRequest, positionId);
            }
        }

    }

    /**
     * MoPub counterpart of getFbInterstitial, judged by isReady(). The looked-up value stays in
     * the shared mopubInterstitial field, which these listeners read when they fire.
     */
    public MoPubInterstitial getMopubInterstitial(final AdLoadRequest adsRequest, final int positionId) {

        mopubInterstitial = mopubInterstitials.get(positionId);
        if ((mopubInterstitial != null) && (mopubInterstitial.isReady())) {

            mopubInterstitial.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
                @Override
                public void onInterstitialLoaded(MoPubInterstitial moPubInterstitial) {
                    if (adsRequest.getListener() != null) {
                        adsRequest.getListener().onAdReady(mopubInterstitial, positionId);
                        adsRequest.getListener().onAdReady(mopubInterstitial);
                    }
                }

                @Override
                public void onInterstitialFailed(MoPubInterstitial moPubInterstitial, final MoPubErrorCode errorCode) {
                    // Falls back the same way as loadMopubInterstitial, with secondAttempt set so
                    // requestAd skips the weight mapping.
                    if (adsRequest.getSecondType() == -1 || adsRequest.getSecondType() == 8) {
                        return;
                    }
                    adsRequest.setRequestType(adsRequest.getSecondType());
                    adsRequest.setSecondType(-1);
                    adsRequest.secondAttempt = true;
                    requestAd(adsRequest, null);
                }

                @Override
                public void onInterstitialShown(MoPubInterstitial moPubInterstitial) {

                }

                @Override
                public void onInterstitialClicked(MoPubInterstitial moPubInterstitial) {
                    if (adsRequest.getListener() != null) {
                        adsRequest.getListener().onAdClicked(mopubInterstitial);
                    }
                    AnalyticsTracker.getInstance(context).trackClick(positionId, "mopub_interstitial");
                }

                @Override
                public void onInterstitialDismissed(MoPubInterstitial moPubInterstitial) {

                }
            });
            return mopubInterstitial;
        }
        // Empty and unready entries are cleared so requestAd's following loadMopubInterstitial
        // starts a new ad.
        releaseAd(positionId, 8);
        return null;
    }

    /**
     * Makes sure a ready MoPub interstitial exists for positionId and reports it. The ad is built
     * with the activity field as its Activity, and the slot is filled only once it loads, so calls
     * during a load start another one.
     */
    public void loadMopubInterstitial(final AdLoadRequest adsRequest, final int positionId) {

        if (!AdIdConfig.isAdPositionEnabled(positionId)) {
            return;
        }

        try {
            MoPub.setLocationAwareness(MoPub.LocationAwareness.TRUNCATED);
            MoPub.setLocationPrecision(4);
        } catch (Exception e) {
        }

        MoPubInterstitial interstitial = mopubInterstitials.get(positionId);
        if (interstitial == null) {
            String adUnitId = AdIdConfig.getMopubAdId(positionId);
            // LiveActivity.current is used only when the field is null and that activity is set.
            if (activity == null && LiveActivity.current != null) {
                activity = LiveActivity.current;
            }
            final MoPubInterstitial mopubAd = new MoPubInterstitial(activity, adUnitId);
            mopubAd.load();

            mopubAd.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
                @Override
                public void onInterstitialLoaded(MoPubInterstitial moPubInterstitial) {
                    try {
                        AnalyticsTracker.getInstance(context).trackLoad(positionId, "mopub_interstitial");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Caching restarts the four-hour lifetime that isCacheExpired checks for type
                    // 8.
                    cacheAd(positionId, 8, mopubAd, -1);
                    if (adsRequest.getListener() != null) {
                        adsRequest.getListener().onAdReady(mopubInterstitials.get(positionId), positionId);
                        adsRequest.getListener().onAdReady(mopubInterstitials.get(positionId));
                    }
                }

                @Override
                public void onInterstitialFailed(MoPubInterstitial moPubInterstitial, final MoPubErrorCode errorCode) {
                    AppLogger.log("wren", "###load MopubInterstitial ads fail, onError() load AppLovin now.22222.." + errorCode.toString());
                    if (adsRequest.getSecondType() == -1 || adsRequest.getSecondType() == 8) {
                        return;
                    }
                    adsRequest.setRequestType(adsRequest.getSecondType());
                    adsRequest.setSecondType(-1);
                    adsRequest.secondAttempt = true;
                    requestAd(adsRequest, null);
                }

                @Override
                public void onInterstitialShown(MoPubInterstitial moPubInterstitial) {

                }

                @Override
                public void onInterstitialClicked(MoPubInterstitial moPubInterstitial) {
                    if (adsRequest.getListener() != null) {
                        adsRequest.getListener().onAdClicked(mopubInterstitial);
                    }
                    AnalyticsTracker.getInstance(context).trackClick(positionId, "mopub_interstitial");
                }

                @Override
                public void onInterstitialDismissed(MoPubInterstitial moPubInterstitial) {

                }
            });
        } else {

            // A ready ad is reported at once; otherwise the entry is released and the recursive
            // call, now finding an empty slot, loads a new one.
            if (interstitial.isReady()) {
                if (adsRequest.getListener() != null) {
                    adsRequest.getListener().onAdReady(interstitial, positionId);
                    adsRequest.getListener().onAdReady(interstitial);
                }
            } else {
                releaseAd(positionId, 8);
                loadMopubInterstitial(adsRequest, positionId);
            }


        }

    }

}
