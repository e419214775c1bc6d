/*
 * Collects a home pickup booking and posts it to the server. initView pre-fills the address, phone
 * and name from the current member and offers the next three calendar days and two fixed time
 * windows. The confirm tap validates the fields in order and builds a BookRequest whose begin and
 * end times join the chosen day with the two ends of the chosen window. It posts that request as
 * double URL-encoded JSON, and success shows a tip dialog that closes the screen. The
 * phone-booking text asks the server for a service number and dials it. Both controls are disabled
 * on tap and re-enabled by a shared Handler 3000 ms later.
 */
package com.zenvonor.rrims.member.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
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
import com.zenvonor.rrims.member.net.request.BookRequest;
import com.zenvonor.rrims.member.net.response.base.BaseResponse;
import com.zenvonor.rrims.member.utils.DialogUtil;
import com.zenvonor.rrims.member.utils.JSONHelper;
import com.zenvonor.rrims.member.utils.Tools;
import com.zenvonor.rrims.member.utils.Urls;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 提交预约订单.
 */

public class BookActivity extends BaseActivity {

    private static final String TAG_LOG = BookActivity.class.getSimpleName();

    @ViewInject(R.id.tvTitle_topBar)
    private TextView tvTitle;

    @ViewInject(R.id.ibtnLeft_topBar)
    private ImageButton ibtnBack;

    @ViewInject(R.id.tvRight_topBar)
    private TextView tvCall;

    @ViewInject(R.id.etDescribe_book)
    private EditText etDescribe;

    @ViewInject(R.id.etName_book)
    private EditText etName;

    @ViewInject(R.id.etTel_book)
    private EditText etTel;

    @ViewInject(R.id.spnDate_book)
    private Spinner spnDate;

    @ViewInject(R.id.spnTime_book)
    private Spinner spnTime;

    @ViewInject(R.id.etAddress_book)
    private EditText etAddress;

    @ViewInject(R.id.etMemo_book)
    private EditText etMemo;

    @ViewInject(R.id.btnConfirm_book)
    private Button confirmbtn;

