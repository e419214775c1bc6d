/*
 * Shows a paged list of tips fetched by POST, with pull-to-refresh, load-more and a tap that opens
 * TipViewActivity for one tip. The refresh listener sets page and then calls getTipList. Its
 * success callback either replaces or appends listData and sets isLoadAll, and onLoadFailed undoes
 * the page step on any failure. When the detail screen returns RESULT_OK, onActivityResult writes
 * the new read count into the clicked row. onCreate must inject views before initView and
 * initListener touch them, then loads page 1.
 */
package com.zenvonor.rrims.member.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zenvonor.rrims.member.R;
import com.zenvonor.rrims.member.activities.base.BaseActivity;
import com.zenvonor.rrims.member.beans.TipInfo;
import com.zenvonor.rrims.member.net.request.TipRequest;
import com.zenvonor.rrims.member.net.response.TipResponse;
import com.zenvonor.rrims.member.utils.JSONHelper;
import com.zenvonor.rrims.member.utils.Tools;
import com.zenvonor.rrims.member.utils.Urls;
import com.zenvonor.rrims.member.widgets.RefreshListView;
import com.zenvonor.rrims.member.widgets.adapter.TipAdapter;

import java.util.List;

/**
 * 小知识列表页
 * 
 */
public class TipListActivity extends BaseActivity {
	public static final int VIEW_REQUEST_CODE = 0;// 查看小知识的请求值
	private static final int ROWS = 10;// 每页显示的条数

	@ViewInject(R.id.tvTitle_topBar)
	private TextView tvTitle;// 标题
	@ViewInject(R.id.ibtnLeft_topBar)
	private ImageButton ibtnBack;// 返回按钮
	@ViewInject(R.id.refreshable_tipList)
	private RefreshListView lvTip;// 小知识列表
	private TipAdapter adapter;// 列表Adapter
	List<TipInfo> listData; // 列表数据

	private int page = 1;// 加载的页面
	private int clickPosition = 0;// 记录点击的是哪一项
	/**
	 * Set true when a page returns fewer than ROWS rows, and passed to onRefreshFinish so the list
	 * knows no further page follows.
	 */
	private boolean isLoadAll = false;// 判断是否是最后一页

	RefreshListView.OnRefreshListener onRefreshListener = new RefreshListView.OnRefreshListener() {

		public void onRefresh() {
			if (!Tools.checkNetwork(TipListActivity.this)) {
				// Offline: the static isSuccess flag is cleared and the refresh ends at once,
				// without changing page.
				RefreshListView.isSuccess = false;
				lvTip.onRefreshFinish(true);
			} else {
				// Resetting to page 1 makes the success branch replace the whole list instead of
				// appending.
				page = 1;
				getTipList();
			}
		}

		public void onLoadMore() {
			if (!Tools.checkNetwork(TipListActivity.this)) {
				RefreshListView.isSuccess = false;
				lvTip.onRefreshFinish(true);
			} else {
				// page is raised before the request and put back if the request fails.
				page++;
				getTipList();
			}
		}

		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			clickPosition = position;
			Intent intent = new Intent();
			intent.setClass(TipListActivity.this, TipViewActivity.class);
			// List positions are one ahead of listData, so position 1 maps to listData[0];
			// clickPosition keeps the raw position for onActivityResult.
			intent.putExtra("tipId", listData.get(position - 1).getTipId());
			startActivityForResult(intent, VIEW_REQUEST_CODE);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_tip_list);

		ViewUtils.inject(this);

		initView();
		initListener();

		getTipList();
	}

	/**
	 * 初始化页面布局
	 */
	private void initView() {
		tvTitle.setText("小知识");
		ibtnBack.setImageResource(R.drawable.selector_btn_back);
	}

	/**
	 * 设置监听事件
	 */
	private void initListener() {
		lvTip.setOnRefreshListener(onRefreshListener);
	}

	/**
	 * 加载小知识列表请求
	 */
	public void getTipList() {
		TipRequest tipRequest = new TipRequest();
		tipRequest.setPage(page);
		tipRequest.setRows(ROWS);
		String url_param = JSONHelper.makeRequestParams(tipRequest);
		String url = Urls.getURL_getTip() + url_param;
		// Offline here only shows a toast; the refresh listeners already end the refresh
		// themselves before calling this.
		if (!Tools.checkNetwork(this)) {
			toast.showToast(getString(R.string.error_network_connect_fail));
		} else {
			httpUtils.send(HttpRequest.HttpMethod.POST, url, getSessionParams(),
					new RequestCallBack<Object>() {
						public void onSuccess(
								ResponseInfo<Object> objectResponseInfo) {
							TipResponse response = null;
							try {
								response = convertResponse(
										objectResponseInfo, TipResponse.class);
								if (response.getResultCode() == 0) {
									// Page 2 or later appends while more pages are expected; page
									// 1, or any page after isLoadAll became true, rebuilds the
									// adapter with the new rows.
									if (page > 1 && !isLoadAll) {
										addListData(response.getRows());
									} else {
										listData = response.getRows();
										adapter = new TipAdapter(
												TipListActivity.this, listData,
												lvTip);
										lvTip.setAdapter(adapter);
									}

									// With ROWS = 10, a reply of 7 rows sets isLoadAll and ends
									// load-more; exactly 10 rows leaves it open for another page.
									if (response.getRows().size() < ROWS) {
										isLoadAll = true;
										lvTip.onRefreshFinish(true);
									} else {
										isLoadAll = false;
										lvTip.onRefreshFinish(false);
									}
								} else {
									// A non-zero result code goes through the same failure path,
									// so page is put back and the server message reaches
									// onHttpFailure.
									onFailure(null, response.getMsg());
								}
							} catch (Exception e) {
								toast.showToast("数据加载错误。");
								onLoadFailed();
							}
						}

						public void onFailure(HttpException e, String message) {
							toast.showToast("网络连接错误。");
							onHttpFailure(e, message);
							onLoadFailed();
						}
					});
		}
	}

	/**
	 * A failed load ends the refresh or load-more, keeping whether all was loaded, and puts back
	 * the page that load-more raised.
	 */
	private void onLoadFailed() {
		// page never goes below 1: a failed load-more from 2 to 3 returns to 2, while a failed
		// page-1 refresh stays at 1.
		if (page > 1) {
			page--;
		}
		RefreshListView.isSuccess = false;
		lvTip.onRefreshFinish(isLoadAll);
	}

	/**
	 * 往列表添加数据
	 */
	private void addListData(List<TipInfo> list) {
		// A null row list appends nothing and leaves the adapter untouched.
		if (list != null) {
			listData.addAll(list);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 按钮单击事件
	 */
	@OnClick(R.id.ibtnLeft_topBar)
	public void onClick(View v) {
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK carries a count; the detail screen sends it just when its load succeeded.
		if (resultCode == this.RESULT_OK) {
			switch (requestCode) {
			case VIEW_REQUEST_CODE:
				// If the extra is missing, the count falls back to the stored views plus one, e.g.
				// 41 becomes 42; clickPosition - 1 uses the same offset as onItemClick.
				Long tipViews = data.getLongExtra("tipViews",
						listData.get(clickPosition - 1).getViews() + 1);
				listData.get(clickPosition - 1).setViews(tipViews);
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	}
}
