/*
 * Shows gifts page by page from the server in a pull-to-refresh list, filtered by an optional
 * keyword, a category and a sort order, with popups for choosing the category or sort and for an
 * enlarged image. onCreateView binds the views and builds the sort and image popups, while
 * onResume, refresh, load-more, sort or category picks and returned search text each reset or
 * advance currentPage and call getGoodsInfo. That request puts the filters into the URL, then
 * either replaces the adapter on page 1 or appends rows. currentPage, sortId, categoryId and
 * allGoodsLoaded are shared state read by every request.
 */
package com.zenvonor.rrims.member.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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
import com.zenvonor.rrims.member.utils.SharedPreferencesHelper;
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

public class GiftFragment extends BaseFragment {
	private static final String TAG_LOG = GiftFragment.class.getSimpleName();

	@ViewInject(R.id.tvCategory_searchList)
	private TextView tvCategory;

	@ViewInject(R.id.tvSortType_searchList)
	private TextView tvSortType;
	@ViewInject(R.id.tvLatest_searchList)
	private TextView tvLatest;// 最新上架
	@ViewInject(R.id.etSearch_searchList)
	private TextView etSearch;

	/**
	 * Both fields bind the same list id because both popups inflate popup_window; the tags set
	 * later, "sort" and "category", let onItemClick tell the two lists apart.
	 */
	@ViewInject(R.id.listView_popupWindow)
	private ListView lvCategory;
	@ViewInject(R.id.listView_popupWindow)
	private ListView lvSort;

	/**
	 * Bound when initFragment injects the popup_image layout, and driven by the touch handler
	 * below.
	 */
	@ViewInject(R.id.popupImage)
	private ImageControl ivBigPic;// 放大图片后显示的pop内容

	@ViewInject(R.id.llError_searchList)
	private LinearLayout llError;// 异常处理的LinearLayout
	
	@ViewInject(R.id.ll_searchList)
	private LinearLayout ll_search;

	@ViewInject(R.id.ibtnDesireList_searchList)
	private ImageButton ibtnDesireList;

	/**
	 * pwCategory stays null until initCategoryPopupWindow runs from a getCategory response.
	 */
	private PopupWindow pwCategory;
	private PopupWindow pwSort;
	private PopupWindow pwImage;

	private MainActivity mActivity;
	private LayoutInflater mLayoutInflater;
	@ViewInject(R.id.linearLayout_searchList)
	private LinearLayout mFragmentLayout;

	@ViewInject(R.id.refreshListView_searchList)
	private RefreshListView mRefreshListView;

	/**
	 * Page number sent with each request, starting at 1, with ROWS as the page size.
	 */
	private int currentPage = 1;
	private static final int ROWS = 10;
	/**
	 * Starts at -1, and resetSearchCategory puts -1 back whenever a keyword search begins.
	 */
	private Long categoryId = -1L;
	private Long sortId;
	private String categoryName_index_zero = "";// 第一个分类的名称

	/**
	 * Holds the rows of page 1; addListData appends later pages to this same list.
	 */
	private List<GoodsInfo> mList;

	/**
	 * Set from each response's errorType; once true, rows from later pages are no longer appended.
	 */
	private boolean allGoodsLoaded = false;

