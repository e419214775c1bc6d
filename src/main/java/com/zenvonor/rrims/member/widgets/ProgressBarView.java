/*
 * Draws an animated horizontal progress bar over the view's own image and, when the count reaches
 * its target, can slide a text bubble in above the bar's end. StartView stores the start percent,
 * the target percent and the step, then onDraw raises currentPercent by speed on each frame and
 * posts another redraw until it reaches newPercent. The fields length and currentPercent carry
 * state from one frame to the next. Once the target is reached, showBubble places tvBubble from
 * the final percent and starts a chain of five animations, each listener starting the next, which
 * ends with the bubble hidden.
 */
package com.zenvonor.rrims.member.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvonor.rrims.member.R;

public class ProgressBarView extends ImageView {

	private Paint mPaint;
	/**
	 * Set only in onMeasure and read by onDraw and showBubble, so they hold the measured size
	 * rather than the laid-out size.
	 */
	private int mWidth;
	private int mHeight;
	/**
	 * Inset in pixels on every side of the bar, also subtracted from the width when a percent is
	 * turned into pixels.
	 */
	int border = 10;

	public int lastPercent;
	public int newPercent;
	public int speed;
	public Context context;
	/**
	 * Right edge in pixels of the animated bar, kept between frames.
	 */
	public int length;
	public int currentPercent;
	/**
	 * showBubble calls methods on this view, so it has to be assigned before a count with a bubble
	 * ends.
	 */
	public TextView tvBubble;
	/**
	 * Only compared with zero to decide whether the bubble appears; its value is not written into
	 * tvBubble here.
	 */
	public Long bubbleText = 0L;
	public boolean isShowBubble = true;

	/**
	 * All three constructors end in initView, so every instance starts with the same counters and
	 * a step of 1.
	 */
	public ProgressBarView(Context context) {
		super(context);
		initView(context);
	}

	public ProgressBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public ProgressBarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	/**
	 * Restarts the count. Resetting currentPercent to 0 makes the next onDraw reload length and
	 * currentPercent from lastPercent. If lastPercent is 0, currentPercent stays 0 after the first
	 * frame, so every frame snaps length back to the start.
	 */
	public void StartView(int lastpercent, int newpercent, int speed) {
		this.lastPercent = lastpercent;
		this.newPercent = newpercent;
		this.speed = speed;
		length = 0;
		currentPercent = 0;
		this.postInvalidate();
	}

	/**
	 * With lastPercent and newPercent still 0, a redraw before StartView draws an empty bar and
	 * does not advance.
	 */
	private void initView(Context context) {
		length = 0;
		currentPercent = 0;
		speed = 1;
	}

