/*
 * Checks the flashlight widget: a tap on its icon toggles the torch and swaps the icon between
 * widget_close and widget_open, and a widget added while the light is on starts as widget_open.
 */
package xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.alvilix.fastestflashlight.R;
import com.alvilix.fastestflashlight.TestDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class FlashLightAppWidgetTest {

    private ShadowAppWidgetManager widgets;
    /**
     * Starts empty so tearDown passes an empty id array when a test adds no widget; addWidget
     * replaces it with the one new id, so only the latest widget is deleted.
     */
    private int[] added = new int[0];

    @Before
    public void setUp() {
        TestDevice.addFlashCamera();
        TestDevice.startFlashService();
        widgets = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
    }

    /** The provider keeps its widget ids in a static set: the widgets go when the test ends. */
    @After
    public void tearDown() {
        TestDevice.stopFlashService();
        new FlashLightAppWidget().onDeleted(RuntimeEnvironment.getApplication(), added);
    }

    private int addWidget() {
        int id = widgets.createWidget(FlashLightAppWidget.class, R.layout.flash_light_app_widget);
        added = new int[] {id};
        // Runs anything posted to the main looper while the widget was created, so its view is up
        // to date when it is read.
        shadowOf(Looper.getMainLooper()).idle();
        return id;
    }

    private int shownIcon(int widgetId) {
        ImageView icon = (ImageView) widgets.getViewFor(widgetId).findViewById(R.id.appwidget_icon);
        // Robolectric records which drawable resource made the image, so the icon is compared by
        // resource id rather than by pixels.
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    private void tap(int widgetId) {
        View icon = widgets.getViewFor(widgetId).findViewById(R.id.appwidget_icon);
        icon.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tapTogglesTheTorchAndTheIcon() {
        int id = addWidget();
        assertEquals(R.drawable.widget_close, shownIcon(id));

        tap(id);
        assertTrue(TestDevice.torchOn());
        assertEquals(R.drawable.widget_open, shownIcon(id));

        tap(id);
        assertEquals(false, TestDevice.torchOn());
        assertEquals(R.drawable.widget_close, shownIcon(id));
    }

    @Test
    public void widgetAddedWhileTheLightIsOnShowsOpen() {
        // Turning the torch on through the notification service before the widget exists checks
        // that the new widget's first view reflects the current torch state.
        com.alvilix.fastestflashlight.service.FlashNotiService.toggleFlashlight(RuntimeEnvironment.getApplication());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(TestDevice.torchOn());

        assertEquals(R.drawable.widget_open, shownIcon(addWidget()));
    }
}
