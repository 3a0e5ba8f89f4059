package com.solrito.common.crash;

import android.app.Activity;

import java.io.Serializable;

/**
 * Settings of the crash screen. CustomActivityOnCrash fills one in and hands it to
 * DefaultErrorActivity in the launching intent.
 */
public class CaocConfig implements Serializable {

    boolean showRestartButton = true;
    boolean showErrorDetails = true;
    /**
     * The activity the restart button opens; null leaves only closing the app.
     */
    Class<? extends Activity> restartActivityClass;
    /**
     * Image for the crash screen; null keeps the layout's own.
     */
    Integer errorDrawable;

    public boolean isShowRestartButton() {
        return showRestartButton;
    }

    public boolean isShowErrorDetails() {
        return showErrorDetails;
    }

    public Class<? extends Activity> getRestartActivityClass() {
        return restartActivityClass;
    }

    public Integer getErrorDrawable() {
        return errorDrawable;
    }
}
