/*
 * Loads the member's saved wish list from the server and shows one progress-ring page per entry in
 * a ViewPager, with a row of indicator dots and one shared detail panel for the selected entry.
 * onCreate injects the views, builds the image loader, page listener and loading dialog, then
 * posts the list request; its callback either builds the pages and the first ring or switches to
 * the empty layout. Each page change recomputes the shared progress and sleepTime fields, refills
 * the panel and starts a background animation for that page's ring. The add, reduce and delete
 * buttons act on the entry at listPosition through updateToDatabase. On success, that method
 * changes the local count and redraws the ring, or restarts the activity after a delete.
 */
package com.zenvonor.rrims.member.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zenvonor.rrims.member.R;
import com.zenvonor.rrims.member.activities.base.BaseActivity;
import com.zenvonor.rrims.member.beans.DesireInfo;
import com.zenvonor.rrims.member.cache.AsyncImageLoader;
import com.zenvonor.rrims.member.cache.ImageCacheManager;
import com.zenvonor.rrims.member.net.request.DesireRequest;
import com.zenvonor.rrims.member.net.response.DesireResponse;
import com.zenvonor.rrims.member.net.response.base.BaseResponse;
import com.zenvonor.rrims.member.utils.DialogUtil;
import com.zenvonor.rrims.member.utils.JSONHelper;
import com.zenvonor.rrims.member.utils.Tools;
import com.zenvonor.rrims.member.utils.Urls;
import com.zenvonor.rrims.member.widgets.CircleProgressBar;
import com.zenvonor.rrims.member.widgets.CustomDialog;

import java.util.ArrayList;
import java.util.List;

public class DesireActivity extends BaseActivity{


    //删除
    private static final int DELETE_DESIRE = 0;
    //增加
    private static final int ADD_NUM = 1;
    //减少
    private static final int REDUCE_NUM = -1;

    /**
     * Made visible in place of layout_desireItem when the list request returns a user error, which
     * this screen treats as having no saved entries.
     */
    @ViewInject(R.id.layoutNoDesire)
    private LinearLayout layoutNoDesire;

    @ViewInject(R.id.layout_desireItem)
    private LinearLayout layout_desireItem;

    private BitmapUtils bitmapUtils;

    /**
     * 显示心愿单的页数
     */
    @ViewInject(R.id.viewpager_desire)
    private ViewPager viewPager;
    @ViewInject(R.id.ibtnLeft_topBar)
    private ImageButton btnBack;
    @ViewInject(R.id.tvTitle_topBar)
    private TextView tvTitle;

    @ViewInject(R.id.guide_points)
    private LinearLayout guide_points;

