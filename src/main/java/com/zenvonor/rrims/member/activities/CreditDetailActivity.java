/*
 * Shows one credit transaction: its type, changed amount, remaining credit, time, kind, company
 * name and cause. initView takes data from two sources. The first is an intent URI whose fragment
 * is a credit-detail id, which getCreditDetailById fetches from the server; a newMsg scheme on
 * that URI also marks the message read. The second is a serialized CreditDetailsItem in the
 * extras, which is shown at once. Both can be present on one intent, and the server response then
 * overwrites the views when it arrives.
 */
package com.zenvonor.rrims.member.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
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
import com.zenvonor.rrims.member.beans.CreditDetailsItem;
import com.zenvonor.rrims.member.beans.MemberMessage;
import com.zenvonor.rrims.member.net.response.CreditDetailResponse;
import com.zenvonor.rrims.member.utils.Tools;
import com.zenvonor.rrims.member.utils.Urls;

public class CreditDetailActivity extends BaseActivity {

	@ViewInject(R.id.ibtnLeft_topBar)
	private ImageButton ibtnBack;
	@ViewInject(R.id.tvTitle_topBar)
	private TextView tvTitle;
	@ViewInject(R.id.tvDetailType)
	TextView tvDetailType;
	@ViewInject(R.id.tvSurplusCredit)
	TextView tvSurplusCredit;
	@ViewInject(R.id.tvDealTime)
	TextView tvDealTime;
	@ViewInject(R.id.tvDealType)
	TextView tvDealType;
	@ViewInject(R.id.tvComName)
	TextView tvComName;
	@ViewInject(R.id.tvDealDetail)
	TextView tvDealDetail;
	@ViewInject(R.id.tvChangeCredit)
	TextView tvChangeCredit;
	@ViewInject(R.id.tvChangeName)
	TextView tvChangeName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_credit_detail);
		ViewUtils.inject(this);
		initView();
	}

	@OnClick(R.id.ibtnLeft_topBar)
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibtnLeft_topBar:
			finish();
			break;
		}
	}

	private void initView() {
		tvTitle.setText("积分详情");
		ibtnBack.setImageResource(R.drawable.selector_btn_back);

		Intent intent = getIntent();

		Uri uri = intent.getData();
		if (uri != null) {
			String scheme = uri.getScheme();
			// The scheme-specific part is the message id; one that is not a number leaves it null,
			// so nothing is marked read.
			Long id = null;
			try {
				id = Long.valueOf(uri.getSchemeSpecificPart());
			} catch (NumberFormatException e) {
				// no message id to mark read
			}
			// The scheme is compared case-sensitively with newMsg.
			if (scheme != null && scheme.equals("newMsg") && id != null) {
				MemberMessage.markMessageRead(id);
			}
			// The fragment, the part after #, holds the credit-detail id, which is passed on as
			// text into the query string.
			String idCredit = uri.getFragment();
			if (idCredit != null) {
				getCreditDetailById(idCredit);
			}
		}
		Bundle data = intent.getExtras();
		if (data != null) {
			// The item is looked up under the key creditDetailsItem. If it is missing, an error
			// toast is shown and the fields stay unset.
			CreditDetailsItem creditDetailsItem = (CreditDetailsItem) data.getSerializable("creditDetailsItem");
			if(creditDetailsItem!=null) {
				tvDetailType.setText(creditDetailsItem.getDetailType());
				Long changeCredit = creditDetailsItem.getChangeCredit();
				// A negative change is shown without its sign, e.g. -20 shows 20. Zero or a
				// positive value keeps the label text from the layout's default and switches the
				// name label to 现有积分：.
				tvChangeCredit.setText(changeCredit.toString());
				if(changeCredit < 0) {
					changeCredit = -changeCredit;
					tvChangeCredit.setText(changeCredit.toString());
				}else {
					tvChangeName.setText("现有积分：");
				}

				tvSurplusCredit.setText(creditDetailsItem.getSurplusCredit().toString());
				tvComName.setText(creditDetailsItem.getComName());
				tvDealDetail.setText(creditDetailsItem.getCause());
				tvDealTime.setText(creditDetailsItem.getCreateTime());
				tvDealType.setText(creditDetailsItem.getCreditName());
			}else {
				toast.showToast("数据异常，请重试。");
			}
		}
	}

	/**
	 * 如果创建页面时有带参数uri,根据id获取积分详情并显示
	 * 
	 * @param idCredit
	 */
	private void getCreditDetailById(String idCredit) {
		// The id is appended to the URL unencoded as creditDetailId, and the session parameters
		// are sent with the POST.
		String query = "?creditDetailId=" + idCredit;
		String url = Urls.getURL_findCreditDetailById() + query;

		if (!Tools.checkNetwork(this)) {
			toast.showToast(getString(R.string.error_network_connect_fail));
		} else {
			httpUtils.send(HttpRequest.HttpMethod.POST, url, getSessionParams(),
					new RequestCallBack<Object>() {
						@Override
						public void onSuccess(
								ResponseInfo<Object> objectResponseInfo) {
							CreditDetailResponse creditDetailResponse = convertResponse(
									objectResponseInfo,
									CreditDetailResponse.class);
							// Only result code 0 is success, as on the list screen.
							if (creditDetailResponse.getResultCode() == 0) {
								tvDetailType.setText(creditDetailResponse
										.getDetailType());
								// Here only a strictly positive change switches the label, whereas
								// in the extras path zero does too. Math.abs drops the sign of a
								// negative change, e.g. -15 shows 15.
								if (creditDetailResponse.getChangeCredit() > 0)
									tvChangeName.setText("现有积分：");
								Long changeCredit = Math
										.abs(creditDetailResponse
												.getChangeCredit());
								tvChangeCredit.setText(changeCredit
										+ "");
								tvSurplusCredit.setText(creditDetailResponse
										.getSurplusCredit() + "");
								tvDealType.setText(creditDetailResponse
										.getCreditName());
								tvDealTime.setText(creditDetailResponse
										.getCreateTime());
								tvComName.setText(creditDetailResponse
										.getComName());
								tvDealDetail.setText(creditDetailResponse.getCause());

							} else {
								// A non-zero code sends the server message through onFailure to
								// onHttpFailure, so it is handled like a network error.
								onFailure(null, creditDetailResponse.getMsg());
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
