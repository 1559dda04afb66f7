/*
 * Builds the settings screen as a fragment. inflateView creates the layout and queues a one-time
 * reveal animation, and setupViews binds the widgets through ButterKnife and loads each toggle
 * from AppSettings or ChargeLockerConfig. The @OnClick handlers either flip a toggle and persist
 * the new value or open another activity. The fragment registers with ThemeManager in onCreate and
 * unregisters in onDestroy; it repaints its background and theme markers whenever the theme
 * changes and on every resume. Reveal geometry comes from public static fields that other code can
 * set before the screen appears.
 */
package com.alvilix.fastestflashlight.ui;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bellenor.callend.BlockListActivity;
import com.tfzt.chargelockerlibrary.ChargeLockerConfig;
import com.tfzt.chargelockerlibrary.manager.ChargeLockManager;
import com.alvilix.fastestflashlight.R;
import com.alvilix.fastestflashlight.app.AppApplication;
import com.alvilix.fastestflashlight.config.AppSettings;
import com.alvilix.fastestflashlight.firebase.viistep.FirebaseEventLogger;
import com.alvilix.fastestflashlight.firebase.viistep.event.FirebaseEventKeys;
import com.alvilix.fastestflashlight.theme.Theme;
import com.alvilix.fastestflashlight.theme.ThemeManager;
import com.alvilix.fastestflashlight.util.AccessUtils;
import com.alvilix.fastestflashlight.util.RateManager;
import com.alvilix.fastestflashlight.util.prefs.PreferenceStore;
import com.alvilix.fastestflashlight.notificationbox.NotificationBoxSettingsActivity;
import com.alvilix.fastestflashlight.phone.InCallPreviewActivity;
import com.alvilix.fastestflashlight.service.FlashNotiService;
import com.alvilix.fastestflashlight.service.FloatViewService;
import com.alvilix.fastestflashlight.statistics.StatisticsLogger;
import com.alvilix.fastestflashlight.ui.base.BaseFragment;
import com.alvilix.fastestflashlight.ui.flash.FlashFragment;
import com.alvilix.fastestflashlight.ui.setting.AccessSettingActivity;
import com.alvilix.fastestflashlight.ui.setting.FeedBackActivity;
import com.alvilix.fastestflashlight.ui.setting.SettingDialog;
import com.alvilix.fastestflashlight.widget.SettingItem;

/**
 * Implements ThemeManager.ThemeListener so that onThemeChanged repaints the screen while the
 * fragment is registered.
 */
public class SettingFragment extends BaseFragment implements ThemeManager.ThemeListener {

    @Bind(R.id.setting_root_layout)
    View mRootLayout;
    @Bind(R.id.toolbar_title)
    TextView mToolbarTitle;
    @Bind(R.id.toolbar)
    Toolbar mToolbar;
    @Bind(R.id.setting_startup)
    SettingItem mSettingStartup;
    @Bind(R.id.setting_lockscreen)
    SettingItem mSettingLockScreen;
    @Bind(R.id.setting_notification)
    SettingItem mSettingNotification;
    @Bind(R.id.setting_call_led)
    SettingItem mSettingCallLED;
    @Bind(R.id.setting_sms_notify)
    SettingItem mSettingSmsLED;
    @Bind(R.id.setting_call_effect)
    SettingItem mSettingCallEffect;
    @Bind(R.id.setting_rate)
    SettingItem mRate;
    @Bind(R.id.setting_chargelock_switch)
    SettingItem mChargeSwitch;
    @Bind(R.id.setting_lockscreen_wallpaper)
    SettingItem mWallpaperItem;
    @Bind(R.id.setting_widget)
    SettingItem mWidgetItem;
    @Bind(R.id.toolbar_menu_done)
    ImageView mDoneView;
    @Bind(R.id.feedback)
    ImageButton mFeedbackBtn;

    @Bind(R.id.setting_about)
    SettingItem mAboutItem;

    @Bind(R.id.setting_appwall)
    SettingItem mAppwallItem;

    @Bind(R.id.setting_recommed_wallpaper)
    SettingItem mRecommedWallpaperItem;

    @Bind(R.id.setting_flash_notifiction)
    SettingItem mFlashNotificationItem;

    @Bind(R.id.setting_theme_default)
    ImageView mThemeDefaultView;
    @Bind(R.id.setting_theme_green)
    ImageView mThemeGreenView;

    @Bind(R.id.setting_call_end)
    SettingItem mSettingCallEnd;

    @Bind(R.id.setting_block_list)
    SettingItem mSettingBlocakCall;

