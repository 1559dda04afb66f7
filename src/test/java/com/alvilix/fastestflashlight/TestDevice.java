package com.alvilix.fastestflashlight;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

import com.alvilix.fastestflashlight.service.FlashNotiService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowCameraCharacteristics;

/**
 * The device for the tests: a camera with a flash, and the notification service created as
 * Android would create it once the app asks for it.
 */
public final class TestDevice {

    private static ServiceController<FlashNotiService> service;

    private TestDevice() {
    }

    private static CameraManager cameraManager() {
        return (CameraManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CAMERA_SERVICE);
    }

    public static void addFlashCamera() {
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(characteristics).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        shadowOf(cameraManager()).addCamera("0", characteristics);
    }

    public static boolean torchOn() {
        return Boolean.TRUE.equals(shadowOf(cameraManager()).getTorchMode("0"));
    }

    /** Each test that calls this calls stopFlashService when it ends. */
    public static FlashNotiService startFlashService() {
        service = Robolectric.buildService(FlashNotiService.class).create();
        return service.get();
    }

    /** Destroys the service that startFlashService created, as Android does when it stops it. */
    public static void stopFlashService() {
        if (service != null) {
            ServiceController<FlashNotiService> created = service;
            service = null;
            created.destroy();
        }
    }
}