	SharedPreferencesHelper sharedPreferencesHelper;
	
	

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_search_list, null);
		// The host must be a MainActivity, since its httpUtils, session params and response
		// conversion carry every request made here.
		mActivity = (MainActivity) getActivity();
		mLayoutInflater = inflater;
		// Injection must happen before initFragment and initListener use the views, and
		// initFragment must run before initListener because it creates pwSort.
		ViewUtils.inject(this, v);
		sharedPreferencesHelper = new SharedPreferencesHelper();

		initFragment();
		initListener();

		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Every resume, including the first one after onCreateView, restarts from page 1 and
		// refetches with the current filters.
		currentPage = 1;
		getGoodsInfo();
		
	}

	private void initFragment() {

		ibtnDesireList.setImageResource(R.drawable.selector_btn_desire_list);
		etSearch.setHint("搜索礼品");
		tvLatest.setText("最新上架");
		tvSortType.setText("销量从高到低");
		// sortId is set here because getGoodsInfo and the click handlers call equals on it and
		// would fail on null.
		sortId = Constants.SORT_BY_SALES_DESC;

		SortType[] mSortTypes = {
				new SortType(Constants.SORT_BY_SALES_DESC, "销量从高到低"),
				new SortType(Constants.SORT_BY_CREDIT_ASC, "积分从低到高"),
				new SortType(Constants.SORT_BY_CREDIT_DESC, "积分从高到低") };

		LinearLayout pwSortTypeLayout = (LinearLayout) mLayoutInflater
				.inflate(R.layout.popup_window, null);
		// Injecting against the popup layout binds lvSort to the list inside this sort popup.
		ViewUtils.inject(this, pwSortTypeLayout);
		lvSort.setTag("sort");
		SortAdapter sortAdapter = new SortAdapter(mActivity,
				Arrays.asList(mSortTypes));
		lvSort.setAdapter(sortAdapter);

		pwSort = new PopupWindow(pwSortTypeLayout,
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Outside-touchable, focusable and a background drawable together let a tap outside or the
		// back key dismiss the popup.
		pwSort.setOutsideTouchable(true);
		pwSort.setFocusable(true);
		pwSort.setBackgroundDrawable(new BitmapDrawable());

		LinearLayout pwImageLayout = (LinearLayout) mLayoutInflater.inflate(
				R.layout.popup_image, null);
		ViewUtils.inject(this, pwImageLayout);
		// FIT_CENTER fits the whole enlarged image into the full-screen popup while keeping its
		// aspect ratio.
		ivBigPic.setScaleType(ImageView.ScaleType.FIT_CENTER);

		pwImage = new PopupWindow(pwImageLayout,
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		pwImage.setOutsideTouchable(true);
		pwImage.setFocusable(true);
		pwImage.setBackgroundDrawable(new BitmapDrawable());
	}

	private void initListener() {
		// The dismiss listener restores the list's alpha after the sort popup closes; the category
		// popup gets the same listener when it is built.
		pwSort.setOnDismissListener(onDismissListener);
		mRefreshListView.setOnRefreshListener(onRefreshListener);
	}

	PopupWindow.OnDismissListener onDismissListener = new PopupWindow.OnDismissListener() {

		@Override
		public void onDismiss() {
			setBackgroundAlpha(1.0f);
		}
	};

	RefreshListView.OnRefreshListener onRefreshListener = new RefreshListView.OnRefreshListener() {

		@Override
		public void onRefresh() {
			// With no network the refresh ends at once with isSuccess false, and no request is
			// sent.
			if (!Tools
					.checkNetwork(mActivity)) {
				mRefreshListView.isSuccess = false;
				mRefreshListView.onRefreshFinish(true);
			} else {
				currentPage = 1;
				getGoodsInfo();
			}

		}

		@Override
		public void onLoadMore() {
			if (!Tools
					.checkNetwork(mActivity)) {
				mRefreshListView.isSuccess = false;
				mRefreshListView.onRefreshFinish(true);
			} else {
				// The page is advanced before the request runs; a server error rolls it back.
				currentPage++;
				getGoodsInfo();
			}
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

		}
	};

	/**
	 * 根据从服务器返回的数据量来动态确定popupWindow的大小
	 */
	private void initCategoryPopupWindow(int size) {
		LinearLayout pwCategoryLayout = (LinearLayout) mLayoutInflater.inflate(
				R.layout.popup_window, null);
		// Each call inflates a new layout and rebinds lvCategory to the list inside it, so the
		// adapter set afterwards lands in this popup.
		ViewUtils.inject(this, pwCategoryLayout);
		lvCategory.setTag("category");
		// Fewer than 7 categories let the popup wrap its content; 7 or more cap it at 287dp in
		// pixels, so 5 types wrap while 12 types scroll inside the fixed height.
		if (size < 7) {
			pwCategory = new PopupWindow(pwCategoryLayout,
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
		} else {
			pwCategory = new PopupWindow(pwCategoryLayout,
					LinearLayout.LayoutParams.FILL_PARENT,
					DensityUtil.dip2px(getActivity(), 287));
		}
		pwCategory.setOutsideTouchable(true);
		pwCategory.setFocusable(true);
		pwCategory.setBackgroundDrawable(new BitmapDrawable());
		pwCategory.setOnDismissListener(onDismissListener);
	}

	/**
	 * Fetches the gift categories, fills the category popup and shows the first category's name on
	 * the label.
	 */
	public void getCategory() {
		String urlCategory = Urls.getURL_getGiftType();
		// Without a network nothing is requested and the loading dialog is never shown.
		if (Tools.checkNetwork(mActivity)) {
			loadingDialog.show();
			mActivity.httpUtils.send(HttpRequest.HttpMethod.POST, urlCategory,
					mActivity.getSessionParams(), new RequestCallBack<Object>() {

						@Override
						public void onSuccess(ResponseInfo<Object> responseInfo) {
							TypeResponse response = mActivity
									.convertResponse(responseInfo,
											TypeResponse.class);
							// On resultCode 0 the popup is sized from the type count and filled;
							// any other code still builds a popup with size 0, so the label stops
							// being a no-op, and shows the server message.
							if (response.getResultCode() == 0) {
								initCategoryPopupWindow(response.getTypes()
										.size());
								GiftOrRecycleTypeAdapter giftOrRecycleTypeAdapter = new GiftOrRecycleTypeAdapter(
										getActivity(), response.getTypes());
								lvCategory.setAdapter(giftOrRecycleTypeAdapter);
								categoryName_index_zero = response.getTypes()
										.get(0).getName();
								tvCategory.setText(categoryName_index_zero);
							} else {
								initCategoryPopupWindow(0);
								mActivity.onHttpFailure(
										null, response.getMsg());
							}
							loadingDialog.dismiss();
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							// A transport failure swaps the content for the error layout, whose
							// reload button leads back here through reload.
							showViews(false);
							loadingDialog.dismiss();
						}
					});
		}

	}

	/**
	 * Builds a DataGridRequest from category, page, ROWS, sort and an optional keyword, sends it,
	 * and in one callback updates the list, the completion flag, the sort label colors and the
	 * error state.
	 */
	public void getGoodsInfo() {
		if (Tools.checkNetwork(mActivity)) {

			String url = Urls.getURL_getGiftInfo();
			DataGridRequest dataGridRequest = new DataGridRequest();
			dataGridRequest.setCategory(categoryId);
			dataGridRequest.setPage(currentPage);
			dataGridRequest.setRows(ROWS);
			dataGridRequest.setSortType(sortId);
			String input = etSearch.getText().toString().trim();
			// An empty or blank keyword adds no query, so only category and sort filter the
			// request.
			if (!"".equals(input)) {
				try {
					// The keyword is encoded twice, so reserved characters are escaped a second
					// time: "a b" becomes "a+b", then "a%2Bb".
					input = URLEncoder.encode(
							URLEncoder.encode(input, "utf-8"), "utf-8");
				} catch (UnsupportedEncodingException e) {
					Log.e(TAG_LOG, e.getMessage());
					e.printStackTrace();
					mActivity.getToast().showToast(
							"请求错误，请重试");
					return;
				}
				dataGridRequest.setQuery(input);
			}
			// The serialized filters are appended directly to the URL.
			String params = JSONHelper.makeRequestParams(dataGridRequest);
			// The filters travel in the URL, while getSessionParams supplies the POST body.
			url += params;
			loadingDialog.show();
			mActivity.httpUtils.send(HttpRequest.HttpMethod.POST, url,
					mActivity.getSessionParams(), new RequestCallBack<Object>() {

						@Override
						public void onSuccess(ResponseInfo<Object> responseInfo) {
							GiftOrRecycleResponse response = mActivity
									.convertResponse(responseInfo,
											GiftOrRecycleResponse.class);
							
							// Page 1 replaces both mList and the adapter, so any change of filter
							// discards the earlier rows.
							if (currentPage == 1) {

								mList = response.getRows();
							
								GiftOrRecycleInfoAdapter giftOrRecycleInfoAdapter = new GiftOrRecycleInfoAdapter(
										GiftFragment.this,
										response.getRows(),
										mRefreshListView,true);
								mRefreshListView
										.setAdapter(giftOrRecycleInfoAdapter);

							} else {
								// 不停的添加数据Items
								if (!allGoodsLoaded) {
									// Later pages are appended only while the previous response
									// has not set allGoodsLoaded.
									addListData(response.getRows());

								}
							}
							// A USER_ERROR errorType sets allGoodsLoaded and passes true to
							// onRefreshFinish; any other errorType passes false and clears the
							// flag.
							if (response.getErrorType()
									.equals(BaseResponse.USER_ERROR)) {
								mRefreshListView.onRefreshFinish(true);
								allGoodsLoaded = true;
							} else {
								mRefreshListView.onRefreshFinish(false);
								allGoodsLoaded = false;
							}

							//根据不同的排序选中不同的条目
							if (sortId.equals(Constants.SORT_BY_CREATE_TIME_DESC)) {
								tvSortType.setTextColor(getResources()
										.getColor(R.color.gray_text_light));
								tvLatest.setTextColor(getResources().getColor(
										R.color.green_text));
							} else {
								tvSortType.setTextColor(getResources()
										.getColor(R.color.green_text));
								tvLatest.setTextColor(getResources().getColor(
										R.color.gray_text_light));
							}

							// A "system" errorCode reports the message and undoes the page advance
							// from onLoadMore without going below 1, so if page 4 fails,
							// currentPage returns to 3 and the next load-more asks for 4 again.
							if (response.getErrorCode().equals(
									"system")) {
								if (currentPage > 1) currentPage--;
								mActivity.onHttpFailure(
										null, response.getMsg());
							}
							loadingDialog.dismiss();

						}

						@Override
						public void onFailure(HttpException error, String msg) {
							showViews(false);
							loadingDialog.dismiss();

						}
					});
		}
	}

	private void getGoodsByQuery() {
		// A non-empty keyword resets the category to -1, so a keyword and a category never filter
		// together; with an empty keyword the current category is kept.
		if (!"".equals(etSearch.getText().toString().trim())) {
			resetSearchCategory();
		}
		getGoodsInfo();
	}

	private void addListData(List<GoodsInfo> goodsInfoList) {
		// A null page adds nothing; other rows go into mList, the list taken from page 1.
		if (goodsInfoList != null) {
			mList.addAll(goodsInfoList);
		}
	}

	private void resetSearchCategory() {
		categoryId = -1l;
		tvCategory.setText(categoryName_index_zero);
	}

	private void setBackgroundAlpha(float alpha) {
		// Only the list is dimmed, to 0.2 while a popup is open and back to 1.0 from the dismiss
		// listener.
		mRefreshListView.setAlpha(alpha);
	}

	public void showViews(boolean isNetworkOK) {
		// Exactly one of the error layout and the content layout is visible after each call.
		if (isNetworkOK) {
			llError.setVisibility(View.GONE);
			mFragmentLayout.setVisibility(View.VISIBLE);
		} else {
			llError.setVisibility(View.VISIBLE);
			mFragmentLayout.setVisibility(View.GONE);
		}
	}

	public void reload(boolean isNetworkOK) {
		showViews(isNetworkOK);
		// When the network is back, both the categories and the current page of goods are fetched
		// again; otherwise only the error layout stays.
		if (isNetworkOK) {
			getCategory();
			getGoodsInfo();
		}
	}

	@OnClick({ R.id.ibtnDesireList_searchList, R.id.etSearch_searchList,
			R.id.tvCategory_searchList, R.id.tvSortType_searchList,
			R.id.tvLatest_searchList, R.id.btnReload_searchList })
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.ibtnDesireList_searchList:
			intent = new Intent(mActivity, DesireActivity.class);
			startActivity(intent);
			break;
		case R.id.etSearch_searchList:
			Intent intent_search_text = new Intent(mActivity,
					SearchHistoryActivity.class);
			// The extra tells SearchHistoryActivity which fragment asked; the chosen text comes
			// back through onActivityResult as "searchcontent".
			intent_search_text.putExtra("Fragment", "GiftFragment");
			startActivityForResult(intent_search_text, MainActivity.GIFTSEARCHHISTORY_REQUEST_CODE);
			break;
		case R.id.tvSortType_searchList:
			pwSort.showAsDropDown(tvSortType);
			setBackgroundAlpha(0.2f);
			break;
		case R.id.tvLatest_searchList:
			// Tapping "latest" while already sorted by creation time sends nothing; the label
			// colors change only once the response arrives.
			if (!sortId.equals(Constants.SORT_BY_CREATE_TIME_DESC)) {
				currentPage = 1;
				sortId = Constants.SORT_BY_CREATE_TIME_DESC;
				getGoodsInfo();
			}
			break;
		case R.id.tvCategory_searchList:
			// pwCategory is created only once getCategory has returned; until then a tap opens
			// nothing.
			if (pwCategory != null) {
				pwCategory.showAsDropDown(tvCategory);
				setBackgroundAlpha(0.2f);
			}
			break;
		case R.id.btnReload_searchList:
			// The current network state decides whether reload shows the error layout or fetches
			// again.
			reload(Tools.checkNetwork(getActivity()));
			break;
		}
	}

	@OnTouch({ R.id.popupImage })
	public boolean onTouch(View v, MotionEvent event) {
		// Masking with ACTION_MASK drops the pointer index bits, so a second finger's
		// ACTION_POINTER_DOWN matches its case.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			ivBigPic.mouseDown(event);
			break;
		case MotionEvent.ACTION_MOVE:
			ivBigPic.mouseMove(event);
			break;
		case MotionEvent.ACTION_UP:
			ivBigPic.mouseUp();
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			ivBigPic.mousePointDown(event);
			break;
		}
		// Returning true consumes each event, so the image keeps receiving the rest of the
		// gesture.
		return true;
	}

	@OnItemClick(R.id.listView_popupWindow)
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The tag set in initFragment or initCategoryPopupWindow tells which popup the click came
		// from.
		switch (parent.getTag().toString()) {
		case "sort":
			// The adapter's item id serves as the sort id; picking the sort already in use only
			// closes the popup and skips the request.
			Long tempSortId = parent.getItemIdAtPosition(position);
			pwSort.dismiss();
			if (sortId.equals(tempSortId)) {
				return;
			}
			sortId = tempSortId;
			SortType sortType = (SortType) parent.getItemAtPosition(position);
			tvSortType.setText(sortType.getSortType());
			break;
		case "category":
			Long tempCategoryId = parent.getItemIdAtPosition(position);
			pwCategory.dismiss();
			if (categoryId.equals(tempCategoryId)) {
				return;
			}
			// Choosing a category clears the keyword, the mirror of getGoodsByQuery resetting the
			// category for a keyword.
			etSearch.setText("");
			categoryId = tempCategoryId;
			GiftOrRecycleType category = (GiftOrRecycleType) parent
					.getItemAtPosition(position);
			tvCategory.setText(category.getName());
			break;
		}
		// The page is reset only when the selection changed and the list is fetched anew.
		currentPage = 1;
		getGoodsInfo();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case MainActivity.GIFTSEARCHHISTORY_REQUEST_CODE:
			if (resultCode == Activity.RESULT_OK) {
				// Text picked in SearchHistoryActivity fills the field, and page 1 is fetched
				// through getGoodsByQuery so the category is reset for a non-empty keyword.
				etSearch.setText(data.getStringExtra("searchcontent"));
				currentPage = 1;
				getGoodsByQuery();
			}
			break;
		}
	}

	/**
	 * These accessors are public, and GiftFragment.this is handed to the list adapter, so holders
	 * of this fragment can reach the image popup, its ImageControl and the content layout.
	 */
	public ImageControl getIvBigPic() {
		return ivBigPic;
	}

	public PopupWindow getPwImage() {
		return pwImage;
	}

	public LinearLayout getFragmentLayout() {
		return mFragmentLayout;
	}

}
