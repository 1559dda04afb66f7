package com.bellenor.adslibrary;

/**
 * Ad positions with a name. The others are plain numbers: 3 the shuffle, 10 the home banner.
 */
public class AdPosition {
    /**
     * The general position, used by the recommendation screen.
     */
    public static final int DEFAULT = 1;
}
