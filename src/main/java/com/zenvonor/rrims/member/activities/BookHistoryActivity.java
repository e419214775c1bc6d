/*
 * Lists the member's booking orders in two tabs, pending and processed, with pull-to-refresh and
 * paging. Tab clicks, refresh and load-more each set categoryId and currentPage and then call
 * getBookHistory. That method posts the page request and either replaces the list on page 1 or
 * appends to it on later pages. onCreate opens the processed tab when launched with data, marking
 * a linked inbox message read, and otherwise opens the pending tab. A long press on a row asks for
 * confirmation, then cancels a pending order or deletes a processed record, and reloads page 1
 * after the result dialog closes.
 */
package com.zenvonor.rrims.member.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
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
import com.lidroid.xutils.view.annotation.event.OnItemLongClick;
import com.zenvonor.rrims.member.R;
import com.zenvonor.rrims.member.activities.base.BaseActivity;
import com.zenvonor.rrims.member.beans.BookHistoryItem;
import com.zenvonor.rrims.member.beans.MemberMessage;
import com.zenvonor.rrims.member.net.request.DataGridRequest;
import com.zenvonor.rrims.member.net.response.BookHistoryResponse;
import com.zenvonor.rrims.member.net.response.base.BaseResponse;
import com.zenvonor.rrims.member.utils.DialogUtil;
import com.zenvonor.rrims.member.utils.JSONHelper;
import com.zenvonor.rrims.member.utils.Tools;
import com.zenvonor.rrims.member.utils.Urls;
import com.zenvonor.rrims.member.widgets.RefreshListView;
import com.zenvonor.rrims.member.widgets.TabMenu;
import com.zenvonor.rrims.member.widgets.adapter.BookHistoryAdapter;

import java.io.UnsupportedEncodingException;
import java.util.List;

/**
 * 历史预约列表
 */
public class BookHistoryActivity extends BaseActivity {

    private static final String TAG_LOG = BookHistoryActivity.class.getSimpleName();
    /**
     * These category values are sent in the request, -1 for pending orders and 1 for processed
     * ones. The long-press handler also uses them to choose the action and its URL.
     */
    private static final Long STATE_ACTIVE = -1L;  //预约中
    private static final Long STATE_DONE = 1L;   //已处理
    /**
     * The page size sent as rows; a reply with fewer rows than this is treated as a short page in
     * getBookHistory.
     */
    private static final int ROWS = 10;  //每页显示条目数

    @ViewInject(R.id.ibtnLeft_topBar)
    private ImageButton ibtnBack;

    @ViewInject(R.id.tvTitle_topBar)
    private TextView tvTitle;

    @ViewInject(R.id.tab_bookHistory)
    private TabMenu tabMenu;

    @ViewInject(R.id.refreshListView_bookHistory)
    private RefreshListView mRefreshListView;

    //listView里的数据
    private List<BookHistoryItem> mList;
    /**
     * Rebuilt around the new rows on every page-1 load; later pages only notify it after mList
     * grows.
     */
    private BookHistoryAdapter mHistoryAdapter;

