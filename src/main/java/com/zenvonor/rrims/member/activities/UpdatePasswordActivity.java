/*
 * Lets a logged-in member change the password. The submit button runs isPassed to read and check
 * the three input fields, then sends an update request and closes the screen once the server
 * reports success. isPassed stores the trimmed inputs in the oldPassword, newPassword and
 * OKPassword fields, and the click handler reads them afterwards, so it must run before the
 * request is built. Each press makes the button unclickable, and mHandler makes it clickable again
 * 3 seconds after a failed check or a missing network.
 */
package com.zenvonor.rrims.member.activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zenvonor.rrims.member.R;
import com.zenvonor.rrims.member.activities.base.BaseActivity;
import com.zenvonor.rrims.member.beans.Member;
import com.zenvonor.rrims.member.net.request.UpdatePasswordRequest;
import com.zenvonor.rrims.member.net.response.base.BaseResponse;
import com.zenvonor.rrims.member.utils.JSONHelper;
import com.zenvonor.rrims.member.utils.MD5Util;
import com.zenvonor.rrims.member.utils.Tools;
import com.zenvonor.rrims.member.utils.Urls;

public class UpdatePasswordActivity extends BaseActivity {
	@ViewInject(R.id.tvTitle_topBar)
	TextView tvTitle_topBar;
	@ViewInject(R.id.ibtnLeft_topBar)
	ImageButton ibtnLeft_topBar;
	@ViewInject(R.id.tvRight_topBar)
	TextView tvConfirm;

	@ViewInject(R.id.etOldMemberPassword_updatePassword)
	EditText etOldMemberPassword_updatePassword;
	@ViewInject(R.id.etNewMemberPassword_updatePassword)
	EditText etNewMemberPassword_updatePassword;
	@ViewInject(R.id.etOKMemberPassword_updatePassword)
	EditText etOKMemberPassword_updatePassword;

	private ProgressDialog loadingDialog;

	/**
	 * Read once from saved preferences in onCreate; its member id goes into every request.
	 */
	private Member member;

