package com.alvilix.fastestflashlight.ui.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Builds a screen in one order: the subclass inflates its view, binds it in setupViews, then
 * loads its data. All of it happens in onCreateView, so bound views exist before onViewCreated.
 */
public abstract class BaseFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflateView(inflater, container, savedInstanceState);
        setupViews(view);
        initData();
        onSetupFinished();
        return view;
    }

    protected abstract View inflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    protected void setupViews(View view) {
    }

    protected void initData() {
    }

    protected void onSetupFinished() {
    }

    /**
     * Whether the screen offers a way back from its toolbar.
     */
    protected boolean supportsBackNav() {
        return true;
    }

    /**
     * Whether the screen shows a menu in its toolbar.
     */
    protected boolean hasToolbarMenu() {
        return true;
    }
}
