package com.zenvonor.rrims.member.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

public class Tools {

    /**
     * True when a network connection is up.
     */
    public static boolean checkNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no service or no active network, the answer is false.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Rounds to the nearest int.
     */
    public static int floatToInt(float f) {
        // Halves round up: 2.5 gives 3, and -2.5 gives -2.
        return Math.round(f);
    }

    /**
     * True when external storage is mounted.
     */
    public static boolean hasSdcard() {
        // Only MEDIA_MOUNTED counts; storage mounted read-only gives false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
