/*
 * Drives the main flashlight screen: an on/off switch, a left arc that picks one of four flash
 * modes, a right arc that picks an auto-off delay, an SOS button, a screen-light slider, toolbar
 * shortcuts, a battery indicator and several ad placements. User actions become flash events
 * posted on the default EventBus. The switch, curtains and house image are then redrawn from the
 * FlashStateEvent replies that come back, not from the click itself. Each flash start posted here
 * also reposts timeoutRunnable on the handler with the delay from the right arc, and that runnable
 * posts the turn-off event. Views live from setupViews to onDestroyView, bus and receiver
 * registration from onStart to onStop, and the theme listener, charge monitor and banner from
 * onCreate to onDestroy.
 */
package com.alvilix.fastestflashlight.ui.flash;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bellenor.adslibrary.AdIdConfig;
import com.bellenor.adslibrary.AdsLoader;
import com.bellenor.adslibrary.AppLogger;
import com.bellenor.todayRecommend.ToadyRecommedActivity;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.NativeExpressAdView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.alvilix.fastestflashlight.R;
import com.alvilix.fastestflashlight.tracking.AdTracker;
import com.alvilix.fastestflashlight.app.AppApplication;
import com.alvilix.fastestflashlight.config.AppSettings;
import com.alvilix.fastestflashlight.event.FlashEventFactory;
import com.alvilix.fastestflashlight.event.FlashStateEvent;
import com.alvilix.fastestflashlight.firebase.AnalyticsTracker;
import com.alvilix.fastestflashlight.service.FlashNotiService;
import com.alvilix.fastestflashlight.shuffle.ShuffleView;
import com.alvilix.fastestflashlight.statistics.StatisticsLogger;
import com.alvilix.fastestflashlight.theme.Theme;
import com.alvilix.fastestflashlight.theme.ThemeManager;
import com.alvilix.fastestflashlight.ui.BatteryDetailsActivity;
import com.alvilix.fastestflashlight.ui.MainActivity;
import com.alvilix.fastestflashlight.ui.SettingFragment;
import com.alvilix.fastestflashlight.ui.base.BaseFragment;
import com.alvilix.fastestflashlight.utils.AppUtils;
import com.alvilix.fastestflashlight.util.NetworkUtils;
import com.alvilix.fastestflashlight.utils.PermissionHelper;
import com.alvilix.fastestflashlight.util.PermissionUtil;
import com.alvilix.fastestflashlight.utils.ToastUtils;
import com.alvilix.fastestflashlight.util.prefs.PreferenceStore;
import com.alvilix.fastestflashlight.widget.FlashSeekView;
import com.alvilix.fastestflashlight.widget.NoFlingGallery;
import com.alvilix.fastestflashlight.widget.ScreenLightView;
import com.alvilix.fastestflashlight.widget.SeekArc;
import com.alvilix.fastestflashlight.widget.SwitchButton;
import com.alvilix.fastestflashlight.widget.cursors.CursorSelectView;

import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * The fragment implements the click, ad loader, theme, seek, gallery, lightness and mode-select
 * callbacks itself, so each widget registers this same object as its listener.
 */
