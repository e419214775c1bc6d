// Stand-in for ShareSDK's entry class: there is no sharing service to set up, so initSDK only keeps
// the application context.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
    private static Context context;

    public static void initSDK(Context ctx) {
        context = ctx.getApplicationContext();
    }
}
