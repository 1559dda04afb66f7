package com.bellenor.adslibrary;

/**
 * Size types of an express ad. Any other value asks for the full size.
 */
public class AdSizeConfig {
    public static final int SIZE_SMALL = 1;
    public static final int SIZE_MEDIUM = 2;
}
