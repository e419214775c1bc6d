// Stand-in for xUtils 2's BitmapDisplayConfig: handed to BitmapLoadCallBack; the app reads nothing from it.
package com.lidroid.xutils.bitmap;

/**
 * Empty here; the xUtils class carries display settings.
 */
public class BitmapDisplayConfig {
}
