/*
 * Shows a searchable, paged list of recyclable goods, with a category popup, a sort popup and a
 * full-screen image popup. onCreateView injects the main layout. initFragment then inflates and
 * injects the popup layouts and sets the default sort, and initListener attaches the listeners, in
 * that order. The search action, pull-down, load-more, popup choices, the "latest" tap and the
 * search-history result all change the shared currentPage, categoryId, sortId or search text and
 * then call getGoodsInfo. getGoodsInfo posts those values and either replaces or extends the list.
 * getCategory fills the category popup separately from the server's type list.
 */
package com.zenvonor.rrims.member.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.lidroid.xutils.view.annotation.event.OnTouch;
import com.litesuits.android.log.Log;
import com.zenvonor.rrims.member.R;
import com.zenvonor.rrims.member.activities.DesireActivity;
import com.zenvonor.rrims.member.activities.MainActivity;
import com.zenvonor.rrims.member.activities.SearchHistoryActivity;
import com.zenvonor.rrims.member.beans.GiftOrRecycleType;
import com.zenvonor.rrims.member.beans.GoodsInfo;
import com.zenvonor.rrims.member.beans.SortType;
import com.zenvonor.rrims.member.fragments.base.BaseFragment;
import com.zenvonor.rrims.member.net.request.DataGridRequest;
import com.zenvonor.rrims.member.net.response.GiftOrRecycleResponse;
import com.zenvonor.rrims.member.net.response.TypeResponse;
import com.zenvonor.rrims.member.net.response.base.BaseResponse;
import com.zenvonor.rrims.member.utils.Constants;
import com.zenvonor.rrims.member.utils.DensityUtil;
import com.zenvonor.rrims.member.utils.JSONHelper;
import com.zenvonor.rrims.member.utils.Tools;
import com.zenvonor.rrims.member.utils.Urls;
import com.zenvonor.rrims.member.widgets.ImageControl;
import com.zenvonor.rrims.member.widgets.RefreshListView;
import com.zenvonor.rrims.member.widgets.adapter.GiftOrRecycleInfoAdapter;
import com.zenvonor.rrims.member.widgets.adapter.GiftOrRecycleTypeAdapter;
import com.zenvonor.rrims.member.widgets.adapter.SortAdapter;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;

/**
 * 
 * 说明：回收商品搜索列表
 * 
 */
public class RecycleFragment extends BaseFragment {

	private static final String TAG_LOG = RecycleFragment.class.getSimpleName();
	
	@ViewInject(R.id.etSearch_searchList)//搜索框
	private TextView etSearch;
	
	@ViewInject(R.id.ibtnDesireList_searchList)//心愿单
	private ImageButton ibtnDesireList;
	
	@ViewInject(R.id.llError_searchList)//错误布局
	private LinearLayout llError;
	
	@ViewInject(R.id.linearLayout_searchList)//搜索结果布局
	private LinearLayout mFragmentLayout;
	
	@ViewInject(R.id.tvCategory_searchList)//分类选择
	private TextView tvCategory;
	
	@ViewInject(R.id.tvSortType_searchList)//默认排序
	private TextView tvSortType;
	
	@ViewInject(R.id.tvLatest_searchList)//最近收录
	private TextView tvLatest;
	
	@ViewInject(R.id.refreshListView_searchList)//刷新列表
	private RefreshListView mRefreshListView;
	
	/**
	 * Carries the same view id as lvCategory, so this field is set by whichever popup layout was
	 * injected most recently.
	 */
	@ViewInject(R.id.listView_popupWindow)//排序条目列表
	private ListView lvSort;
	
	/**
	 * Filled when initCategoryPopupWindow injects its freshly inflated popup layout. Its
	 * "category" tag routes clicks in onItemClick.
	 */
	@ViewInject(R.id.listView_popupWindow)//分类条目列表
	private ListView lvCategory;
	
	@ViewInject(R.id.popupImage)//大图显示
	private ImageControl ivBigPic;
	
	private MainActivity mActivity;
	
