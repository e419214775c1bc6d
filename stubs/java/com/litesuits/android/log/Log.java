// Stand-in for LiteCommon's Log: hands on to android.util.Log, skipping a null message
// (android.util.Log throws on one).
package com.litesuits.android.log;

public class Log {

    public static int e(String tag, String msg) {
        return msg == null ? -1 : android.util.Log.e(tag, msg);
    }
}
