package com.solrito.common.net.impl;

import android.app.AlertDialog;

import java.util.ArrayList;

/**
 * Tracks loading dialogs and keeps at most one tracked dialog showing at a time.
 */
public class Loader {

    private static AlertDialog dialog;

    private static final ArrayList<AlertDialog> LOADERS = new ArrayList<>();


    public static void showLoading(AlertDialog dialog) {
        if (dialog == null) {
            return;
        }

        // A second request while one is showing is dropped, not queued.
        if (isShowing()) {
            return;
        }
        try {
            // The dialog is added before show(), so cancelDialog still reaches it if show()
            // throws. cancelDialog empties the list.
            LOADERS.add(dialog);
            Loader.dialog = dialog;
            dialog.show();
        } catch (Exception e) {
            // failing to show the loading dialog is ignored
        } 
    }

    public static boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public static void cancelDialog() {

        // Cancels every tracked dialog still showing, not only the latest.
        for (final AlertDialog dialog : LOADERS) {
            if (dialog == null) {
                continue;
            }
            if (dialog.isShowing()) {
                try {
                    dialog.cancel();
                } catch (Exception e) {
                    // failing to cancel a loading dialog is ignored
                } 
            }
        }
        // Cancelled dialogs (and their screens) are not kept.
        LOADERS.clear();
    }


}
