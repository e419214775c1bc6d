/*
 * Shows a banner of pictures. setImageResources adds one dot per picture, but only when there are
 * two or more, and installs a pager adapter whose pages map back to picture index position % size.
 * In manual-loop mode the adapter reports 2000 copies and starts at copy 1000, so swiping works in
 * both directions for a long time. A main-thread Handler posts the turn runnable, and every page
 * change reschedules it, so each page stays DELAY ms after the last change, whether that change
 * came by hand or by itself.
 */
package com.zenvonor.rrims.member.widgets;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenvonor.rrims.member.R;

import java.util.ArrayList;

/**
 * Banner carousel: a ViewPager of pictures with a row of dots. Between startImageCycle and
 * pushImageCycle the pages turn by themselves.
 */
public class ImageCycleView extends FrameLayout {

	public interface ImageCycleViewListener {
		void displayImage(String imageURL, ImageView imageView);

		void onImageClick(int position, View imageView);
	}

	/**
	 * Milliseconds between automatic page turns.
	 */
	private static final long DELAY = 4000;

	private final ViewPager pager;
	private final LinearLayout dots;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean manualLoop;
	private boolean cycling;
	/**
	 * Picture count, used as the modulus that maps pager positions to pictures.
	 */
	private int size;

	private final Runnable turn = new Runnable() {
		@Override
		public void run() {
			// One picture or none never turns.
			if (size > 1) {
				int next = pager.getCurrentItem() + 1;
				// Wraps to page 0 after the adapter's last page, which in loop mode is page
				// 2000*size-1.
				pager.setCurrentItem(next < pager.getAdapter().getCount() ? next : 0);
			}
		}
	};

	public ImageCycleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		pager = new ViewPager(context);
		addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		dots = new LinearLayout(context);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		lp.bottomMargin = dp(8);
		addView(dots, lp);
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				for (int i = 0; i < dots.getChildCount(); i++) {
					// With 3 pictures, page 3005 lights dot 3005 % 3 = 2.
					dots.getChildAt(i).setEnabled(i == position % size);
				}
				// Restarts the delay, so a page turned by hand also gets the full DELAY.
				schedule();
			}
		});
	}

	/** When true, swiping by hand also wraps from the last picture to the first and back. */
	public void setIsManualLoop(boolean isManualLoop) {
		// Also read when setImageResources picks the start page and the page count, so set it
		// before that call.
		manualLoop = isManualLoop;
	}

	/**
	 * Shows one page per url; the page's ImageView carries the id at the same index as its tag.
	 */
	public void setImageResources(final ArrayList<String> imageUrlList, final ArrayList<?> idList,
			final ImageCycleViewListener listener) {
		size = imageUrlList.size();
		dots.removeAllViews();
		// A single picture gets no dots.
		for (int i = 0; size > 1 && i < size; i++) {
			View dot = new View(getContext());
			dot.setBackgroundResource(R.drawable.viewpager_point);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(8), dp(8));
			lp.leftMargin = lp.rightMargin = dp(4);
			dot.setEnabled(i == 0);
			dots.addView(dot, lp);
		}
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				// For 3 pictures in loop mode the pager has 6000 pages.
				return manualLoop && size > 1 ? size * 2000 : size;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, final int position) {
				ImageView iv = new ImageView(getContext());
				iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
				int index = position % size;
				// A picture without a matching id gets an empty-string tag.
				Object id = index < idList.size() ? idList.get(index) : null;
				iv.setTag(id == null ? "" : id.toString());
				iv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The captured position is reduced by the modulus, so listeners always get
						// a picture index in 0..size-1.
						listener.onImageClick(position % size, v);
					}
				});
				// Loading the picture into the page is left to the listener.
				listener.displayImage(imageUrlList.get(index), iv);
				container.addView(iv);
				return iv;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		// Start in the middle so a looping pager can go back from the first picture.
		pager.setCurrentItem(manualLoop && size > 1 ? size * 1000 : 0, false);
		// Starts the timer for the first page only if cycling is on.
		schedule();
	}

	public void startImageCycle() {
		cycling = true;
		schedule();
	}

	public void pushImageCycle() {
		cycling = false;
		// Drops any pending turn; schedule posts nothing more until startImageCycle sets cycling
		// again.
		handler.removeCallbacks(turn);
	}

	private void schedule() {
		// Removing first keeps at most one turn pending.
		handler.removeCallbacks(turn);
		if (cycling) {
			handler.postDelayed(turn, DELAY);
		}
	}

	private int dp(int v) {
		// Converts dp to pixels; for example 8 dp at density 2 gives 16 px.
		return (int) (v * getResources().getDisplayMetrics().density);
	}
}
