/*
 * Draws a progress ring. setProgress clamps the value and requests a redraw, which works from any
 * thread. onDraw derives the stroke width and radius from the smaller padded side so the whole
 * stroke stays inside the content area.
 */
package com.zenvonor.rrims.member.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Ring filled clockwise from the top by a progress of 0..100. The ring colour comes from the
 * android:color attribute (green when absent).
 */
public class CircleProgressBar extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private volatile int progress;

	public CircleProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.color });
		paint.setColor(a.getColor(0, 0xFF4CAF50));
		a.recycle();
		paint.setStyle(Paint.Style.STROKE);
	}

	/** Callable from any thread. */
	public void setProgress(int progress) {
		// Clamps to 0..100; for example -5 becomes 0 and 150 becomes 100.
		this.progress = Math.max(0, Math.min(100, progress));
		// postInvalidate, unlike invalidate, may be called off the UI thread.
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
				getHeight() - getPaddingTop() - getPaddingBottom());
		float stroke = size / 12;
		paint.setStrokeWidth(stroke);
		float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
		float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		// Half a stroke is taken off so the outer edge stays inside: size 120 gives stroke 10, r
		// 55 and an outer edge at 60.
		float r = (size - stroke) / 2;
		oval.set(cx - r, cy - r, cx + r, cy + r);
		// -90 degrees is twelve o'clock; progress 25 sweeps 90 degrees.
		canvas.drawArc(oval, -90, 360f * progress / 100, false, paint);
	}
}
