/*
 * Holds two picture helpers. One shows the member's face through Universal Image Loader, with a
 * default picture chosen from the member's sex. The other draws text as a QR code bitmap with
 * ZXing.
 */
package com.zenvonor.rrims.member.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenvonor.rrims.member.R;
import com.zenvonor.rrims.member.beans.Member;

import java.util.Collections;

public class ImageHelper {

    /**
     * Shows the member's uploaded face, or the default picture for the member's sex ("1" woman)
     * when there is none or it fails to load.
     */
    public static void getFaceImageView(Context context, Member member, ImageView imageView) {
        // Picked first because it serves as the blank, loading and failure picture.
        int defaultId = Constants.SEX_FEMALE.equals(member.getSex()) ? R.drawable.pic_default_woman : R.drawable.pic_default_man;
        String image = member.getImage();
        // A blank name gives the default at once, with no request.
        if (image == null || image.trim().isEmpty()) {
            imageView.setImageResource(defaultId);
            return;
        }
        // ImageLoader must be initialized before this call, as the library requires, or
        // displayImage throws.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(defaultId)
                .showImageOnFail(defaultId)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        // The URL is the face base URL followed directly by the stored file name.
        ImageLoader.getInstance().displayImage(Urls.getURL_getFaceImage() + image, imageView, options);
    }

    /**
     * The text as a black-on-white QR code of the given size; null when there is no text.
     */
    public static Bitmap create2DCoderBitmap(String content, int width, int height) {
        if (content == null || content.isEmpty()) {
            return null;
        }
        BitMatrix matrix;
        try {
            // The UTF-8 hint lets non-ASCII text encode. The matrix can be larger than width by
            // height when the code needs more modules.
            matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height,
                    Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
        } catch (WriterException e) {
            return null;
        }
        // The matrix size is used, not the requested size, since the two can differ.
        int w = matrix.getWidth();
        int h = matrix.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Row-major index: with w 200, the module at x 3, y 2 goes to 403.
                pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        // ARGB_8888 takes four bytes per pixel.
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }
}
