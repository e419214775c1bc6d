package com.zenvonor.rrims.member.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * ImageView for a big picture: fitted and centred at first, then dragged with one finger and
 * pinch-zoomed with two. The owner forwards the touch events to the mouse* methods.
 */
public class ImageControl extends ImageView {

	/** Told after each gesture whether the picture is now zoomed in beyond its fitted size. */
	public interface ICustomMethod {
		void customMethod(Boolean currentStatus);
	}

	/**
	 * NONE between gestures, DRAG after one finger, ZOOM after a second finger at least 10 px
	 * away.
	 */
	private static final int NONE = 0, DRAG = 1, ZOOM = 2;
	private static final float MAX_ZOOM = 4f;

	private final Matrix matrix = new Matrix();
	private final Matrix savedMatrix = new Matrix();
	private final float[] values = new float[9];
	private Bitmap bitmap;
	private ICustomMethod customMethod;
	private int mode = NONE;
	/**
	 * fitScale is the scale that fits the whole bitmap. It is the lower zoom limit and the "not
	 * zoomed" mark.
	 */
	private float fitScale = 1f, startX, startY, startDist, midX, midY;

	public ImageControl(Context context) {
		super(context);
	}

	public ImageControl(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Shows the bitmap fitted into this view, or into screenW x (screenH - statusBarH) while the
	 * view has no size yet.
	 */
	public void imageInit(Bitmap bitmap, int screenW, int screenH, int statusBarH, ICustomMethod customMethod) {
		this.bitmap = bitmap;
		this.customMethod = customMethod;
		setImageBitmap(bitmap);
		if (bitmap == null) {
			return;
		}
		// setImageMatrix only takes effect with the MATRIX scale type.
		setScaleType(ScaleType.MATRIX);
		if (getWidth() > 0 && getHeight() > 0) {
			fit(getWidth(), getHeight());
		} else {
			// The view is not laid out yet. onSizeChanged refits once it has a size.
			fit(screenW, screenH - statusBarH);
		}
	}

	private void fit(int w, int h) {
		// Unusable sizes fall back to the bitmap's own size, giving fitScale 1.
		if (w <= 0 || h <= 0) {
			w = bitmap.getWidth();
			h = bitmap.getHeight();
		}
		// E.g. a 2000x1000 bitmap in 1000x1000: fitScale 0.5 and a vertical offset of (1000 - 500)
		// / 2 = 250.
		fitScale = Math.min((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
		matrix.setScale(fitScale, fitScale);
		matrix.postTranslate((w - bitmap.getWidth() * fitScale) / 2, (h - bitmap.getHeight() * fitScale) / 2);
		setImageMatrix(matrix);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (bitmap != null) {
			fit(w, h);
		}
	}

	public void mouseDown(MotionEvent event) {
		// Moves apply their offset to this snapshot, so they don't add up from event to event.
		savedMatrix.set(matrix);
		startX = event.getX();
		startY = event.getY();
		mode = DRAG;
	}

	public void mousePointDown(MotionEvent event) {
		if (event.getPointerCount() < 2) {
			return;
		}
		startDist = spacing(event);
		// startDist is the divisor in mouseMove. Fingers under 10 px apart don't start a zoom and
		// the mode stays as it was.
		if (startDist > 10f) {
			savedMatrix.set(matrix);
			midX = (event.getX(0) + event.getX(1)) / 2;
			midY = (event.getY(0) + event.getY(1)) / 2;
			mode = ZOOM;
		}
	}

	public void mouseMove(MotionEvent event) {
		if (bitmap == null) {
			return;
		}
		if (mode == DRAG) {
			matrix.set(savedMatrix);
			matrix.postTranslate(event.getX() - startX, event.getY() - startY);
		} else if (mode == ZOOM && event.getPointerCount() >= 2) {
			savedMatrix.getValues(values);
			// The ratio is taken against the scale at gesture start. E.g. start 0.5 and fingers
			// 100 to 300 px apart gives 1.5, clamped to fitScale..4 x fitScale.
			float target = values[Matrix.MSCALE_X] * spacing(event) / startDist;
			target = Math.max(fitScale, Math.min(fitScale * MAX_ZOOM, target));
			float s = target / values[Matrix.MSCALE_X];
			matrix.set(savedMatrix);
			// Scales about the fingers' midpoint at the start of the pinch.
			matrix.postScale(s, s, midX, midY);
		} else {
			return;
		}
		setImageMatrix(matrix);
	}

	public void mouseUp() {
		mode = NONE;
		if (bitmap == null) {
			return;
		}
		matrix.getValues(values);
		// 1% tolerance for float rounding, e.g. fitScale 0.5 counts as zoomed only above 0.505.
		boolean zoomed = values[Matrix.MSCALE_X] > fitScale * 1.01f;
		// Back to the fitted, centred picture once it is no longer zoomed in.
		if (!zoomed && getWidth() > 0) {
			fit(getWidth(), getHeight());
		}
		if (customMethod != null) {
			customMethod.customMethod(zoomed);
		}
	}

	/**
	 * Uses the first two pointers only.
	 */
	private static float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}
}
