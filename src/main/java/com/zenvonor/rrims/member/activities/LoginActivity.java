/*
 * Signs a member in, either silently at launch or from a form. On creation the activity finishes
 * at once when MainActivity is flagged active; with a stored member and a non-empty saved password
 * it calls login without showing any layout, and otherwise it shows the form. Both login and
 * login_click send the MD5-hashed password to the login URL and, on an empty server message, save
 * the member JSON, work out the credit gain, set sessionId and open MainActivity. The silent path
 * falls back to the form on any error, while the form path disables its fields during the request
 * and keeps the request handle in loginHandler so back can cancel it.
 */
package com.zenvonor.rrims.member.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zenvonor.rrims.member.R;
import com.zenvonor.rrims.member.activities.base.BaseActivity;
import com.zenvonor.rrims.member.beans.Member;
import com.zenvonor.rrims.member.net.request.LoginRequest;
import com.zenvonor.rrims.member.net.response.LoginResponse;
import com.zenvonor.rrims.member.net.response.base.BaseResponse;
import com.zenvonor.rrims.member.utils.JSONHelper;
import com.zenvonor.rrims.member.utils.MD5Util;
import com.zenvonor.rrims.member.utils.Tools;
import com.zenvonor.rrims.member.utils.Urls;

public class LoginActivity extends BaseActivity {