	/**
	 * One-based page sent to the server. It goes back to 1 whenever the filter or sort changes,
	 * rises on load-more and drops by one after a "system" error.
	 */
	private int currentPage = 1;//页码
	/**
	 * -1 is the value resetSearchCategory restores when a text search is started.
	 */
	private Long categoryId = -1L;//分类条件
	/**
	 * Null until initFragment sets it. getGoodsInfo and onClick call equals on it, so initFragment
	 * must run first.
	 */
	private Long sortId;//排序id
	/**
	 * Rows per page sent in the request. Load-more asks for page currentPage with this many rows.
	 */
	private static final int ROWS = 10; //单页记录数
	
	private LayoutInflater mLayoutInflater;//View布局转化器
	
	private PopupWindow pwSort;//排序选择popupwindow
	
	private PopupWindow pwCategory;//分类选择popupwindow
	
	private PopupWindow pwImage;//大图显示popupwindow
	
	private List<GoodsInfo> mList;//商品集合
	/**
	 * Name of the first type the server returned, shown again when resetSearchCategory runs.
	 */
	private String categoryName_index_zero = "";//零号分类名称
	
	/**
	 * Set when a response's errorType is USER_ERROR, which this class treats as "no more pages".
	 * While it is set, later pages are not appended.
	 */
	private boolean allGoodsLoaded = false;//判断是否商品已经加载完毕
	
	/**
	 * popupwindow消失监听器
	 */
	PopupWindow.OnDismissListener onDismissListener = new 
			PopupWindow.OnDismissListener() {
		@Override
		public void onDismiss() {
			// Undoes the 0.2 dimming applied when a popup was opened.
			setBackgroundAlpha(1f);
		}
	};
	
