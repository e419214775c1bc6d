/*
 * Shows one promotion: its name, time range, a state badge and an HTML body in a WebView, loaded
 * by the activity id from the intent each time the screen resumes. A result with code 0 fills the
 * header views and loads the HTML; any other code or an HTTP failure goes to onHttpFailure. Links
 * tapped in the page open WebViewActivity instead of navigating in place. A tap on an image, told
 * apart from a scroll by the isMove flag, opens a full-screen popup that downloads the image on a
 * background task and forwards touches to an ImageControl.
 */
package com.zenvonor.rrims.member.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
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
import com.zenvonor.rrims.member.net.request.PromotionDetailRequest;
import com.zenvonor.rrims.member.net.response.PromotionDetailResponse;
import com.zenvonor.rrims.member.net.response.base.BaseResponse;
import com.zenvonor.rrims.member.utils.Constants;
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
 * 活动促销界面
 */
public class PromotionActivity extends BaseActivity {

    /**来自顶部TopBar 所拥有控件*/
    @ViewInject(R.id.ibtnLeft_topBar)
    private ImageButton ibtnBack;
    @ViewInject(R.id.tvTitle_topBar)
    private TextView tvTitle;

    /**来自 activity xml文件 自身拥有控件*/
    @ViewInject(R.id.wvPromotion)
    private WebView wvPromotion;

    @ViewInject(R.id.tvActivityName)
    private TextView tvActivityName;

    @ViewInject(R.id.tvActivityTime)
    private TextView tvActivityTime;

