/*
 * Extends ListView with pull-to-refresh at the top and load-more at the bottom, and reports both
 * through OnRefreshListener together with item clicks. A header and a footer are inflated,
 * measured and hidden by a negative top padding equal to their height. onTouchEvent moves the
 * header's padding with the finger and steps currentState through Pull_Down, Release_Refresh and
 * Refreshing. onScroll records the first visible position and whether the bottom is reached, and
 * onScrollStateChanged uses that to start load-more. The isRefreshing and isLoadingMore flags
 * block each other, and the caller calls onRefreshFinish after either one to clear them and hide
 * the header again.
 */
package com.zenvonor.rrims.member.widgets;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenvonor.rrims.member.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The list registers itself as its own scroll and item-click listener, so a later call to
 * setOnScrollListener or setOnItemClickListener replaces these handlers and turns off load-more
 * and the click filtering.
 */
public class RefreshListView extends ListView implements AbsListView.OnScrollListener,
		AdapterView.OnItemClickListener {
	// 定义下拉刷新的状态,
	public enum DisplayMode {
		Pull_Down, Release_Refresh, Refreshing
	}

	private View headerView;
	private View footerView;

	/**
	 * Moves Pull_Down to Release_Refresh and back while dragging, goes to Refreshing on release,
	 * and returns to Pull_Down only through the handler.
	 */
	private DisplayMode currentState = DisplayMode.Pull_Down;

	/**
	 * Measured once in init and used as the hidden offset: a top padding of minus this height
	 * keeps the view in the list but out of sight.
	 */
	private int headerViewHeight;
	private int footerViewHeight;

	/**
	 * The header is position 0, so a pull starts only when the list sits at its very top.
	 */
	private int firstVisibleItemPosition;

	private boolean isScrollBottom = false;
	private boolean isTouchMove = false;
	private boolean isLoadingMore = false;
	private boolean isRefreshing = false;
	private boolean isLoadCompleted = false;
	private boolean isMoving = false;
	/**
	 * Static, so one value is shared by every instance; onRefreshFinish reads it to choose the
	 * header text and then sets it back to true.
	 */
	public static boolean isSuccess = true;
	/**
	 * While true, move events go straight to ListView, so a long press does not drag the header.
	 */
	private boolean isLongClicking = false;
	/**
	 * True from onMeasure until the next onLayout.
	 */
	private boolean isOnMeasure = false;

	private TextView tvState; // 刷新状态的文本视图
	private TextView tvLastUpdateTime; // 上次更新时间的文本视图
	private TextView tvFooterState; // 底部正在加载状态
	private ImageView ivArrow; // 刷新进度条的箭头
	private ProgressBar mProgressBar; // 正在刷新的进度条
	private ProgressBar fProgressBar;// 加载更多进度条

	private Animation upAnim; // 向上旋转的动画，并保持旋转后的状态
	private Animation downAnim; // 向下旋转的动画，并保持旋转后的状态

	/**
	 * Taken on ACTION_DOWN; the drag distance and the move threshold are measured from here.
	 */
	private int downY;
	private int downX;

	private static final int FLING_MIN_DISTANCE = 10;

	/**
	 * Header and footer are added before any adapter is set, which addHeaderView and addFooterView
	 * need on older Android versions.
	 */
	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 初始化头部视图
		initHeader();
		// 初始化尾部视图
		initFooter();
		// 设置listview滚动事件
		setOnScrollListener(this);
		// 设置listview的点击事件
		setOnItemClickListener(this);

	}

	private void initFooter() {
		// 从XML布局文件中获得View对象，再通过addFooterView添加到listview中
		footerView = LayoutInflater.from(getContext()).inflate(
				R.layout.footer_listview_refresh, null);
		// 设置可否点击
		footerView.setClickable(false);

		tvFooterState = (TextView) footerView
				.findViewById(R.id.tv_listview_footer_state);
		fProgressBar = (ProgressBar) footerView
				.findViewById(R.id.pb_listview_footer_progress);

		// 不显示
		measureView(footerView);
		// 获取测量后的高度
		footerViewHeight = footerView.getMeasuredHeight();
		// A top padding of minus the measured height hides the footer until load-more or
		// onRefreshFinish shows it.
		footerView.setPadding(0, -footerViewHeight, 0, 0);
		// 添加到listview中
		addFooterView(footerView);
	}

	private void initHeader() {
		// 从XML布局文件中获得View对象，再通过addHeaderView添加到listview中
		headerView = LayoutInflater.from(getContext()).inflate(
				R.layout.header_listview_refresh, null);
		// 设置可否点击
		headerView.setClickable(false);

		ivArrow = (ImageView) headerView
				.findViewById(R.id.iv_listview_header_down_arrow);

		mProgressBar = (ProgressBar) headerView
				.findViewById(R.id.pb_listview_header_progress);
		tvState = (TextView) headerView
				.findViewById(R.id.tv_listview_header_state);
		tvLastUpdateTime = (TextView) headerView
				.findViewById(R.id.tv_listview_header_last_update_time);

		// 防止被压缩
		ivArrow.setMinimumWidth(50);
		// The first label shows the time the view was built.
		tvLastUpdateTime.setText("上次刷新时间: " + getLastUpdateTime());

		// 不显示
		measureView(headerView);
		headerViewHeight = headerView.getMeasuredHeight();
		headerView.setPadding(0, -headerViewHeight, 0, 0);
		// 添加到listview中
		addHeaderView(headerView);

		initAnimation();

	}

	// 获取当前时间
	private String getLastUpdateTime() {
		// Formats only the time of day, with no date.
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
		return sdf.format(new Date());
	}

	private void initAnimation() {
		// 动画时长0.5s，逆时针180度
		upAnim = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF,
				0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		// fillAfter keeps the arrow turned after the animation; downAnim starts at -180 so it
		// continues from where upAnim stops and ends at -360, which is upright again.
		upAnim.setDuration(500);
		// 动画执行完后是否停留在执行完的状态
		upAnim.setFillAfter(true);

		// 动画时长0.5s，逆时针180度
		downAnim = new RotateAnimation(-180, -360,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		downAnim.setDuration(500);
		downAnim.setFillAfter(true);

	}

	// 测量View的宽高
	private void measureView(View view) {

		// Only the measured height is used afterwards, as the hidden offset.
		ViewGroup.LayoutParams p = view.getLayoutParams();
		if (p == null) {
			// 创建一个参数，宽度是填充父节点，高度是包含内容
			p = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
		}

		// getChildMeasureSpec：为子视图生成一个对应的MeasureSpec
		// MeasureSpec.EXACTLY：确定的意思，一般是设置了明确的数值或者MATCH_PARENT
		// MeasureSpec.AT_MOST：最大取值，一般是设置为WRAP_CONTENT，子布局最大能是多大
		// MeasureSpec.UNSPECIFIED: 子布局能设置为任意大小
		int width = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		// 修正高度，如果设置了高度，取设置的值
		int height;
		// Only an explicit pixel height is above zero; MATCH_PARENT and WRAP_CONTENT are negative
		// constants and fall to UNSPECIFIED.
		int tempHeight = p.height;
		if (tempHeight > 0) {
			// 高度设置了明确的数值
			height = MeasureSpec.makeMeasureSpec(tempHeight,
					MeasureSpec.EXACTLY);
		} else {
			// 未设置或WRAP_CONTENT时，高度不受约束
			height = MeasureSpec
					.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}

		// 测量子布局的宽高（布局的测量过程）
		view.measure(width, height);

	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// 获取选中时的Y的坐标
			downY = (int) ev.getY();
			downX = (int) ev.getX();

			// 重置
			isTouchMove = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// During a long press the header does not follow the finger and isTouchMove stays as
			// it was.
			if (isLongClicking)
				return super.onTouchEvent(ev);

			// 移动超过一定距离时记为滑动，避免松开后触发条目点击
			if (Math.abs(ev.getY() - downY) > FLING_MIN_DISTANCE
					|| Math.abs(ev.getX() - downX) > FLING_MIN_DISTANCE) {
				// onItemClick reads this flag, so a drag longer than 10 px in either direction
				// does not also count as a tap.
				isTouchMove = true;
			}

			// 不在刷新中时，头部视图随手指移动
			if (currentState != DisplayMode.Refreshing) {
				int moveY = (int) ev.getY();
				// The header moves at half the finger's speed; with a 120 px header, a 300 px drag
				// gives -120 + 150 = 30, which is past 0 and switches to Release_Refresh, while a
				// 200 px drag gives -20 and stays at Pull_Down.
				int diffY = moveY - downY;
				// 控制移动的距离
				int paddingTop = -headerViewHeight + (diffY / 2);

				// 1. 只有显示第一个条目时才进行下拉刷新
				// 2. 移动的距离必须大于默认的值
				if (firstVisibleItemPosition == 0
						&& paddingTop > -headerViewHeight) {

					// 3.1 现在是下拉刷新的状态，移动后可以切换为松开刷新
					if (paddingTop > 0
							&& currentState == DisplayMode.Pull_Down) {
						currentState = DisplayMode.Release_Refresh;
						refreshHeaderViewState();

					} else if (paddingTop < 0
							&& currentState == DisplayMode.Release_Refresh) {
						// 3.2 现在是松开刷新的状态，移动后可切换为下拉刷新
						currentState = DisplayMode.Pull_Down;
						refreshHeaderViewState();

					}

					// 随手指移动
					headerView.setPadding(0, paddingTop, 0, 0);
					// 头部可移动时,后面就不会有其他的滑动效果，故直接返回
					return true;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			// downY is cleared until the next ACTION_DOWN sets it again.
			downY = -1;
			// Releasing before the header is fully shown only hides it again.
			if (currentState == DisplayMode.Pull_Down) {
				// 松开后，头部视图重新隐藏
				headerView.setPadding(0, -headerViewHeight, 0, 0);
			} else if (currentState == DisplayMode.Release_Refresh
					&& !isRefreshing && !isLoadingMore) {
				// 松开刷新完成
				// 1. 修改状态为刷新中
				isRefreshing = true;
				// 2. 将头部视图显示到正常位置
				headerView.setPadding(0, 0, 0, 0);
				// 3. 更改头部视图的状态
				currentState = DisplayMode.Refreshing;
				// The arrow is swapped for the spinner before onRefresh, so the header already
				// shows the refreshing state while the caller loads.
				refreshHeaderViewState();

				// 4. 通知主界面去刷新，调用预留接口中的方法
				if (mOnRefreshListener != null) {
					mOnRefreshListener.onRefresh();
				}
			} else if (currentState == DisplayMode.Release_Refresh) {
				// 正在加载更多时不刷新，头部视图复位
				currentState = DisplayMode.Pull_Down;
				refreshHeaderViewState();
				headerView.setPadding(0, -headerViewHeight, 0, 0);
			}
			break;

		default:
			break;
		}

		// 其余情况交给父类处理
		return super.onTouchEvent(ev);
	}

	/**
	 * 刷新完成 ,改变头部和尾部视图的状态
	 * 
	 * @param isCompleted
	 *            是否加载全部数据
	 */
	public void onRefreshFinish(boolean isCompleted) {
		// Clearing isScrollBottom means a further load-more needs a fresh scroll event to reach
		// the bottom.
		if (this.isLoadingMore) {
			this.isScrollBottom = false;
			this.isTouchMove = false;
			// 加载更多已完成
			this.isLoadingMore = false;
		}
		// The header text and spinner change right away, but the header is hidden later through
		// resetHeaderTask and mHandler.
		if (this.isRefreshing) {
			this.isRefreshing = false;
			this.isTouchMove = false;
			// 正在下拉刷新
			if (isSuccess)
				this.tvState.setText("刷新完成");
			else {
				this.tvState.setText("网络请求失败，请稍后重试");
			}

			// 1. 隐藏进度条
			this.mProgressBar.setVisibility(View.GONE);

			// 2. 利用Handler将头部视图重新隐藏
			this.mHandler.post(resetHeaderTask);

		}
		// The failure flag is static and shared by all instances. Every finish resets it, so a
		// failed load-more leaves no failure message for the next refresh.
		isSuccess = true;
		// With all data loaded the footer stays shown with the end text, and isLoadCompleted
		// blocks load-more until a later finish passes false.
		if (isCompleted) {
			this.isLoadCompleted = true;

			this.footerView.setPadding(0, 0, 0, 0);

			// 修改状态，所有数据都已加载完
			this.tvFooterState.setText("没有更多记录");
			// 隐藏加载进度条
			this.fProgressBar.setVisibility(View.GONE);
		} else {
			// The footer is hidden again and set back to its loading look, ready for the next
			// load-more.
			this.isLoadCompleted = false;
			// 隐藏footerView
			this.footerView.setPadding(0, -footerViewHeight, 0, 0);
			// 显示进度条
			this.fProgressBar.setVisibility(View.VISIBLE);

			this.tvFooterState.setText("加载中...");
		}
	}

	// 修改header状态时
	private void refreshHeaderViewState() {
		// Pull_Down plays downAnim, turning the arrow back after it was turned by upAnim.
		if (currentState == DisplayMode.Pull_Down) {
			this.ivArrow.startAnimation(downAnim);
			this.tvState.setText("下拉刷新");
		} else if (currentState == DisplayMode.Release_Refresh) {
			this.ivArrow.startAnimation(upAnim);
			this.tvState.setText("松开刷新");
		} else if (currentState == DisplayMode.Refreshing) {
			// 清空动画
			this.ivArrow.clearAnimation();
			// 1. 隐藏掉箭头
			this.ivArrow.setVisibility(View.GONE);
			// 2. 显示出进度条
			this.mProgressBar.setVisibility(View.VISIBLE);
			this.tvState.setText("正在刷新中...");
		}
	}

	// 更改滚动时
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Load-more fires only while no refresh runs and not all data is loaded.
		if ((scrollState == SCROLL_STATE_IDLE || scrollState == SCROLL_STATE_FLING)
				&& this.isScrollBottom && !this.isLoadingMore
				&& !this.isRefreshing && !this.isLoadCompleted) {// 滚动到底部且未在加载更多时，触发加载更多
			// The footer is shown and the list scrolls to its last row so the loading footer comes
			// into view.
			this.footerView.setPadding(0, 0, 0, 0);
			this.setSelection(getCount());
			this.isLoadingMore = true;

			if (this.mOnRefreshListener != null) {
				this.mOnRefreshListener.onLoadMore();
			}
		}
	}

	// 滚动中
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// 实时指向首个条目
		this.firstVisibleItemPosition = firstVisibleItem;
		// 判断是否滚动到底部
		if ((firstVisibleItem + visibleItemCount) >= totalItemCount
				&& totalItemCount > 0) {
			// For example, first 5, visible 6 and total 11 give 11 >= 11, so the bottom is
			// reached; the total includes the header and the footer.
			this.isScrollBottom = true;

		} else {
			this.isScrollBottom = false;
		}
	}

	// 条目点击事件
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position 0 is the header and the last position is the footer, so only data rows reach
		// the listener; the position passed on still counts the header, so the data index is
		// position - 1.
		if (position != 0 && position != (parent.getCount() - 1) &&
				// 回调接口不为空
				this.mOnRefreshListener != null &&
				// 且不是滑动的情况下
				!this.isTouchMove) {

			this.mOnRefreshListener.onItemClick(parent,
					view, position, id);
		}
	}

	// 自定义监听器，在主界面中监听刷新、加载更多和条目点击
	public interface OnRefreshListener {

		// 下拉刷新
		public void onRefresh();

		// 加载更多
		public abstract void onLoadMore();

		/**
		 * Gets the ListView position, which includes the header row.
		 */
		public abstract void onItemClick(AdapterView<?> parent, View view,
				int position, long id);

	}

	// 保存接口监听器的对象
	private OnRefreshListener mOnRefreshListener;

	public void setOnRefreshListener(OnRefreshListener listener) {
		mOnRefreshListener = listener;
	}

	public boolean isTouchMove() {
		return isTouchMove;
	}

	public void setIsLongClicking(boolean flag) {
		isLongClicking = flag;
	}

	// Handler用于刷新完成后headerview的复位
	Handler mHandler = new Handler() {
		// Puts the header back into its hidden Pull_Down state with a new time; the spinner was
		// already hidden in onRefreshFinish.
		@Override
		public void handleMessage(android.os.Message msg) {
			RefreshListView.this.headerView.setPadding(0, -headerViewHeight,
					0, 0);
			RefreshListView.this.ivArrow.setVisibility(View.VISIBLE);
			RefreshListView.this.tvState.setText("下拉刷新");
			RefreshListView.this.tvLastUpdateTime.setText("上次刷新时间: "
					+ getLastUpdateTime());

			RefreshListView.this.currentState = DisplayMode.Pull_Down;
		}
	};

	// 短暂延时后通知Handler复位头部视图
	Runnable resetHeaderTask = new Runnable() {
		// Runs on mHandler's looper thread, so the 50 ms sleep pauses that thread before the reset
		// message is queued.
		public void run() {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			RefreshListView.this.mHandler.sendMessage(new Message());
			// 从消息队列中移除该Runnable
			RefreshListView.this.mHandler.removeCallbacks(resetHeaderTask);
		}
	};

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Only onMeasure sets the flag and only onLayout clears it, so it stays true from a
		// measure pass until the next layout.
		isOnMeasure = true;
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		isOnMeasure = false;
		super.onLayout(changed, l, t, r, b);
	}

	/**
	 * Lets callers tell whether the list is between a measure pass and the next layout.
	 */
	public boolean isOnMeasure() {
		return isOnMeasure;
	}

}
