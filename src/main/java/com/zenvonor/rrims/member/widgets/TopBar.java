/*
 * Builds a title bar from the TopBar XML attributes: a left button, a centered title and a right
 * button inside a RelativeLayout. The constructor creates the three views, wires the buttons to
 * forward clicks to the current OnTopBarClickListener, then reads sizes, colors, texts and
 * backgrounds from the styled attributes. It recycles the array before adding the views with their
 * position rules. No view changes appearance on click; the buttons only report it.
 */
package com.zenvonor.rrims.member.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvonor.rrims.member.R;

public class TopBar extends RelativeLayout {

	/**
	 * Defaults for unset attributes: buttons and title share one text color, but the title
	 * defaults to a larger text size.
	 */
	private static final int DEFAULT_TEXT_COLOR = R.color.text_top_bar;
	private static final int DEFAULT_BUTTON_TEXT_SIZE = R.dimen.text_size_normal;
	private static final int DEFAULT_TITLE_TEXT_SIZE = R.dimen.text_size_large;
	private static final int DEFAULT_BAR_BACKGROUND = R.color.background_top_bar;
	private static final int DEFAULT_BUTTON_BACKGROUND = android.R.color.transparent;

	/**
	 * Null in edit mode because the constructor skips creating them there.
	 */
	private Button btnLeft;
	private Button btnRight;
	private TextView tvTitle;

	private OnTopBarClickListener onTopBarClickListener;
	/**
	 * No-op listener set during construction, so button clicks before a caller registers one do
	 * nothing.
	 */
	OnTopBarClickListener mOnTopBarClickListener = new OnTopBarClickListener() {

		@Override
		public void onLeftButtonClick() {
		}

		@Override
		public void onRightButtonClick() {
		}
	};

