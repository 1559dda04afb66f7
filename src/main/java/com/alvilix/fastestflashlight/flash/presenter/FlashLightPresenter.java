package com.alvilix.fastestflashlight.flash.presenter;

import android.os.Handler;
import android.os.Looper;

import com.alvilix.fastestflashlight.flash.controller.FlashController;
import com.alvilix.fastestflashlight.flash.controller.FlashRequest;
import com.alvilix.fastestflashlight.flash.presenter.contract.FlashState;
import com.alvilix.fastestflashlight.flash.presenter.contract.FlashStateListener;

/**
 * Runs the flash levels on the torch: 0 steady, 1-3 blinking from slow to fast, 4 SOS. Blinking
 * steps on a main-looper Handler. Each change of the state (not each blink) goes to the listener.
 */
public class FlashLightPresenter {

    /**
     * Phase lengths in units, on and off in turn: blinking, and SOS (... --- ...).
     */
    private static final int[] BLINK = {1, 1};
    private static final int[] SOS = {1, 1, 1, 1, 1, 3, 3, 1, 3, 1, 3, 3, 1, 1, 1, 1, 1, 7};
    /**
     * Unit in ms by level.
     */
    private static final long[] UNIT = {0, 500, 250, 100, 200};

    private final FlashController controller;
    private final FlashStateListener listener;
    private final FlashState state = new FlashState();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int step;

    private final Runnable blinker = new Runnable() {
        @Override
        public void run() {
            if (!blink()) {
                report();
            }
        }
    };

    public FlashLightPresenter(FlashController controller, FlashStateListener listener) {
        this.controller = controller;
        this.listener = listener;
    }

    public void attach() {
        state.ready = controller.open();
        state.errorCode = state.ready ? 0 : 2;
        report();
    }

    public void release() {
        handler.removeCallbacks(blinker);
        if (state.on) {
            controller.setTorch(false);
            state.on = false;
        }
    }

    /**
     * Sets the level; null goes back to steady. A running light switches at once.
     */
    public void submitRequest(FlashRequest.Builder request) {
        int level = request == null ? 0 : request.build().level;
        if (level == state.level) {
            return;
        }
        state.level = level;
        if (state.on) {
            play();
        }
        report();
    }

    public void start() {
        if (state.on) {
            return;
        }
        state.on = true;
        state.errorCode = 0;
        play();
        report();
    }

    public void stop() {
        handler.removeCallbacks(blinker);
        if (!state.on) {
            return;
        }
        state.on = false;
        torch(false);
        report();
    }

    public void toggle() {
        if (state.on) {
            stop();
        } else {
            start();
        }
    }

    public boolean isOn() {
        return state.on;
    }

    public FlashState getState() {
        return state;
    }

    private void play() {
        handler.removeCallbacks(blinker);
        step = 0;
        if (state.level == 0) {
            torch(true);
        } else {
            blink();
        }
    }

    /**
     * Shows the current phase and schedules the next one.
     */
    private boolean blink() {
        int[] pattern = state.level == 4 ? SOS : BLINK;
        if (!torch(step % 2 == 0)) {
            return false;
        }
        handler.postDelayed(blinker, pattern[step] * UNIT[state.level]);
        step = (step + 1) % pattern.length;
        return true;
    }

    /**
     * A failing torch stops the light with errorCode 2.
     */
    private boolean torch(boolean on) {
        if (controller.setTorch(on)) {
            return true;
        }
        handler.removeCallbacks(blinker);
        state.on = false;
        state.errorCode = 2;
        return false;
    }

    private void report() {
        listener.onFlashStateChanged(state);
    }
}
