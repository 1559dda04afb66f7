/*
 * A one-button alert dialog set up through its Builder. The builder writes the message resource,
 * the button text resource and the OK listener straight into a new SettingDialog's fields, and
 * onCreateDialog reads them when the dialog is shown. These values must therefore be set before
 * the dialog is shown; unset fields stay 0 and null.
 */
package com.alvilix.fastestflashlight.ui.setting;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

/**
 * A message with one OK button; OK runs its listener and closes the dialog.
 */
public class SettingDialog extends DialogFragment {

    private int mContentRes;
    private int mOkTextRes;
    private View.OnClickListener mOkListener;

    public static Builder newBuilder() {
        return new Builder();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(mContentRes)
                .setPositiveButton(mOkTextRes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The positive button is looked up by its which code and passed on as the
                        // View, so the caller's View.OnClickListener receives the actual button.
                        // AlertDialog dismisses itself after the handler returns.
                        mOkListener.onClick(((AlertDialog) dialog).getButton(which));
                    }
                })
                .create();
    }

    public static class Builder {

        /**
         * Each Builder owns a single dialog instance, and build returns that same instance every
         * time it is called.
         */
        private final SettingDialog mDialog = new SettingDialog();

        public Builder setContent(int contentRes) {
            mDialog.mContentRes = contentRes;
            return this;
        }

        public Builder setOkButton(int textRes, View.OnClickListener listener) {
            mDialog.mOkTextRes = textRes;
            mDialog.mOkListener = listener;
            return this;
        }

        public SettingDialog build() {
            return mDialog;
        }
    }
}
