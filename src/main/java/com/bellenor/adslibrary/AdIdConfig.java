package com.bellenor.adslibrary;

import org.json.JSONObject;

/**
 * The ad configuration that AdConfigStore loads: per position whether it shows ads, its weight
 * (the network tried first) and one ad unit id per network.
 */
public class AdIdConfig {
    /**
     * The promo icon: 0 never, 1 always, 2 only for installs that came from an ad.
     */
    public static long adsMode = 0;

    /**
     * Keyed by position id; each entry holds "enabled", "weight" and ids under the network names
     * "fb", "admob", "admob_banner" and "mopub".
     */
    static JSONObject positions = new JSONObject();
    static String admobExpressAltId = "";
    static String admobExpressFallbackId = "";

    private static JSONObject position(int position) {
        JSONObject entry = positions.optJSONObject(String.valueOf(position));
        return entry != null ? entry : new JSONObject();
    }

    public static boolean isAdPositionEnabled(int position) {
        return position(position).optBoolean("enabled");
    }

    /**
     * One of "fb", "admob", "mopub", "mopub_banner", or "" for none.
     */
    public static String getAdsWeight(int position) {
        return position(position).optString("weight");
    }

    /**
     * "" when the position has no id for the network.
     */
    public static String getAdIdByNetwork(int position, String network) {
        return position(position).optString(network);
    }

    /**
     * The id for the network that the position's weight names.
     */
    public static String getAdUnitId(int position) {
        return getAdIdByNetwork(position, getAdsWeight(position));
    }

    public static String getFbAdId(int position) {
        return getAdIdByNetwork(position, "fb");
    }

    public static String getAdmobAdId(int position) {
        return getAdIdByNetwork(position, "admob");
    }

    public static String getAdmobBannerId(int position) {
        return getAdIdByNetwork(position, "admob_banner");
    }

    public static String getMopubAdId(int position) {
        return getAdIdByNetwork(position, "mopub");
    }

    public static String getAdmobExpressAltId() {
        return admobExpressAltId;
    }

    public static String getAdmobExpressFallbackId() {
        return admobExpressFallbackId;
    }
}
