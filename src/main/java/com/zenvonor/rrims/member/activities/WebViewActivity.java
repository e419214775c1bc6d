/*
 * Shows a web page whose address arrives in the intent extra "url". onCreate applies UTF-8 and
 * zoom settings, then installs the link handler and top-bar listener, and only then loads the
 * page, so the first page already uses these settings.
 */
package com.zenvonor.rrims.member.activities;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zenvonor.rrims.member.R;
import com.zenvonor.rrims.member.activities.base.BaseActivity;
import com.zenvonor.rrims.member.widgets.TopBar;

public class WebViewActivity extends BaseActivity {

	@ViewInject(R.id.wvMore)
	WebView wvMore;
	@ViewInject(R.id.topBar_webView)
	TopBar topBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		ViewUtils.inject(this);
		initWebViewSetting();
		initListener();
		initView();
	}

	private void initWebViewSetting() {
		wvMore.getSettings().setDefaultTextEncodingName("utf-8");
		wvMore.getSettings().setSupportZoom(true);
		wvMore.getSettings().setBuiltInZoomControls(true);
	}

	private void initListener() {
		topBar.setOnTopBarClickListener(onTopBarClickListener);

		// 在当前WebView中打开链接
		wvMore.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				wvMore.loadUrl(url);
				return true;
			}
		});
	}

	private void initView() {
		Intent intent = getIntent();
		String url = intent.getStringExtra("url");
		wvMore.loadUrl(url);
	}

	/**
	 * Only the left button has an action, which closes the activity; the right button does nothing
	 * here.
	 */
	TopBar.OnTopBarClickListener onTopBarClickListener = new TopBar.OnTopBarClickListener() {
		@Override
		public void onLeftButtonClick() {
			finish();
		}

		@Override
		public void onRightButtonClick() {
		}
	};
}
