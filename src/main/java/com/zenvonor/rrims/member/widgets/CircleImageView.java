/*
 * Draws the view's drawable as a disc. onDraw turns the drawable into a bitmap through toBitmap,
 * scales it so it covers the square on the smaller content side, centres it on the padded content
 * area and paints a circle with a bitmap shader. The superclass drawing is never called, so only
 * the circle appears.
 */
package com.zenvonor.rrims.member.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that shows its picture cropped to a centred circle.
 */
public class CircleImageView extends ImageView {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix matrix = new Matrix();

	public CircleImageView(Context context) {
		super(context);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Bitmap bitmap = toBitmap(getDrawable());
		float w = getWidth() - getPaddingLeft() - getPaddingRight();
		float h = getHeight() - getPaddingTop() - getPaddingBottom();
		// Nothing is drawn when there is no drawable or no content area left after padding.
		if (bitmap == null || w <= 0 || h <= 0) {
			return;
		}
		// For a 200x100 content area and a 400x300 bitmap, size is 100 and scale is max(0.25,
		// 0.333)=0.333, so the bitmap becomes 133x100 and its sides beyond the circle are cut off.
		float size = Math.min(w, h);
		// Centre-crop the picture onto the circle's square.
		float scale = Math.max(size / bitmap.getWidth(), size / bitmap.getHeight());
		float cx = getPaddingLeft() + w / 2, cy = getPaddingTop() + h / 2;
		matrix.setScale(scale, scale);
		// Shifts the scaled bitmap so its centre lands on the circle's centre (cx, cy).
		matrix.postTranslate(cx - bitmap.getWidth() * scale / 2, cy - bitmap.getHeight() * scale / 2);
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		shader.setLocalMatrix(matrix);
		paint.setShader(shader);
		canvas.drawCircle(cx, cy, size / 2, paint);
	}

	private Bitmap toBitmap(Drawable d) {
		if (d == null) {
			return null;
		}
		if (d instanceof BitmapDrawable) {
			return ((BitmapDrawable) d).getBitmap();
		}
		// Drawables with no intrinsic size, such as plain colours, are rendered at the view's own
		// size.
		int bw = d.getIntrinsicWidth() > 0 ? d.getIntrinsicWidth() : getWidth();
		int bh = d.getIntrinsicHeight() > 0 ? d.getIntrinsicHeight() : getHeight();
		if (bw <= 0 || bh <= 0) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(bw, bh, Bitmap.Config.ARGB_8888);
		// The bounds are saved and restored so the drawable's placement in the ImageView is not
		// changed by this off-screen render.
		Rect old = d.copyBounds();
		d.setBounds(0, 0, bw, bh);
		d.draw(new Canvas(bitmap));
		d.setBounds(old);
		return bitmap;
	}
}
