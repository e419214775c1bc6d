/*
 * Collects a feedback text and a mobile number and posts them to the server. The number field is
 * prefilled from the stored member. Tapping the top-bar submit label validates both fields, turns
 * them into JSON, URL-encodes that twice into a jsonData query parameter and sends a POST with the
 * session parameters. A success result shows a tip dialog whose dismissal closes the screen, while
 * any other result goes through the shared HTTP failure handler.
 */
package com.zenvonor.rrims.member.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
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
import com.zenvonor.rrims.member.beans.Member;
import com.zenvonor.rrims.member.net.request.FeedbackRequest;
import com.zenvonor.rrims.member.net.response.base.BaseResponse;
import com.zenvonor.rrims.member.utils.DialogUtil;
import com.zenvonor.rrims.member.utils.JSONHelper;
import com.zenvonor.rrims.member.utils.Tools;
import com.zenvonor.rrims.member.utils.Urls;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class FeedbackActivity extends BaseActivity {

    private static final String TAG_LOG = FeedbackActivity.class.getSimpleName(); // log tag
    @ViewInject(R.id.tvTitle_topBar)
    private TextView tvTitle;
    @ViewInject(R.id.tvRight_topBar)
    private TextView tvSubmit;
    @ViewInject(R.id.ibtnLeft_topBar)
    private ImageButton ibtnBack;
    @ViewInject(R.id.etContent_feedback)
    private EditText etContent;
    @ViewInject(R.id.etTel_feedback)
    private EditText etTel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /** 设置父窗体  **/
        setContentView(R.layout.activity_feedback);

        /** 注入控件  **/
        ViewUtils.inject(this);

        /** 初始化窗体  **/
        initView();

        /** 初始化事件  **/
        initListener();
    }

    private void initView() {
        tvTitle.setText("意见反馈");
        ibtnBack.setImageResource(R.drawable.selector_btn_back);
        tvSubmit.setText("提交");
        Member member = getMember();
        // The number field is filled only when the stored member has a tel; otherwise it stays
        // empty and the user must type one before submitting.
        if(member.getTel() != null){
            etTel.setText(member.getTel());
        }
    }

    private void initListener() {

    }

    /** 使用HttpUtils提交意见反馈 **/
    private void submitFeedback() throws UnsupportedEncodingException {
        // Content is trimmed before the emptiness check, so a note of only spaces is rejected.
        if("".equals(etContent.getText().toString().trim())){
            toast.showToast("请填写意见内容");
        }else if(etTel.length() != 11 || etTel.getText().charAt(0) != '1'){
            toast.showToast("请填写正确的手机号，方便工作人员联系到您了解具体情况");
        }else {
            String url = Urls.getURL_addFeedback();
            FeedbackRequest requestBody = new FeedbackRequest();
            requestBody.setContent(etContent.getText().toString().trim());
            if(etTel.length() != 0){
                requestBody.setTel(etTel.getText().toString().trim());
            }

            /** 构建URL请求参数（两次URL编码）  **/
            String requestJson = JSONHelper.objToJson(requestBody);
            // Encoding runs twice: the first pass turns '{' into %7B, the second turns its '%'
            // into %25, giving %257B in the URL.
            requestJson = URLEncoder.encode(requestJson, "utf-8");
            requestJson = URLEncoder.encode(requestJson, "utf-8");
            // The JSON travels in the query string of the POST URL, not in a request body.
            String params = "?jsonData=" + requestJson;

            // The network check comes after the parameters are built, so an offline tap only shows
            // a toast and sends nothing.
            if (!Tools.checkNetwork(FeedbackActivity.this)) {
                toast.showToast(getString(R.string.error_network_connect_fail));
            }else {
                /** 发送POST请求 **/
                httpUtils.send(HttpRequest.HttpMethod.POST, url + params,getSessionParams(), new RequestCallBack<Object>() {
                    @Override
                    public void onSuccess(ResponseInfo<Object> responseInfo) {
                        BaseResponse response = convertResponse(responseInfo, BaseResponse.class);
                        String msg = response.getMsg();
                        // Only a result code equal to BaseResponse.SUCCESS counts as success; any
                        // other code passes the server message to onFailure with a null exception,
                        // so it is reported by the same onHttpFailure path as transport errors.
                        if(response.getResultCode() == BaseResponse.SUCCESS){
                            DialogUtil.showTips(FeedbackActivity.this, null, msg, "知道了",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    },new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialog) {
                                            // Finishing happens on dismissal rather than on the
                                            // button, so the screen closes however the tip dialog
                                            // goes away.
                                            FeedbackActivity.this.finish();
                                        }
                                    }).show();
                        }else {
                            onFailure(null,msg);
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        onHttpFailure(e, s);
                    }
                });
            }
        }

    }


    /**
     * The xUtils annotation binds both top-bar controls to this method; it declares
     * UnsupportedEncodingException because submitFeedback can throw it from URLEncoder.
     */
    @OnClick({R.id.ibtnLeft_topBar, R.id.tvRight_topBar})
    public void onClick(View v) throws UnsupportedEncodingException {
        switch (v.getId()) {
            case R.id.ibtnLeft_topBar:
                finish();
                break;
            case R.id.tvRight_topBar:
                submitFeedback();
                break;
            default:
                break;
        }
    }
}
