/*
 * Keeps one process-wide ProgressDialogBar, built from the context passed on the first getInstance
 * call. Later contexts are ignored until destroyProgressBar clears the instance.
 */
package com.alvaza.platform.sdk.dialog;

import android.content.Context;

public class ProgressBarFactory {
    private ProgressDialogBar progressDialogBar;

    private static ProgressBarFactory instance;

    private ProgressBarFactory(Context context) {
        progressDialogBar = new ProgressDialogBar(context);
    }

    /**
     * The method is synchronized, so concurrent first calls create only one instance.
     */
    public synchronized static ProgressBarFactory getInstance(Context context) {
        if (instance == null) {
            instance = new ProgressBarFactory(context);
        }
        return instance;
    }

    public void show() {
        progressDialogBar.show();
    }

    public void dismiss() {
        progressDialogBar.dismiss();
    }

    public static void destroyProgressBar(){
        if(instance != null){
            // Only the reference is dropped; a dialog still showing is not dismissed here.
            instance = null;
        }
    }
}
