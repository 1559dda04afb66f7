/*
 * Connects a SettingFragment to its inflated layout: bind looks up each required view by resource
 * id, casts it to the field's declared type and stores it on the fragment. For every view after
 * the toolbar it also installs a click listener that forwards the tap to the matching handler
 * method on the fragment. unbind sets those same fields back to null. bind must run before the
 * fragment touches any bound field, and after unbind the fields stay null until the next bind.
 */
package com.alvilix.fastestflashlight.ui;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.alvilix.fastestflashlight.R;

/**
 * The generic T lets the same binder serve SettingFragment and its subclasses. Fields and handlers
 * are reached directly, so they must be non-private and in the same package.
 */
public class SettingFragment$$ViewBinder<T extends com.alvilix.fastestflashlight.ui.SettingFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * source is the view tree that finder searches, and target receives the results. Lookups run in
   * a fixed order. Because findRequiredView throws when an id is absent, a missing view stops
   * binding part way: the fields set before it stay assigned and the rest are untouched.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The text argument only describes the field for the error raised when the id cannot be found.
    view = finder.findRequiredView(source, R.id.setting_root_layout, "field 'mRootLayout'");
    // No castView here, because mRootLayout is declared as a plain View and accepts any view type.
    target.mRootLayout = view;
    view = finder.findRequiredView(source, R.id.toolbar_title, "field 'mToolbarTitle'");
    // castView converts the found view to the field's declared type. A layout element of a
    // different type fails at this point with an error that names the field.
    target.mToolbarTitle = finder.castView(view, R.id.toolbar_title, "field 'mToolbarTitle'");
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
    // The description names both the field and the click handler, since this one view feeds both.
    view = finder.findRequiredView(source, R.id.setting_startup, "field 'mSettingStartup' and method 'onStarupClick'");
    target.mSettingStartup = finder.castView(view, R.id.setting_startup, "field 'mSettingStartup'");
    // ButterKnife's DebouncingOnClickListener drops repeat clicks that arrive before it re-enables
    // itself, then calls doClick. Every click binding below follows this same pattern with its own
    // id and handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        // target is final so the anonymous listener can capture it. The listener keeps the
        // fragment reachable for as long as the view holds it.
        target.onStarupClick();
      }
    });
    // Lock-screen item. Its handler may also open the accessibility settings screen through the
    // fragment's handleLockToggle.
    view = finder.findRequiredView(source, R.id.setting_lockscreen, "field 'mSettingLockScreen' and method 'onLockClick'");
    target.mSettingLockScreen = finder.castView(view, R.id.setting_lockscreen, "field 'mSettingLockScreen'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onLockClick();
      }
    });
    view = finder.findRequiredView(source, R.id.setting_notification, "field 'mSettingNotification' and method 'onNotificationClick'");
    target.mSettingNotification = finder.castView(view, R.id.setting_notification, "field 'mSettingNotification'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onNotificationClick();
      }
    });
    view = finder.findRequiredView(source, R.id.setting_call_led, "field 'mSettingCallLED' and method 'onCallLEDClick'");
    target.mSettingCallLED = finder.castView(view, R.id.setting_call_led, "field 'mSettingCallLED'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onCallLEDClick();
      }
    });
    view = finder.findRequiredView(source, R.id.setting_sms_notify, "field 'mSettingSmsLED' and method 'onSmsLEDClick'");
    target.mSettingSmsLED = finder.castView(view, R.id.setting_sms_notify, "field 'mSettingSmsLED'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onSmsLEDClick();
      }
    });
    // Call-effect item. The fragment marks it non-checkable, and its click opens a preview
    // activity instead of flipping a value.
    view = finder.findRequiredView(source, R.id.setting_call_effect, "field 'mSettingCallEffect' and method 'onCallEffectClick'");
    target.mSettingCallEffect = finder.castView(view, R.id.setting_call_effect, "field 'mSettingCallEffect'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onCallEffectClick();
      }
    });
    view = finder.findRequiredView(source, R.id.setting_rate, "field 'mRate' and method 'onRateClick'");
    target.mRate = finder.castView(view, R.id.setting_rate, "field 'mRate'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onRateClick();
      }
    });
    // Unlike the other toggles, this switch's handler drives ChargeLockManager directly rather
    // than AppSettings.
    view = finder.findRequiredView(source, R.id.setting_chargelock_switch, "field 'mChargeSwitch' and method 'onChargeSwitchClick'");
    target.mChargeSwitch = finder.castView(view, R.id.setting_chargelock_switch, "field 'mChargeSwitch'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onChargeSwitchClick();
      }
    });
    view = finder.findRequiredView(source, R.id.setting_lockscreen_wallpaper, "field 'mWallpaperItem' and method 'onWallpaperClick'");
    target.mWallpaperItem = finder.castView(view, R.id.setting_lockscreen_wallpaper, "field 'mWallpaperItem'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onWallpaperClick();
      }
    });
    view = finder.findRequiredView(source, R.id.setting_widget, "field 'mWidgetItem' and method 'onWidgetClick'");
    target.mWidgetItem = finder.castView(view, R.id.setting_widget, "field 'mWidgetItem'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onWidgetClick();
      }
    });
    // Done icon in the toolbar. Its handler asks the hosting activity to hide the fragment.
    view = finder.findRequiredView(source, R.id.toolbar_menu_done, "field 'mDoneView' and method 'onDone'");
    target.mDoneView = finder.castView(view, R.id.toolbar_menu_done, "field 'mDoneView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onDone();
      }
    });
    view = finder.findRequiredView(source, R.id.feedback, "field 'mFeedbackBtn' and method 'onFeedbackClick'");
    target.mFeedbackBtn = finder.castView(view, R.id.feedback, "field 'mFeedbackBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onFeedbackClick();
      }
    });
    view = finder.findRequiredView(source, R.id.setting_about, "field 'mAboutItem' and method 'onAboutClick'");
    target.mAboutItem = finder.castView(view, R.id.setting_about, "field 'mAboutItem'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onAboutClick();
      }
    });
    view = finder.findRequiredView(source, R.id.setting_appwall, "field 'mAppwallItem' and method 'onAppwallClick'");
    target.mAppwallItem = finder.castView(view, R.id.setting_appwall, "field 'mAppwallItem'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onAppwallClick();
      }
    });
    view = finder.findRequiredView(source, R.id.setting_recommed_wallpaper, "field 'mRecommedWallpaperItem' and method 'onRecommedWallpaperClick'");
    target.mRecommedWallpaperItem = finder.castView(view, R.id.setting_recommed_wallpaper, "field 'mRecommedWallpaperItem'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onRecommedWallpaperClick();
      }
    });
    view = finder.findRequiredView(source, R.id.setting_flash_notifiction, "field 'mFlashNotificationItem' and method 'onFlashNotificationClick'");
    target.mFlashNotificationItem = finder.castView(view, R.id.setting_flash_notifiction, "field 'mFlashNotificationItem'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onFlashNotificationClick();
      }
    });
    // The two theme swatches are plain image views. The fragment's applyTheme decides which one
    // shows the selected marker, not this binder.
    view = finder.findRequiredView(source, R.id.setting_theme_default, "field 'mThemeDefaultView' and method 'onThemeDefaultClick'");
    target.mThemeDefaultView = finder.castView(view, R.id.setting_theme_default, "field 'mThemeDefaultView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onThemeDefaultClick();
      }
    });
    view = finder.findRequiredView(source, R.id.setting_theme_green, "field 'mThemeGreenView' and method 'onThemeGreenClick'");
    target.mThemeGreenView = finder.castView(view, R.id.setting_theme_green, "field 'mThemeGreenView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onThemeGreenClick();
      }
    });
    view = finder.findRequiredView(source, R.id.setting_call_end, "field 'mSettingCallEnd' and method 'onShowEndCallClick'");
    target.mSettingCallEnd = finder.castView(view, R.id.setting_call_end, "field 'mSettingCallEnd'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onShowEndCallClick();
      }
    });
    view = finder.findRequiredView(source, R.id.setting_block_list, "field 'mSettingBlocakCall' and method 'onBlockCallClick'");
    target.mSettingBlocakCall = finder.castView(view, R.id.setting_block_list, "field 'mSettingBlocakCall'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onBlockCallClick();
      }
    });
  }

  /**
   * Only nulls the fields, in the same order bind set them. Click listeners installed by bind stay
   * on the views, so any view still alive keeps forwarding clicks to target.
   */
  @Override public void unbind(T target) {
    target.mRootLayout = null;
    target.mToolbarTitle = null;
    target.mToolbar = null;
    target.mSettingStartup = null;
    target.mSettingLockScreen = null;
    target.mSettingNotification = null;
    target.mSettingCallLED = null;
    target.mSettingSmsLED = null;
    target.mSettingCallEffect = null;
    target.mRate = null;
    target.mChargeSwitch = null;
    target.mWallpaperItem = null;
    target.mWidgetItem = null;
    target.mDoneView = null;
    target.mFeedbackBtn = null;
    target.mAboutItem = null;
    target.mAppwallItem = null;
    target.mRecommedWallpaperItem = null;
    target.mFlashNotificationItem = null;
    target.mThemeDefaultView = null;
    target.mThemeGreenView = null;
    target.mSettingCallEnd = null;
    target.mSettingBlocakCall = null;
  }
}
