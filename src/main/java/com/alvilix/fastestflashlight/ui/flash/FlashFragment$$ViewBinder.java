/*
 * Connects a FlashFragment to the views of its inflated layout. bind looks up each required view
 * id in the source, casts the view to the type of the matching fragment field and stores it.
 * unbind later sets the same 25 fields back to null. Any code that reads these fields has to run
 * between the two calls, because outside that window every field is null. ButterKnife reaches both
 * methods through its ViewBinder interface, and the fragment triggers them from setupViews and
 * onDestroyView.
 */
package com.alvilix.fastestflashlight.ui.flash;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.alvilix.fastestflashlight.R;
import com.alvilix.fastestflashlight.widget.ScreenLightView;
import com.alvilix.fastestflashlight.widget.SeekArc;
import com.alvilix.fastestflashlight.widget.SwitchButton;
import com.alvilix.fastestflashlight.widget.cursors.CursorSelectView;

/**
 * The type parameter lets one binder serve FlashFragment and any subclass of it, since only fields
 * declared on FlashFragment are touched.
 */
public class FlashFragment$$ViewBinder<T extends FlashFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // One local is reused for every lookup; each value is consumed by the assignment right
        // after it, so nothing depends on it from one pair to the next.
        View view;
        // findRequiredView throws when the id is absent from the source, so a layout missing any
        // of these ids cannot be bound at all; the quoted field text only feeds that error
        // message.
        view = finder.findRequiredView(source, R.id.main_flash_root_layout, "field 'mRootLayout'");
        // Fields declared as plain View take the looked-up view as it is; only fields with a
        // narrower declared type go through castView.
        target.mRootLayout = view;
        view = finder.findRequiredView(source, R.id.main_iv_flash_house, "field 'mMainIvFlashHouse'");
        // castView hands back the view typed as the field's declared class, here ImageView, and
        // repeats the id and field text so a failed cast can report which field it was.
        target.mMainIvFlashHouse = finder.castView(view, R.id.main_iv_flash_house, "field 'mMainIvFlashHouse'");
        view = finder.findRequiredView(source, R.id.toolbar_title, "field 'mToolbarTitle'");
        target.mToolbarTitle = finder.castView(view, R.id.toolbar_title, "field 'mToolbarTitle'");
        view = finder.findRequiredView(source, R.id.main_cursor_select, "field 'mCursorSelectView'");
        target.mCursorSelectView = finder.castView(view, R.id.main_cursor_select, "field 'mCursorSelectView'");
        view = finder.findRequiredView(source, R.id.main_fl_flash_house, "field 'mMainFlFlashHouse'");
        target.mMainFlFlashHouse = view;
        view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
        target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
        view = finder.findRequiredView(source, R.id.main_btn_flash_open, "field 'mMainBtnFlashOpen'");
        target.mMainBtnFlashOpen = finder.castView(view, R.id.main_btn_flash_open, "field 'mMainBtnFlashOpen'");
        view = finder.findRequiredView(source, R.id.main_toolbar_menu_setting, "field 'mMenuSetting'");
        target.mMenuSetting = finder.castView(view, R.id.main_toolbar_menu_setting, "field 'mMenuSetting'");
        view = finder.findRequiredView(source, R.id.main_toolbar_menu_setting_reddot, "field 'mReddotView'");
        target.mReddotView = finder.castView(view, R.id.main_toolbar_menu_setting_reddot, "field 'mReddotView'");
        view = finder.findRequiredView(source, R.id.use_tip_tab, "field 'mGuideView'");
        target.mGuideView = view;
        view = finder.findRequiredView(source, R.id.shuffle_icon_layout, "field 'mShuffleIconView'");
        target.mShuffleIconView = view;
        view = finder.findRequiredView(source, R.id.curtain_ad_layout, "field 'mAdView'");
        target.mAdView = view;
        view = finder.findRequiredView(source, R.id.power_saving_ad_wrapper, "field 'mAdWrapperView'");
        target.mAdWrapperView = finder.castView(view, R.id.power_saving_ad_wrapper, "field 'mAdWrapperView'");
        view = finder.findRequiredView(source, R.id.main_toolbar_powersaver, "field 'mPowerSaverIcon'");
        target.mPowerSaverIcon = view;
        view = finder.findRequiredView(source, R.id.shadows_left, "field 'mShadowLeft'");
        target.mShadowLeft = finder.castView(view, R.id.shadows_left, "field 'mShadowLeft'");
        view = finder.findRequiredView(source, R.id.shadows_right, "field 'mShadowRight'");
        target.mShadowRight = finder.castView(view, R.id.shadows_right, "field 'mShadowRight'");
        view = finder.findRequiredView(source, R.id.main_navi_flashlight, "field 'mFlashNavi'");
        target.mFlashNavi = view;
        view = finder.findRequiredView(source, R.id.main_sos_btn_view, "field 'mSOSView'");
        target.mSOSView = finder.castView(view, R.id.main_sos_btn_view, "field 'mSOSView'");
        view = finder.findRequiredView(source, R.id.main_navi_flashlight_text, "field 'mFlashNaviText'");
        target.mFlashNaviText = finder.castView(view, R.id.main_navi_flashlight_text, "field 'mFlashNaviText'");
        view = finder.findRequiredView(source, R.id.main_navi_flashlight_icon, "field 'mFlashNaviIcon'");
        target.mFlashNaviIcon = finder.castView(view, R.id.main_navi_flashlight_icon, "field 'mFlashNaviIcon'");
        view = finder.findRequiredView(source, R.id.seekarc_l, "field 'mSeekArcL'");
        target.mSeekArcL = finder.castView(view, R.id.seekarc_l, "field 'mSeekArcL'");
        view = finder.findRequiredView(source, R.id.seekarc_r, "field 'mSeekArcR'");
        target.mSeekArcR = finder.castView(view, R.id.seekarc_r, "field 'mSeekArcR'");
        view = finder.findRequiredView(source, R.id.main_toolbar_icamera, "field 'miCameraIcon'");
        target.miCameraIcon = view;
        view = finder.findRequiredView(source, R.id.main_toolbar_recommed, "field 'mRecommedIcon'");
        target.mRecommedIcon = view;
        view = finder.findRequiredView(source, R.id.screen_flash_seekview, "field 'mSeekView'");
        target.mSeekView = finder.castView(view, R.id.screen_flash_seekview, "field 'mSeekView'");
    }

    @Override
    public void unbind(T target) {
        // Clearing every bound field drops the fragment's references to the destroyed view
        // hierarchy while the fragment instance lives on; this list must stay in step with the
        // fields assigned in bind.
        target.mRootLayout = null;
        target.mMainIvFlashHouse = null;
        target.mToolbarTitle = null;
        target.mCursorSelectView = null;
        target.mMainFlFlashHouse = null;
        target.mToolbar = null;
        target.mMainBtnFlashOpen = null;
        target.mMenuSetting = null;
        target.mReddotView = null;
        target.mGuideView = null;
        target.mShuffleIconView = null;
        target.mAdView = null;
        target.mAdWrapperView = null;
        target.mPowerSaverIcon = null;
        target.mShadowLeft = null;
        target.mShadowRight = null;
        target.mFlashNavi = null;
        target.mSOSView = null;
        target.mFlashNaviText = null;
        target.mFlashNaviIcon = null;
        target.mSeekArcL = null;
        target.mSeekArcR = null;
        target.miCameraIcon = null;
        target.mRecommedIcon = null;
        target.mSeekView = null;
    }
}