    /**
     * Set while an order is being validated or sent. It is cleared on each validation failure, on
     * success and in onFailure, and the confirm tap ignores presses while it is true.
     */
    private boolean isBooking = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_book);
        ViewUtils.inject(this);
        initView();
        initListener();
    }

    private void initView(){
        tvTitle.setText("预约上门");
        ibtnBack.setImageResource(R.drawable.selector_btn_back);
        tvCall.setText("电话预约");
        // Any of the three member fields that is null leaves its box empty for the user to fill
        // in.
        Member member = getMember();

        if(member.getHouseNum()!=null)
            etAddress.setText(member.getHouseNum());
        if(member.getTel()!=null)
            etTel.setText(member.getTel());
        if(member.getName()!= null)
            etName.setText(member.getName());

        List<String> dates = new ArrayList<String>(3);
        Date date = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Each pass moves the calendar one day forward before formatting, so today is never
        // offered. The lenient Calendar rolls day 32 into the next month, so from 30 January the
        // entries are 01月31日, 02月01日 and 02月02日.
        for(int i = 0;i < 3; i++)
        {
            calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH)+1);
            String s = "";
            // Calendar.MONTH counts from 0, hence the +1. Month and day are both zero-padded to
            // two digits, so 5 March becomes 03月05日.
            if(1 + calendar.get(Calendar.MONTH) < 10)
                s += "0";
            s += (1 + calendar.get(Calendar.MONTH)) + "月";
            if(calendar.get(Calendar.DAY_OF_MONTH) < 10)
                s += "0";
            s += calendar.get(Calendar.DAY_OF_MONTH) + "日";
            dates.add(s);
        }
        ArrayAdapter<String> adapter_spnDate = new ArrayAdapter<>(this, R.layout.item_spinner_checked,dates);
        spnDate.setAdapter(adapter_spnDate);

        // Each window is a start and an end joined by one hyphen, which submitBookOrder splits on
        // to get the begin and end times.
        String[] times = new String[]{"07:30-11:30","13:30-17:30"};
        ArrayAdapter<String> adapter_spnTime = new ArrayAdapter<>(this,R.layout.item_spinner_checked,times);
        spnTime.setAdapter(adapter_spnTime);

    }

    private void initListener(){

    }

    /** 提交预约订单 */
    private void submitBookOrder() throws UnsupportedEncodingException {
        // Without a network nothing is validated or sent, and isBooking is left as it was.
        if (!Tools.checkNetwork(this)) {
            toast.showToast(getString(R.string.error_network_connect_fail));
        } else {
            isBooking = true;
            // The checks run in this order and stop at the first failure, so only one toast shows
            // per tap. Each failure clears isBooking so that the next tap can try again.
            if ("".equals(etDescribe.getText().toString().trim())) {
                toast.showToast("请填写物品描述");
                isBooking = false;
            } else if ("".equals(etAddress.getText().toString().trim())) {
                toast.showToast("请填写取件地址");
                isBooking = false;
            } else if ("".equals(etName.getText().toString().trim())) {
                toast.showToast("请填写联系人");
                isBooking = false;
            } else if ("".equals(etTel.getText().toString().trim())) {
                toast.showToast("请填写手机号");
                isBooking = false;
            } else if (etTel.length() != 11 || !(etTel.getText().charAt(0) - '1' == 0)) {
                // 手机号不是11位或者不是以1开头
                toast.showToast("请填写正确的手机号，方便工作人员联系到您了解具体情况");
                isBooking = false;
            } else {

                String url = Urls.getURL_addBookOrder();
                BookRequest bookRequest = new BookRequest();
                bookRequest.setDescribe(etDescribe.getText().toString().trim());
                bookRequest.setAddress(etAddress.getText().toString().trim());
                bookRequest.setTel(etTel.getText().toString().trim());
                bookRequest.setMemo(etMemo.getText().toString().trim());
                bookRequest.setContactPerson(etName.getText().toString().trim());
                //解析获取预约时间
                String data = spnDate.getSelectedItem().toString();
                // With 03月10日 and 07:30-11:30 selected, time is {07:30, 11:30}, which gives a
                // begin of 03月10日 07:30 and an end of 03月10日 11:30.
                String[] time = spnTime.getSelectedItem().toString().split("-");
                bookRequest.setBeginTime(data + " " + time[0]);
                bookRequest.setEndTime(data + " " + time[1]);
                // The JSON is URL-encoded twice with UTF-8 and appended as the jsonData query
                // parameter, while getSessionParams supplies the request's other parameters.
                String requestParams = "?jsonData="+ URLEncoder.encode(URLEncoder.encode(JSONHelper.objToJson(bookRequest),"utf-8"),"utf-8");
                url += requestParams;
                httpUtils.send(HttpRequest.HttpMethod.POST, url, getSessionParams(), new RequestCallBack<Object>() {
                    @Override
                    public void onSuccess(ResponseInfo<Object> responseInfo) {
                        BaseResponse response = convertResponse(responseInfo, BaseResponse.class);
                        String reMsg = response.getMsg();
                        // On success the tip dialog's button and its dismissal both call finish,
                        // so the screen closes however the dialog goes away.
                        if(response.getResultCode()==BaseResponse.SUCCESS){
                            isBooking = false;
                            DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    finish();
                                }
                            };
                            DialogUtil.showTips(BookActivity.this,null,reMsg,"知道了",positiveClickListener,dismissListener).show();
                        }else {
                            // A non-success result code goes through onFailure with the server
                            // message, so isBooking is cleared the same way as for an HTTP error.
                            onFailure(null,reMsg);
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        isBooking = false;
                        onHttpFailure(e,s);
                    }
                });
            }
        }
    }

    /** 获取客服电话，点击拨打电话 */
    private void getCompanyTel() {
        String url = Urls.getURL_getCompanyTel();
        if (!Tools.checkNetwork(this)) {
            toast.showToast(getString(R.string.error_network_connect_fail));
            mHandler.sendEmptyMessageDelayed(0, 3000);
        } else {
            httpUtils.send(HttpRequest.HttpMethod.POST, url, getSessionParams(), new RequestCallBack<Object>() {
                @Override
                public void onSuccess(ResponseInfo<Object> responseInfo) {
                    BaseResponse response = convertResponse(responseInfo, BaseResponse.class);
                    if (response.getResultCode() == BaseResponse.SUCCESS) {
                        // On success the message field holds the number itself. It is dialled at
                        // once with ACTION_CALL rather than shown in the dialer.
                        final String phoneString = response.getMsg();
                        startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneString)));
                    } else {
                        onFailure(null, response.getMsg());
                    }
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    onHttpFailure(e, s);
                }
            });
        }
    }

    /**
     * Any message re-enables both the call text and the confirm button, whichever of them was
     * disabled. This is the only place in the screen where they become clickable again.
     */
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            tvCall.setClickable(true);
            confirmbtn.setClickable(true);
        }
    };

    /**
     * Used by the success dialog in submitBookOrder; pressing its button closes the screen.
     */
    DialogInterface.OnClickListener positiveClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            finish();
        }
    };

    @OnClick({R.id.ibtnLeft_topBar, R.id.tvRight_topBar, R.id.btnConfirm_book})
    public void onClick(View view) throws UnsupportedEncodingException {
        switch (view.getId()) {
            case R.id.ibtnLeft_topBar:
                finish();
                break;
            case R.id.btnConfirm_book:
                // The isBooking check and the disabled button guard against a second submission.
                // The button comes back after 3000 ms through mHandler, whether or not the request
                // has finished.
                if (!isBooking) {
                    confirmbtn.setClickable(false);
                    submitBookOrder();
                    mHandler.sendEmptyMessageDelayed(0, 3000);
                }
                break;
            case R.id.tvRight_topBar:
                // The call text stays disabled for the same 3000 ms window while the number is
                // fetched.
                tvCall.setClickable(false);
                getCompanyTel();
                mHandler.sendEmptyMessageDelayed(0, 3000);
                break;
        }
    }

}