public class FlashFragment extends BaseFragment
        implements View.OnClickListener
        , AdsLoader.Listener
        , ThemeManager.ThemeListener
        , FlashSeekView.OnSeekChangeListener
        , NoFlingGallery.OnPickListener
        , ScreenLightView.OnLightnessChangeListener
        , CursorSelectView.OnModeSelectListener {

    @Bind(R.id.main_flash_root_layout)
    View mRootLayout;

    @Bind(R.id.main_iv_flash_house)
    ImageView mMainIvFlashHouse;

    @Bind(R.id.toolbar_title)
    TextView mToolbarTitle;

    @Bind(R.id.main_cursor_select)
    CursorSelectView mCursorSelectView;

    @Bind(R.id.main_fl_flash_house)
    View mMainFlFlashHouse;

    @Bind(R.id.toolbar)
    Toolbar mToolbar;

    @Bind(R.id.main_btn_flash_open)
    SwitchButton mMainBtnFlashOpen;

    @Bind(R.id.main_toolbar_menu_setting)
    ImageView mMenuSetting;

    @Bind(R.id.main_toolbar_menu_setting_reddot)
    ImageView mReddotView;

    @Bind(R.id.use_tip_tab)
    View mGuideView;

    @Bind(R.id.shuffle_icon_layout)
    View mShuffleIconView;

    @Bind(R.id.curtain_ad_layout)
    View mAdView;

    @Bind(R.id.power_saving_ad_wrapper)
    RelativeLayout mAdWrapperView;

    @Bind(R.id.main_toolbar_powersaver)
    View mPowerSaverIcon;

    @Bind(R.id.shadows_left)
    ImageView mShadowLeft;

    @Bind(R.id.shadows_right)
    ImageView mShadowRight;

    @Bind(R.id.main_navi_flashlight)
    View mFlashNavi;

    @Bind(R.id.main_sos_btn_view)
    TextView mSOSView;

    @Bind(R.id.main_navi_flashlight_text)
    TextView mFlashNaviText;

    @Bind(R.id.main_navi_flashlight_icon)
    ImageView mFlashNaviIcon;

    @Bind(R.id.seekarc_l)
    SeekArc mSeekArcL;

    @Bind(R.id.seekarc_r)
    SeekArc mSeekArcR;

    @Bind(R.id.main_toolbar_icamera)
    View miCameraIcon;

    @Bind(R.id.main_toolbar_recommed)
    View mRecommedIcon;

    @Bind(R.id.screen_flash_seekview)
    ScreenLightView mSeekView;


    /**
     * Non-null only while a shuffle is running. showShuffle creates it and cancelShuffle detaches
     * and clears it, and a non-null value is how showShuffle tells that one is already up.
     */
    ShuffleView shuffleView;
    /**
     * The single permission checked on each resume and each switch click, and requested with code
     * 1 from the switch or code 2 from onResume.
     */
    private static final String[] CAMERA_PERMISSIONS = {
            "android.permission.CAMERA"
    };

    /**
     * Holds the most recent FlashStateEvent delivered to onFlashStateEvent.
     */
    private FlashStateEvent flashStateEvent;
    /**
     * Created in initData and registered in onStart; it sets notifyPending when the
     * notification-open broadcast arrives.
     */
    private NotifyReceiver notifyReceiver;
    private ThemeManager themeManager;
    private AppSettings appSettings;
    //ad
    private AdCountdownTimer adTimer;
    /**
     * Set by showAd once an ad is displayed and cleared by resetAds. loadShuffleAds resets it for
     * each new shuffle, and the countdown's onFinish reads it to decide whether to show the no-ads
     * toast.
     */
    private boolean adShown;
    /**
     * The latest object passed to onAdLoaded. showAd chooses a layout from its runtime class, and
     * while it is null showAd only shows a toast.
     */
    private Object adObject;
    /**
     * The express ad view currently added to mAdWrapperView, remembered so that a later native ad
     * can remove it from the wrapper.
     */
    private View shownAdView;
    //end ad
    private boolean sosEnabled = false;
    /**
     * Left-arc position 0..3, persisted as sos_process. It maps in reverse to flash modes 3..0, so
     * position 0 gives mode 3.
     */
    private int sosProgress = 0;
    private int timerProgress = 0;//0 = 30s, 1 = 1min, 2 = 5min, 3 = 10min.
    /**
     * True only when auto-open is enabled and the PULL_FROM_HOME argument is true.
     * onFlashStateEvent clears it after the first ready, on or SOS event, so the automatic turn-on
     * in onFlashOff comes from a single event.
     */
    private boolean openedFromHome;
    /**
     * Window brightness captured when the screen-light slider opens, and written back when the
     * slider closes.
     */
    private float savedBrightness;

    //
    private WindowManager.LayoutParams windowParams;
    private int pendingMode = -1;
    private boolean flashStarting = false;
    /**
     * Gate for applySavedFlash. A state event that is neither ready, on nor SOS clears it, and so
     * does a permission denial; any ready, on or SOS event sets it again. While it is false, the
     * switch only shows the unavailable toast.
     */
    private boolean flashAvailable = true;
    /**
     * Set by showPermissionDenied and never cleared in this class, so after one refusal onResume
     * stops asking for the permission.
     */
    private boolean permissionDenied;
    private PermissionHelper permissionChecker;
    /**
     * Starts true. It is set again by the notification-open broadcast and by a refresh request to
     * a running notification service, and the next FlashStateEvent clears it.
     */
    private boolean notifyPending = true;
    /**
     * The last mode logged by trackFlashStats, or -1 before any has been logged.
     */
    private int lastSosMode = -1;
    /**
     * Created in onCreate with the application context, so it exists before any view does.
     * loadBannerAd attaches it, setFlashNaviOn and setFlashNaviOff hide and show it, and onDestroy
     * destroys it.
     */
    private AdView adMobBanner;
    /**
     * Source of the battery percentage for updateBatteryLevel; obtained in onCreate and released
     * in onDestroy.
     */
    private com.tfzt.chargelockerlibrary.monitor.ChargeMonitor chargeMonitor = null;
    /**
     * Built the first time the promoted app icon is loaded, then reused for later loads.
     */
    private DisplayImageOptions adImageOptions;

    @Override
    protected boolean supportsBackNav() {
        return false;
    }

    /**
     * initData reads the PULL_FROM_HOME flag set here; a bundle without that key counts as true.
     */
    public static FlashFragment newInstance(boolean pullFromHome) {
        Bundle args = new Bundle();
        args.putBoolean("PULL_FROM_HOME", pullFromHome);
        FlashFragment fragment = new FlashFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected View inflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_flash_v2, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The attributes object is fetched once and then edited in place by onBrightnessChange and
        // toggleSeekView, each of which pushes it back with setAttributes.
        if (windowParams == null) {
            windowParams = getActivity().getWindow().getAttributes();
        }
        //add screen flash seek bar listener.
        mSeekView.setOnSeekChangeListener(this);
        // 255 equals the 0xff that toggleSeekView sets when the slider opens, so the slider opens
        // at its maximum.
        mSeekView.setMax(255);
        mSeekView.setOnLightnessChangeListener(this);

        // get the saved process value.
        sosProgress = PreferenceStore.getInstance("welcome").getInt("sos_process", 3);
        timerProgress = PreferenceStore.getInstance("welcome").getInt("timer_process", 3);
        Log.d("tom", "flashlight close ....." + timerProgress);

        mSeekArcL.setProgress(sosProgress);
        mSeekArcR.setProgress(timerProgress);

        // Acts only on a real change of position. While the switch is on, it restarts the flash in
        // the reverse-mapped mode; for example, dragging to 1 calls onFlashModeSelected(2). While
        // the switch is off, the new position is only saved for the next applySavedFlash.
        mSeekArcL.setOnSeekArcChangeListener(new SeekArc.OnSeekArcChangeListener() {
            @Override
            public void onProgressChanged(SeekArc seekArc, int progress, boolean fromUser) {
                if (sosProgress != progress) {
                    sosProgress = progress;
                    PreferenceStore.getInstance("welcome").putInt("sos_process", sosProgress);
                    if (mMainBtnFlashOpen.isOn()) {
                        if (progress == 0) {
                            onFlashModeSelected(3);
                        } else if (progress == 1) {
                            onFlashModeSelected(2);
                        } else if (progress == 2) {
                            onFlashModeSelected(1);
                        } else if (progress == 3) {
                            onFlashModeSelected(0);
                        }
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekArc seekArc) {

            }

            @Override
            public void onStopTrackingTouch(SeekArc seekArc) {

            }
        });

        // Always saves the new delay, but reschedules the auto-off only while the switch is on.
        // The old callback is removed first, so just one timeout is pending. Moving to 2 while on
        // gives a fresh 5-minute countdown measured from now, not from when the flash started.
        mSeekArcR.setOnSeekArcChangeListener(new SeekArc.OnSeekArcChangeListener() {
            @Override
            public void onProgressChanged(SeekArc seekArc, int progress, boolean fromUser) {
                timerProgress = progress;
                Log.d("tom", "flashlight close ....." + timerProgress);
                PreferenceStore.getInstance("welcome").putInt("timer_process", timerProgress);
                if (mMainBtnFlashOpen.isOn()) {
                    handler.removeCallbacks(timeoutRunnable);
                    if (progress == 0) {
                        handler.postDelayed(timeoutRunnable, 1000 * 30);
                    } else if (progress == 1) {
                        handler.postDelayed(timeoutRunnable, 1000 * 60);
                    } else if (progress == 2) {
                        handler.postDelayed(timeoutRunnable, 1000 * 60 * 5);
                    } else if (progress == 3) {
                        handler.postDelayed(timeoutRunnable, 1000 * 60 * 10);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekArc seekArc) {

            }

            @Override
            public void onStopTrackingTouch(SeekArc seekArc) {

            }
        });

        // The promoted-app shortcut replaces the battery icon only when the ads mode permits it,
        // the stored referrer app is not installed, and both its package name and icon URL were
        // saved. If the app is installed, or the ads mode rules the shortcut out, the battery icon
        // shows instead. If the app is missing but either stored string is empty, neither
        // visibility is changed here.
        long adsMode = AdIdConfig.adsMode;
        if (adsMode == 1L || (adsMode == 2L && AdTracker.getInstance().isAvailable())
                || (adsMode == 1L && !AdTracker.getInstance().isAvailable())) {
            String referrerName = PreferenceStore.getInstance("default_sharepreferences_file_name").getString("app_referrer_name", "");
            String strIcon = PreferenceStore.getInstance("default_sharepreferences_file_name").getString("app_icon", "");
            if (!AppUtils.isInstalled(AppApplication.getAppContext(), referrerName)) {
                ImageView appIcon = (ImageView) miCameraIcon.findViewById(R.id.app_icon);
                if (!referrerName.isEmpty() && !strIcon.isEmpty()) {
                    if (adImageOptions == null) {
                        adImageOptions = new DisplayImageOptions.Builder()
                                .imageScaleType(ImageScaleType.EXACTLY)
                                .showImageOnLoading(R.drawable.icamera)
                                .cacheInMemory(true).cacheOnDisk(true).build();
                    }
                    ImageLoader.getInstance().displayImage(strIcon, appIcon, adImageOptions);
                    miCameraIcon.setVisibility(View.VISIBLE);
                    mPowerSaverIcon.setVisibility(View.GONE);
                }
            } else {
                miCameraIcon.setVisibility(View.GONE);
                mPowerSaverIcon.setVisibility(View.VISIBLE);
            }

        } else {
            miCameraIcon.setVisibility(View.GONE);
            mPowerSaverIcon.setVisibility(View.VISIBLE);
        }

        // Runs after binding because the posted banner setup reads mRootLayout.
        loadBannerAd();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with removeListener in onDestroy, so theme callbacks span the fragment's whole
        // life rather than just its view's.
        themeManager = ThemeManager.getInstance(getContext());
        themeManager.addListener(this);
        chargeMonitor = com.tfzt.chargelockerlibrary.monitor.ChargeMonitor.getInstance(getContext());
        adMobBanner = new AdView(AppApplication.getAppContext());

    }

    @Override
    public void onStart() {
        super.onStart();
        // Both registrations are undone in onStop, so state events and notification broadcasts are
        // handled only while the fragment is started.
        EventBus.getDefault().register(this);
        registerNotifyReceiver();
    }

    @Override
    public void onResume() {
        super.onResume();
        miCameraIcon.setOnClickListener(this);
        mShuffleIconView.setOnClickListener(this);
        mPowerSaverIcon.setOnClickListener(this);
        mRecommedIcon.setOnClickListener(this);
        // The red dot on the settings icon stays until the settings menu has been clicked once,
        // which the menu click records in AppSettings.
        if (AppSettings.getInstance().isSettingVisited()) {
            mReddotView.setVisibility(View.GONE);
        } else {
            mReddotView.setVisibility(View.VISIBLE);
        }
        applyTheme(themeManager.getCurrentTheme());
        mMenuSetting.clearAnimation();
        mMenuSetting.setVisibility(View.VISIBLE);
        if (permissionChecker == null) {
            permissionChecker = new PermissionHelper(getContext());
        }
        // Request code 2 is checked again on every resume for as long as the permission is
        // missing, until the user denies it. A grant only restarts the notification service.
        if (permissionChecker.lacksPermissions(CAMERA_PERMISSIONS)) {
            if (!permissionDenied) {
                requestCameraPermission(2);
            }
        } else {
            updateNotifyService(false);
        }
        // Posts a BatteryEvent on the charge library's bus on every resume; onEventMainThread
        // redraws the battery bars whenever such an event reaches this fragment.
        com.tfzt.chargelockerlibrary.ChargeLocker.getEventBus().post(new com.tfzt.chargelockerlibrary.event.BatteryEvent());

    }

    /**
     * Listens for the same action that sendOpenBroadcast sends, using the receiver object created
     * in initData.
     */
    private void registerNotifyReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.alvilix.fastestflashlightflashlight.open.from.notify");
        getActivity().registerReceiver(notifyReceiver, filter);
    }

    @Override
    public void onStop() {
        // Any pending auto-off is dropped when the fragment stops, so the timer cannot fire while
        // the fragment is not started; the flash itself is not switched off here.
        try {
            handler.removeCallbacks(timeoutRunnable);
        } catch (Exception e) {
        }

        EventBus.getDefault().unregister(this);
        if (notifyReceiver != null) {
            getActivity().unregisterReceiver(notifyReceiver);
        }
        super.onStop();
    }

    @Override
    protected void setupViews(View view) {
        // Binding has to come first, because setupToolbar and the listener calls below read the
        // bound fields.
        ButterKnife.bind(this, view);
        view.post(new Runnable() {
            @Override
            public void run() {
                if (!isAdded()) {
                    return;
                }
            }
        });
        setupToolbar();

        // Set click listeners
        mMainBtnFlashOpen.setOnClickListener(this);
        mFlashNavi.setOnClickListener(this);
        mSOSView.setOnClickListener(this);
    }

    private void setupToolbar() {
        // Top padding equal to the status bar height keeps the toolbar content clear of the status
        // bar.
        mToolbar.setPadding(0, getStatusBarHeight(mToolbar.getContext()), 0, 0);
        mToolbarTitle.setText(R.string.title_flash);
        mMenuSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppSettings.getInstance().setSettingVisited(true);
                mReddotView.setVisibility(View.GONE);
                Context c = getContext();
                if (c instanceof MainActivity) {
                    // Stores the centre of the settings icon for the reveal before showSettings is
                    // called; for example, a 48 px icon at left 100 gives revealX 124. Outside
                    // MainActivity the click only hides the red dot.
                    SettingFragment.revealX = v.getLeft() + v.getWidth() / 2;
                    SettingFragment.revealY = v.getTop() + v.getHeight() / 2;
                    ((MainActivity) c).showSettings();
                }
            }
        });

    }

    /**
     * Starts from the app's own status_bar_height dimension. Only when that value is positive does
     * it read the platform's internal dimension of the same name by reflection and use that pixel
     * size instead. Any failure there is swallowed and the app value is returned, and a zero app
     * value is returned without trying the platform one.
     */
    public static int getStatusBarHeight(Context context) {
        int result = context.getResources().getDimensionPixelOffset(R.dimen.status_bar_height);
        if (result > 0) {
            try {
                Class<?> dimenClass = Class.forName("com.android.internal.R$dimen");
                Object dimen = dimenClass.newInstance();
                int resourceId = Integer.parseInt(dimenClass.getField("status_bar_height")
                        .get(dimen).toString());
                result = context.getResources().getDimensionPixelSize(resourceId);
            } catch (Exception e) {
            }
        }
        return result;
    }

    @Override
    protected void initData() {
        appSettings = AppSettings.getInstance();
        notifyReceiver = new NotifyReceiver();
        // For example, auto-open enabled with PULL_FROM_HOME false gives false, and auto-open
        // disabled always gives false.
        openedFromHome = appSettings.isAutoOpen()
                && getArguments().getBoolean("PULL_FROM_HOME", true);
    }


    /**
     * With enable set, it stops and then starts the notification service; only a camera grant
     * calls it this way. Otherwise a running service is only asked to refresh, with notifyPending
     * set until the next state event, and a stopped service is started.
     */
    private void updateNotifyService(boolean enable) {
        if (enable) {
            FlashNotiService.stopService(getContext());
            FlashNotiService.startService(getContext());
        } else if (PermissionUtil.isServiceRunning(getContext(), "FlashNotiService")) {
            notifyPending = true;
            EventBus.getDefault().post(FlashEventFactory.requestRefresh());
        } else {
            FlashNotiService.startService(getContext());
        }
    }

    public void requestCameraPermission(int requestCode) {
        ActivityCompat.requestPermissions(getActivity(), CAMERA_PERMISSIONS, requestCode);
    }

    /**
     * Returns false at the first denied entry; an empty array yields true.
     */
    private boolean allGranted(int[] grantResults) {
        for (int result : grantResults) {
            if (result == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Called before unbinding, while the bound views are still set; ButterKnife.unbind then
        // nulls every bound field.
        clearBindings();
        ButterKnife.unbind(this);
    }

    @Override
    public void onDestroy() {
        // Undoes the three registrations made in onCreate: the theme listener, the charge monitor
        // and the banner.
        themeManager.removeListener(this);
        chargeMonitor.release();
        if (adMobBanner != null) {
            adMobBanner.destroy();
        }
        super.onDestroy();
    }

    @Subscribe
    public void onEventMainThread(com.tfzt.chargelockerlibrary.event.BatteryEvent e) {
        updateBatteryLevel();
    }

    private void updateBatteryLevel() {
        // All four bars are shown first and then hidden from the top down, by band. 90 and above
        // keeps all four, 71–89 hides bar one, 50–70 hides bars one and two, 10–49 hides three
        // bars, and below 10 hides all four. For example, 75% leaves bars two to four visible.
        // Resetting first is what lets the icon fill up again as the charge rises.
        int batteryPercent = chargeMonitor.getBatteryPercent();
        //当前电量
        View batteryOne = mPowerSaverIcon.findViewById(R.id.battery_level_one);
        View batteryTwo = mPowerSaverIcon.findViewById(R.id.battery_level_two);
        View batteryThree = mPowerSaverIcon.findViewById(R.id.battery_level_three);
        View batteryFour = mPowerSaverIcon.findViewById(R.id.battery_level_four);
        batteryOne.setVisibility(View.VISIBLE);
        batteryTwo.setVisibility(View.VISIBLE);
        batteryThree.setVisibility(View.VISIBLE);
        batteryFour.setVisibility(View.VISIBLE);
        if (batteryPercent < 90 && batteryPercent > 70) {
            batteryOne.setVisibility(View.INVISIBLE);
        } else if (batteryPercent <= 70 && batteryPercent >= 50) {
            batteryOne.setVisibility(View.INVISIBLE);
            batteryTwo.setVisibility(View.INVISIBLE);
        } else if ((batteryPercent < 50 && batteryPercent >= 10)) {
            batteryOne.setVisibility(View.INVISIBLE);
            batteryTwo.setVisibility(View.INVISIBLE);
            batteryThree.setVisibility(View.INVISIBLE);
        } else if (batteryPercent < 10) {
            batteryOne.setVisibility(View.INVISIBLE);
            batteryTwo.setVisibility(View.INVISIBLE);
            batteryThree.setVisibility(View.INVISIBLE);
            batteryFour.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Code 2 is the automatic request from onResume and only restarts the notification
        // service. Code 1 comes from the switch, so its grant also turns the flash on with the
        // saved mode unless the light mode is 1. Any other outcome, including a denial under
        // either code, goes to showPermissionDenied.
        if (requestCode == 2 && allGranted(grantResults)) {
            updateNotifyService(true);
        } else if (requestCode == 1 && allGranted(grantResults)) {
            updateNotifyService(true);
            if (AppSettings.getInstance().getLightMode() != 1L) {
                applySavedFlash();
            }
        } else {
            showPermissionDenied();
        }
    }

    private void showPermissionDenied() {
        Toast.makeText(getContext().getApplicationContext(),
                R.string.open_permission_first, Toast.LENGTH_LONG).show();
        flashAvailable = false;
        permissionDenied = true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_btn_flash_open:
                // Without the permission, the click only requests it with code 1, and the flash
                // then starts from the result callback. With the permission, the click is counted
                // and applySavedFlash runs. The guide view is hidden either way.
                if (permissionChecker.lacksPermissions(CAMERA_PERMISSIONS)) {
                    requestCameraPermission(1);
                } else {
                    trackSwitchClick();
                    applySavedFlash();
                }
                // reset guide view
                hideGuideView();
                break;
            case R.id.main_toolbar_powersaver:
                Intent intent = new Intent(getContext(), BatteryDetailsActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                getActivity().startActivity(intent);
                break;
            case R.id.shuffle_icon_layout:
                // The shuffle needs a network connection; without one the user only gets a toast.
                if (NetworkUtils.isNetworkAvailable(getContext())) {
                    showShuffle();
                } else {
                    Toast.makeText(getContext(), getString(R.string.shuffle_no_network), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.main_sos_btn_view:
                // A second tap turns the flash off directly and restores the button's look. The
                // first tap blanks the label, shows the active background and starts mode 4
                // through the usual timer path, so SOS also stops after the chosen delay.
                if (sosEnabled) {
                    EventBus.getDefault().post(FlashEventFactory.turnOff());
                    mSOSView.setBackgroundResource(R.drawable.sos_circle_background_n);
                    mSOSView.setText("SOS");
                    sosEnabled = false;
                } else {
                    mSOSView.setBackgroundResource(R.drawable.sos_act);
                    mSOSView.setText("  ");
                    onFlashModeSelected(4);

                    sosEnabled = true;
                }
                break;
            case R.id.main_navi_flashlight:
                toggleSeekView();
                break;
            case R.id.main_toolbar_icamera:
                // Opens the store listing of the stored referrer app through the market scheme,
                // and falls back to the web listing when no activity handles that scheme.
                String referrerName = PreferenceStore.getInstance("default_sharepreferences_file_name").getString("app_referrer_name", "");

                String marketUri = "market://details?id=" + referrerName+"&referrer=utm_source%3Dcom.vtmobile.fastestflashlight.innerbuy%26utm_medium%3DHyperlink%26utm_campaign%3Dleftmenu";
                String httpsUri = "https://play.google.com/store/apps/details?id=" + referrerName+"&referrer=utm_source%3Dcom.vtmobile.fastestflashlight.innerbuy%26utm_medium%3DHyperlink%26utm_campaign%3Dleftmenu";
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(marketUri)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(httpsUri)));
                }

                break;
            case R.id.main_toolbar_recommed:
                // Starts the recommendation screen with a fixed entry extra. SINGLE_TOP with
                // CLEAR_TOP reuses an existing instance and clears the activities above it.
                Intent recommedIntent = new Intent(getContext(), ToadyRecommedActivity.class);
                recommedIntent.putExtra("enter_system_cpu_cool_down_activity_from_what", "enter_from_notify");
                recommedIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                getActivity().startActivity(recommedIntent);
                break;
            default:
                break;
        }
    }

    /**
     * Opening the slider saves the current window brightness, shows the slider at full and
     * switches the navigation tab to its on look. Closing hides the slider, writes the saved
     * brightness back to the window and restores the tab. Does nothing while the views are
     * unbound.
     */
    public void toggleSeekView() {
        if (mSeekView == null) {
            return;
        }
        if (mSeekView.getVisibility() == View.GONE) {
            savedBrightness = windowParams.screenBrightness;
            mSeekView.setVisibility(View.VISIBLE);
            mSeekView.setProgress(0xff);
            setFlashNaviOn();
        } else {
            mSeekView.setVisibility(View.GONE);
            windowParams.screenBrightness = savedBrightness;
            getActivity().getWindow().setAttributes(windowParams);
            setFlashNaviOff();
        }
    }

    @Subscribe
    public void onFlashStateEvent(FlashStateEvent stateEvent) {
        this.flashStateEvent = stateEvent;
        clearNotifyFlag(stateEvent.source);
        if (stateEvent.isReady || stateEvent.isOn || stateEvent.isSos) {
            enableFlashToggle();
            boolean shadowsVisible = mShadowLeft.getVisibility() == View.VISIBLE;
            if (stateEvent.isOn || stateEvent.isSos) {//flash turn on
                onFlashOn(shadowsVisible, stateEvent.isSos);
            } else {//flash turn off
                onFlashOff(shadowsVisible);
            }
            openedFromHome = false;
            if (stateEvent.isSos) {
                if (stateEvent.isOn) {
                    showHouseSelected();
                } else {
                    showHouseUnselected();
                }
            }
            if (stateEvent.errorCode == 2) {
                // 启动闪光灯出错
                ToastUtils.show(getContext().getApplicationContext(), getContext().getString(R.string.flashlight_open_error));
            }
        } else {
            disableFlashToggle();
        }
    }

    /**
     * Clears notifyPending on every state event it receives.
     */
    private void clearNotifyFlag(int source) {
        if (notifyPending) {
            notifyPending = false;
        }
    }

    private void showHouseUnselected() {
        if (mMainIvFlashHouse.isSelected()) {
            mMainIvFlashHouse.setSelected(false);
        }
    }

    private void showHouseSelected() {
        if (!mMainIvFlashHouse.isSelected()) {
            mMainIvFlashHouse.setSelected(true);
        }
    }

    /**
     * Time of the last curtain-open animation, used to ignore opens that come less than 1000 ms
     * apart.
     */
    private long lastAnimTime;

    /**
     * Broadcasts the closed state on the UPDATE_STATE action and unchecks the switch. On the first
     * event after a home launch with a light mode other than 1, it applies the saved mode
     * immediately. If the curtains were hidden, they are shown and slid in over 2 s: the left one
     * from one curtain width to the left, the right one from the same width to the right. If they
     * were already visible, nothing animates.
     */
    private void onFlashOff(boolean isViewDisplay) {
        Intent intent = new Intent("com.alvilix.widget.UPDATE_STATE");
        intent.putExtra("is_open", false);
        getActivity().sendBroadcast(intent);
        mMainBtnFlashOpen.setChecked(false);
        showHouseUnselected();
        if (openedFromHome && AppSettings.getInstance().getLightMode() != 1L) {
            applySavedFlash();
        }

        if (!isViewDisplay) {
            mShadowLeft.setVisibility(View.VISIBLE);
            mShadowRight.setVisibility(View.VISIBLE);
            //curtain close
            TranslateAnimation translateAnimation = new TranslateAnimation(-mShadowLeft.getWidth(), 0, 0, 0);
            translateAnimation.setDuration(2000);
            translateAnimation.setInterpolator(new DecelerateInterpolator());
            translateAnimation.setFillAfter(false);
            translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    mShadowLeft.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            mShadowLeft.startAnimation(translateAnimation);

            //curtain close
            TranslateAnimation translateAnimation2 = new TranslateAnimation(mShadowLeft.getWidth(), 0, 0, 0);
            translateAnimation2.setDuration(2000);
            translateAnimation2.setInterpolator(new DecelerateInterpolator());
            translateAnimation2.setFillAfter(false);
            translateAnimation2.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    mShadowRight.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            mShadowRight.startAnimation(translateAnimation2);
        }
    }

    /**
     * Broadcasts the open state, checks the switch, selects the house image and hides the
     * first-run guide tab. Curtains are touched only when they are visible. SOS hides them at
     * once. Other modes slide them apart over 2 s, but only if at least 1000 ms have passed since
     * the previous open; an open 400 ms after another leaves them in place.
     */
    private void onFlashOn(boolean isViewDisplay, boolean isSos) {
        Intent intent = new Intent("com.alvilix.widget.UPDATE_STATE");
        intent.putExtra("is_open", true);
        getActivity().sendBroadcast(intent);
        mMainBtnFlashOpen.setChecked(true);
        showHouseSelected();
        hideGuideTab();
        if (isViewDisplay) {
            if (isSos) {
                mShadowLeft.setVisibility(View.GONE);
                mShadowRight.setVisibility(View.GONE);
            } else {
                long now = System.currentTimeMillis();
                if (now - lastAnimTime >= 1000) {// 1s
                    lastAnimTime = now;
                    //curtain open
                    TranslateAnimation translateAnimation = new TranslateAnimation(0, -mShadowLeft.getWidth(), 0, 0);
                    translateAnimation.setDuration(2000);
                    translateAnimation.setInterpolator(new DecelerateInterpolator());
                    translateAnimation.setFillAfter(false);
                    translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            mShadowLeft.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Hiding the view at the end is what keeps the curtain open, because
                            // fillAfter is false and the view would otherwise snap back to its
                            // layout position.
                            mShadowLeft.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    mShadowLeft.startAnimation(translateAnimation);

                    //curtain open
                    TranslateAnimation translateAnimation2 = new TranslateAnimation(0, mShadowLeft.getWidth(), 0, 0);
                    translateAnimation2.setDuration(2000);
                    translateAnimation2.setInterpolator(new DecelerateInterpolator());
                    translateAnimation2.setFillAfter(false);
                    translateAnimation2.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            mShadowRight.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            mShadowRight.setVisibility(View.GONE);

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    mShadowRight.startAnimation(translateAnimation2);
                }
            }
        }

    }


    private void disableFlashToggle() {
        mMainBtnFlashOpen.setClickable(true);
        flashAvailable = false;

    }

    private void enableFlashToggle() {
        mMainBtnFlashOpen.setClickable(true);
        flashAvailable = true;
    }

    /**
     * Reverse-maps the left arc to a mode; for example, position 1 gives mode 2. When the switch
     * is on, it logs the mode, posts create(true, mode) followed by create(false, 0) and restarts
     * the auto-off delay. When the switch is off, it posts only create(false, 0), resets the SOS
     * button's look and still restarts the delay. If the flash is marked unavailable, nothing is
     * posted and a toast suggests another light source.
     */
    private void applySavedFlash() {
        if (flashAvailable) {
            int selectedMode = 0;
            if (sosProgress == 0) {
                selectedMode = 3;
            } else if (sosProgress == 1) {
                selectedMode = 2;
            } else if (sosProgress == 2) {
                selectedMode = 1;
            } else if (sosProgress == 3) {
                selectedMode = 0;
            }
            if (selectedMode >= 0 && mMainBtnFlashOpen.isOn()) {
                trackFlashStats(selectedMode);
                EventBus.getDefault().post(FlashEventFactory.create(true, selectedMode));
                EventBus.getDefault().post(FlashEventFactory.create(false, 0));
                handler.removeCallbacks(timeoutRunnable);
                if (timerProgress == 0) {
                    handler.postDelayed(timeoutRunnable, 1000 * 30);
                } else if (timerProgress == 1) {
                    handler.postDelayed(timeoutRunnable, 1000 * 60);
                } else if (timerProgress == 2) {
                    handler.postDelayed(timeoutRunnable, 1000 * 60 * 5);
                } else if (timerProgress == 3) {
                    handler.postDelayed(timeoutRunnable, 1000 * 60 * 10);
                }
            } else {
                EventBus.getDefault().post(FlashEventFactory.create(false, 0));
                mSOSView.setBackgroundResource(R.drawable.sos_circle_background_n);
                mSOSView.setText("SOS");
                handler.removeCallbacks(timeoutRunnable);
                if (timerProgress == 0) {
                    handler.postDelayed(timeoutRunnable, 1000 * 30);
                } else if (timerProgress == 1) {
                    handler.postDelayed(timeoutRunnable, 1000 * 60);
                } else if (timerProgress == 2) {
                    handler.postDelayed(timeoutRunnable, 1000 * 60 * 5);
                } else if (timerProgress == 3) {
                    handler.postDelayed(timeoutRunnable, 1000 * 60 * 10);
                }
            }
        } else {
            ToastUtils.show(getContext().getApplicationContext(), getContext().getString(R.string.flashlight_inavailable_try_other_light_source));
        }
    }

    /**
     * Bound to the looper of the thread that constructs the fragment. Every auto-off is scheduled
     * through it, and each postDelayed is preceded by removeCallbacks(timeoutRunnable), so at most
     * one timeout is pending.
     */
    Handler handler = new Handler();
    private final long timerDelay = 3;
    /**
     * Fires after the chosen delay, posts turnOff and puts the SOS button back to its idle look;
     * onStop removes it so it cannot fire while the fragment is stopped.
     */
    Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            EventBus.getDefault().post(FlashEventFactory.turnOff());
            mSOSView.setBackgroundResource(R.drawable.sos_circle_background_n);
            mSOSView.setText("SOS");
        }
    };

    /**
     * Restarts the auto-off countdown from now, then posts the start event. Mode 4 uses the
     * three-argument factory form with the extra true flag, and modes 0..3 use the two-argument
     * form. A timerProgress outside 0..3 leaves no timeout pending.
     */
    private void startFlashWithTimer(int mode) {
        trackFlashStats(mode);
        handler.removeCallbacks(timeoutRunnable);
        if (timerProgress == 0) {
            handler.postDelayed(timeoutRunnable, 1000 * 30);
            Log.d("tom", "start flashlight close 30s......" + mode);
        } else if (timerProgress == 1) {
            handler.postDelayed(timeoutRunnable, 1000 * 60);
            Log.d("tom", "start flashlight close 60s......" + mode);
        } else if (timerProgress == 2) {
            handler.postDelayed(timeoutRunnable, 1000 * 60 * 5);
            Log.d("tom", "start flashlight close 5*60s......" + mode);
        } else if (timerProgress == 3) {
            handler.postDelayed(timeoutRunnable, 1000 * 60 * 10);
            Log.d("tom", "start flashlight close 10*60s......" + mode);
        }
        if (mode == 4) {
            EventBus.getDefault().post(FlashEventFactory.create(true, true, mode));
        } else {
            EventBus.getDefault().post(FlashEventFactory.create(true, mode));
        }

    }

    /**
     * Logs only while the switch is on, and only when the mode differs from the last one logged.
     * Selecting mode 2, then 2 again, then 0 gives two events. Mode 4 logs lig_sos; modes 0..3 log
     * lig_sp with the mode as the last argument.
     */
    private void trackFlashStats(int mode) {
        if (mMainBtnFlashOpen.isOn()) {
            if (lastSosMode == -1
                    || lastSosMode != mode) {
                lastSosMode = mode;
                if (mode == 4) {
                    StatisticsLogger.logEvent(getContext().getApplicationContext(), "lig_sos", 1);
                } else if (mode == 0) {
                    StatisticsLogger.logEvent(getContext().getApplicationContext(), "lig_sp", 1, 0);
                } else if (mode == 1) {
                    StatisticsLogger.logEvent(getContext().getApplicationContext(), "lig_sp", 1, 1);
                } else if (mode == 2) {
                    StatisticsLogger.logEvent(getContext().getApplicationContext(), "lig_sp", 1, 2);
                } else if (mode == 3) {
                    StatisticsLogger.logEvent(getContext().getApplicationContext(), "lig_sp", 1, 3);
                }
            }
        }
    }

    /**
     * When the switch reads on, it increments the persisted on-click counter. Every call logs
     * lig_open or lig_close according to the switch state.
     */
    private void trackSwitchClick() {
        if (mMainBtnFlashOpen.isOn()) {
            int times = PreferenceStore.getInstance("default_sharepreferences_file_name").getInt("CLICK_SWITCH_BUTTON_ON", 0);
            PreferenceStore.getInstance("default_sharepreferences_file_name").putInt("CLICK_SWITCH_BUTTON_ON", ++times);
        }

        StatisticsLogger.logEvent(getContext().getApplicationContext(), mMainBtnFlashOpen.isOn() ?
                "lig_open" : "lig_close", 1);
    }

    private void clearBindings() {

    }

    /**
     * Listen for gallery pick event.
     */
    @Override
    public void onGalleryPick(NoFlingGallery gallery, int position) {
        // The picked gallery position is used directly as the flash mode.
        startFlashWithTimer(position);
        hideGuideView();
    }

    public static void sendOpenBroadcast(Context c) {
        Intent intent = new Intent();
        // Restricted to this app's package, so only receivers inside the app get it, such as
        // NotifyReceiver while the fragment is started.
        intent.setAction("com.alvilix.fastestflashlightflashlight.open.from.notify");
        intent.setPackage("com.alvilix.fastestflashlight");
        c.sendBroadcast(intent);
    }

    /**
     * Listen for flash mode selection event.
     */
    @Override
    public void onFlashModeSelected(int mode) {
        // Reached from the left arc, from the SOS button with mode 4 and from the mode selector.
        // Each call restarts the auto-off timer and hides the guide view.
        startFlashWithTimer(mode);
        hideGuideView();
    }

    class NotifyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the open-from-notification action has an effect: it marks that the next state
            // event follows a notification open.
            switch (intent.getAction()) {
                case "com.alvilix.fastestflashlightflashlight.open.from.notify":
                    notifyPending = true;
                    break;
                default:
                    break;
            }
        }
    }

    private void hideGuideTab() {
        // Hides the guide tab the first time the flash comes on and persists that, so later
        // launches skip it. hideGuideView below instead hides the view whenever it is visible and
        // saves nothing.
        if (mGuideView != null && !PreferenceStore.getInstance("welcome")
                .getBoolean("is_guide_tab_shown")) {
            PreferenceStore.getInstance("welcome").putBoolean("is_guide_tab_shown", true);
            mGuideView.setVisibility(View.GONE);
        }
    }

    public void hideGuideView() {
        if (mGuideView != null && mGuideView.getVisibility() == View.VISIBLE) {
            mGuideView.clearAnimation();
            mGuideView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onThemeChanged(Theme theme) {
        applyTheme(theme);
    }

    public void applyTheme(Theme t) {
        // A null theme is ignored; otherwise the root gets the background resource the theme gives
        // for index 2.
        if (t != null) {
            mRootLayout.setBackgroundResource(t.getBackgroundRes(2));
        }
    }

    public void showShuffle() {
        // Does nothing while a shuffle is already up. Otherwise it attaches a full-size shuffle
        // view, starts loading an ad for position 3 and runs a 20 s countdown ticking every
        // second. The countdown tries showAd on its third tick and gives up when it finishes.
        if (shuffleView == null) {
            shuffleView = new ShuffleView(getContext());
            shuffleView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            shuffleView.attach(getActivity());
            shuffleView.start();
            loadShuffleAds();

            if (adTimer != null) {
                adTimer.cancel();
            }
            adTimer = new AdCountdownTimer(20000, 1000);
            adTimer.start();
        }
    }

    private void loadShuffleAds() {
        // Each shuffle uses a fresh loader that reports back to this fragment. adShown is reset so
        // onFinish can tell whether this round displayed anything.
        adShown = false;
        AdsLoader loader = new AdsLoader(getContext());
        loader.setPosition(3);
        loader.setListener(this);
        loader.load();
    }

    @Override
    public void onAdLoaded(Object adObj) {
        // Only stores the ad; displaying it waits for the countdown's third tick.
        this.adObject = adObj;
        Log.d("FlashFragment", "onCommerceAdLoadComplete() adObj ==" + adObject);
    }

    @Override
    public void onAdFailed(Object adObj) {
        // Hides the ad wrapper if the view is still bound; adObject keeps any earlier ad.
        if (mAdWrapperView != null) {
            mAdWrapperView.setVisibility(View.GONE);
        }
    }

    /**
     * Without a loaded ad, it only shows a toast and lets the countdown run on. Otherwise it marks
     * the ad as shown, stops the shuffle and the countdown, and logs an impression. It then lays
     * the ad out by type: an express view is centred in the wrapper, and a Facebook native ad
     * fills the curtain layout.
     */
    private void showAd() {
        Log.d("FlashFragment", "showAD()");
        if (adObject == null) {
            Log.d("FlashFragment", "showAD() adObj == null");
            showNoAdsToast();
            return;
        }
        mAdWrapperView.setVisibility(View.VISIBLE);
        adShown = true;
        cancelShuffle();
        int type = -1;
        if (adObject instanceof NativeAd) {
            type = 5;
            AnalyticsTracker.getInstance(AppApplication.getAppContext()).trackImpression(3, "fb");
        } else if (adObject instanceof NativeExpressAdView) {//admob model
            AnalyticsTracker.getInstance(AppApplication.getAppContext()).trackImpression(3, "admob_express");
            type = 1;
        }
        Log.d("FlashFragment", "showAD() adType ==" + type);
        if (type == 1) {
            View v = (View) adObject;
            // A view can have only one parent, so it is removed from its old parent before
            // addView.
            if (v.getParent() != null) {
                ((ViewGroup) (v.getParent())).removeView(v);
            }
            mAdView.setVisibility(View.GONE);
            v.setVisibility(View.VISIBLE);
            // Existing layout params are reused, with the centring rule added; new wrap-content
            // params are built only when the view has none.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();
            if (params == null) {
                params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            } else {
                params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            }
            mAdWrapperView.addView(v, params);
            shownAdView = v;
            mAdWrapperView.setVisibility(View.VISIBLE);
        } else if (type == 2
                || type == 3) {
            View v = (View) adObject;
            if (v.getParent() != null) {
                ((ViewGroup) (v.getParent())).removeView(v);
            }
            mAdView.setVisibility(View.GONE);
            shownAdView = v;
            mAdWrapperView.addView(v);
            mAdWrapperView.setVisibility(View.VISIBLE);
        } else if (type == 5) {
            // Images and text from any earlier native ad are cleared before the new ones are
            // filled in, so a slow image download does not leave the old picture showing.
            ImageView adIcon = (ImageView) mAdView.findViewById(R.id.banner_bottom);
            adIcon.setImageDrawable(null);
            adIcon = (ImageView) mAdView.findViewById(R.id.banner_top);
            adIcon.setImageDrawable(null);

            adIcon = (ImageView) mAdView.findViewById(R.id.curtain_ad_icon);
            adIcon.setImageDrawable(null);

            TextView tt = (TextView) mAdView.findViewById(R.id.curtain_ad_name);
            tt.setText("");

            tt = (TextView) mAdView.findViewById(R.id.curtain_ad_desc);
            tt.setText("");

            NativeAd adNative = (NativeAd) adObject;
            NativeAd.downloadAndDisplayImage(adNative.getAdCoverImage(), (ImageView) mAdView.findViewById(R.id.banner_bottom));
            NativeAd.downloadAndDisplayImage(adNative.getAdCoverImage(), (ImageView) mAdView.findViewById(R.id.banner_top));
            NativeAd.downloadAndDisplayImage(adNative.getAdIcon(), (ImageView) mAdView.findViewById(R.id.curtain_ad_icon));
            ((TextView) mAdView.findViewById(R.id.curtain_ad_name)).setText(adNative.getAdTitle());


            ((TextView) mAdView.findViewById(R.id.curtain_ad_button)).setText(adNative.getAdCallToAction());
            ((TextView) mAdView.findViewById(R.id.curtain_ad_desc)).setText(adNative.getAdBody());

            // The close icon hides only the wrapper; adShown stays true until resetAds runs.
            mAdView.findViewById(R.id.ad_close_icon).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mAdWrapperView.setVisibility(View.GONE);
                }
            });

            //fb ad click region.
            List<View> adClickables = Arrays.asList(mAdView.findViewById(R.id.banner_bottom),
                    mAdView.findViewById(R.id.banner_top),
                    mAdView.findViewById(R.id.curtain_ad_icon),
                    mAdView.findViewById(R.id.curtain_ad_button),
                    mAdView.findViewById(R.id.curtain_ad_desc),
                    mAdView.findViewById(R.id.curtain_ad_name));

            // The AdChoices badge is inserted first in its container. registerViewForInteraction
            // ties the listed views to the ad for click handling, with the wrapper as the ad's
            // container.
            AdChoicesView adChoicesView = new AdChoicesView(getActivity(), adNative, true);
            RelativeLayout adChoicesParent = (RelativeLayout) mAdView.findViewById(R.id.adchoice);
            adChoicesParent.addView(adChoicesView, 0);

            adNative.registerViewForInteraction(mAdWrapperView, adClickables);
            //end fb region.

            if (!((TextView) mAdView.findViewById(R.id.curtain_ad_name)).getText().equals("")
                    && !((TextView) mAdView.findViewById(R.id.curtain_ad_button)).getText().equals("")) {

                // Reached only when both the title and the call-to-action came back non-empty. It
                // then replaces any express view still showing and plays the dialog enter
                // animation.
                mAdWrapperView.setVisibility(View.VISIBLE);
                if (shownAdView != null && shownAdView.getVisibility() == View.VISIBLE) {
                    shownAdView.setVisibility(View.GONE);
                    mAdWrapperView.removeView(shownAdView);
                }
                mAdView.setVisibility(View.VISIBLE);
                mAdView.clearAnimation();
                mAdView.startAnimation(createEnterAnimation());
            }
        }
    }

    private Animation createEnterAnimation() {
        return AnimationUtils.loadAnimation(getContext(), R.anim.base_dialog_enter);
    }

    private void showNoAdsToast() {
        Toast.makeText(getContext(), getString(R.string.shuffle_no_ads_title), Toast.LENGTH_SHORT).show();
    }

    public boolean isShuffleActive() {
        // True while the shuffle is showing or an ad is displayed; resetAds clears both.
        return (shuffleView != null && shuffleView.isShowing()) || adShown;
    }

    public void resetAds() {
        // Stops a running shuffle and hides a displayed ad; each part is checked on its own, so
        // either can be active without the other.
        if (shuffleView != null && shuffleView.isShowing()) {
            cancelShuffle();
        }
        if (adShown) {
            adShown = false;
            mAdWrapperView.setVisibility(View.GONE);
        }
    }

    private void cancelShuffle() {
        // Both parts are null-checked, so a call when nothing is running has no effect. Cancelling
        // the timer also keeps its onFinish from running.
        if (shuffleView != null) {
            shuffleView.stop();
            shuffleView.detach(getActivity());
            shuffleView = null;
        }
        if (adTimer != null) {
            adTimer.cancel();
            adTimer = null;
        }
    }

    class AdCountdownTimer extends CountDownTimer {
        /**
         * Counts onTick calls in mTotalSeconds instead of using the remaining time.
         */
        int mTotalSeconds = 0;

        public AdCountdownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Only the third tick shows the ad. Later ticks do nothing because the count has
            // passed 3, and a displayed ad cancels the timer anyway.
            mTotalSeconds++;
            if (mTotalSeconds == 3) {
                Log.d("FlashFragment", " onTick showAd()");
                showAd();
            }
        }

        @Override
        public void onFinish() {
            Log.d("FlashFragment", " MyCountDown onFinish()");
            // Shows a toast only if no ad appeared and the activity is still alive, then tears
            // down the shuffle in either case.
            if (!adShown && getActivity() != null && !getActivity().isFinishing()) {
                showNoAdsToast();
            }
            cancelShuffle();
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Seek View
    ///////////////////////////////////////////////////////////////////////////
    @Override
    public void onSeekDelta(FlashSeekView v, int flag, int d) {
        // Applies the delta relative to the slider's current progress.
        mSeekView.setProgress(mSeekView.getProgress() + d);
    }

    @Override
    public void onBrightnessChange(float brightness) {
        // Writes the brightness into the shared windowParams and adds FLAG_KEEP_SCREEN_ON. The
        // window is updated unless the fragment is detached, but the values stay in windowParams
        // either way.
        windowParams.screenBrightness = brightness;
        windowParams.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        if (!isDetached()) {
            getActivity().getWindow().setAttributes(windowParams);
        }
    }

    private void setFlashNaviOn() {
        // While the screen light is on, the battery icon and the banner are hidden and the tab
        // switches to its on look; setFlashNaviOff reverses each of these.
        mPowerSaverIcon.setVisibility(View.INVISIBLE);
        adMobBanner.setVisibility(View.GONE);
        mFlashNaviText.setTextColor(Color.BLACK);
        mFlashNaviText.setText(getString(R.string.main_navi_siwtch));
        mFlashNaviIcon.setImageResource(R.drawable.ic_tab_flashlight1_on);
    }

    private void setFlashNaviOff() {
        mPowerSaverIcon.setVisibility(View.VISIBLE);
        adMobBanner.setVisibility(View.VISIBLE);
        mFlashNaviText.setTextColor(Color.WHITE);
        mFlashNaviText.setText(getString(R.string.main_navi_siwtch2));
        mFlashNaviIcon.setImageResource(R.drawable.ic_tab_flashlight1_off);
    }

    /**
     * Posts the setup to the main thread. There it initializes the mobile ads SDK with the
     * position-10 unit id, adds the smart banner to ad_view_wrapper and starts the request. The
     * synchronized modifier covers only the posting, not the work that runs later.
     */
    private synchronized void loadBannerAd() {
        AppApplication.postOnMainThread(new Runnable() {
            @Override
            public void run() {
                final String adId = AdIdConfig.getAdUnitId(10);
                AppLogger.log("home_banner", "start to load home banner adId=" + adId);
                MobileAds.initialize(AppApplication.getAppContext(), adId);
                RelativeLayout adMobLO = (RelativeLayout) mRootLayout.findViewById(R.id.ad_view_wrapper);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);

                adMobBanner.setAdUnitId(adId);
                adMobBanner.setAdSize(AdSize.SMART_BANNER);
                adMobBanner.setLayoutParams(params);
                adMobLO.addView(adMobBanner);
                adMobBanner.setAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        AppLogger.log("home_banner", "load loadAdmob fail  mAdPositionId = 10  errorCode" + errorCode);
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();

                        if (mRootLayout != null) {
                            LinearLayout l = (LinearLayout) mRootLayout.findViewById(R.id.main_navi_layout);
                            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) l.getLayoutParams();
                            AppLogger.log("home_banner", String.format("ad layout , width=%d, height=%d", adMobBanner.getWidth(), adMobBanner.getHeight()));
                            // Lifts the navigation bar above the loaded banner plus 40 px; for
                            // example, a 150 px banner gives a 190 px bottom margin. This is
                            // skipped once the root view is no longer bound.
                            lp.bottomMargin = adMobBanner.getHeight() + 40;
                            l.setLayoutParams(lp);
                        }
                        AppLogger.log("home_banner", "load loadAdmob success mAdPositionId = 10");
                        try {
                            AnalyticsTracker.getInstance(AppApplication.getAppContext()).trackLoad(10, "admob_express");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onAdOpened() {
                        AnalyticsTracker.getInstance(AppApplication.getAppContext()).trackClick(10, "admob_express");
                    }
                });
                AdRequest adRequest = new AdRequest.Builder().build();
                adMobBanner.loadAd(adRequest);
            }
        });
    }
}