	public TopBar(Context context, AttributeSet attrs) {
		super(context, attrs);

		// 在编辑器预览模式下不创建子控件
		if (!isInEditMode()) {
			btnLeft = new Button(context);
			tvTitle = new TextView(context);
			btnRight = new Button(context);

			btnLeft.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onTopBarClickListener.onLeftButtonClick();
				}
			});
			btnRight.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onTopBarClickListener.onRightButtonClick();
				}
			});
			// Set before the attribute lookup, so the buttons have a listener even if that lookup
			// returns null, though in that case the views are never added to the layout.
			setOnTopBarClickListener(mOnTopBarClickListener);

			TypedArray ta = context.obtainStyledAttributes(attrs,
					R.styleable.TopBar);

			if (ta == null)
				return;

			// 设置获取 TopBar的top_bar_background
			final int id_bar_background = ta.getResourceId(
					R.styleable.TopBar_top_bar_background,
					DEFAULT_BAR_BACKGROUND);
			this.setBackgroundResource(id_bar_background);

			// 设置 TopBar的right_button_text_size
			float textSize;
			// Each size is either a @dimen reference resolved directly or a literal dimension
			// converted to pixels. Buttons fall back to text_size_normal and the title to
			// text_size_large.
			final int id_button_right_text_size = ta.getResourceId(
					R.styleable.TopBar_right_button_text_size, -1);

			if (id_button_right_text_size != -1) {
				textSize = ta.getResources().getDimensionPixelSize(
						id_button_right_text_size);
			} else {
				textSize = ta.getDimensionPixelSize(
						R.styleable.TopBar_right_button_text_size,
						getResources().getDimensionPixelSize(
								DEFAULT_BUTTON_TEXT_SIZE));
			}
			btnRight.getPaint().setTextSize(textSize);

			// 设置 TopBar的右侧button之 text_color
			btnRight.setTextColor(ta.getColor(
					R.styleable.TopBar_right_button_text_color, getResources()
							.getColor(DEFAULT_TEXT_COLOR)));

			// 设置 TopBar的 right_button_text
			int id = ta.getResourceId(R.styleable.TopBar_right_button_text, -1);
			String text;
			if (id != -1) {
				text = ta.getResources().getText(id).toString();
			} else {
				text = ta.getString(R.styleable.TopBar_right_button_text);
			}
			// A missing right_button_text becomes an empty string, and the same holds for the left
			// button below.
			text = text == null ? "" : text;
			btnRight.setText(text);

			// 设置 TopBar的 right_button_background
			btnRight.setBackgroundResource(ta.getResourceId(
					R.styleable.TopBar_right_button_background,
					DEFAULT_BUTTON_BACKGROUND));

			// 设置 TopBar的 left_button_text_size
			final int id_button_left_text_size = ta.getResourceId(
					R.styleable.TopBar_left_button_text_size, -1);

			if (id_button_left_text_size != -1) {
				textSize = ta.getResources().getDimensionPixelSize(
						id_button_left_text_size);
			} else {
				textSize = ta.getDimensionPixelSize(
						R.styleable.TopBar_left_button_text_size,
						getResources().getDimensionPixelSize(
								DEFAULT_BUTTON_TEXT_SIZE));
			}
			btnLeft.getPaint().setTextSize(textSize);

			// 设置 TopBar的 left_button_text_color
			btnLeft.setTextColor(ta.getColor(
					R.styleable.TopBar_left_button_text_color, getResources()
							.getColor(DEFAULT_TEXT_COLOR)));

			// 设置 TopBar的 left_button_text
			int tb_left_button_text_id = ta.getResourceId(
					R.styleable.TopBar_left_button_text, -1);
			String tb_left_button_text_string;
			if (tb_left_button_text_id != -1) {
				tb_left_button_text_string = ta.getResources().getText(
						tb_left_button_text_id).toString();
			} else {
				tb_left_button_text_string = ta
						.getString(R.styleable.TopBar_left_button_text);
			}
			tb_left_button_text_string = tb_left_button_text_string == null ? ""
					: tb_left_button_text_string;
			btnLeft.setText(tb_left_button_text_string);

			// 设置 TopBar的 left_button_background
			btnLeft.setBackgroundResource(ta.getResourceId(
					R.styleable.TopBar_left_button_background,
					DEFAULT_BUTTON_BACKGROUND));

			// 设置 TopBar的 tv_title_text_size
			final int id_title_text_size = ta.getResourceId(
					R.styleable.TopBar_tv_title_text_size, -1);

			if (id_title_text_size != -1) {
				textSize = ta.getResources().getDimensionPixelSize(
						id_title_text_size);
			} else {
				textSize = ta.getDimensionPixelSize(
						R.styleable.TopBar_tv_title_text_size,
						getResources().getDimensionPixelSize(
								DEFAULT_TITLE_TEXT_SIZE));
			}
			tvTitle.getPaint().setTextSize(textSize);

			// 设置 TopBar的 tv_title_text_color
			tvTitle.setTextColor(ta.getColor(
					R.styleable.TopBar_tv_title_text_color, getResources()
							.getColor(DEFAULT_TEXT_COLOR)));

			// 设置 TopBar的 tv_title_text
			tb_left_button_text_id = ta.getResourceId(
					R.styleable.TopBar_tv_title_text, -1);
			// The left-button variables are reused here for the title, following the same
			// resource-or-literal lookup order.
			if (tb_left_button_text_id != -1) {
				tb_left_button_text_string = ta.getResources()
						.getText(tb_left_button_text_id).toString();
			} else {
				tb_left_button_text_string = ta
						.getString(R.styleable.TopBar_tv_title_text);
			}
			tvTitle.setText(tb_left_button_text_string);
			tvTitle.setGravity(Gravity.CENTER);

			// All attribute reads must come before this call; the click handlers never touch the
			// array, so it can be released once the views are styled.
			ta.recycle();

			// Each child gets its own params, all full height: left pinned to the parent's left
			// edge, title centered in the parent, right pinned to the right edge.
			LayoutParams lp_left;
			lp_left = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.MATCH_PARENT);
			lp_left.addRule(ALIGN_PARENT_LEFT);
			addView(btnLeft, lp_left);

			LayoutParams lp_title;
			lp_title = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.MATCH_PARENT);
			lp_title.addRule(CENTER_IN_PARENT);
			addView(tvTitle, lp_title);

			LayoutParams lp_right;
			lp_right = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.MATCH_PARENT);
			lp_right.addRule(ALIGN_PARENT_RIGHT);
			addView(btnRight, lp_right);
		}
	}

	/**
	 * 点击逻辑处理接口，使 Activity，Fragment 等可以监听TopBar里不同位置的点击事件
	 * 
	 * */
	public interface OnTopBarClickListener {
		public void onLeftButtonClick();

		public void onRightButtonClick();
	}

	/**
	 * 设置按钮点击监听 setOnTopBarClickListener 事件
	 * 
	 * */
	public void setOnTopBarClickListener(OnTopBarClickListener onTopBarClickListener) {
		// The buttons call the stored listener without a null check, so passing null makes the
		// next button click throw.
		this.onTopBarClickListener = onTopBarClickListener;
	}

	/**
	 * Direct access for runtime changes such as text or visibility; it returns null in edit mode.
	 */
	public Button getBtnRight() {
		return btnRight;
	}

	public Button getBtnLeft() {
		return btnLeft;
	}

	public TextView getTvTitle() {
		return tvTitle;
	}
}