    //当前页数
    private int currentPage = 1;
    //状态categoryId（预约中/已处理）
    private Long categoryId = STATE_ACTIVE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_history);
        ViewUtils.inject(this);

        initView();
        // Listeners are registered before the performClick calls below, so the simulated tab click
        // already finds the tab listener in place to load the first page.
        initListener();

        Intent intent = getIntent();
        Uri data = intent.getData();
        if(data!=null)
        {
            String scheme = data.getScheme();
            // The scheme-specific part is the inbox message id; one that is not a number leaves
            // it null, so nothing is marked read, and the processed tab still opens.
            Long inboxMessageId = null;
            try {
                inboxMessageId = Long.valueOf(data.getSchemeSpecificPart());
            } catch (NumberFormatException e) {
                // no message id to mark read
            }
            // Any launch with data opens the processed tab, whatever the scheme. Only a newMsg
            // scheme with a numeric part also marks a message read: newMsg:42 gives the part "42"
            // and marks message 42 read.
            tabMenu.getBtnRight().performClick();
            if(scheme!=null && scheme.equals("newMsg") && inboxMessageId != null){
                MemberMessage.markMessageRead(inboxMessageId);
            }
        }else {
            // A plain launch shows the pending orders.
            tabMenu.getBtnLeft().performClick();
        }
        
    }

    private void initListener() {
        tabMenu.setOnTabClickListener(onTabClickListener);
        mRefreshListView.setOnRefreshListener(onRefreshListener);
    }


    //tabMenu按钮监听器
    TabMenu.OnTabClickListener onTabClickListener = new TabMenu.OnTabClickListener() {
        @Override
        public void onLeftButtonClick() {
            // Switching tabs always restarts at page 1, so the list is rebuilt for the new
            // category instead of being appended to.
            categoryId = STATE_ACTIVE;
            currentPage = 1;
            try {
                getBookHistory();
            } catch (UnsupportedEncodingException e) {
                Log.e(TAG_LOG, e.getCause().toString());
                e.printStackTrace();
            }
        }

        // The middle tab is hidden in initView, so there is nothing to load here.
        @Override
        public void onMiddleButtonClick() {
        }

        @Override
        public void onRightButtonClick() {
            categoryId = STATE_DONE;
            currentPage = 1;
            try {
                getBookHistory();
            } catch (UnsupportedEncodingException e) {
                Log.e(TAG_LOG, e.getCause().toString());
                e.printStackTrace();
            }
        }
    };

    RefreshListView.OnRefreshListener onRefreshListener = new RefreshListView.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Offline, the list is told the refresh failed and is finished at once, and no request
            // is made.
            if (!Tools.checkNetwork(BookHistoryActivity.this)) {
                mRefreshListView.isSuccess = false;
                mRefreshListView.onRefreshFinish(true);
            } else {
                currentPage = 1;  //重置currentPage
                try {
                    getBookHistory();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onLoadMore() {
            if (!Tools.checkNetwork(BookHistoryActivity.this)) {
                mRefreshListView.isSuccess = false;
                mRefreshListView.onRefreshFinish(true);
            } else {
                // Page advances before the request; a failed load-more steps it back in onFailure.
                currentPage++;
                try {
                    getBookHistory();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

        }
    };

    private void initView() {
        tvTitle.setText("我的预约");
        ibtnBack.setImageResource(R.drawable.selector_btn_back);
        tabMenu.getBtnMiddle().setVisibility(View.GONE);  //隐藏tabMenu的中间按钮
    }

    /**
     * 获取历史预约订单
     */
    private void getBookHistory() throws UnsupportedEncodingException {
        String url = Urls.getURL_getBookOrder();
        DataGridRequest requestBody = new DataGridRequest();
        // The request carries the 1-based page number, the category chosen by the tabs and the
        // fixed page size of 10.
        requestBody.setPage(currentPage);
        requestBody.setCategory(categoryId);
        requestBody.setRows(ROWS);
        String requestParams = JSONHelper.makeRequestParams(requestBody);
        url += requestParams;

        if (Tools.checkNetwork(this)) {
            httpUtils.send(HttpRequest.HttpMethod.POST, url, getSessionParams(), new RequestCallBack<Object>() {
                @Override
                public void onSuccess(ResponseInfo<Object> responseInfo) {
                    BookHistoryResponse response = convertResponse(responseInfo, BookHistoryResponse.class);
                    if (currentPage == 1){
                        mList = response.getRows();
                        mHistoryAdapter = new BookHistoryAdapter(BookHistoryActivity.this,response.getRows());
                        mRefreshListView.setAdapter(mHistoryAdapter);
                    }else {
                        // addListData extends mList, the list the adapter was built from on page
                        // 1, and tells the adapter.
                        addListData(response.getRows());
                    }
                    // The flag passed on is true for a short page, such as 7 rows when 10 were
                    // asked for, and false for a full page of 10.
                    if (response.getRows().size() < ROWS) {
                        mRefreshListView.onRefreshFinish(true);
                    } else {
                        mRefreshListView.onRefreshFinish(false);
                    }

                    // An error code of system is reported through onFailure even after the rows
                    // were shown. That also marks the refresh as failed and steps currentPage back
                    // if it is above 1.
                    if (response.getErrorCode().equals("system")) {
                        onFailure(null, response.getMsg());
                    }
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    // A failed load of page 3 sets currentPage back to 2, so the next load-more
                    // asks for page 3 again; page 1 is never lowered.
                    if (currentPage > 1) currentPage--;
                    mRefreshListView.isSuccess = false;
                    mRefreshListView.onRefreshFinish(false);
                    onHttpFailure(e, s);
                }
            });
        } else {
            // The refresh listener checks the network before calling here. Tab clicks and
            // post-dialog reloads can reach this branch offline, where they only get this toast
            // and leave the list unchanged.
            toast.showSingletonToast(R.string.error_network_connect_fail);
        }
    }

    @OnClick(R.id.ibtnLeft_topBar)
    public void onClick(View view)throws UnsupportedEncodingException {
        switch (view.getId()){
            case R.id.ibtnLeft_topBar:
                finish();
                break;
        }
    }

    /**
     * 创建“确定”、“取消”按钮弹出式对话框，显示对于该条预约记录的具体操作
     */
    @OnItemLongClick(R.id.refreshListView_bookHistory)
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, final long id) {
        // Ignored while the list reports a touch move, so a drag that lasts long enough is not
        // taken as a long press. The list is flagged as long-clicking before the dialog appears.
        if(!mRefreshListView.isTouchMove()){
            mRefreshListView.setIsLongClicking(true);
            String msgConfirm = "";
            // A one-element array so that the anonymous click listener can add the query to the
            // URL chosen here. For any other categoryId, both the message and the URL stay empty.
            final String[] url = {""};

            if(categoryId.equals(STATE_ACTIVE)){
                msgConfirm = "确定要取消这条预约吗？";
                url[0] = Urls.getURL_updateBookOrder();

            }else if(categoryId.equals(STATE_DONE)){
                msgConfirm = "确定要删除这条记录吗？";
                url[0] = Urls.getURL_deleteBookOrder();
            }
            DialogUtil.dialogBuilder(this, null, msgConfirm)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // id is the adapter's row id for the pressed item and is sent as the
                            // query parameter, for example ?query=42.
                            url[0] = url[0] + "?query="+id;
                            if (Tools.checkNetwork(BookHistoryActivity.this)) {
                                httpUtils.send(HttpRequest.HttpMethod.POST, url[0], getSessionParams(), new RequestCallBack<Object>() {
                                    @Override
                                    public void onSuccess(ResponseInfo<Object> responseInfo) {
                                        BaseResponse response = convertResponse(responseInfo,BaseResponse.class);
                                        //构造对话框，显示返回的提示信息
                                        DialogUtil.showTips(BookHistoryActivity.this, null, response.getMsg(), "知道了", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        }, new DialogInterface.OnDismissListener() {
                                            @Override
                                            public void onDismiss(DialogInterface dialog) {
                                                //关闭对话框后重新请求数据并刷新ListView
                                                try {
                                                    // Reloading after dismissal starts again at page 1,
                                                    // so the list is replaced, not appended to.
                                                    currentPage = 1;
                                                    getBookHistory();
                                                } catch (UnsupportedEncodingException e) {
                                                    e.printStackTrace();
                                                    onFailure(null, "请求错误，请重试");
                                                }
                                            }
                                        }).show();
                                    }

                                    @Override
                                    public void onFailure(HttpException e, String s) {
                                        onHttpFailure(e, s);
                                    }
                                });
                                // The confirmation dialog is dismissed here only after a request
                                // was sent; when offline the click sends nothing.
                                dialog.dismiss();
                            }
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).create().show();
        }
        // Returning true consumes the long press in every case, so no item click follows it.
        return true;
    }

    private void addListData(List<BookHistoryItem> mPullData) {
        // A null batch of rows leaves the list as it was. Appending relies on mList and
        // mHistoryAdapter having been set by an earlier page-1 load.
        if (mPullData != null) {
            mList.addAll(mPullData);
            mHistoryAdapter.notifyDataSetChanged();
        }
    }
}
