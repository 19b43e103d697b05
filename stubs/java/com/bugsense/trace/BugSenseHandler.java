// Stand-in for the BugSense crash-report service, which can't be reached here: it only logs the exception.
package com.bugsense.trace;

import android.util.Log;

public class BugSenseHandler {

    public static void sendException(Exception ex) {
        Log.e("BugSense", "sendException", ex);
    }
}
