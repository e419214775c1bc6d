/*
 * Loads one tip by the "tipId" extra, then shows its title, a read count one higher than the
 * server value and its HTML body in a WebView. A touch on the WebView that ends without moving
 * counts as a tap. When the hit test finds an image, a full-screen popup opens with an
 * ImageControl, which a background task fills with the downloaded bitmap. Link taps open
 * WebViewActivity instead of navigating in place. On leaving by the top-bar button or the back
 * key, the activity returns RESULT_OK with the new count only if the load callback set
 * addViewResult and tipViews.
 */
package com.zenvonor.rrims.member.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.litesuits.common.utils.BitmapUtil;
import com.zenvonor.rrims.member.R;
import com.zenvonor.rrims.member.activities.base.BaseActivity;
import com.zenvonor.rrims.member.beans.TipInfo;
import com.zenvonor.rrims.member.net.request.TipRequest;
import com.zenvonor.rrims.member.net.response.TipResponse;
import com.zenvonor.rrims.member.utils.JSONHelper;
import com.zenvonor.rrims.member.utils.Tools;
import com.zenvonor.rrims.member.utils.Urls;
import com.zenvonor.rrims.member.widgets.ImageControl;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 查看小知识的详情页
 * 
 */
public class TipViewActivity extends BaseActivity {
	@ViewInject(R.id.tvTitle_topBar)
	private TextView tvTitle;// 标题
	@ViewInject(R.id.ibtnLeft_topBar)
	private ImageButton ibtnBack;// 返回按钮
	@ViewInject(R.id.tvTipTitle)
	private TextView tvTipTitle;// 小知识标题
	@ViewInject(R.id.tvTipViews)
	private TextView tvTipViews;// 阅读数
	@ViewInject(R.id.wvTip)
	private WebView wvTip;// 查看详情详情内容
	
	/**
	 * Built once in initView and shown by DownImgAsyncTask when the image download yields no
	 * bitmap.
	 */
	private Bitmap errorImage;// 加载出错时，显示的图片

	private PopupWindow popupWindow = null;// 点击大图时，显示的pop
	private ImageControl popupImage;// pop中的组件
	/**
	 * Set by any ACTION_MOVE and cleared on every ACTION_UP, so a scroll or drag is not taken as
	 * an image tap.
	 */
	private boolean isMove = false;// 触摸过程中是否发生了移动
	/**
	 * Becomes 1 only after the detail request returns at least one row; it decides RESULT_OK
	 * versus RESULT_CANCELED on exit.
	 */
	private int addViewResult = 0;// 是否成功阅读数+1
	/**
	 * Stays 0 until showWebView stores the server count plus one.
	 */
	private long tipViews = 0;// 加载后，阅读数

