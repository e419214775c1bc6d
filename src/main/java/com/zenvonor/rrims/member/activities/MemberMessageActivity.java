/*
 * Shows the user's messages in a pull-to-refresh list fetched ten rows per page. onCreate injects
 * the views, wires the refresh listener and asks for page 1. Refresh resets currentPage to 1 and
 * load-more raises it, and both call getMemberMessageByPage. That method posts the page request,
 * builds a new adapter over the returned rows for page 1 and appends to the same list for later
 * pages. A missing network, an HTTP failure and an error result all pass through onLoadFailed.
 */
package com.zenvonor.rrims.member.activities;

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
import com.zenvonor.rrims.member.beans.MemberMessage;
import com.zenvonor.rrims.member.net.request.DataGridRequest;
import com.zenvonor.rrims.member.net.response.MemberMessageResponse;
import com.zenvonor.rrims.member.net.response.base.BaseResponse;
import com.zenvonor.rrims.member.utils.JSONHelper;
import com.zenvonor.rrims.member.utils.Tools;
import com.zenvonor.rrims.member.utils.Urls;
import com.zenvonor.rrims.member.widgets.RefreshListView;
import com.zenvonor.rrims.member.widgets.adapter.MemberMessageAdapter;

import java.util.List;

/**
 * 我的消息Activity
 */
public class MemberMessageActivity extends BaseActivity {

    private static final String TAG_LOG = MemberMessageActivity.class.getSimpleName();
    
    /**从顶部ToolBar而来的 控件*/
    @ViewInject(R.id.ibtnLeft_topBar)
    private ImageButton ibtnBack;
    @ViewInject(R.id.tvTitle_topBar)
    private TextView tvTitle;

    @ViewInject(R.id.refreshListView_memberMessage)
    private RefreshListView mRefreshListView;

    /**得到用户消息列表的数据*/
    private List<MemberMessage> mList;
    /**
     * Created only when page 1 arrives, and addListData notifies it, so a later page cannot be
     * appended before page 1 has loaded.
     */
    private MemberMessageAdapter memberMessageAdapter;
    /**当前页*/
    private int currentPage = 1;
    /**分页加载*/
    private static final int ROWS = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_member_message);
        // Fills the @ViewInject fields and binds @OnClick; it must run after setContentView and
        // before initView reads those fields.
        ViewUtils.inject(this);

        initView();
        initListener();
        //初始化数据
        getMemberMessageByPage();
    }

    private void initView() {
        ibtnBack.setImageResource(R.drawable.selector_btn_back);
        tvTitle.setText("我的消息");

    }

    private void initListener() {

        mRefreshListView.setOnRefreshListener(onRefreshListener);

    }

    RefreshListView.OnRefreshListener onRefreshListener = new RefreshListView.OnRefreshListener() {
        @Override
        public void onRefresh() {
            currentPage = 1;
            getMemberMessageByPage();
        }

        @Override
        public void onLoadMore() {
            // The page advances before the request is sent; a failed request puts it back.
            currentPage ++;
            getMemberMessageByPage();
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        }
    };

    @OnClick({R.id.ibtnLeft_topBar})
    public void onClick(View v){
        finish();
    }

    /**获取用户消息*/
    private void getMemberMessageByPage() {
        DataGridRequest dataGridRequest = new DataGridRequest();
        // currentPage and ROWS become the request's page and rows, e.g. page 3 with 10 rows;
        // JSONHelper serializes them onto the endpoint URL, and the session parameters go in as
        // the request params.
        dataGridRequest.setPage(currentPage);
        dataGridRequest.setRows(ROWS);

        String url_params = JSONHelper.makeRequestParams(dataGridRequest);
        String url = Urls.getURL_findMemberMessageByPage() + url_params;

        // With no network the request is skipped, but onLoadFailed still runs.
        if(Tools.checkNetwork(this)){
            httpUtils.send(HttpRequest.HttpMethod.POST, url, getSessionParams(), new RequestCallBack<Object>() {
                @Override
                public void onSuccess(ResponseInfo<Object> objectResponseInfo) {
                    MemberMessageResponse response = convertResponse(objectResponseInfo, MemberMessageResponse.class);
                    // Result code 2 carries no rows: it goes to onFailure before any row is read.
                    if(response.getResultCode() == BaseResponse.ERROR){
                        // Calling this callback's own onFailure reuses the failure path: the page
                        // is rolled back, loading ends and the message goes to onHttpFailure with
                        // a null exception.
                        onFailure(null, response.getMsg());
                        return;
                    }
                    // Page 1 swaps in the returned list as mList with a fresh adapter, dropping
                    // earlier rows; deeper pages add into that same mList.
                    if (currentPage == 1) {
                        mList = response.getRows();
                        memberMessageAdapter = new MemberMessageAdapter(MemberMessageActivity.this, mList);
                        mRefreshListView.setAdapter(memberMessageAdapter);
                    } else {
                        addListData(response.getRows());
                    }

                    // A short page, e.g. 7 rows against ROWS of 10, passes true to
                    // onRefreshFinish; a full page of 10 passes false.
                    if(response.getRows().size() < ROWS){
                        mRefreshListView.onRefreshFinish(true);

                    }else{
                        mRefreshListView.onRefreshFinish(false);
                    }
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    onLoadFailed();
                    onHttpFailure(e, s);
                }
            });
        }else {
            onLoadFailed();
            toast.showToast(getString(R.string.error_network_connect_fail));
        }
    }

    /** A failed load ends the refresh or load-more and puts back the page that load-more raised. */
    private void onLoadFailed() {
        // The guard keeps currentPage at 1 or more, since a refresh never raised it; e.g. a failed
        // load of page 3 leaves currentPage at 2.
        if (currentPage > 1) {
            currentPage--;
        }
        // A static field on RefreshListView, so this failure flag is shared by every
        // RefreshListView rather than held by this list.
        RefreshListView.isSuccess = false;
        mRefreshListView.onRefreshFinish(false);
    }

    /**
     * Null rows are ignored; appending changes the list the adapter holds, so the adapter is
     * notified.
     */
    private void addListData(List<MemberMessage> memberMessages) {
        if (memberMessages != null) {
            mList.addAll(memberMessages);
            memberMessageAdapter.notifyDataSetChanged();
        }
    }


}
