/*
 * Builds a three-tab bar of TextViews from the TabMenu XML attributes and repaints the tabs so
 * exactly one looks selected. The constructor reads the styled attributes once, applies size,
 * colors, texts and backgrounds, adds the three tabs and wires a click handler on each. Each
 * handler first forwards the click to the current OnTabClickListener. It then uses the same
 * TypedArray to give the clicked tab the selected background and text color and the other two the
 * unselected ones. The left tab starts in the selected look, and no field records which tab is
 * current.
 */
package com.zenvonor.rrims.member.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvonor.rrims.member.R;

public class TabMenu extends LinearLayout {

	/**
	 * Resource ids, not values; they are resolved through getResources() only when the matching
	 * attribute is absent from the XML.
	 */
	private static final int DEFAULT_TEXT_COLOR = R.color.blue;
	private static final int DEFAULT_BUTTON_TEXT_SIZE = R.dimen.text_size_normal;
	private static final int DEFAULT_SELECTED_TEXT_COLOR = R.color.white_text;

	/**
	 * Bar background used when top_bar_background is not set, so by default the bar itself draws
	 * nothing behind the tabs.
	 */
	private static final int DEFAULT_TAB_BACKGROUND = android.R.color.transparent;
	/**
	 * Unselected and selected drawables for each tab position; the click handlers swap between the
	 * pair for a position.
	 */
	private static final int DEFAULT_LTAB_BACKGROUND = R.drawable.tab_left_unselected;
	private static final int DEFAULT_MTAB_BACKGROUND = R.drawable.tab_middle_unselected;
	private static final int DEFAULT_RTAB_BACKGROUND = R.drawable.tab_right_unselected;
	private static final int DEFAULT_SELECTED_LTAB_BACKGROUND = R.drawable.tab_left_selected;
	private static final int DEFAULT_SELECTED_MTAB_BACKGROUND = R.drawable.tab_middle_selected;
	private static final int DEFAULT_SELECTED_RTAB_BACKGROUND = R.drawable.tab_right_selected;
	
	
	/**
	 * Created only outside edit mode, so all three stay null in the layout preview and the getters
	 * return null there.
	 */
	private TextView btnLeft;
	private TextView btnRight;
	private TextView btnMiddle;

	private OnTabClickListener onTabClickListener;
	/**
	 * No-op listener installed at the end of the constructor, so a click before any caller
	 * registers a listener does nothing instead of dereferencing null.
	 */
	OnTabClickListener defaultOnTabClickListener = new OnTabClickListener() {

		@Override
		public void onLeftButtonClick() {
		}

		@Override
		public void onRightButtonClick() {
			
		}

		@Override
		public void onMiddleButtonClick() {
		}
	};