    /**
     * The fields from here to desireGiftStateItem form a single detail panel outside the pager,
     * refilled by updateDesireItem for whichever page is selected.
     */
    @ViewInject(R.id.ivPic_desireItem)
    private ImageView desirePicItem;
    @ViewInject(R.id.tvGift_desireItem)
    private TextView desireGiftNameItem;
    @ViewInject(R.id.tvNum_desireItem)
    private TextView desireGiftNumItem;
    @ViewInject(R.id.tvGiftRule_desireItem)
    private TextView desireGiftRuleItem;
    @ViewInject(R.id.tvOldGiftRule_desireItem)
    private TextView desireOldGiftRuleItem;
    @ViewInject(R.id.tvState_desireItem)
    private TextView desireGiftStateItem;
    private PagerAdapter pagerAdapter;
    /**
     * 收藏的心愿单
     */
    private List<DesireInfo> listData;
    /**
     * Parallel to listData: index i holds the page inflated for entry i, so one pager position
     * indexes listData, viewList and circleProgressBarList alike.
     */
    private List<View> viewList;
    /**
     * 显示进度的圆环
     */
    private CircleProgressBar circleProgressBar;
    private CircleProgressBar bgCircleProgressBar;
    /**
     * Foreground rings, one per page, animated from zero; bgCircleProgressBarList holds the
     * background rings, each set to 100 when inflated.
     */
    private List<CircleProgressBar> circleProgressBarList;
    private List<CircleProgressBar> bgCircleProgressBarList;
    /**
     * Dot and ring of the page last selected; onPageSelected disables that dot and zeroes that
     * ring before moving on.
     */
    private int previousSelectPosition = 0;
    /**
     * Page currently shown; the button handlers and the update callback read it to pick the entry,
     * and the animation loop compares it with its own position.
     */
    private int listPosition = 0;
    private ProgressDialog loadingDlg;
    private AsyncImageLoader imageLoader;
    /**
     * Kept so that cancelling the loading dialog can abort a running update request.
     */
    private HttpHandler updateHandle;
    /**
     * Target fill for the ring, capped at 100; sleepTime is the pause in milliseconds between
     * one-percent steps of the animation.
     */
    private int progress = 0;
    private int sleepTime = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_desire);

        // Must follow setContentView so the injected fields are set before initView and
        // initListener use them, and so the @OnClick method gets bound.
        ViewUtils.inject(this);

        ImageCacheManager cache_mgr = new ImageCacheManager(this);
        // Images for the detail panel are fetched through this loader, backed by the memory cache
        // and the file cache from the cache manager.
        imageLoader = new AsyncImageLoader(this, cache_mgr.getMemoryCache(),
                cache_mgr.getPlacardFileCache());

        initView();

        initListener();

        initLoadingDlg();

        // Comes last because its callbacks rely on loadingDlg and on the pager listener already
        // being in place.
        getDesireList();


    }


    private void initView() {
        tvTitle.setText("心愿单");
        btnBack.setImageResource(R.drawable.selector_btn_back);

        bitmapUtils = new BitmapUtils(this);
        bitmapUtils.configDefaultLoadingImage(R.drawable.pic_no_image);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.pic_image_load_failed);


    }

    private void initListener() {
        ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {


            }

            @Override
            public void onPageSelected(int position) {

                listPosition = position;
                guide_points.getChildAt(previousSelectPosition).setEnabled(false);
                guide_points.getChildAt(position).setEnabled(true);
                // Zeroing the ring of the page being left means that going back to it replays its
                // fill from empty.
                circleProgressBarList.get(previousSelectPosition).setProgress(0);
                previousSelectPosition = position;

                DesireInfo desireInfo = listData.get(position);
                // Progress is the member's credit over the total cost, rule times count; the 1.0f
                // forces float division. Example: 300 credits, rule 200, count 3 gives 300/600 =
                // 0.5, so progress is 50.
                float percent = (desireInfo.getMemberCredit() * 1.0f) / (desireInfo.getGiftRule() * desireInfo.getGiftNum());
                progress = (int) (100 * percent);
                if (progress > 100)
                    progress = 100;
                // Fuller rings step faster, which keeps animations short: 100 steps at 5 ms take
                // 500 ms, while 49 steps at 10 ms take 490 ms.
                if (progress >= 50)
                    sleepTime = 5;
                else
                    sleepTime = 10;

                // Panel first, then the ring animation, both for the newly selected position.
                updateDesireItem(position);

                drawCircleProgressBar(position);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        };
        viewPager.setOnPageChangeListener(onPageChangeListener);
        // The same back handling is also reachable through the listener field below.
        btnBack.setOnClickListener(onClickListener);
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ibtnLeft_topBar:
                    finish();
                    break;
            }
        }
    };


    /**
     * 通过webservice获取心愿单
     */
    private void getDesireList() {


        String url = Urls.getURL_getDesireList();

        // With no network a toast is shown and nothing is sent, so the dialog never opens and no
        // pages are built.
        if (!Tools.checkNetwork(this)) {
            toast.showToast(getString(R.string.error_network_connect_fail));
            return;
        } else {

            loadingDlg.show();



            httpUtils.send(HttpRequest.HttpMethod.POST, url, getSessionParams(),
                    new RequestCallBack<Object>() {
                        @Override
                        public void onSuccess(ResponseInfo<Object> responseInfo) {
                            try {
                                // Parsing and page building run inside the try, so any exception
                                // there ends in the error toast; the dialog is dismissed on every
                                // success path.
                                DesireResponse response = convertResponse(responseInfo, DesireResponse.class);

                                // A result code of 0 is success; the desires list then becomes
                                // listData and drives every page.
                                if (response.getResultCode() == 0)
                                {
                                    listData = response.getDesires();
                                    initViewList();
                                }
                                else
                                {
                                    //没有心愿单，显示空空如也页面
                                    if (response.getErrorType().equals(BaseResponse.USER_ERROR))
                                        initNoDesireView();
                                    else
                                        onFailure(null,response.getMsg());
                                }

                            } catch (Exception e) {
                                toast.showSingletonToast("数据加载错误。");
                            }
                            loadingDlg.dismiss();
                        }

                        @Override
                        public void onFailure(com.lidroid.xutils.exception.HttpException e, String s) {
                            // A transport failure dismisses the dialog and closes the screen,
                            // because there is nothing to show without the list.
                            onHttpFailure(e,s);
                            loadingDlg.dismiss();
                            finish();
                        }
                    }
            );

        }
    }

    /**
     * Swaps the detail panel for the empty layout and gives the pager a single placeholder page
     * whose background ring alone is filled. No dots are added.
     */
    private void initNoDesireView() {
        layout_desireItem.setVisibility(View.GONE);
        layoutNoDesire.setVisibility(View.VISIBLE);

        LayoutInflater inflater = getLayoutInflater();
        viewList = new ArrayList<View>();
        bgCircleProgressBarList = new ArrayList<CircleProgressBar>();
        View view = inflater.inflate(R.layout.item_desire_progress, null);
        circleProgressBar = (CircleProgressBar) view.findViewById(R.id.circleProgressBar_item);
        bgCircleProgressBar = (CircleProgressBar)view.findViewById(R.id.progressBar_item);
        bgCircleProgressBar.setProgress(100);
        bgCircleProgressBarList.add(bgCircleProgressBar);
        viewList.add(view);
        initPagerAdapter();

    }

    private void initViewList() {
        LayoutInflater inflater = getLayoutInflater();
        viewList = new ArrayList<View>();
        circleProgressBarList = new ArrayList<CircleProgressBar>();
        bgCircleProgressBarList = new ArrayList<CircleProgressBar>();
        // Each entry gets its own inflated ring page and a matching dot, so dot i and page i share
        // an index.
        for (int i = 0; i < listData.size(); i++)
        {

            View view = inflater.inflate(R.layout.item_desire_progress, null);
            circleProgressBar = (CircleProgressBar) view.findViewById(R.id.circleProgressBar_item);
            circleProgressBarList.add(circleProgressBar);
            bgCircleProgressBar = (CircleProgressBar)view.findViewById(R.id.progressBar_item);
            bgCircleProgressBar.setProgress(100);
            bgCircleProgressBarList.add(bgCircleProgressBar);
            viewList.add(view);

            View pointView = new View(this);
            pointView.setBackgroundResource(R.drawable.viewpager_point);
            // LayoutParams take pixels: each dot is 25 by 25 with 10 on each side.
            LinearLayout.LayoutParams pointParams = new LinearLayout.LayoutParams(25, 25);
            pointParams.leftMargin = 10;
            pointParams.rightMargin = 10;
            pointView.setLayoutParams(pointParams);// 设置好参数

            // Every dot starts disabled; the enabled state marks the selected one.
            pointView.setEnabled(false);
            guide_points.addView(pointView);// 添加到容器中
        }
        // On first load previousSelectPosition is 0, so the first dot becomes the selected one.
        guide_points.getChildAt(previousSelectPosition).setEnabled(true);
        initPagerAdapter();
        // Setting the adapter does not fire onPageSelected for the first page, so the first panel
        // and ring are set up by hand here.
        if (viewList.size() > 0)
        {
            initFirstProgress();
        }

    }

    /**
     * Repeats the progress calculation from onPageSelected for entry 0, without touching the dots.
     */
    private void initFirstProgress() {

        listPosition = 0;

        DesireInfo desireInfo = listData.get(0);
        float percent = (desireInfo.getMemberCredit() * 1.0f) / (desireInfo.getGiftRule() * desireInfo.getGiftNum());
        progress = (int) (100 * percent);
        if(progress>100)
            progress=100;
        if (progress >= 50)
            sleepTime = 5;
        else
            sleepTime = 10;

        updateDesireItem(0);

        drawCircleProgressBar(0);

    }

    private void initPagerAdapter() {
        // Serves views already built in viewList: instantiateItem adds and returns the view
        // itself, so isViewFromObject can compare by identity.
        pagerAdapter = new PagerAdapter() {
            @Override
            public boolean isViewFromObject(View view, Object o) {
                return view == o;
            }

            @Override
            public int getCount() {
                return viewList.size();
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // The pager drops pages beyond its offscreen limit; since viewList keeps the view,
                // instantiateItem can add the same instance back later.
                container.removeView(viewList.get(position));
            }


            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(viewList.get(position));
                return viewList.get(position);
            }
        };

        // A new adapter is built per call, and its count reads viewList live.
        viewPager.setAdapter(pagerAdapter);
    }

    private void updateDesireItem(int position) {

        // A null or empty picture name shows the no-image drawable, and no request is made.
        if (listData.get(position).getGiftPic() != null && !"".equals(listData.get(position).getGiftPic())) {
            // Asks for the compressed variant by rewriting the name, so a name ending "aCut.jpg"
            // becomes "aCutCompress.jpg".
            String url = listData.get(position).getGiftPic().replace("Cut.", "CutCompress.");
            url = "http://" + Urls.picsHost("www.pics.example") + "/rrimsPic/" + url;
            // A null bitmap from the loader leaves the load-failed image in place; a bitmap is set
            // directly.
            Bitmap bmp = imageLoader.loadBitmap(desirePicItem, url,true);
            if (bmp == null) {
                desirePicItem.setImageResource(R.drawable.pic_image_load_failed);
            } else
                desirePicItem.setImageBitmap(bmp);
        } else
            desirePicItem.setImageResource(R.drawable.pic_no_image);

        desireGiftNameItem.setText(listData.get(position).getGiftName());
        desireGiftNumItem.setText(String.valueOf(listData.get(position).getGiftNum()));
        // The price reads as the gift rule in points per gift unit.
        desireGiftRuleItem.setText(listData.get(position).getGiftRule() + "积分/" + listData.get(position).getGiftUnit());
        // On sale, the current price turns red and the old price is shown struck through;
        // otherwise the price is green and the old price is cleared.
        if(listData.get(position).isOnSale())
        {
            desireGiftRuleItem.setTextColor(getResources().getColor(R.color.red_text));

            // setFlags replaces the paint's whole flag set with these two, strike-through and
            // anti-aliasing.
            desireOldGiftRuleItem.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG);
            desireOldGiftRuleItem.setText(listData.get(position).getOldGiftRule() + "积分/" + listData.get(position).getGiftUnit());
        }
        else
        {
            desireGiftRuleItem.setTextColor(getResources().getColor(R.color.green_text));
            desireOldGiftRuleItem.setText("");
        }

        // State "0" marks a gift that is no longer valid: the price row is hidden and the state
        // text shown. onClick makes the same check before changing the count.
        if(listData.get(position).getState().equals("0"))
        {
            desireGiftRuleItem.setVisibility(View.GONE);
            desireGiftStateItem.setVisibility(View.VISIBLE);
            desireGiftStateItem.setText("礼品失效");
        }
        else
        {
            desireGiftRuleItem.setVisibility(View.VISIBLE);
            desireGiftStateItem.setVisibility(View.GONE);
        }

    }


    private void drawCircleProgressBar(final int position) {

        final Handler mHandler = new Handler() {
            public void handleMessage(Message msg) {

            }
        };

        // The ring is filled on a background thread one percent at a time, pausing sleepTime ms
        // between steps. progress and sleepTime are fields read live, so the loop stops once
        // another page is shown and leaves that page's ring to its own animation.
        new Thread(new Runnable() {

            @Override
            public void run() {

                // Counting from zero means each call replays the fill from empty, even if the ring
                // was already partly drawn.
                int curProgress = 0;
                while (curProgress < progress && position == listPosition) {
                    curProgress++;
                    // Each step sets the ring for this call's own position, read from
                    // circleProgressBarList.
                    circleProgressBarList.get(position).setProgress(curProgress);

                    try {
                        Thread.sleep(sleepTime);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                Message msg = new Message();
                mHandler.sendMessage(msg);
            }

        }).start();

    }

    /**
     * Bound to the three buttons by ViewUtils.inject. Every case acts on the entry at
     * listPosition, and reduce and add are refused when its state is "0".
     */
    @OnClick({R.id.btnDeleteDesire_desireItem, R.id.btnReduce_desireItem, R.id.btnAdd_desireItem})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnDeleteDesire_desireItem:
                deleteDesire();
                break;
            case R.id.btnReduce_desireItem:
                if(listData.get(listPosition).getState().equals("0"))
                    toast.showToast("礼品已失效");
                else
                    changeDesireNum(REDUCE_NUM);
                break;
            case R.id.btnAdd_desireItem:
                if(listData.get(listPosition).getState().equals("0"))
                    toast.showToast("礼品已失效");
                else
                    changeDesireNum(ADD_NUM);
                break;
        }
    }



    /**
     * A single dialog serves both the list load and the updates. Touching outside does not close
     * it, but backing out cancels it and triggers the listener below.
     */
    private void initLoadingDlg() {
        loadingDlg = new ProgressDialog(this, R.style.Theme_DeviceDefault_Dialog_NoTitle);
        loadingDlg.setMessage("正在提交...");
        loadingDlg.setCanceledOnTouchOutside(false);
        loadingDlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Only a request whose handler reports STARTED is cancelled; a null handle means
                // no update has been sent yet.
                if (updateHandle != null && updateHandle.getState() == HttpHandler.State.STARTED)
                    updateHandle.cancel();
            }
        });
    }

    /**
     * 改变心愿单中的数量
     *
     */
    private void changeDesireNum(int dealType) {
        DesireInfo desireInfo = listData.get(listPosition);
        Long giftNum = desireInfo.getGiftNum();

        // Add stops at 99 and reduce stops at 1, so this screen keeps a count in 1 to 99. Example:
        // adding at 99 or reducing at 1 only shows a toast and sends no request.
        if(dealType==ADD_NUM)
        {
            if(giftNum>=99)
            {
                toast.showToast("已达到最大值");
                return;
            }
            // The change type is stored on the entry and also carried in the request built by
            // updateToDatabase.
            listData.get(listPosition).setChangeType(ADD_NUM);
            updateToDatabase(desireInfo, ADD_NUM);
        }
        if(dealType==REDUCE_NUM)
        {
            if(giftNum<=1)
                toast.showToast("数量不能为0");
            else {
                listData.get(listPosition).setChangeType(REDUCE_NUM);
                updateToDatabase(desireInfo, REDUCE_NUM);
            }
        }
    }


    /**
     * Asks for confirmation first; the positive button reads listPosition at the moment it is
     * tapped, not when the dialog opened.
     */
    private void deleteDesire()
    {
        CustomDialog.Builder builder = DialogUtil.dialogBuilder(DesireActivity.this,null,"确定删除该条收藏？");

        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                DesireInfo desireInfo = listData.get(listPosition);
                updateToDatabase(desireInfo, DELETE_DESIRE);
                dialog.dismiss();
                return;
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.create().show();
    }

    /**
     * A delete sends the gift id as a query parameter, while add or reduce sends the desire id and
     * change type serialized by JSONHelper; both POST with the session parameters.
     */
    private void updateToDatabase(final DesireInfo desireInfo, final int dealType) {

        String url = null;

        if (!Tools.checkNetwork(this)) {
            toast.showToast(getString(R.string.error_network_connect_fail));
            return;
        } else {

            if(dealType==DELETE_DESIRE)
            {
                String url_param = "?giftId="+desireInfo.getGiftId();
                url = Urls.getURL_deleteDesire()+url_param;
            }
            else {
                DesireRequest desireRequest = new DesireRequest();
                desireRequest.setDesireId(desireInfo.getDesireId());
                desireRequest.setChangeType(dealType);

                String url_param = JSONHelper.makeRequestParams(desireRequest);
                url = Urls.getURL_updateDesireInfo() + url_param;
            }
            loadingDlg.show();

            // The handle is stored so the dialog's cancel listener can abort this request.
            updateHandle = httpUtils.send(HttpRequest.HttpMethod.POST, url, getSessionParams(),
                    new RequestCallBack<Object>() {

                        @Override
                        public void onSuccess(ResponseInfo<Object> responseInfo) {

                            try {
                                BaseResponse response = convertResponse(responseInfo, BaseResponse.class);

                                // BaseResponse.ERROR means the server refused the change; any
                                // other code is treated as success.
                                if (response.getResultCode() == BaseResponse.ERROR) {
                                    toast.showSingletonToast("更新失败");

                                } else {

                                    // The entry is read again at listPosition when the response
                                    // arrives.
                                    DesireInfo desireInfo = listData.get(listPosition);
                                    Long giftNum = desireInfo.getGiftNum();
                                    if(dealType==ADD_NUM || dealType==REDUCE_NUM)
                                    {
                                        // dealType doubles as the step, because ADD_NUM is 1 and
                                        // REDUCE_NUM is -1, so a count of 3 becomes 4 or 2. The
                                        // local count changes only after the server accepts.
                                        listData.get(listPosition).setGiftNum(giftNum+dealType);
                                        desireGiftNumItem.setText(String.valueOf(listData.get(listPosition).getGiftNum()));

                                        // Recomputed with the new count. Example: 300 credits,
                                        // rule 200, count falling from 3 to 2 gives 300/400 =
                                        // 0.75, so progress is 75 and sleepTime is 5.
                                        float percent = (desireInfo.getMemberCredit() * 1.0f) / (desireInfo.getGiftRule() * desireInfo.getGiftNum());
                                        progress = (int) (100 * percent);
                                        if(progress>100)
                                            progress=100;
                                        if (progress >= 50)
                                            sleepTime = 5;
                                        else
                                            sleepTime = 10;
                                        drawCircleProgressBar(listPosition);
                                    }
                                    if(dealType==DELETE_DESIRE)
                                    {
                                        // A delete reloads the screen by finishing and relaunching
                                        // it with the same intent, so the list is fetched again
                                        // from the server.
                                        Intent intent = getIntent();
                                        finish();
                                        startActivity(intent);
                                    }

                                    // Runs after any accepted change, so the main activity's
                                    // progress view is refreshed too.
                                    mainActivity.refreshProgressBarView();
                                }
                            } catch (Exception e) {
                                // A parse error or an exception while updating the views shows the
                                // same failure toast as a refusal.
                                toast.showSingletonToast("更新失败");
                            }
                            loadingDlg.dismiss();
                        }

                        @Override
                        public void onFailure(com.lidroid.xutils.exception.HttpException e, String s) {
                            loadingDlg.dismiss();
                            onHttpFailure(e,s);
                        }

                        @Override
                        public void onCancelled() {
                            super.onCancelled();
                            loadingDlg.dismiss();
                        }
                    }
            );

        }

    }
}