    private static final String TAG_LOG = LoginActivity.class.getSimpleName(); // log tag
    @ViewInject(R.id.etMemberId_login)
    EditText etMemberId; // 会员账号输入框
    @ViewInject(R.id.etPassword_login)
    EditText etPassword; // 密码输入框
    @ViewInject(R.id.btnLogin_login)
    Button btnLogin_login;
    /**
     * Used only as a timer: any message re-enables the login button, which login_click blocks for
     * 3000 ms after an offline attempt, so taps are ignored for that time.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            btnLogin_login.setClickable(true);
        }
    };
    /**
     * Holds the in-flight request started by login_click; it is null when idle and is set back to
     * null on a failed result, a transport failure or a cancel. The silent login never sets it.
     */
    HttpHandler loginHandler = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (MainActivity.isActive) {
            finish();
        } else {

            // Silent login: no layout is set and no controls are injected here, so nothing is on
            // screen until a callback of login inflates the form.
            if (getMember() != null && getPsw(this) != null && !getPsw(this).equals("")) {
                login(getMember().getMemberId(), getPsw(this));

            } else {
                /** 设置父窗体  **/
                setContentView(R.layout.activity_login);

                /** 注入控件  **/
                ViewUtils.inject(this);

                /** 初始化窗体  **/
                initView();
            }
        }
    }

    /**
     * 事件绑定
     **/
    @OnClick({R.id.btnLogin_login, R.id.tvRegister_login, R.id.tvForgetPassword_login})
    public void onClick(View view) {
        switch (view.getId()) {
            // 登录按钮
            case R.id.btnLogin_login:

                if (etMemberId.getText().toString().equals("")) {
                    showToast("请输入用户名");
                } else if (etPassword.getText().toString().equals("")) {
                    showToast("请输入密码");
                } else {
                    // The password is stored before the request, so after a successful login the
                    // next launch takes the silent path in onCreate.
                    savePsw(this, etPassword.getText().toString().trim());
                    login_click(etMemberId.getText().toString().trim(), etPassword.getText().toString().trim());
                }

                break;

            // 注册按钮
            case R.id.tvRegister_login:

                showToast("请到附近服务站进行会员注册");

                break;

            // 忘记密码按钮
            case R.id.tvForgetPassword_login:

                showToast("请携带您的会员卡，到相关服务站进行密码重置");

                break;

            default:
                break;
        }
    }

    public void initView() {
        Member member = getMember();
        if (member != null) {
            etMemberId.setText(member.getMemberId());
            // When an account id is prefilled, focus moves to the password field.
            etPassword.setFocusable(true);
            etPassword.requestFocus();
        }
    }

    @Override
    public void onBackPressed() {
        // A back press during a form login cancels the request and re-enables the form; only a
        // back press with no request pending leaves the screen.
        if (loginHandler != null) {
            loginHandler.cancel();
            loginHandler = null;
            enableViews();
        } else {
            super.onBackPressed();
        }

    }


    private void login(String memberId, String psw) {
        /**......................构建POST请求参数**/
        LoginRequest body = new LoginRequest();
        body.setMemberId(memberId);
        // Only the MD5 hash of the password goes into the request, which makeRequestParams turns
        // into a parameter string appended to the login URL.
        body.setPassword(MD5Util.encode(psw));
        String url_params = JSONHelper.makeRequestParams(body);
        String url = Urls.getURL_login() + url_params;

        if (Tools.checkNetwork(this)) {
                /**......................发送POST请求**/
            httpUtils.send(HttpRequest.HttpMethod.POST, url, new RequestCallBack<Object>() {
                /** 数据请求成功的回调函数 **/
                @Override
                public void onSuccess(ResponseInfo<Object> objectResponseInfo) {
                    BaseResponse response = convertResponse(objectResponseInfo, LoginResponse.class);
                    String msg = response.getMsg();
                    // An empty message is the success signal here; the result code is not checked.
                    if (msg.equals("")) {

                        String resultJson = response.getResultJson();
                        saveMember(resultJson); // 保存会员信息
                        Member member = getMember(); // 取会员信息
                        Long credit = getCredit(); // 上次会员积分
                        // gain is reset on every login and changes only when a previous credit was
                        // saved and differs, e.g. saved 120 and new 150 give gain 30; a first
                        // login or an unchanged credit leaves 0. The new credit is saved in both
                        // branches.
                        gain = 0l; // 会员积分变化
                        if (credit != null && !credit.equals(member.getCredit())) {
                            gain = member.getCredit() - credit;
                            saveCredit(member.getCredit().toString()); // 保存会员积分
                        } else {
                            saveCredit(member.getCredit().toString()); // 保存会员积分
                        }
                        // The session id is kept in cookie form, e.g. an id abc becomes
                        // JSESSIONID=abc.
                        sessionId = "JSESSIONID=" + member.getSessionId(); // 保存本次会话SessionId

                        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                        startActivity(intent);
                        // finish removes the login screen so back from MainActivity does not
                        // return to it.
                        finish();

                    } else {
                        if (msg.contains("密码")){
                            // A message mentioning the password clears the saved one, so the next
                            // launch shows the form instead of retrying the same password.
                            savePsw(LoginActivity.this,"");
                        }
                        /** 设置父窗体  **/
                        setContentView(R.layout.activity_login);
                        /** 注入控件  **/
                        ViewUtils.inject(LoginActivity.this);
                        /** 初始化窗体  **/
                        initView();
                    }

                }

                /**......................请求服务器API连接失败**/
                @Override
                public void onFailure(HttpException e, String s) {
                    // Any transport failure of the silent login also falls back to the form,
                    // without a toast.
                    setContentView(R.layout.activity_login);
                    /** 注入控件  **/
                    ViewUtils.inject(LoginActivity.this);
                    /** 初始化窗体  **/
                    initView();
                }
            });
        } else {
            /** 设置父窗体  **/
            setContentView(R.layout.activity_login);

            /** 注入控件  **/
            ViewUtils.inject(this);

            /** 初始化窗体  **/
            initView();

            /** Toast 提示  **/
            showToast(getString(R.string.error_network_connect_fail));
        }
    }

    private void enableViews(){
        etMemberId.setEnabled(true);
        etPassword.setEnabled(true);
        btnLogin_login.setText("登录");
        btnLogin_login.setClickable(true);
    }

    private void disableViews(){
        etMemberId.setEnabled(false);
        etPassword.setEnabled(false);
        btnLogin_login.setText("正在登录");
        btnLogin_login.setClickable(false);
    }

    private void login_click(String memberId, String psw) {
        if (!Tools.checkNetwork(this)) {
            // Offline: the button is blocked and mHandler unblocks it after 3 seconds; the fields
            // stay enabled.
            btnLogin_login.setClickable(false);
            showToast(getString(R.string.error_network_connect_fail));
            mHandler.sendEmptyMessageDelayed(0, 3000);
        } else {

            disableViews();
                /**......................构建POST请求参数**/
            LoginRequest body = new LoginRequest();
            body.setMemberId(memberId);
            body.setPassword(MD5Util.encode(psw));
            String url_params = JSONHelper.makeRequestParams(body);
            String url = Urls.getURL_login() + url_params;

                /**......................发送POST请求**/
            loginHandler = httpUtils.send(HttpRequest.HttpMethod.POST, url, new RequestCallBack<Object>() {
                /** 数据请求成功的回调函数 **/
                @Override
                public void onSuccess(ResponseInfo<Object> objectResponseInfo) {
                    BaseResponse response = convertResponse(objectResponseInfo, LoginResponse.class);
                    String msg = response.getMsg();
                    if (msg.equals("")) {

                        String resultJson = response.getResultJson();
                        saveMember(resultJson); // 保存会员信息
                        Member member = getMember(); // 取会员信息
                        Long credit = getCredit(); // 上次会员积分
                        gain = 0l; // 会员积分变化
                        if (credit != null && !credit.equals(member.getCredit())) {
                            gain = member.getCredit() - credit;
                            saveCredit(member.getCredit().toString()); // 保存会员积分
                        } else {
                            saveCredit(member.getCredit().toString()); // 保存会员积分
                        }
                        sessionId = "JSESSIONID=" + member.getSessionId(); // 保存本次会话SessionId

                        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();

                    } else {
                        // Clearing the handle first lets a later back press leave the screen
                        // instead of trying to cancel a finished request.
                        loginHandler = null;
                        showToast(msg);
                        // 密码错误
                        if (msg.contains("密码")) {
                            etPassword.setText("");
                            // 其他
                        } else {
                            etMemberId.setText("");
                            etPassword.setText("");
                        }
                        enableViews();
                    }

                }

                /**......................请求服务器API连接失败**/
                @Override
                public void onFailure(HttpException e, String s) {
                    // Transport failures report a connection error and restore the form whatever
                    // the cause.
                    loginHandler = null;
                    showToast(getString(R.string.error_network_connect_fail));
                    enableViews();
                }
            });
        }
    }
}
