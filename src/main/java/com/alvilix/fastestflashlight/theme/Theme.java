package com.alvilix.fastestflashlight.theme;

/**
 * A look of the app: its id and its background.
 */
public class Theme {

    public final String themeId;
    private final int backgroundRes;

    public Theme(String themeId, int backgroundRes) {
        this.themeId = themeId;
        this.backgroundRes = backgroundRes;
    }

    /**
     * The background of a screen; every screen of a theme shares one.
     */
    public int getBackgroundRes(int screen) {
        return backgroundRes;
    }
}