	@Override
	protected void onDraw(Canvas canvas) {

		// currentPercent doubles as a "not started" flag. Example: width 500, border 10, lastPercent
		// 40 gives length = 490 * 40 / 100 = 196.
		if (currentPercent == 0) {
			length = ((mWidth - border) * lastPercent / 100);
			currentPercent = lastPercent;
		}

		// A fresh Paint each frame means no colour, size or alignment carries over from the last
		// frame.
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		Drawable drawable = this.getDrawable();
		if (drawable != null) {
			// The drawable is cast to BitmapDrawable and stretched over the whole view as the
			// background.
			Bitmap bmp = ((BitmapDrawable) drawable).getBitmap();
			Rect rectSrc = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
			Rect rectDest = new Rect(0, 0, this.getWidth(), this.getHeight());
			canvas.drawBitmap(bmp, rectSrc, rectDest, mPaint);
		}

		// A corner radius of half the height fully rounds the ends; a 45 px height gives a radius
		// of 22.
		int round = mHeight / 2;

		RectF rectProgressBgnew = new RectF(border, border, length, mHeight
				- border);
		mPaint.setColor(Color.rgb(42, 155, 103));
		canvas.drawRoundRect(rectProgressBgnew, round, round, mPaint);

		// The start portion up to lastPercent is drawn again in the same colour, so it shows in
		// full even on the first frame.
		RectF rectProgressBglast = new RectF(border, border, ((mWidth - border)
				* lastPercent / 100), mHeight - border);
		mPaint.setColor(Color.rgb(42, 155, 103));
		canvas.drawRoundRect(rectProgressBglast, round, round, mPaint);
		mPaint.setColor(Color.rgb(0, 136, 46));
		mPaint.setTextSize(35);
		mPaint.setTypeface(Typeface.DEFAULT_BOLD);
		mPaint.setTextAlign(Paint.Align.CENTER);
		// The baseline is (measuredHeight - 2 * border) / 2 + 20; with a height of 45 and border
		// 10 that is 12 + 20 = 32.
		canvas.drawText(currentPercent + "%", mWidth / 2, (this.getMeasuredHeight() - 2
				* border)/2+20, mPaint);

		mPaint.setTextSize(35);
		mPaint.setTypeface(Typeface.DEFAULT_BOLD);
		mPaint.setTextAlign(Paint.Align.CENTER);
		// A white copy of the same label is drawn clipped to the filled width, so the part over
		// the bar shows white and the rest stays green.
		mPaint.setColor(Color.WHITE);
		// save and restore keep the clip to this label, so the next frame's bar is not cut off.
		canvas.save(Canvas.CLIP_SAVE_FLAG);
		canvas.clipRect(0, 0, length, mHeight);
		canvas.drawText(currentPercent + "%", mWidth / 2, (this.getMeasuredHeight() - 2
				* border)/2+20, mPaint);
		canvas.restore();

		// Each frame adds speed and posts another redraw. A speed of 0 or less never reaches
		// newPercent and redraws without end. currentPercent can also overshoot, e.g. 95 plus a speed
		// of 10 shows 105%.
		if (currentPercent < newPercent) {
			currentPercent += speed;
			this.postInvalidate();
		} else {
			// showBubble clears isShowBubble, so later frames that reach this branch do not
			// restart the animation.
			if (isShowBubble && bubbleText != 0) {
				showBubble();
			}
		}
		// length is set for the next frame from the currentPercent just advanced, so the bar trails
		// the label by one step.
		length = (mWidth - border) * currentPercent / 100;
	}

	TranslateAnimation translateAnimationIn, translateAnimationOut;
	ScaleAnimation scaleAnimationGrow, scaleAnimationShrink, scaleAnimationBack;

	/**
	 * The listeners run in the order in, grow, shrink, back, out, and the last one hides the
	 * bubble after about four seconds in total.
	 */
	Animation.AnimationListener translateAnimationInListener = new Animation.AnimationListener() {
		public void onAnimationEnd(Animation animation) {
			tvBubble.startAnimation(scaleAnimationGrow);
		}

		public void onAnimationRepeat(Animation animation) {
		}

		public void onAnimationStart(Animation animation) {
		}
	};

	Animation.AnimationListener scaleAnimationGrowListener = new Animation.AnimationListener() {
		public void onAnimationEnd(Animation animation) {
			tvBubble.startAnimation(scaleAnimationShrink);
		}

		public void onAnimationRepeat(Animation animation) {
		}

		public void onAnimationStart(Animation animation) {
		}
	};

	Animation.AnimationListener scaleAnimationShrinkListener = new Animation.AnimationListener() {
		public void onAnimationEnd(Animation animation) {
			tvBubble.startAnimation(scaleAnimationBack);
		}

		public void onAnimationRepeat(Animation animation) {
		}

		public void onAnimationStart(Animation animation) {
		}
	};

	Animation.AnimationListener scaleAnimationBackListener = new Animation.AnimationListener() {
		public void onAnimationEnd(Animation animation) {
			tvBubble.startAnimation(translateAnimationOut);
		}

		public void onAnimationRepeat(Animation animation) {
		}

		public void onAnimationStart(Animation animation) {
		}
	};

	Animation.AnimationListener translateAnimationOutListener = new Animation.AnimationListener() {
		public void onAnimationEnd(Animation animation) {
			tvBubble.setVisibility(View.GONE);// 动画结束时，设置bubble不可见
		}

		public void onAnimationRepeat(Animation animation) {
		}

		public void onAnimationStart(Animation animation) {
		}
	};

	// 宽度取父布局给定值，高度未指定时默认15dp
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		// An UNSPECIFIED width gives 0, and then the bar, label and bubble are all placed against
		// a zero width.
		if (widthMode == MeasureSpec.EXACTLY
				|| widthMode == MeasureSpec.AT_MOST) {
			mWidth = widthSize;
		} else {
			mWidth = 0;
		}