    /**
     * Center of the circular reveal, in pixels relative to the fragment's root view, read by
     * inflateView and onHiddenChanged. Being static, one value serves every instance, and it stays
     * 0 until some code assigns it.
     */
    public static int revealX;
    public static int revealY;

    /**
     * Final radius the reveal grows to, starting from 0.
     */
    public static int revealRadius;

    /**
     * Set in onCreate. applyTheme reads the current theme from it, and the theme buttons change
     * it.
     */
    private ThemeManager themeManager;
    private AppSettings appSettings = AppSettings.getInstance();

    @Override
    protected View inflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_setting, container, false);
        view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Removed first so the reveal and the icon rotation happen only on the first
                // layout pass; later re-layouts would otherwise replay them.
                v.removeOnLayoutChangeListener(this);
                // Circular reveals exist only from Lollipop on. Older devices show the view at
                // once but still get the icon rotation below.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Radius grows from 0 to revealRadius around (revealX, revealY) over 500 ms,
                    // slowing toward the end with a decelerate factor of 2.
                    Animator anim = ViewAnimationUtils.createCircularReveal(v, revealX, revealY, 0, revealRadius);
                    anim.setInterpolator(new DecelerateInterpolator(2f));
                    anim.setDuration(500);
                    anim.start();
                }
                // rotationBy is relative, so the done icon turns half a turn from whatever angle
                // it has now.
                v.findViewById(R.id.toolbar_menu_done).animate()
                        .rotationBy(180);
            }
        });
        return view;
    }

    @Override
    protected void setupViews(View view) {
        ButterKnife.bind(this, view);
        // Top padding equal to the status bar height keeps the toolbar content below the status
        // bar.
        mToolbar.setPadding(0, FlashFragment.getStatusBarHeight(mToolbar.getContext()),0 ,0);

        mToolbarTitle.setText(R.string.title_setting);
        appSettings = AppSettings.getInstance();
        // Each toggle starts from its stored value, so the click handlers can derive the new value
        // by flipping the view's current check state.
        mSettingStartup.setCheck(appSettings.isStartupEnabled());
        mSettingLockScreen.setCheck(appSettings.isLockScreenEnabled());
        mSettingNotification.setCheck(appSettings.isNotificationEnabled());
        mSettingCallLED.setCheck(appSettings.isCallLedEnabled());
        mSettingSmsLED.setCheck(appSettings.isSmsLedEnabled());
        mSettingCallEffect.setCheck(appSettings.isCallEffectEnabled());
        mChargeSwitch.setCheck(ChargeLockerConfig.getInstance().isEnabled());

        // These items are not toggles, so their check state is hidden.
        mRate.setCheckAble(false);
        mAboutItem.setCheckAble(false);
        mWallpaperItem.setCheckAble(false);
        mWidgetItem.setCheckAble(false);
        mSettingCallEffect.setCheckAble(false);
        mAppwallItem.setCheckAble(false);
        mFlashNotificationItem.setCheckAble(false);
        mSettingBlocakCall.setCheckAble(false);

        mRecommedWallpaperItem.setCheck(appSettings.isRecommendWallpaperEnabled());

        mSettingCallEnd.setCheck(appSettings.isShowEndCallEnabled());

        // Installs first started on version code 71 or later hide the charge lock and wallpaper items
        PreferenceStore preferenceStore = new PreferenceStore("default_sharepreferences_file_name");
        // A missing key yields -1, which is below the threshold, so the two items stay visible.
        // For example, a stored 75 hides them and a stored 70 leaves them shown.
        int installVersionCode = preferenceStore.getInt("FIRST_START_VERSION_CODE", -1);
        if (installVersionCode >= 71) {
            mChargeSwitch.setVisibility(View.GONE);
            mWallpaperItem.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        themeManager = ThemeManager.getInstance(getContext());
        themeManager.addListener(this);
    }

    @Override
    protected void onSetupFinished() {

    }

    /**
     * Acts only when checked is false. Without accessibility access, it opens
     * AccessSettingActivity; otherwise it only records access as granted.
     */
    private void handleLockToggle(boolean checked) {
        if (!checked) {
            if (!AccessUtils.isAccessEnabled(AppApplication.getAppContext())) {
                Context context = getContext();
                getActivity().startActivity(AccessSettingActivity.createIntent(context));
            } else {
                AppSettings.getInstance().setAccessGranted(true);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mChargeSwitch.setCheck(ChargeLockerConfig.getInstance().isEnabled());
        applyTheme(themeManager.getCurrentTheme());
        if (floatViewVisible) {
            FloatViewService.stopService(getContext());
            FloatViewService.startService(getContext());
        }
    }

    @Override
    public void onDestroy() {
        themeManager.removeListener(this);
        super.onDestroy();
    }

    @Override
    protected boolean hasToolbarMenu() {
        return false;
    }

    private boolean floatViewVisible;

   @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.d("SettingFragment", "onHiddenChanged: " + hidden);
       if (!hidden) {
           View view = getView();
           if (view != null) {
               view.setVisibility(View.VISIBLE);
               if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                   Animator anim = ViewAnimationUtils.createCircularReveal(getView(), revealX, revealY, 0, revealRadius);
                   anim.setInterpolator(new DecelerateInterpolator(2f));
                   anim.setDuration(500);
                   anim.start();
               }
           }
       }
    }

    private void showRateDialog() {
        // Only the OK button carries an action: it sets the RATE_DIALOG_IS_GOTO_GP flag, marks the
        // app rated through RateManager and logs a statistics event. Cancelling, which
        // setCancelable allows, leaves all of that untouched.
        SettingDialog rateDialog = SettingDialog.newBuilder()
                .setContent(R.string.dialog_rate_content)
                .setOkButton(R.string.dialog_rate_ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PreferenceStore preferenceStore = PreferenceStore.getInstance("default_sharepreferences_file_name");
                        preferenceStore.putBoolean("RATE_DIALOG_IS_GOTO_GP", true);
                        RateManager.markRated();
                        StatisticsLogger.logEvent(getContext(), "c000_star", 1);
                    }
                })
                .build();
        rateDialog.setCancelable(true);
        rateDialog.show(getActivity().getFragmentManager(), "RateDialog");
    }

    @OnClick(R.id.feedback)
    void onFeedbackClick() {
        // Opens the feedback screen, then logs a statistics event for the tap.
        startActivity(FeedBackActivity.createIntent(getContext()));
        StatisticsLogger.logEvent(AppApplication.getAppContext(), "help_icon_cli");
    }

    @OnClick(R.id.setting_block_list)
    void onBlockCallClick() {
        // SINGLE_TOP reuses the block-list activity if it is already at the top of the task
        // instead of stacking a second copy.
        Intent intent = new Intent(getContext(), BlockListActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        getActivity().startActivity(intent);
    }

    @OnClick(R.id.setting_recommed_wallpaper)
    void onRecommedWallpaperClick() {
        // Same flip pattern as the other toggles: read the view's current state, then show and
        // store the opposite. For example, checked true becomes unchecked and calls
        // setRecommendWallpaperEnabled(false).
        boolean isSystemWallpaperRecommended = mRecommedWallpaperItem.isChecked();
        mRecommedWallpaperItem.setCheck(!isSystemWallpaperRecommended);
        appSettings.setRecommendWallpaperEnabled(!isSystemWallpaperRecommended);
    }

    @OnClick(R.id.setting_rate)
    void onRateClick() {
       // Shows the dialog first, then logs. The event is recorded even if the dialog is dismissed
       // without rating.
       showRateDialog();
       StatisticsLogger.logEvent(getContext(), "c000_supp_us");
    }

    @OnClick(R.id.setting_call_led)
    void onCallLEDClick() {
        boolean isCheck = mSettingCallLED.isChecked();
        mSettingCallLED.setCheck(!isCheck);
        appSettings.setCallLedEnabled(!isCheck);
    }

    @OnClick(R.id.setting_sms_notify)
    void onSmsLEDClick() {
        boolean isCheck = mSettingSmsLED.isChecked();
        mSettingSmsLED.setCheck(!isCheck);
        appSettings.setSmsLedEnabled(!isCheck);
    }

    @OnClick(R.id.setting_call_effect)
    void onCallEffectClick() {
        Intent intent = new Intent(getContext(), InCallPreviewActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // With CLEAR_TOP added, an existing InCallPreviewActivity in the task is brought forward
        // and anything above it is finished.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        getActivity().startActivity(intent);
    }

    @OnClick(R.id.setting_notification)
    void onNotificationClick() {
        boolean isCheck = mSettingNotification.isChecked();
        mSettingNotification.setCheck(!isCheck);
        appSettings.setNotificationEnabled(!isCheck);
        // Passes the new state, not the old one, to FlashNotiService.
        FlashNotiService.dismissNotification(getContext(), !isCheck);
    }

    @OnClick(R.id.setting_startup)
    void onStarupClick() {
        boolean isCheck = mSettingStartup.isChecked();
        mSettingStartup.setCheck(!isCheck);
        appSettings.setStartupEnabled(!isCheck);
    }

    @OnClick(R.id.setting_theme_default)
    void onThemeDefaultClick() {
        // Only asks ThemeManager to switch; repainting is left to the onThemeChanged callback.
        themeManager.setTheme("com.alvilix.flashlight_theme_default");
    }

    @OnClick(R.id.setting_theme_green)
    void onThemeGreenClick() {
        themeManager.setTheme("com.alvilix.flashlight_theme_green");
    }

    @OnClick(R.id.setting_lockscreen)
    void onLockClick() {
        boolean isCheck = mSettingLockScreen.isChecked();
        mSettingLockScreen.setCheck(!isCheck);
        appSettings.setLockScreenEnabled(!isCheck);
        // handleLockToggle runs only when the item was unchecked before the click, meaning it is
        // being turned on. It then receives false and so always takes its inner branch.
        if (!isCheck) {
            handleLockToggle(isCheck);
        }
    }
    @OnClick(R.id.toolbar_menu_done)
    void onDone() {
        // Hides through the host only when the host is a MainActivity; any other host leaves the
        // fragment shown.
        Context context = getContext();
        if (context instanceof MainActivity) {
            ((MainActivity) context).hideSettingFragment(mDoneView);
        }
    }

    @OnClick(R.id.setting_chargelock_switch)
    void onChargeSwitchClick() {
        // isCheck is the state before the click. True means the user is switching the charge lock
        // off, so the manager is disabled and released and an event with value 0 is logged.
        // Switching on only enables it and logs no event.
        boolean isCheck = mChargeSwitch.isChecked();
        mChargeSwitch.setCheck(!isCheck);
        if (isCheck) {
            ChargeLockManager.getInstance().disable();
            ChargeLockManager.getInstance().release();
            FirebaseEventLogger.logEvent(AppApplication.getAppContext(), FirebaseEventKeys.EventCategory.CHARGE_LOCKER, FirebaseEventKeys.EventAction.SWITCH, "0");
        } else {
            ChargeLockManager.getInstance().enable();
        }
        // Remember that the user changed the charge lock setting explicitly
        getContext().getSharedPreferences("profile_setting", Context.MODE_PRIVATE)
                .edit()
                .putBoolean("charging_lock_user_set_flag", true)
                .commit();
    }

    @OnClick(R.id.setting_call_end)
    void onShowEndCallClick() {
        boolean isShowEndCallEnabled = mSettingCallEnd.isChecked();
        mSettingCallEnd.setCheck(!isShowEndCallEnabled);
        appSettings.setShowEndCallEnabled(!isShowEndCallEnabled);
    }

    @OnClick(R.id.setting_flash_notifiction)
    void onFlashNotificationClick() {
        Intent intent = NotificationBoxSettingsActivity.createIntent(getActivity(), 1);
        getActivity().startActivity(intent);
    }

    @OnClick(R.id.setting_appwall)
    void onAppwallClick() {

    }

    @OnClick(R.id.setting_about)
    void onAboutClick() {
        Intent intent = new Intent(getContext(), MenuAboutActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        getActivity().startActivity(intent);
    }

    @OnClick(R.id.setting_lockscreen_wallpaper)
    void onWallpaperClick() {
        Intent intent = new Intent(getContext(), ThemeListActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        getActivity().startActivity(intent);
    }

    @OnClick(R.id.setting_widget)
    void onWidgetClick() {
        Intent intent = new Intent(getContext(), WidgetHowtoActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        getActivity().startActivity(intent);
    }

    @Override
    public void onThemeChanged(Theme theme) {
        applyTheme(theme);
    }

    public void applyTheme(Theme theme) {
        // A null theme leaves the background and markers as they are.
        if (theme == null) {
            return;
        }
        int backgroundRes = theme.getBackgroundRes(2);
        // The background comes from the theme, so this call paints any theme id, including ones
        // not matched below.
        mRootLayout.setBackgroundResource(backgroundRes);

        String themeId = theme.themeId;
        // The selected marker goes on the swatch that matches the theme id. The blue theme has no
        // swatch here, so both markers are cleared, and any other id leaves the markers as they
        // were.
        if ("com.alvilix.flashlight_theme_default".equals(themeId)) {
            mThemeDefaultView.setImageResource(R.drawable.theme_icon_selected);
            mThemeGreenView.setImageDrawable(null);
        } else if ("com.alvilix.flashlight_theme_green".equals(themeId)) {
            mThemeDefaultView.setImageDrawable(null);
            mThemeGreenView.setImageResource(R.drawable.theme_icon_selected);
        } else if ("com.alvilix.flashlight_theme_blue".equals(themeId)) {
            mThemeDefaultView.setImageDrawable(null);
            mThemeGreenView.setImageDrawable(null);
        }
    }
}