	/**
	 * 键盘监听器
	 */
	TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
			boolean result = false;
			// Only the keyboard's search action is handled. Returning false for any other action
			// leaves it to the default handling.
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				currentPage = 1;
				getGoodsByQuery();
				result = true;
			}
			return result;
		}
	};
	
	/**
	 * 上下拉监听器
	 */
	RefreshListView.OnRefreshListener onRefreshListener = new RefreshListView.OnRefreshListener() {

		@Override
		public void onRefresh() {
			if (!Tools.checkNetwork(mActivity)) {
				// Offline: the static success flag is cleared and the refresh indicator is stopped
				// without any request.
				RefreshListView.isSuccess = false;
				mRefreshListView.onRefreshFinish(true);
			} else {
				// Pull-down always restarts at page 1, so getGoodsInfo replaces the adapter
				// instead of appending.
				currentPage = 1;
				getGoodsInfo();
			}
		}

		@Override
		public void onLoadMore() {
			if (!Tools.checkNetwork(mActivity)) {
				RefreshListView.isSuccess = false;
				mRefreshListView.onRefreshFinish(true);
			} else {
				// Advanced before the request; a server error rolls it back.
				currentPage++;
				getGoodsInfo();
			}
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_search_list, null);
		// The host must be a MainActivity; its httpUtils, session params, convertResponse and
		// toast are used throughout.
		mActivity = (MainActivity) getActivity();
		// Injection must precede initFragment, which reads the injected views, and initListener
		// must follow it because it uses pwSort.
		mLayoutInflater = inflater;
		
		// 注解控件
		ViewUtils.inject(this, v);
		
		// 初始化Fragment相关
		initFragment();
		
		// 设置监听事件
		initListener();
		
		return v;
	}
	
	/**
	 * 初始化内容
	 */
	private void initFragment(){
		// 隐藏心愿单
		ibtnDesireList.setVisibility(View.GONE);
		
		// 编辑框内容设定
		etSearch.setHint("搜索回收物");
		
		tvLatest.setText("最近收录");
		// This label matches the default sortId set below.
		tvSortType.setText("积分从低到高");
		// 设置排序默认选项
		sortId = Constants.SORT_BY_CREDIT_ASC;

		// 生成排序数据
		SortType[] mSortTypes = new SortType[]{
				new SortType(Constants.SORT_BY_CREDIT_ASC,"积分从低到高"),
				new SortType(Constants.SORT_BY_CREDIT_DESC,"积分从高到低")
		};
		
		// 获取排序选择布局
		LinearLayout pwSortTypeLayout = (LinearLayout) mLayoutInflater.inflate(R.layout.popup_window, null);
		// Injecting the popup layout makes lvSort refer to the list inside it, so this must come
		// before lvSort is tagged and given an adapter.
		ViewUtils.inject(this,pwSortTypeLayout);
		
		// 设置排序列表
		lvSort.setTag("sort");
		// onItemClick takes the clicked row's item id from this adapter as the new sortId.
		SortAdapter mAdapter = new SortAdapter(mActivity,Arrays.asList(mSortTypes));
		lvSort.setAdapter(mAdapter);

		pwSort = new PopupWindow(pwSortTypeLayout,LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		pwSort.setOutsideTouchable(true);
		pwSort.setFocusable(true);
		// PopupWindow only dismisses on outside touches and back presses when it has a background,
		// so an empty drawable is set.
		pwSort.setBackgroundDrawable(new BitmapDrawable());
		
		LinearLayout pwImageLayout = (LinearLayout) mLayoutInflater.inflate(R.layout.popup_image, null);
		// Fills ivBigPic from the image popup layout; onTouch and getIvBigPic rely on it.
		ViewUtils.inject(this,pwImageLayout);
		
		ivBigPic.setScaleType(ImageView.ScaleType.FIT_CENTER);
		
		pwImage = new PopupWindow(pwImageLayout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		pwImage.setOutsideTouchable(true);
		pwImage.setFocusable(true);
		pwImage.setBackgroundDrawable(new BitmapDrawable());
	}
	
	/**
	 * 初始化监听器
	 */
	private void initListener(){
		// pwCategory gets the same listener when it is built; pwImage gets none.
		pwSort.setOnDismissListener(onDismissListener);
	
		mRefreshListView.setOnRefreshListener(onRefreshListener);
		etSearch.setOnEditorActionListener(onEditorActionListener);
	}
	
	/*
	 * 分类列表
	 */
	private void initCategoryPopupWindow(int size) {
		// A new layout and a new PopupWindow are made on each call, replacing any earlier
		// pwCategory.
		LinearLayout pwCategoryLayout = (LinearLayout) mLayoutInflater.inflate(R.layout.popup_window, null);
		ViewUtils.inject(this,pwCategoryLayout);

		lvCategory.setTag("category");
		
		// Six or fewer types wrap their height. Seven or more get a fixed 287dp height (converted
		// to pixels), so a long list scrolls inside the popup.
		if(size < 7){
			pwCategory = new PopupWindow(pwCategoryLayout, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		}else{
			pwCategory = new PopupWindow(pwCategoryLayout, LayoutParams.MATCH_PARENT, DensityUtil.dip2px(getActivity(), 287));
		}
		pwCategory.setOutsideTouchable(true);
		pwCategory.setFocusable(true);
		pwCategory.setBackgroundDrawable(new BitmapDrawable());
		pwCategory.setOnDismissListener(onDismissListener);
	}
	
	
	/**
	 *  获取所有回收物所属分类列表
	 */
	public void getCategory(){
		String url = Urls.getURL_getRecycleType();
		// With no network nothing is sent and no dialog is shown.
		if(Tools.checkNetwork(mActivity)){//先判断网络是否连接
			loadingDialog.show();
			mActivity.httpUtils.send(HttpRequest.HttpMethod.POST, url, mActivity.getSessionParams(), new RequestCallBack<Object>() {

				@Override
				public void onSuccess(ResponseInfo<Object> objectResponseInfo) {
					TypeResponse response = mActivity.convertResponse(objectResponseInfo, TypeResponse.class);
					// A result code of 0 is the success case.
					if(response.getResultCode() == 0){
						//初始化PopupWindow
						initCategoryPopupWindow(response.getTypes().size());
						
						GiftOrRecycleTypeAdapter giftOrRecycleTypeAdapter = new GiftOrRecycleTypeAdapter(getActivity(),response.getTypes());
						lvCategory.setAdapter(giftOrRecycleTypeAdapter);
						
						// Kept so resetSearchCategory can show the first type's name again later.
						categoryName_index_zero = response.getTypes().get(0).getName();
						
						tvCategory.setText(categoryName_index_zero);
					}else{
						// On a non-zero result code the popup is still built with a count of 0.
						initCategoryPopupWindow(0);
						// Passes a null exception and the server's message to the activity's
						// failure handler.
						mActivity.onHttpFailure(null, response.getMsg());
					}
					loadingDialog.dismiss();
				}

				@Override
				public void onFailure(HttpException e, String s) {
					// A transport failure swaps the list for the error layout; reload can restore
					// it.
					showViews(false);
					loadingDialog.dismiss();
				}
			});
		}
	}
	
	/**
	 * 获取回收物列表数据
	 */
	public void getGoodsInfo(){
		// Offline calls send nothing.
		if (Tools.checkNetwork(mActivity)) {// 先判断网络是否连接
			final String url = Urls.getURL_getRecycleInfo();
			
			// 参数
			DataGridRequest dataGridRequest = new DataGridRequest();
			dataGridRequest.setCategory(categoryId);
			dataGridRequest.setPage(currentPage);
			dataGridRequest.setRows(ROWS);
			dataGridRequest.setSortType(sortId);
			// Whitespace-only text counts as empty, and then no query is set.
			String query = etSearch.getText().toString().trim();
			if (!"".equals(query)) {
				try {
					// The text is URL-encoded twice. For example, a space becomes "+" and then
					// "%2B", and "中" becomes "%E4%B8%AD" and then "%25E4%25B8%25AD".
					query = URLEncoder.encode(URLEncoder.encode(query, "utf-8"), "utf-8");
				} catch (UnsupportedEncodingException e) {
					Log.e(TAG_LOG, e.getMessage());
					e.printStackTrace();
					mActivity.getToast().showToast("请求错误，请重试");
					// Returns before the loading dialog is shown, so there is nothing to dismiss.
					return;
				}
				dataGridRequest.setQuery(query);
			}
			
			// The JSON helper turns the request bean into a parameter string that is appended
			// directly to the URL.
			String params = JSONHelper.makeRequestParams(dataGridRequest);
			// Paging and filter parameters travel in the URL; the POST body carries only
			// getSessionParams().
			String requestURL = url + params;
			
			loadingDialog.show();
			mActivity.httpUtils.send(HttpRequest.HttpMethod.POST, requestURL, mActivity.getSessionParams(),
					new RequestCallBack<Object>() {
						@Override
						public void onSuccess(
								ResponseInfo<Object> objectResponseInfo) {
							GiftOrRecycleResponse response = mActivity.convertResponse(objectResponseInfo, GiftOrRecycleResponse.class);

							// Page 1 replaces mList and installs a new adapter. Later pages go
							// through addListData instead.
							if (currentPage == 1) {
								// 初始化列表数据
								mList = response.getRows();
								
								GiftOrRecycleInfoAdapter adapter = new GiftOrRecycleInfoAdapter(RecycleFragment.this,response.getRows(),mRefreshListView,false);
								mRefreshListView.setAdapter(adapter);
							} else {
								// Once the end has been flagged, rows from further pages are
								// dropped.
								if (!allGoodsLoaded) {
									addListData(response.getRows());
								}
							}
							// USER_ERROR marks the end of the data and tells the list it is
							// finished. Any other errorType clears the flag.
							if (response.getErrorType().equals(BaseResponse.USER_ERROR)) {
								mRefreshListView.onRefreshFinish(true);
								allGoodsLoaded = true;
							} else {
								mRefreshListView.onRefreshFinish(false);
								allGoodsLoaded = false;
							}
							// 判断tvLatest的状态
							if (sortId.equals(Constants.SORT_BY_CREATE_TIME_DESC)) {
								tvSortType.setTextColor(getResources().getColor(
										R.color.gray_text_light));
								tvLatest.setTextColor(getResources().getColor(
										R.color.green_text));
							} else {
								tvSortType.setTextColor(getResources().getColor(
										R.color.green_text));
								tvLatest.setTextColor(getResources().getColor(
										R.color.gray_text_light));
							}
							
							// 网络错误提示
							if (response.getErrorCode().equals("system")) {
								// Steps the page back so the next load-more asks for the same page
								// again. For example, a failed page 3 leaves currentPage at 2, and
								// onLoadMore raises it back to 3; page 1 stays 1.
								if (currentPage > 1) currentPage--;
								mActivity.onHttpFailure(null, response.getMsg());
							}
							loadingDialog.dismiss();
						}

						@Override
						public void onFailure(HttpException e, String s) {
							// Same error-layout handling as in getCategory.
							showViews(false);
							loadingDialog.dismiss();
						}
					});
		}
	}
	
	/**
	 * 根据条件 获取回收物数据
	 */
	private void getGoodsByQuery() {
		// A non-empty search clears the category filter, so the text is searched across all
		// categories. Callers reset currentPage themselves.
		if(!"".equals(etSearch.getText().toString().trim())){
			resetSearchCategory();
		}
		getGoodsInfo();
	}
	
	/**
	 * 添加商品列表数据（上拉加载追加数据）
	 * 
	 * @param list
	 */
	private void addListData(List<GoodsInfo> list){
		// Null rows are ignored. mList itself must already hold the list from a page-1 response.
		if (list != null) {
			mList.addAll(list);
		}
	}
	
	/**
	 * 重置分类为0号分类
	 */
	private void resetSearchCategory() {
		// Restores the -1 category and the first type's name in the label.
		categoryId = -1L;
		tvCategory.setText(categoryName_index_zero);
	}
	
	/**
	 * 改变背景灯光效果
	 * @param bgAlpha：背景透明度
	 */
	private void setBackgroundAlpha(float bgAlpha){
		// Only the list view is dimmed, not the whole window.
		mRefreshListView.setAlpha(bgAlpha);
	}

	/**
	 * 判断控件展示方式
	 * 
	 * @param isConnected
	 */
	public void showViews(boolean isConnected) {
		// Shows either the result layout or the error layout, never both.
		if (isConnected) {
			llError.setVisibility(View.GONE);
			mFragmentLayout.setVisibility(View.VISIBLE);
		} else {
			llError.setVisibility(View.VISIBLE);
			mFragmentLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 网络重连数据
	 * 
	 * @param isConnected
	 */
	public void reload(boolean isConnected) {
		// When connected, categories and goods are both fetched again; currentPage is left as it
		// was.
		showViews(isConnected);
		if (isConnected) {
			getCategory();
			getGoodsInfo();
		}
	}
	
	/**
	 * One handler serves all six views; the view id picks the case.
	 */
	@OnClick({R.id.etSearch_searchList,R.id.ibtnDesireList_searchList,
		      R.id.btnReload_searchList,
		      R.id.tvSortType_searchList,R.id.tvCategory_searchList,
		      R.id.tvLatest_searchList})
	public void onClick(View view){
		switch (view.getId()) {
		case  R.id.ibtnDesireList_searchList://点击心愿列表
			Intent intent = new Intent(mActivity,DesireActivity.class);
			startActivity(intent);
			break;
		case R.id.etSearch_searchList://点击搜索框
			Intent intent_search_text = new Intent(mActivity,SearchHistoryActivity.class);
			// Tells SearchHistoryActivity which fragment called. Its result returns through
			// onActivityResult under this request code.
			intent_search_text.putExtra("Fragment", "RecycleFragment");
			startActivityForResult(intent_search_text, MainActivity.RECYCLESEARCHHISTORY_REQUEST_CODE);
			break;
		case R.id.tvSortType_searchList://点击排序选择侧栏
			pwSort.showAsDropDown(tvSortType);
			// Dims the list while the popup is open; onDismissListener restores it.
			setBackgroundAlpha(0.2f);
			break;
		case R.id.tvLatest_searchList://找所有商品中最新加入商品列表
			// A tap while already sorted by latest does nothing. Picking an entry in the sort
			// popup is the way back.
			if(!sortId.equals(Constants.SORT_BY_CREATE_TIME_DESC)){
				currentPage = 1;
				sortId = Constants.SORT_BY_CREATE_TIME_DESC;
				getGoodsInfo();
			}
			break;
		case R.id.tvCategory_searchList://点击商品一级分类选择
			// pwCategory is created only after getCategory has returned, so a tap before that
			// opens nothing.
			if(pwCategory != null){
				pwCategory.showAsDropDown(tvCategory);
				setBackgroundAlpha(0.2f);
			}
			break;
		case  R.id.btnReload_searchList://重新刷新列表
			// The current connectivity decides whether the error layout stays or data is fetched
			// again.
			reload(Tools.checkNetwork(getActivity()));
			break;
		}
	}
	
	//列表点击事件，通过tag区分排序列表与分类列表
	@OnItemClick({R.id.listView_popupWindow})
	public void onItemClick(AdapterView<?> parent, View view, int position, long id){
		// Both popup lists share one view id and so this one handler; the tag set on each list
		// tells them apart.
		switch (parent.getTag().toString()) {
			case "category"://分类
				// The row's item id becomes the new category id.
				Long tempCategoryId = parent.getItemIdAtPosition(position);
				pwCategory.dismiss();
				// Picking the current category closes the popup without fetching.
				if(!categoryId.equals(tempCategoryId)){
					// Clears the search text so the new category is not combined with an old
					// query.
					etSearch.setText("");
					categoryId = parent.getItemIdAtPosition(position);
					GiftOrRecycleType category = (GiftOrRecycleType) parent.getItemAtPosition(position);
					tvCategory.setText(category.getName());
				}else{
					return;
				}
				break;
				
			case "sort"://默认排序
				Long tempSortId = parent.getItemIdAtPosition(position); 
				pwSort.dismiss();
				// As with categories, re-picking the current sort only closes the popup.
				if(!sortId.equals(tempSortId)){
					sortId = parent.getItemIdAtPosition(position);
					SortType sortType = (SortType) parent.getItemAtPosition(position);
					tvSortType.setText(sortType.getSortType());
				}else{
					return;
				}
				break;
		}
		// The page is reset only when the choice changed and the list is fetched anew.
		currentPage = 1;
		getGoodsInfo();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case MainActivity.RECYCLESEARCHHISTORY_REQUEST_CODE:
				if(resultCode == Activity.RESULT_OK){
					// Puts the chosen history text into the search box. getGoodsByQuery then
					// clears the category if the text is non-empty.
					etSearch.setText(data.getStringExtra("searchcontent"));
					currentPage = 1;
					getGoodsByQuery();
				}
				break;
		}
	}

	@OnTouch(R.id.popupImage)
	public boolean onTouch(View v, MotionEvent event) {
        // Masking drops the pointer-index bits, so a second finger's ACTION_POINTER_DOWN matches
        // its case.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
            ivBigPic.mouseDown(event);
            break;
        case MotionEvent.ACTION_POINTER_DOWN:
            ivBigPic.mousePointDown(event);
            break;
        case MotionEvent.ACTION_MOVE:
            ivBigPic.mouseMove(event);
            break;
        case MotionEvent.ACTION_UP:
            ivBigPic.mouseUp();
            break;
		}
		// Returns true for every event, including ones with no case, so the view keeps receiving
		// the rest of the gesture.
		return true;
	}

	public ImageControl getIvBigPic() {
		return ivBigPic;
	}

	/**
	 * Returns the full-screen popup built in initFragment that contains ivBigPic.
	 */
	public PopupWindow getPwImage() {
		return pwImage;
	}

	public LinearLayout getFragmentLayout() {
		return mFragmentLayout;
	}
}