		// Wrap-content and unspecified heights both fall back to 15dp.
		if (heightMode == MeasureSpec.AT_MOST || heightMode == MeasureSpec.UNSPECIFIED) {
			mHeight = dipToPx(15);
		} else {
			mHeight = heightSize;
		}
		setMeasuredDimension(mWidth, mHeight);
	}

	private int dipToPx(int dip) {
		float density = getContext().getResources().getDisplayMetrics().density;
		// Rounds half away from zero; 15 dp at density 2.75 gives 41.25 + 0.5 = 41.75, which is
		// cut to 41.
		return (int) (dip * density + (dip >= 0 ? 0.5f : -0.5f));
	}

	public void showBubble() {
		// Skipped in a layout editor preview, where tvBubble is not set.
		if (!isInEditMode()) {
			int width = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			int height = MeasureSpec
					.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			// Measuring without limits gives the bubble's natural width, which is needed for the
			// clamp below.
			tvBubble.measure(width, height);
			int w = tvBubble.getMeasuredWidth();
			// The bubble starts 30 px left of the bar's end; width 500, border 10 and 80% give 490
			// * 80 / 100 - 30 = 362.
			int left = (mWidth - border) * currentPercent / 100 - 30;
			// Keeps the bubble's right edge inside mWidth - border and switches it to the
			// right-hand background; with a bubble 150 wide, 362 is pulled back to 500 - 10 - 150
			// = 340.
			if (left > (mWidth - border - w) && mWidth - border - w > 0) {
				left = (mWidth - border - w);
				tvBubble.setBackgroundResource(R.drawable.pic_bubble_right);
			}
			// Either branch clears isShowBubble, so the bubble plays once until a caller sets the
			// flag again.
			if (left < 0)
				isShowBubble = false;
			else
				isShowBubble = false;
			// The horizontal place is set as a left margin in LinearLayout parameters.
			LinearLayout.LayoutParams margin = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			margin.setMargins(left, 0, 0, 0);
			tvBubble.setLayoutParams(margin);

			// The bubble starts 100 px below its place and rises into it over one second.
			translateAnimationIn = new TranslateAnimation(0.0F, 0.0F, 100.0F,
					0.0F);
			translateAnimationIn.setDuration(1000L);
			translateAnimationIn.setInterpolator(new LinearInterpolator());
			translateAnimationIn
					.setAnimationListener(translateAnimationInListener);

			// Grow, shrink and back scale about the bubble's centre, 1.0 to 1.1 to 0.9 to 1.0,
			// making a short pulse.
			scaleAnimationGrow = new ScaleAnimation(1.0F, 1.1F, 1.0F, 1.1F,
					Animation.RELATIVE_TO_SELF, 0.5F,
					Animation.RELATIVE_TO_SELF, 0.5F);
			scaleAnimationGrow.setDuration(500L);
			scaleAnimationGrow.setInterpolator(new LinearInterpolator());
			scaleAnimationGrow.setAnimationListener(scaleAnimationGrowListener);

			scaleAnimationShrink = new ScaleAnimation(1.1F, 0.9F, 1.1F, 0.9F,
					Animation.RELATIVE_TO_SELF, 0.5F,
					Animation.RELATIVE_TO_SELF, 0.5F);
			scaleAnimationShrink.setDuration(1000L);
			scaleAnimationShrink.setInterpolator(new LinearInterpolator());
			scaleAnimationShrink.setAnimationListener(scaleAnimationShrinkListener);

			scaleAnimationBack = new ScaleAnimation(0.9F, 1.0F, 0.9F, 1.0F,
					Animation.RELATIVE_TO_SELF, 0.5F,
					Animation.RELATIVE_TO_SELF, 0.5F);
			scaleAnimationBack.setDuration(500L);
			scaleAnimationBack.setInterpolator(new LinearInterpolator());
			scaleAnimationBack.setAnimationListener(scaleAnimationBackListener);

			// Rises 100 px above its place over one second; its listener then sets the bubble to
			// GONE.
			translateAnimationOut = new TranslateAnimation(0.0F, 0.0F, 0.0F,
					-100.0F);
			translateAnimationOut.setDuration(1000L);
			translateAnimationOut.setInterpolator(new LinearInterpolator());
			translateAnimationOut
					.setAnimationListener(translateAnimationOutListener);
			tvBubble.startAnimation(translateAnimationIn);
			// Made visible right after the first animation starts, which keeps it on screen while
			// that animation runs.
			tvBubble.setVisibility(View.VISIBLE);
		}
	}
}
