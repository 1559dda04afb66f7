/*
 * FlashLightPresenter calls this with its own shared, mutable FlashState on each change.
 */
package com.alvilix.fastestflashlight.flash.presenter.contract;

public interface FlashStateListener {

    void onFlashStateChanged(FlashState state);
}
