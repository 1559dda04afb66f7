package com.alvilix.fastestflashlight.flash.controller;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.util.Log;

/**
 * The torch, driven through CameraManager on the first camera that has a flash.
 */
public class FlashController {

    private final CameraManager cameraManager;
    private String cameraId;

    FlashController(Context context) {
        cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
    }

    /**
     * Looks for a camera with a flash; false when there is none.
     */
    public boolean open() {
        try {
            for (String id : cameraManager.getCameraIdList()) {
                if (Boolean.TRUE.equals(cameraManager.getCameraCharacteristics(id)
                        .get(CameraCharacteristics.FLASH_INFO_AVAILABLE))) {
                    cameraId = id;
                    return true;
                }
            }
        } catch (CameraAccessException e) {
            Log.d("FlashController", "open: " + e);
        }
        return false;
    }

    /**
     * Switches the torch; false when there is no flash or the camera refused.
     */
    public boolean setTorch(boolean on) {
        if (cameraId == null) {
            return false;
        }
        try {
            cameraManager.setTorchMode(cameraId, on);
            return true;
        } catch (CameraAccessException | RuntimeException e) {
            Log.d("FlashController", "setTorch: " + e);
            return false;
        }
    }
}