	View.OnTouchListener onwvTouchListener = new View.OnTouchListener() {

		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_MOVE:
				isMove = true;
				break;
			case MotionEvent.ACTION_UP:
				if (!isMove) {
					// The click handler is called directly with the WebView, whose hit test
					// reports the element just touched.
					onClickListener.onClick(v);
				}
				isMove = false;
				break;
			default:
				break;
			}
			// Returning false leaves every event to the WebView, so scrolling and link clicks keep
			// working.
			return false;
		}

	};

	View.OnClickListener onClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// 获取点击的图片信息
			final WebView.HitTestResult hitTestResult = ((WebView) v)
					.getHitTestResult();
			// 判断是否是图片
			if (hitTestResult.getType() == WebView.HitTestResult.IMAGE_TYPE
					|| hitTestResult.getType() == WebView.HitTestResult.IMAGE_ANCHOR_TYPE
					|| hitTestResult.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
				String url = hitTestResult.getExtra();// 获取图片的地址
				// 显示图片
				showPopupWindow(url);
			}

		}
	};

	View.OnTouchListener onTouchListener = new View.OnTouchListener() {

		public boolean onTouch(View v, MotionEvent event) {
			// Touch coordinates are relative to the popup content, which sits below the title bar,
			// so a negative y is a touch above it.
			if (event.getY() < 0) { // 如果点击超出范围，关闭pop
				popupWindow.dismiss();
			} else {
				// Masking drops the pointer index, so a second finger matches ACTION_POINTER_DOWN
				// whichever pointer it is.
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					popupImage.mouseDown(event);
					break;
				case MotionEvent.ACTION_UP:
					popupImage.mouseUp();
					break;
				case MotionEvent.ACTION_MOVE:
					popupImage.mouseMove(event);
					break;
				case MotionEvent.ACTION_POINTER_DOWN: // 按下超过一个触点
					popupImage.mousePointDown(event);
					break;
				default:
					break;
				}
			}
			// Consuming every event keeps the popup's own handling from receiving them; only the
			// negative-y case closes it.
			return true;
		}
	};

	/**
	 * A no-op callback, needed because imageInit takes one.
	 */
	final ImageControl.ICustomMethod customMethod = new ImageControl.ICustomMethod() {
		public void customMethod(Boolean currentStatus) {

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_tip_view);

		ViewUtils.inject(this);

		initView();
		initListener();
		initWebViewSetting();

		// Runs last, so the WebViewClient and touch listener are in place before any content
		// loads.
		loadWebViewData();
	}

	/**
	 * 初始化页面组件
	 */
	private void initView() {
		tvTitle.setText("小知识详情");
		ibtnBack.setImageResource(R.drawable.selector_btn_back);
		
		errorImage = BitmapUtil.drawableToBitmap(getResources().getDrawable(
				R.drawable.pic_image_load_failed));
	}

	/**
	 * 设置监听事件
	 */
	private void initListener() {
		wvTip.setOnTouchListener(onwvTouchListener);
		wvTip.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(final WebView view,
					final String url) {
				// 拦截超链接，并且调用webviewactivity
				Intent intent = new Intent();
				intent.setClass(TipViewActivity.this, WebViewActivity.class);
				intent.putExtra("url", url);
				startActivity(intent);
				// Returning true stops the WebView from loading the link itself; every link goes
				// to WebViewActivity.
				return true;
			}
		});
	}

	/**
	 * 初始化WebView的设置
	 */
	private void initWebViewSetting() {
		WebSettings settings = wvTip.getSettings();
		settings.setDefaultTextEncodingName("utf-8");
	}

	/**
	 * 返回按钮单击事件
	 */
	@OnClick(R.id.ibtnLeft_topBar)
	public void onClick(View v) {
		// Same result rule as onKeyDown, so both exits report the count the same way.
		Intent backIntent = new Intent();
		if(addViewResult == 1) {
			backIntent.putExtra("tipViews", tipViews);
			this.setResult(this.RESULT_OK, backIntent);
		} else {
			this.setResult(this.RESULT_CANCELED, backIntent);
		}
		finish();
	}

	/*
	 * 物理键退出键事件
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {// 捕捉返回
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			Intent backIntent = new Intent();
			if(addViewResult == 1) {
				backIntent.putExtra("tipViews", tipViews);
				this.setResult(this.RESULT_OK, backIntent);
			} else {
				this.setResult(this.RESULT_CANCELED, backIntent);
			}
			finish();
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	/**
	 * 显示popupwindow,展示图片
	 * 
	 * @param url
	 *            图片地址
	 */
	private void showPopupWindow(String url) {
		View popupView = getLayoutInflater()
				.inflate(R.layout.popup_image, null);
		// Measuring now gives the sizes that DownImgAsyncTask later reads from the content view
		// for imageInit.
		popupView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);

		// popupWindow and popupImage are replaced on each image tap, and the task fills whichever
		// popup is current when it finishes.
		popupImage = (ImageControl) popupView.findViewById(R.id.popupImage);

		popupWindow = new PopupWindow(popupView,
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, true);

		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable()); // 设置背景透明

		View anchorView = findViewById(R.id.tvTitle_topBar);
		popupWindow.showAsDropDown(anchorView); // 显示位置

		// The interceptor is set after showing and sends all gestures to the ImageControl.
		popupWindow.setTouchInterceptor(onTouchListener);

		new DownImgAsyncTask().execute(url);
	}

	/**
	 * 获取小知识详情接口
	 */
	public void loadWebViewData() {
		// A missing id reads as 0, so nothing loads and addViewResult stays 0, giving
		// RESULT_CANCELED on exit.
		Long tipId = getIntent().getLongExtra("tipId", 0);
		if (tipId != 0) {
			TipRequest tipRequest = new TipRequest();
			tipRequest.setTipId(tipId);
			String url_param = JSONHelper.makeRequestParams(tipRequest);
			String url = Urls.getURL_addTipViews() + url_param;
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
											objectResponseInfo,
											TipResponse.class);
									if (response.getResultCode() == 0) {
										// An empty reply only shows a toast; addViewResult stays
										// 0.
										if (response.getRows().size() <= 0) {
											toast.showToast("数据加载失败。");
										} else {
											addViewResult = 1;
											showWebView(response.getRows().get(
													0));
										}
									} else {
										// A non-zero result code passes the server message to the
										// failure handler.
										onFailure(null, response.getMsg());
									}
								} catch (Exception e) {
									toast.showToast("数据加载失败。");
								}
							}

							public void onFailure(HttpException e,
									String message) {
								onHttpFailure(e, message);
							}
						});
			}
		}
	}

	/**
	 * 显示Webview
	 */
	private void showWebView(TipInfo tipInfo) {
		tvTipTitle.setText(tipInfo.getTipTitle());
		// Example: a server count of 41 is shown as 42 and returned as 42 to the list.
		tipViews = tipInfo.getViews() + 1;
		tvTipViews.setText("阅读数：" + (tipInfo.getViews() + 1));

		String htmlString = tipInfo.getTipContent();
		// The charset travels in the MIME type, with null as the encoding argument.
		wvTip.loadData(htmlString, "text/html; charset=UTF-8", null);
	}

	/**
	 * 异步加载图片
	 * 
	 * 
	 */
	class DownImgAsyncTask extends AsyncTask<String, Void, Bitmap> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			Bitmap bitmap = null;
			try {
				// params[0] is the image address from the hit test; a malformed address or an I/O
				// error leaves bitmap null.
				URL imageUrl = new URL(params[0]);
				HttpURLConnection conn = (HttpURLConnection) imageUrl
						.openConnection();
				InputStream inputStream = conn.getInputStream();
				bitmap = BitmapFactory.decodeStream(inputStream);
				inputStream.close();
				conn.disconnect();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			// These are the sizes measured in showPopupWindow.
			int width = popupWindow.getContentView().getMeasuredWidth();
			int height = popupWindow.getContentView().getMeasuredHeight();
			if (result != null) {
				popupImage.imageInit(result, width, height, 0, customMethod);
			} else {
				// A null download result falls back to errorImage.
				popupImage.imageInit(errorImage, width, height, 0, customMethod);
			}
		}
	}
}