	public TabMenu(Context context, AttributeSet attrs) {
		super(context, attrs);

		// 在编辑器预览模式下不创建子控件
		if (!isInEditMode()) {
			btnLeft = new TextView(context);
			btnMiddle = new TextView(context);
			btnRight = new TextView(context);

			// The three click handlers capture this array and read it again on every click, so it
			// must stay usable for as long as the view lives.
			final TypedArray ta = context.obtainStyledAttributes(attrs,
					R.styleable.TabMenu);

			// A null array ends construction before any tab is added or listener installed,
			// leaving an empty layout.
			if (ta == null)
				return;

			// 设置 TabMenu的背景
			final int id_bar_background = ta.getResourceId(
					R.styleable.TabMenu_top_bar_background,
					DEFAULT_TAB_BACKGROUND);
			this.setBackgroundResource(id_bar_background);

			// 设置 TabMenu的 text_size
			float textSize;
			// getResourceId yields an id only when the attribute references a resource such as
			// @dimen/x. A literal like 14sp gives -1 and falls to getDimensionPixelSize, which
			// converts it to pixels or uses the text_size_normal default.
			final int id_text_size = ta.getResourceId(
					R.styleable.TabMenu_text_size, -1);

			if (id_text_size != -1) {
				textSize = ta.getResources().getDimensionPixelSize(id_text_size);
			} else {
				textSize = ta.getDimensionPixelSize(
						R.styleable.TabMenu_text_size, getResources()
								.getDimensionPixelSize(DEFAULT_BUTTON_TEXT_SIZE));
			}
			// The size goes straight onto each Paint in pixels, the unit both lookup branches
			// return.
			btnLeft.getPaint().setTextSize(textSize);
			btnMiddle.getPaint().setTextSize(textSize);
			btnRight.getPaint().setTextSize(textSize);

			// 获取 TabMenu的未选中text_color
			btnMiddle.setTextColor(ta.getColor(
					R.styleable.TabMenu_text_color, getResources().getColor(
							DEFAULT_TEXT_COLOR)));
			// Middle and right get the unselected text_color and left gets selected_text_color,
			// matching the left tab's selected starting state.
			btnRight.setTextColor(ta.getColor(
					R.styleable.TabMenu_text_color, getResources().getColor(
							DEFAULT_TEXT_COLOR)));

			// 设置 TabMenu的 selected_text_color
			btnLeft.setTextColor(ta.getColor(
					R.styleable.TabMenu_selected_text_color, getResources()
							.getColor(DEFAULT_SELECTED_TEXT_COLOR)));

			//设置tab left 默认为选中状态
			// 获取 TabMenu的选中left_button_background
			btnLeft.setBackgroundResource(ta.getResourceId(
					R.styleable.TabMenu_selected_left_tab_background, DEFAULT_SELECTED_LTAB_BACKGROUND));
			
			// 设置 TabMenu的 selected_text_color
			btnLeft.setTextColor(ta.getColor(
					R.styleable.TabMenu_selected_text_color, getResources()
							.getColor(DEFAULT_SELECTED_TEXT_COLOR)));
			
			// 设置 TabMenu的 left_button_text
			int tab_left_button_text_id = ta.getResourceId(
					R.styleable.TabMenu_left_button_text, -1);
			// A string resource reference is resolved through getText, otherwise the literal value
			// is read. An absent attribute gives null, which is replaced by an empty string before
			// setText.
			String tab_left_button_text_string;
			if (tab_left_button_text_id != -1) {
				tab_left_button_text_string = ta.getResources().getText(
						tab_left_button_text_id).toString();
			} else {
				tab_left_button_text_string = ta.getString(R.styleable.TabMenu_left_button_text);
			}
			
			tab_left_button_text_string = tab_left_button_text_string == null ? ""
					: tab_left_button_text_string;
			btnLeft.setText(tab_left_button_text_string);

						
			// 设获取 TabMenu的未选中right_button_background
			btnRight.setBackgroundResource(ta.getResourceId(
					R.styleable.TabMenu_right_tab_background,
					DEFAULT_RTAB_BACKGROUND));

			// 设置 TabMenu的右侧button之 text_color
			btnRight.setTextColor(ta.getColor(
					R.styleable.TabMenu_text_color, getResources().getColor(
							DEFAULT_TEXT_COLOR)));

			// 设置 TabMenu的 right_button_text
			int tab_right_button_text_id = ta.getResourceId(
					R.styleable.TabMenu_right_button_text, -1);
			String tab_right_button_text_string;
			if (tab_right_button_text_id != -1) {
				tab_right_button_text_string = ta.getResources().getText(
						tab_right_button_text_id).toString();
			} else {
				tab_right_button_text_string = ta.getString(R.styleable.TabMenu_right_button_text);
			}
			// The right and middle tab texts repeat the left tab's lookup order and empty-string
			// fallback.
			tab_right_button_text_string = tab_right_button_text_string == null ? ""
					: tab_right_button_text_string;
			btnRight.setText(tab_right_button_text_string);

			// 获取 TabMenu的未选中middle_button_background
			btnMiddle.setBackgroundResource(ta.getResourceId(
					R.styleable.TabMenu_middle_tab_background,
					DEFAULT_MTAB_BACKGROUND));

			// 设置 TabMenu的中间button之 text_color
			btnMiddle.setTextColor(ta.getColor(
					R.styleable.TabMenu_text_color, getResources().getColor(
							DEFAULT_TEXT_COLOR)));

			// 设置 TabMenu的 middle_button_text
			int tab_middle_button_text_id = ta.getResourceId(
					R.styleable.TabMenu_middle_button_text, -1);
			String tab_middle_button_text_string;
			if (tab_middle_button_text_id != -1) {
				tab_middle_button_text_string = ta.getResources().getText(
						tab_middle_button_text_id).toString();
			} else {
				tab_middle_button_text_string = ta.getString(R.styleable.TabMenu_middle_button_text);
			}

			tab_middle_button_text_string = tab_middle_button_text_string == null ? ""
					: tab_middle_button_text_string;
			btnMiddle.setText(tab_middle_button_text_string);

			btnLeft.setGravity(Gravity.CENTER);
			btnMiddle.setGravity(Gravity.CENTER);
			btnRight.setGravity(Gravity.CENTER);

			// One LayoutParams object is shared by all three tabs. With width WRAP_CONTENT and
			// weight 1.0 on each, spare width is split equally, so the tabs have equal widths only
			// when their texts do.
			LayoutParams param = new LayoutParams(
					LayoutParams.WRAP_CONTENT,
					LayoutParams.MATCH_PARENT, 1.0f);
			// The order of the addView calls fixes the on-screen order as left, middle, right.
			addView(btnLeft, param);
			addView(btnMiddle, param);
			addView(btnRight, param);

			btnLeft.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener runs before the repaint, so inside the callback the tabs still
					// show the previous selection, and an exception thrown there leaves the look
					// unchanged.
					onTabClickListener.onLeftButtonClick();
					
					// 获取 TabMenu的选中left_button_background
					btnLeft.setBackgroundResource(ta.getResourceId(
							R.styleable.TabMenu_selected_left_tab_background,
							DEFAULT_SELECTED_LTAB_BACKGROUND));
					
					// 设置 TabMenu的 selected_text_color
					btnLeft.setTextColor(ta.getColor(
							R.styleable.TabMenu_selected_text_color, getResources()
									.getColor(DEFAULT_SELECTED_TEXT_COLOR)));
					
					// 设带获取 TabMenu的未选中middle_button_background
					btnMiddle.setBackgroundResource(ta.getResourceId(
							R.styleable.TabMenu_middle_tab_background,
							DEFAULT_MTAB_BACKGROUND));
					
					// 设置 TabMenu的中间button之 text_color
					btnMiddle.setTextColor(ta.getColor(
							R.styleable.TabMenu_text_color, getResources().getColor(
									DEFAULT_TEXT_COLOR)));
					
					// 设带获取 TabMenu的未选中right_button_background
					btnRight.setBackgroundResource(ta.getResourceId(
							R.styleable.TabMenu_right_tab_background,
							DEFAULT_RTAB_BACKGROUND));
					
					// 设置 TabMenu的右侧button之 text_color
					btnRight.setTextColor(ta.getColor(
							R.styleable.TabMenu_text_color, getResources().getColor(
									DEFAULT_TEXT_COLOR)));
				}
			});
			
			// Right-tab click: left and middle get their unselected drawables and text_color,
			// right gets its selected drawable and selected_text_color. Clicking an already
			// selected tab reapplies the same state and calls the listener again.
			btnRight.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onTabClickListener.onRightButtonClick();
					
					// 获取 TabMenu的未选中left_button_background
					btnLeft.setBackgroundResource(ta.getResourceId(
							R.styleable.TabMenu_left_tab_background,
							DEFAULT_LTAB_BACKGROUND));
					
					// 设置 TabMenu的左侧button之 text_color
					btnLeft.setTextColor(ta.getColor(
							R.styleable.TabMenu_text_color, getResources().getColor(
									DEFAULT_TEXT_COLOR)));
					
					// 设带获取 TabMenu的未选中middle_button_background
					btnMiddle.setBackgroundResource(ta.getResourceId(
							R.styleable.TabMenu_middle_tab_background,
							DEFAULT_MTAB_BACKGROUND));
					
					// 设置 TabMenu的中间button之 text_color
					btnMiddle.setTextColor(ta.getColor(
							R.styleable.TabMenu_text_color, getResources().getColor(
									DEFAULT_TEXT_COLOR)));
					
					// 设置 TabMenu的 selected_right_button_background
					btnRight.setBackgroundResource(ta.getResourceId(
							R.styleable.TabMenu_selected_right_tab_background,
							DEFAULT_SELECTED_RTAB_BACKGROUND));
					
					// 设置 TabMenu的 selected_text_color
					btnRight.setTextColor(ta.getColor(
							R.styleable.TabMenu_selected_text_color, getResources()
									.getColor(DEFAULT_SELECTED_TEXT_COLOR)));
				}
			});
			
			// Middle-tab click: only the middle tab takes the selected drawable and
			// selected_text_color, and the outer two revert to unselected.
			btnMiddle.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onTabClickListener.onMiddleButtonClick();
					
					// 获取 TabMenu的未选中left_button_background
					btnLeft.setBackgroundResource(ta.getResourceId(
							R.styleable.TabMenu_left_tab_background,
							DEFAULT_LTAB_BACKGROUND));
					
					// 设置 TabMenu的左侧button之 text_color
					btnLeft.setTextColor(ta.getColor(
							R.styleable.TabMenu_text_color, getResources().getColor(
									DEFAULT_TEXT_COLOR)));
					
					// 设置 TabMenu的 selected_middle_button_background
					btnMiddle.setBackgroundResource(ta.getResourceId(
							R.styleable.TabMenu_selected_middle_tab_background,
							DEFAULT_SELECTED_MTAB_BACKGROUND));
					
					// 设置 TabMenu的 selected_text_color
					btnMiddle.setTextColor(ta.getColor(
							R.styleable.TabMenu_selected_text_color, getResources()
									.getColor(DEFAULT_SELECTED_TEXT_COLOR)));
					
					// 设带获取 TabMenu的未选中right_button_background
					btnRight.setBackgroundResource(ta.getResourceId(
							R.styleable.TabMenu_right_tab_background,
							DEFAULT_RTAB_BACKGROUND));
					
					// 设置 TabMenu的右侧button之 text_color
					btnRight.setTextColor(ta.getColor(
							R.styleable.TabMenu_text_color, getResources().getColor(
									DEFAULT_TEXT_COLOR)));
				}
			});
			
			// Installed last; the handlers above read onTabClickListener only at click time, so it
			// just has to be set before the first click.
			setOnTabClickListener(defaultOnTabClickListener);
		}
	}

	/**
	 * 点击逻辑处理接口，使 Activity，Fragment 等可以监听TabMenu里不同位置的点击事件
	 * 
	 * */
	public interface OnTabClickListener {
		/**
		 * Each method is called once per click on its tab, before that tab's appearance changes.
		 */
		public void onLeftButtonClick();

		public void onRightButtonClick();
		
		public void onMiddleButtonClick();
	}

	/**
	 * 设置按钮点击监听 setOnTabClickListener 事件
	 * 
	 * */
	public void setOnTabClickListener(OnTabClickListener listener) {
		// The click handlers call the stored listener without a null check, so passing null makes
		// the next tab click throw.
		this.onTabClickListener = listener;
	}

	/**
	 * Exposes a tab for direct changes, but its background and text color are overwritten on the
	 * next tab click.
	 */
	public TextView getBtnRight() {
		return btnRight;
	}

	public TextView getBtnMiddle() {
		return btnMiddle;
	}
	
	public TextView getBtnLeft() {
		return btnLeft;
	}
}
