// Stand-in for xUtils 2's BitmapUtils: hands image loading on to Universal Image Loader, with the
// configured loading and failure pictures.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.imageaware.ViewAware;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class BitmapUtils {
    private final Context context;
    private int loadingImage;
    private int loadFailedImage;

    public BitmapUtils(Context context) {
        this.context = context;
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
        }
    }

    public BitmapUtils configDefaultLoadingImage(int resId) {
        loadingImage = resId;
        return this;
    }

    public BitmapUtils configDefaultLoadFailedImage(int resId) {
        loadFailedImage = resId;
        return this;
    }

    /** Shows the picture in an ImageView, or as the background of any other view. */
    public void display(View container, String uri) {
        display(container, uri, null);
    }

    /** With a callback, the view is left alone and the callback shows the bitmap. */
    public <T extends View> void display(final T container, final String uri, final BitmapLoadCallBack<T> callBack) {
        final Target target = callBack == null && container instanceof ImageView
                ? null : new Target(container, callBack == null);
        ImageAware aware = target != null ? target : new ImageViewAware((ImageView) container);
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(loadingImage)
                .showImageOnFail(loadFailedImage)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer((bitmap, imageAware, loadedFrom) -> {
                    if (imageAware == target) {
                        target.from = loadedFrom == LoadedFrom.MEMORY_CACHE ? BitmapLoadFrom.MEMORY_CACHE
                                : loadedFrom == LoadedFrom.DISC_CACHE ? BitmapLoadFrom.DISK_CACHE : BitmapLoadFrom.URI;
                    }
                    imageAware.setImageBitmap(bitmap);
                })
                .build();
        String source = uri != null && uri.startsWith("/") ? "file://" + uri : uri;
        ImageLoader.getInstance().displayImage(source, aware, options, callBack == null ? null : new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                if (bitmap == null) {
                    onLoadingFailed(imageUri, view, null);
                } else {
                    // The callback always gets a new, empty BitmapDisplayConfig, whereas xUtils
                    // hands over the display config that was actually used for the load.
                    callBack.onLoadCompleted(container, uri, bitmap, new BitmapDisplayConfig(), target.from);
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                callBack.onLoadFailed(container, uri,
                        loadFailedImage == 0 ? null : context.getResources().getDrawable(loadFailedImage));
            }
        });
    }

    public void clearCache() {
        ImageLoader.getInstance().clearMemoryCache();
        ImageLoader.getInstance().clearDiskCache();
    }

    /** Used by PauseOnScrollListener. */
    public void pauseTask() {
        ImageLoader.getInstance().pause();
    }

    public void resumeTask() {
        ImageLoader.getInstance().resume();
    }

    /** A view target for Universal Image Loader that sets the background, or nothing (callback case). */
    private static class Target extends ViewAware {
        private final boolean draw;
        BitmapLoadFrom from = BitmapLoadFrom.URI;

        Target(View view, boolean draw) {
            super(view);
            this.draw = draw;
        }

        @Override
        protected void setImageDrawableInto(Drawable drawable, View view) {
            if (draw) {
                view.setBackgroundDrawable(drawable);
            }
        }

        @Override
        protected void setImageBitmapInto(Bitmap bitmap, View view) {
            if (draw) {
                view.setBackgroundDrawable(new BitmapDrawable(view.getResources(), bitmap));
            }
        }
    }
}
