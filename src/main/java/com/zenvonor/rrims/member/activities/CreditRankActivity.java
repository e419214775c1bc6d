/*
 * Shows a member's credit ranking and a "compare" popup that animates how many members they beat
 * and can share that popup. onCreate wires the views, then getCreditRank posts a seven-day query
 * for the current rankType and fills the list. The same response also sets creditRankItem and
 * totalProgress, which showPopupWindow, its counting thread and showShare read later. So the popup
 * needs a finished successful load first. The tab menu changes rankType and reloads. The compare
 * button opens the popup only once creditRankItem is set.
 */
package com.zenvonor.rrims.member.activities;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zenvonor.rrims.member.R;
import com.zenvonor.rrims.member.activities.base.BaseActivity;
import com.zenvonor.rrims.member.beans.CreditRankItem;
import com.zenvonor.rrims.member.net.request.CreditRankRequest;
import com.zenvonor.rrims.member.net.response.CreditRankResponse;
import com.zenvonor.rrims.member.utils.DateUtil;
import com.zenvonor.rrims.member.utils.JSONHelper;
import com.zenvonor.rrims.member.utils.Tools;
import com.zenvonor.rrims.member.utils.Urls;
import com.zenvonor.rrims.member.widgets.CircleProgressBar;
import com.zenvonor.rrims.member.widgets.TabMenu;
import com.zenvonor.rrims.member.widgets.adapter.CreditRankAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CreditRankActivity extends BaseActivity{

    @ViewInject(R.id.tvTitle_topBar)
    private TextView tvTitle;
    @ViewInject(R.id.ibtnLeft_topBar)
    private ImageButton btnBack;
    @ViewInject(R.id.tvRight_topBar)
    private TextView btnCompare;
    @ViewInject(R.id.tab_rank)
    TabMenu tabMenu;
    @ViewInject(R.id.lvCreditRank)
    ListView lvCreditRank;
    private ProgressDialog loadingDialog; // 加载

    /**
     * Selected ranking: 1, 2 or 3, set by the left, middle and right tabs. It is sent as the
     * request's deal type and chooses the popup and share texts.
     */
    private int rankType = 1; //排名类型
    private PopupWindow popupWindow = null;
    private TextView tvPopWell,tvPopType,tvPopCredit,tvPopRank; //提示框控件
    /**
     * The member's own row, taken from the first footer entry of the last successful response. It
     * stays null until one arrives, which blocks the compare popup.
     */
    private CreditRankItem creditRankItem;
    /**
     * Current ring value, raised one step at a time by the counting thread. Only the dismiss
     * button resets it to 0.
     */
    private int progress = 0;
    /**
     * Ring target as a whole percentage of members beaten. It starts at 100 and keeps its last
     * value when a response has no own row or a zero total.
     */
    private int totalProgress = 100;
    /**
     * Milliseconds the counting thread sleeps between steps. A target of 75 therefore takes at
     * least 75 × 15 = 1125 ms to reach.
     */
    private int sleepTime = 15;
    /**
     * Member count from the last successful response, used as the divisor for the beaten
     * percentage.
     */
    private int total;
    private Thread countThread; // counts the ring of the popup shown
    private CircleProgressBar circleProgressBar;
    private ImageButton ibDismiss;
    private Button btnShare;

    /**
     * Path of the last saved popup image, set when the image is written.
     */
    private String screenImagepath;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit_rank);
        ViewUtils.inject(this);
        initView();
        initDialog();
        initListener();
        // Without a network only a toast is shown, so the list stays empty and creditRankItem
        // stays null.
        if (!Tools.checkNetwork(this)) {
            toast.showToast(getString(R.string.error_network_connect_fail));
        } else {
            // The dialog is shown before its decor view is searched, because its custom frame and
            // message views are looked up through that decor view only after show.
            loadingDialog.show();
            View dialogView = loadingDialog.getWindow().getDecorView();
            FrameLayout dialogLayout = (FrameLayout) dialogView.findViewById(android.R.id.custom);
            dialogLayout.setBackgroundResource(R.drawable.corners_layout);
            TextView msgText = (TextView) dialogView.findViewById(android.R.id.message);
            msgText.setTextColor(getResources().getColor(R.color.black_text));
            // Called while the dialog is already showing, so the isShowing check in getCreditRank
            // does not show it twice.
            getCreditRank();
        }
    }

    private void initView(){
        tvTitle.setText("积分排行榜");
        btnBack.setImageResource(R.drawable.selector_btn_back);
        btnCompare.setText("比一比");
    }

    private void initListener(){
        tabMenu.setOnTabClickListener(onTabClickListener);
        btnBack.setOnClickListener(onClickListener);
        btnCompare.setOnClickListener(onClickListener);
    }


    private void initDialog() {
        loadingDialog = new ProgressDialog(this,
                R.style.Theme_DeviceDefault_Dialog_NoTitle);
        // The dialog cannot be cancelled by back or outside touches. Only the request callbacks
        // dismiss it.
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setMessage(getString(R.string.text_loading));
    }

    /** tab menu listener */
    TabMenu.OnTabClickListener onTabClickListener = new TabMenu.OnTabClickListener() {

        @Override
        public void onRightButtonClick() {
            // Each tab sets the type first and then reloads, so the new request and the later
            // popup texts use that type.
            rankType = 3;
            getCreditRank();
        }

        @Override
        public void onMiddleButtonClick() {
            rankType = 2;
            getCreditRank();
        }

        @Override
        public void onLeftButtonClick() {
            rankType = 1;
            getCreditRank();
        }
    };

    // View.OnclickListener
    View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ibtnLeft_topBar:
                    finish();
                    break;

                case R.id.tvRight_topBar:
                    // This case has no break and falls into default, which only breaks.
                    if(creditRankItem == null){
                        toast.showToast("抱歉，数据有误，请稍后再试。");
                    }else{
                        showPopupWindow();
                    }
                default:
                    break;
            }
        }
    };

    /**
     * 查询积分排名
     */
    private void getCreditRank(){
        // The range ends today and starts seven days of DateUtil.MS_ONE_DAY earlier, for every
        // rank type. For example, run on the 10th it sends the 3rd as start and the 10th as end,
        // both as formatted dates.
        Date curDate = new Date();//获取当前时间
        //一周前的时间
        Long oneWeek = curDate.getTime() - 7 * DateUtil.MS_ONE_DAY;
        //上周的日期
        Date lastDate = new Date(oneWeek);
        SimpleDateFormat df = new SimpleDateFormat(DateUtil.YYYY_MM_DD);
        String startTime = df.format(lastDate);
        String endTime = df.format(curDate);

        CreditRankRequest request = new CreditRankRequest();
        request.setDealType(rankType);
        request.setStartTime(startTime);
        request.setEndTime(endTime);
        // A tab click reloads without going through onCreate, so the dialog is shown here only if
        // it is not already up.
        if(!loadingDialog.isShowing()){
            loadingDialog.show();
        }
        // The request fields are encoded into the query string appended to the URL. The session
        // params go as the POST body.
        String url_param = JSONHelper.makeRequestParams(request);
        String url = Urls.getURL_getCreditRank() + url_param;

        httpUtils.send(HttpRequest.HttpMethod.POST,
                url, getSessionParams(), new RequestCallBack<Object>() {
                    @Override
                    public void onSuccess(ResponseInfo<Object> objectResponseInfo) {
                        try{
                            CreditRankResponse response = convertResponse(objectResponseInfo,
                                    CreditRankResponse.class);
                            int resultCode = response.getResultCode();
                            if(resultCode == 0){
                                // get(0) throws if the footer is empty. The catch below then shows
                                // the load-error toast, and the dialog is still dismissed after
                                // it.
                                creditRankItem = response.getFooter().get(0);
                                total = response.getTotal();
                                if(creditRankItem != null && total != 0){
                                    // Beaten share as a fraction, scaled to a percentage. For
                                    // example, 45 beaten out of 60 gives 0.75, so totalProgress
                                    // becomes 75.
                                    float percent = creditRankItem.getBeatNum() * 1.0f / total;
                                    totalProgress = Tools.floatToInt(percent * 100);
                                }
                                // When the own row's item id is above 15, it is appended to the
                                // rows twice before the adapter is built.
                                if(creditRankItem != null && creditRankItem.getItemId() > 15){
                                    response.getRows().add(creditRankItem);
                                    response.getRows().add(creditRankItem);
                                }
                                // A new adapter is built over the response rows on every load, so
                                // switching tabs replaces the list.
                                CreditRankAdapter adapter = new CreditRankAdapter(CreditRankActivity.this,
                                        response.getRows(), lvCreditRank);
                                lvCreditRank.setAdapter(adapter);
                            }else{
                                // A non-zero result code goes through the same path as a transport
                                // failure, with a null exception and the server message.
                                onFailure(null, response.getMsg());
                            }
                        }catch (Exception e){
                            toast.showToast("数据加载错误。");
                        }
                        // Reached after both success and a caught exception, so the dialog closes
                        // either way.
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        onHttpFailure(e, s);
                        loadingDialog.dismiss();
                    }
                });
    }

    /**
     * 弹出比一比框
     */
    private void showPopupWindow(){
        // 通过布局填充器得到view
        View mainLayout = getLayoutInflater().inflate(R.layout.popup_credit_compare, null);
        // Every opening inflates a fresh layout, so these fields always point at the popup shown
        // last.
        ibDismiss = (ImageButton) mainLayout.findViewById(R.id.ibDismiss);
        circleProgressBar = (CircleProgressBar) mainLayout.findViewById(R.id.circleProgressBar);
        tvPopWell = (TextView) mainLayout.findViewById(R.id.tvPopWell);
        tvPopType = (TextView) mainLayout.findViewById(R.id.tvPopType);
        tvPopRank = (TextView) mainLayout.findViewById(R.id.tvPopRank);
        tvPopCredit = (TextView) mainLayout.findViewById(R.id.tvPopCredit);
        btnShare = (Button) mainLayout.findViewById(R.id.btnShare);
        // Type 1 and type 2 have their own texts, and any other value gets the weekly texts.
        if(rankType == 1){
            tvPopType.setText("账户当前积分为");
            tvPopWell.setText("帅呆了！你的账户当前积分");
        }else if(rankType == 2){
            tvPopType.setText("账户历史积分为");
            tvPopWell.setText("帅呆了！你的账户历史积分");
        }else{
            tvPopType.setText("近一周收益");
            tvPopWell.setText("帅呆了！你近一周收益的积分");
        }
        //为按钮绑定事件
        ibDismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 销毁弹出框
                popupWindow.dismiss();
                // The counting thread is stopped, and resetting progress and the texts lets the
                // next opening animate again from zero. Each opening inflates a new layout and
                // creates a new PopupWindow.
                countThread.interrupt();
                progress = 0;
                tvPopCredit.setText("");

                tvPopWell.setVisibility(View.INVISIBLE);
                tvPopRank.setText("正在与其他会员PK......");
                btnShare.setVisibility(View.INVISIBLE);
            }
        });

        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShare();
            }
        });
        // The popup is focusable and fills the parent in both directions, drawn below the title
        // bar.
        popupWindow = new PopupWindow(mainLayout,
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, true);
        View anchorView = findViewById(R.id.tvTitle_topBar);
        popupWindow.showAsDropDown(anchorView);
        // The handler is created on the UI thread, so handleMessage runs there once the counting
        // thread finishes.
        final Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // creditRankItem is the own row from the last load, so the credit and rank texts
                // match the tab selected at that time.
                tvPopCredit.setText(creditRankItem.getCredit().toString());
                // 30 and above shows the members beaten, and below 30 shows the members still
                // ahead. A credit of 0 replaces either message below.
                if(totalProgress >= 30){
                    tvPopRank.setText("帅呆了！您击败了服务站" + totalProgress + "%的会员");
                }else if(totalProgress < 30){
                    tvPopRank.setText("加油哦！您落在了服务站" + (100 - totalProgress) + "%的会员后面");
                }
                // Checked after the percentage texts so that it overwrites them.
                if(creditRankItem.getCredit() == 0){
                    tvPopRank.setText("惊呆了！您家垃圾去哪了。");
                }
                btnShare.setVisibility(View.VISIBLE);
            }
        };
        // 开启一个线程
        countThread = new Thread(new Runnable() {
            public void run() {
                while (progress < totalProgress) {
                    progress++;
                    circleProgressBar.setProgress(progress);
                    try {
                        Thread.sleep(sleepTime);
                    } catch (InterruptedException e) {
                        return; // the popup was dismissed
                    }
                }
                // Sent only after the loop finishes. An interrupt returns earlier, so a dismissed
                // popup never gets its final texts.
                mHandler.sendMessage(new Message());
            }
        });
        countThread.start();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                break;
            default:
                break;
        }
        // Returning false after finish is used for the back key and for every other key.
        return false;
    }

    private void showShare() {
        // The share SDK is initialised on each share, just before the share dialog is built.
        ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();
        // title标题
        oks.setTitle(getString(R.string.share));
        String content = "垃圾分一分，环境美十分。";
        // Type 1 shares only the opening slogan. Types 2 and 3 append the credit and the beaten
        // percentage from the last load.
        if(rankType == 2){
            content += "到目前为止，我家的垃圾一共换得了" + creditRankItem.getCredit() + "个积分，击败了服务站" + totalProgress + "%的会员。";
        }
        if(rankType == 3){
            content += "上周我家的垃圾一共换得了" + creditRankItem.getCredit() + "个积分，击败了服务站" + totalProgress + "%的会员。";
        }
        // text是分享文本
        oks.setText(content);
        // site是分享此内容的网站名称
        oks.setSite(getString(R.string.app_name));

        // The popup's content view is shared as the image, so this needs a popup that has been
        // created. The share button exists only inside it.
        View img = popupWindow.getContentView();//要分享的view
        oks.setViewToShare(img);
        oks.setVenueName("环宝");

        // 启动分享GUI
        oks.show(this);
    }

    /**获取并保存当前屏幕的截图*/
    private void getAndSaveCurrentImage() {

        //1.构建Bitmap
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        // A bitmap the size of the default display is created first.
        int w = display.getWidth();
        int h = display.getHeight();
        Bitmap Bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888 );

        //2.获取屏幕
        View contentView = popupWindow.getContentView();
        contentView.setDrawingCacheEnabled(true);
        // Bmp is replaced by the popup content's drawing cache, so the saved image shows the
        // popup, not the whole screen.
        Bmp = contentView.getDrawingCache();


        // The folder sits under the external storage root returned by getSDCardPath.
        String SavePath = getSDCardPath()+"/rrims/ScreenImage";

        //3.保存Bitmap
        try {
            File path = new File(SavePath);
            //文件
            screenImagepath = SavePath + "/Screen_1.png";
            File file = new File(screenImagepath);
            if(!path.exists()){
                path.mkdirs();
            }
            if(!file.exists()){
                file.createNewFile();
            }

            FileOutputStream fos = new FileOutputStream(file);
            if (null != fos) {
                // The quality value is ignored for lossless PNG. The toast is shown only after the
                // stream is flushed and closed. Any exception is printed instead.
                Bmp.compress(Bitmap.CompressFormat.PNG, 90, fos);
                fos.flush();
                fos.close();
                Toast.makeText(this,"截屏文件已保存至SDCard/rrims/ScreenImage/下",
                        Toast.LENGTH_LONG).show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取SDCard的目录路径功能
     * @return
     */
    private String getSDCardPath(){
        File sdcardDir = null;
        //判断sd卡是否存在
        boolean sdcardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if(sdcardExist)
        {
            sdcardDir = Environment.getExternalStorageDirectory();//获取根目录
        }
        return sdcardDir.toString();
    }
}