	/**
	 * Trimmed input captured by isPassed; the click handler encodes these values, so they are only
	 * current right after isPassed has run.
	 */
	private String oldPassword;
	private String newPassword;
	private String OKPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_password);
		ViewUtils.inject(this);

		tvTitle_topBar.setText("修改密码");

		initDialog();
		member = getMember();
		ibtnLeft_topBar.setImageResource(R.drawable.selector_btn_back);
		ibtnLeft_topBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		tvConfirm.setText("提交");
		tvConfirm.setOnClickListener(onClickListener);
	}

	private void initDialog() {
		loadingDialog = new ProgressDialog(this, R.style.Theme_DeviceDefault_Dialog_NoTitle);
		loadingDialog.setCancelable(false);// 不可以用“返回键”取消
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.setMessage("请等待...");
	}

	//标识为只设置一次样式 
	private boolean hasSetDialogStyle = false;
	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Disabled first so repeated taps cannot start a second validation or request while
			// this one is handled.
			tvConfirm.setClickable(false);
			if (!isPassed()) {//不通过，3秒后恢复可点击
				mHandler.sendEmptyMessageDelayed(0, 3000);
			} else if (!Tools.checkNetwork(UpdatePasswordActivity.this)) {
				toast.showToast(getString(R.string.error_network_connect_fail));
				mHandler.sendEmptyMessageDelayed(0, 3000);
			} else {
				loadingDialog.show();
				// The message and custom views are looked up only after show(), because the dialog
				// creates its content views when it is first shown. The flag keeps the rounded
				// background and text color from being applied again on later submits.
				if (!hasSetDialogStyle) {
					//只设置一次
					hasSetDialogStyle = true;

					// 取得对话框的窗体
					View dialogView = loadingDialog.getWindow().getDecorView();
					// 获得内容区域的FrameLayout
					FrameLayout parent_fl = (FrameLayout) dialogView.findViewById(android.R.id.custom);
					// 设置圆角背景
					parent_fl.setBackgroundResource(R.drawable.corners_layout);
					// 获得显示消息的TextView
					TextView messageView = (TextView) dialogView.findViewById(android.R.id.message);
					// 修改当前的样式
					messageView.setTextColor(getResources().getColor(R.color.black_text));
				}

				// All three passwords, including the confirmation, pass through MD5Util.encode, so
				// only encoded values are sent along with the member id.
				UpdatePasswordRequest request = new UpdatePasswordRequest();
				request.setMemberId(member.getMemberId());
				request.setOldPassword(MD5Util.encode(oldPassword));
				request.setNewPassword(MD5Util.encode(newPassword));
				request.setOKPassword(MD5Util.encode(OKPassword));


				// The request object becomes URL parameters appended to the endpoint, so the data
				// travels in the query string even though the method is POST.
				String url_params = JSONHelper.makeRequestParams(request);
				String url = Urls.getURL_updatePassword() + url_params;
				//发送http请求
				RequestParams params = new RequestParams();
				// The static sessionId shared through BaseActivity is sent as the cookie header so
				// the call belongs to the logged-in session.
				params.addHeader("cookie", sessionId);
				httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<Object>() {
					@Override
					public void onSuccess(ResponseInfo<Object> objectResponseInfo) {
						loadingDialog.dismiss();
						//解析服务器返回的json数据
						BaseResponse response = convertResponse(objectResponseInfo, BaseResponse.class);
						String msg = response.getMsg();
						// The server signals failure with a non-empty msg: the message is shown
						// and the method returns, leaving the fields filled and the screen open.
						// An empty msg means success.
						if (!msg.equals("")) {
							toast.showToast(msg);
							return;
						} else {
							toast.showToast("密码修改成功!请记住您的密码");

							savePsw(UpdatePasswordActivity.this, "");
						}
						etOldMemberPassword_updatePassword.setText("");
						etNewMemberPassword_updatePassword.setText("");
						etOKMemberPassword_updatePassword.setText("");
						finish();
					}

					// On a transport failure the dialog closes, the button is re-enabled and the
					// input is kept so the user can retry.
					@Override
					public void onFailure(HttpException e, String s) {
						loadingDialog.dismiss();
						tvConfirm.setClickable(true);
						toast.showToast("密码修改失败！");
					}
				});
				tvConfirm.setClickable(true);
			}
		}
	};

	/**
	 * Any message re-enables the submit button; the click handler posts message 0 with a 3000 ms
	 * delay.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			tvConfirm.setClickable(true);
		}
	};

	/**
	 * Reads and trims the three fields, then applies the checks in order. Each check after the
	 * first runs only while isPassed is still true, so only the first failing rule shows its
	 * toast.
	 */
	private boolean isPassed() {
		boolean isPassed = true;
		oldPassword = etOldMemberPassword_updatePassword.getText().toString().trim();
		newPassword = etNewMemberPassword_updatePassword.getText().toString().trim();
		OKPassword = etOKMemberPassword_updatePassword.getText().toString().trim();

		if (oldPassword.equals("")) {
			isPassed = false;
			toast.showToast("请输入旧密码");
		}
		if (isPassed && newPassword.equals("")) {
			isPassed = false;
			toast.showToast("请输入新密码");
		}
		if (isPassed && OKPassword.equals("")) {
			isPassed = false;
			toast.showToast("请输入确认密码");
		}
		if (isPassed && newPassword.length() < 6 && OKPassword.length() < 6) {
			isPassed = false;
			toast.showToast("新密码小于6位");
		}
		// Example: old "abc123" and new "abc123" pass the empty and length checks, then stop here.
		if (isPassed && newPassword.equals(oldPassword)) {
			isPassed = false;
			toast.showToast("新密码与旧密码一致");
		}
		if (isPassed && !newPassword.equals(OKPassword)) {
			isPassed = false;
			toast.showToast("新密码与确认密码不一致");
		}

		return isPassed;
	}
}
