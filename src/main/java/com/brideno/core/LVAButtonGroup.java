/*
 * Reads an activity's display metrics to give the screen size as a pixel array, width first.
 */
package com.brideno.core;

import android.app.Activity;
import android.util.DisplayMetrics;

public class LVAButtonGroup {

    /**
     * The screen's width and height in pixels.
     */
    public static int[] getScreenSize(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }
}
