package com.alvilix.fastestflashlight.flash.controller;

/**
 * A request for a flash level: 0 steady, 1-3 blinking slow to fast, 4 SOS.
 */
public class FlashRequest {

    public final int level;

    private FlashRequest(int level) {
        this.level = level;
    }

    public static class Builder {

        private int level;

        public Builder() {
        }

        public Builder(int level) {
            this.level = level;
        }

        public Builder setLevel(int level) {
            this.level = level;
            return this;
        }

        public FlashRequest build() {
            return new FlashRequest(level);
        }
    }
}