    @ViewInject(R.id.ivActivityState)
    private ImageView ivActivityState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_promotion);
        ViewUtils.inject(this);

        initView();
        initListener();
        initWebViewSetting();
    }

    /**图片加载失败时显示的图片*/
    private Bitmap errorImage;

    private void initView()  {
        tvTitle.setText("活动详情");
        ibtnBack.setImageResource(R.drawable.selector_btn_back);

        // Converted once here and kept as the bitmap that onPostExecute shows when the download
        // returns null.
        errorImage = BitmapUtil.drawableToBitmap(this.getResources().getDrawable(R.drawable.pic_image_load_failed));
    }

    private void initListener() {
        // This listener only watches for taps; because it returns false, the WebView still gets
        // every event and scrolls or follows links as usual.
        wvPromotion.setOnTouchListener(onwvTouchListener);
        wvPromotion.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link load the page asks for is sent to WebViewActivity in the url extra;
                // returning true keeps this WebView on the promotion HTML.
                Intent intent = new Intent(PromotionActivity.this, WebViewActivity.class);
                intent.putExtra("url", url);
                startActivity(intent);
                return true;
            }
        });
    }

    private void initWebViewSetting() {
        WebSettings settings = wvPromotion.getSettings();
        // Sets the fallback charset for pages that declare none; loadData also names UTF-8 in its
        // MIME type.
        settings.setDefaultTextEncodingName("utf-8");
    }

    /**移动动作 -- 不可点击*/
    private boolean isMove = false;
    View.OnTouchListener onwvTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // A tap is a DOWN and an UP with no MOVE in between: any MOVE sets isMove, and UP
            // fires the click only while it is still false, then clears it for the next gesture.
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    if (!isMove) {
                        onClickListener.onClick(v);
                    }
                    isMove = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    isMove = true;
                    break;
                default:
                    break;
            }
            return false;
        }
    };

    // 点击图片时弹出大图
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The hit test reports what lies under the last touch; for the three image types
            // getExtra holds the image URL, and any other hit, such as plain text, does nothing.
            WebView.HitTestResult result = ((WebView) v).getHitTestResult();
            if (result.getType() == WebView.HitTestResult.IMAGE_TYPE
                    || result.getType() == WebView.HitTestResult.IMAGE_ANCHOR_TYPE
                    || result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                String imageUrl = result.getExtra();

                showPopupWindow(imageUrl);
            }
        }
    };

    @OnClick({R.id.ibtnLeft_topBar})
    public void onClick(View v){
        finish();
    }

    private PopupWindow popupWindow = null;

    private void showPopupWindow(String imageUrl)  {
        View popupView = getLayoutInflater().inflate(R.layout.popup_image, null);
        // Passing 0 for both specs measures with UNSPECIFIED, so the content view gets its natural
        // size; onPostExecute later reads this measured width and height for imageInit.
        popupView.measure(0, 0);

        popupImage = (ImageControl) popupView.findViewById(R.id.popupImage);
        // Each call builds a new PopupWindow and ImageControl and overwrites both fields, which
        // the download task and the touch interceptor read later.
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        View parentView = findViewById(R.id.tvTitle_topBar);
        popupWindow.showAsDropDown(parentView);
        popupWindow.setTouchInterceptor(onTouchListener);

        // The image is fetched off the UI thread; the popup is already showing, and onPostExecute
        // fills it in once the download ends.
        new DownImgAsyncTask().execute(imageUrl);
    }

    private ImageControl popupImage;

    /** 异步任务下载图片*/
    class DownImgAsyncTask extends AsyncTask<String,Void,Bitmap>
    {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            Bitmap bitmap = null;
            URL imageUrl = null;
            try {
                // A malformed URL or any I/O error is only printed and leaves bitmap null;
                // decodeStream also returns null for data it cannot decode.
                imageUrl = new URL(params[0]);
                HttpURLConnection conn = (HttpURLConnection)imageUrl.openConnection();
                InputStream inputStream= conn.getInputStream();
                bitmap= BitmapFactory.decodeStream(inputStream);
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
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // Runs on the UI thread; the downloaded bitmap, or errorImage when it is null, is
            // passed with the popup content's measured size, 0 and the no-op customMethod.
            int width = popupWindow.getContentView().getMeasuredWidth();
            int height = popupWindow.getContentView().getMeasuredHeight();
            if(bitmap != null ) {
                popupImage.imageInit(bitmap, width, height,
                        0, customMethod);
            }
            else {
                popupImage.imageInit(errorImage, width, height,
                        0, customMethod);
            }
        }
    }

    /**
     * Callback handed to imageInit; it ignores the status it receives.
     */
    final ImageControl.ICustomMethod customMethod = new ImageControl.ICustomMethod() {
        @Override
        public void customMethod(Boolean currentStatus) {
        }
    };

    View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            //使用外部点击判断来进行处理 PointY < 0;
            if (event.getY() < 0){
                    popupWindow.dismiss();
            }
            else{
                // ACTION_MASK strips the pointer index, so a second finger's down is seen as
                // ACTION_POINTER_DOWN; only these four actions reach the ImageControl.
                switch (event.getAction() & MotionEvent.ACTION_MASK){
                case MotionEvent.ACTION_DOWN:
                    popupImage.mouseDown(event);
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    popupImage.mousePointDown(event);
                    break;
                case MotionEvent.ACTION_MOVE:
                    popupImage.mouseMove(event);
                    break;
                case MotionEvent.ACTION_UP:
                    popupImage.mouseUp();
                    break;
                }
            }
            // Returning true consumes every event, so the popup's own touch handling never sees
            // them.
            return true;
        }

    };


    /**
     * Loading here rather than in onCreate fetches the promotion again each time the screen comes
     * back, e.g. after closing a WebViewActivity opened from a link.
     */
    @Override
    protected void onResume() {
        super.onResume();
        //加载网络数据
        loadWebViewData();
    }

    /**网络加载WebView中数据*/
    private void loadWebViewData() {
        // The id arrives as a string extra; an empty string shows a toast and stops before any
        // request, and any other value is parsed as a long for PromotionDetailRequest.
        String activityId = getIntent().getStringExtra("activityId");
        if(activityId.equals(""))
        {
            toast.showToast("没有此活动。");
            return;
        }

        PromotionDetailRequest promotionDetailRequest = new PromotionDetailRequest();
        promotionDetailRequest.setActivityId(Long.parseLong(activityId));
        String url_params = JSONHelper.makeRequestParams(promotionDetailRequest);
        String url = Urls.getURL_getActivityDetail() + url_params;
        if(Tools.checkNetwork(this)){
            httpUtils.send(HttpRequest.HttpMethod.POST, url, getSessionParams(), new RequestCallBack<Object>() {
                @Override
                public void onSuccess(ResponseInfo<Object> objectResponseInfo) {

                    // The try covers conversion and showWebView, so an exception in either, such
                    // as a null state, ends in the load-failed toast instead of escaping the
                    // callback.
                    try {
                        PromotionDetailResponse response = convertResponse(objectResponseInfo, PromotionDetailResponse.class);
                        // Only result code 0 shows the page; any other code is routed to onFailure
                        // with the server's message.
                        if(response.getResultCode() == 0){
                            if(response.getResultCode() != BaseResponse.ERROR){
                                showWebView(response);
                            }
                        }else{
                            onFailure(null, response.getMsg());
                        }
                    }catch (Exception e){
                        toast.showToast("数据加载失败。");
                    }

                }

                @Override
                public void onFailure(HttpException e, String s) {
                    onHttpFailure(e, s);
                }
            });
        }else {
            toast.showToast(getString(R.string.error_network_connect_fail));
        }
    }

    private void showWebView(PromotionDetailResponse response) {
        // The state is compared with three constants in turn; a state that matches none leaves the
        // badge image as it was.
        if(response.getState().equals(Constants.NOT_START))
            ivActivityState.setImageResource(R.drawable.pic_not_start);
        if(response.getState().equals(Constants.IS_GONE))
            ivActivityState.setImageResource(R.drawable.pic_is_gone);
        if(response.getState().equals(Constants.IS_GOING))
            ivActivityState.setImageResource(R.drawable.pic_is_going);
        tvActivityName.setText(response.getActivityName());
        tvActivityTime.setText("活动时间：" + response.getStartTime() + " 至 " + response.getEndTime());
        //取出WebView数据
        String htmlString = response.getActivityDetail();
        // The null encoding means the HTML string is not read as base64.
        wvPromotion.loadData(htmlString, "text/html; charset=UTF-8", null);
    }

}
