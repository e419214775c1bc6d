/*
 * Hosts the app's main screen, where four tab fragments are added once to one container and
 * switched by hiding every fragment except the selected one. Each bottom-tab click updates
 * tabIndex and restyles the tab icons and labels. The gift and recycle tabs also check the network
 * before loading data, and they load goods only on the first connected visit. A background
 * Runnable polls the server for new member messages every five minutes and turns the reply into a
 * system notification, and onDestroy stops it through a volatile flag. Back must be pressed twice
 * within one second to log out and finish, and the activity also fills the desire progress bar and
 * updates tip view counts when other screens return.
 */
package com.zenvonor.rrims.member.activities;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zenvonor.rrims.member.R;
import com.zenvonor.rrims.member.activities.base.BaseActivity;
import com.zenvonor.rrims.member.beans.DesireInfo;
import com.zenvonor.rrims.member.beans.MemberMessage;
import com.zenvonor.rrims.member.beans.TipInfo;
import com.zenvonor.rrims.member.fragments.GiftFragment;
import com.zenvonor.rrims.member.fragments.HomeFragment;
import com.zenvonor.rrims.member.fragments.MyFragment;
import com.zenvonor.rrims.member.fragments.RecycleFragment;
import com.zenvonor.rrims.member.net.response.DesireResponse;
import com.zenvonor.rrims.member.net.response.MemberMessageResponse;
import com.zenvonor.rrims.member.net.response.base.BaseResponse;
import com.zenvonor.rrims.member.utils.NotificationUtil;
import com.zenvonor.rrims.member.utils.Tools;
import com.zenvonor.rrims.member.utils.UpdateManager;
import com.zenvonor.rrims.member.utils.Urls;
import com.zenvonor.rrims.member.widgets.ProgressBarView;
import com.zenvonor.rrims.member.widgets.adapter.TipAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 程序主界面
 */
public class MainActivity extends BaseActivity {

    public ArrayList imageUrls = new ArrayList();
    public ArrayList activityIds = new ArrayList();
    /**
     * clickPosition indexes listData, so it must point at the tip that was opened before an
     * activity is started with TIPVIEW_REQUEST_CODE. onActivityResult then updates that entry and
     * refreshes this adapter.
     */
    public TipAdapter adapter;
    public int clickPosition = 0;
    public List<TipInfo> listData;
    /**
     * Replaced on every successful response in refreshProgressBarView, and it stays null when the
     * server returns no desires.
     */
    public List<DesireInfo> desireInfos;
    /**
     * Handed to progressBarView as its bubble text view and used to show the last credit gain when
     * that gain is positive.
     */
    public TextView bubble;

    /**
     * Static, so other screens can read it without holding this activity; it is set in onCreate
     * and cleared in onDestroy.
     */
    public static boolean isActive = false;//主界面是否已创建且未销毁

    private static final String TAG_LOG = MainActivity.class.getSimpleName();

    /**
     * Only TIPVIEW_REQUEST_CODE and TIPLIST_REQUEST_CODE have a case in onActivityResult here;
     * results for the other codes only go to the superclass.
     */
    public static final int TIPLIST_REQUEST_CODE = 10;
    public static final int GIFTSEARCHHISTORY_REQUEST_CODE = 5;
    public static final int RECYCLESEARCHHISTORY_REQUEST_CODE = 6;
    public static final int TIPVIEW_REQUEST_CODE = 0;

    /**
     * The home tab click scrolls this view back to the top.
     */
    public ScrollView scrollview_home;

    public ProgressBarView progressBarView;

    /**
     * These flags make each fragment's getGoodsInfo run only once per activity instance, and they
     * are set only after a click made while the network was available.
     */
    private boolean giftFragmentClicked;
    private boolean recycleFragmentClicked;
    private boolean myFragmentClicked;

    private MemberMessageThread mThread = new MemberMessageThread();

    /**
     * Indexes fragments in the order home, gift, recycle, my; changeFragment reads it, so it must
     * be set before each call.
     */
    int tabIndex = 0;
    Fragment[] fragments;

    HomeFragment homeFragment;
    GiftFragment giftFragment;
    RecycleFragment recycleFragment;
    public MyFragment myFragment;


    @ViewInject(R.id.home_main)
    ImageView home_main;
    @ViewInject(R.id.gift_main)
    ImageView gift_main;
    @ViewInject(R.id.recycle_main)
    ImageView recycle_main;
    @ViewInject(R.id.my_main)
    ImageView my_main;

    @ViewInject(R.id.tv_home_main)
    TextView tv_home_main;
    @ViewInject(R.id.tv_gift_main)
    TextView tv_gift_main;
    @ViewInject(R.id.tv_recycle_main)
    TextView tv_recycle_main;
    @ViewInject(R.id.tv_my_main)
    TextView tv_my_main;

    private FragmentManager fragmentManager = null;

    /**
     * Holds the view id of the last clicked tab layout, not a tab index. It starts at 0, which
     * matches no layout id, so the first click on any tab, Home included, is always handled.
     */
    private int currentFragment;//当前Fragment

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // View injection must run before initFragment, initStyle and the tab styling below,
        // because they use the injected views.
        ViewUtils.inject(this);
        isActive = true;

        // initFragment has to come before changeFragment, since changeFragment reads the fragments
        // array it builds.
        initFragment();

        initStyle();

        tabIndex = 0;
        changeFragment();
        home_main.setBackgroundResource(R.drawable.icon_home_press);
        tv_home_main.setTextColor(getResources().getColor(R.color.tabColor_pressed));

        // Later network callbacks in exit and refreshProgressBarView reach the HTTP client,
        // session params and toast through this reference.
        mainActivity = this;
        //自动更新程序
        UpdateManager manager = new UpdateManager();
        // After the update check, the message poller is started on a plain background thread that
        // does not stop on its own.
        manager.checkUpdate(MainActivity.this, true);
        //启动线程 检查会员消息
        new Thread(mThread).start();
    }

    @Override
    protected void onDestroy() {
        // Only clears the poller's flag, so its loop ends after the current five-minute sleep, and
        // a request already sent can still post a notification.
        mThread.stopThread();
        isActive = false;
        super.onDestroy();
    }

    /**
     * All four fragments are added in one transaction and stay attached for the life of the
     * activity; switching tabs only hides and shows them.
     */
    private void initFragment() {
        homeFragment = new HomeFragment();
        giftFragment = new GiftFragment();
        recycleFragment = new RecycleFragment();
        myFragment = new MyFragment();
        fragments = new Fragment[]{homeFragment, giftFragment, recycleFragment, myFragment};
        // The manager is fetched lazily here and again in changeFragment, so either method can run
        // first.
        if (fragmentManager == null) {
            fragmentManager = getFragmentManager();
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (Fragment temp : fragments) {
            transaction.add(R.id.content_main, temp);
        }
        transaction.commit();

    }


    /**
     * 将所有tab重置为未选中的样式
     */
    private void initStyle() {
        home_main.setBackgroundResource(R.drawable.icon_home);
        gift_main.setBackgroundResource(R.drawable.icon_gift);
        recycle_main.setBackgroundResource(R.drawable.icon_recycle);
        my_main.setBackgroundResource(R.drawable.icon_member);

        tv_home_main.setTextColor(getResources().getColor(R.color.tabColor));
        tv_gift_main.setTextColor(getResources().getColor(R.color.tabColor));
        tv_recycle_main.setTextColor(getResources().getColor(R.color.tabColor));
        tv_my_main.setTextColor(getResources().getColor(R.color.tabColor));
    }


    /**
     * 检查自己的会员消息
     */
    private void getNewMemberMessage() {
        Log.i(TAG_LOG, "正在检查会员" + getMember().getMemberId() + "的消息");
        String url = Urls.getURL_getNewMemberMessage();
        HttpUtils httpUtils = new HttpUtils();

        // Without a network the check is skipped silently, and the next attempt comes on the
        // poller's next cycle.
        if (Tools.checkNetwork(this)) {
            httpUtils.send(HttpRequest.HttpMethod.POST, url, getSessionParams(), new RequestCallBack<Object>() {
                @Override
                public void onSuccess(ResponseInfo<Object> responseInfo) {
                    MemberMessageResponse response = convertResponse(responseInfo, MemberMessageResponse.class);

                    // Any result code other than ERROR is treated as a reply that may carry
                    // messages; ERROR is logged as no new messages.
                    if (response.getResultCode() != BaseResponse.ERROR) {
                        String ticker = "来自环宝的新消息";
                        String title = "";
                        String content = "";
                        Uri data = null;
                        String targetActivityClassName = null;

                        // For a single message the notification carries a Uri built as scheme
                        // newMsg, the message id as the scheme-specific part and the key as the
                        // fragment, so id 42 with key k gives newMsg:42#k.
                        if (response.getTotal() == 1) {
                            MemberMessage message = response.getRows().get(0);
                            content = "快去看看吧！";
                            data = Uri.fromParts("newMsg", message.getMessageId().toString(), message.getKey());

                            // Type 1 and unknown types leave the target class null, so that
                            // notification names no detail screen.
                            switch (message.getMessageType()) {
                                case "1":
                                    title = "您有已达成的心愿";
                                    //不显示具体详情页
                                    break;
                                case "2":
                                    title = "您的预约被拒绝了";
                                    targetActivityClassName = BookHistoryActivity.class.getCanonicalName();
                                    break;
                                case "3":
                                    title = "您有积分支出";
                                    targetActivityClassName = CreditDetailActivity.class.getCanonicalName();
                                    break;
                                case "4":
                                    title = "您有积分收入";
                                    targetActivityClassName = CreditDetailActivity.class.getCanonicalName();
                                    break;
                                default:
                                    break;
                            }
                        } else if (response.getTotal() > 1) {
                            title = "收到" + response.getTotal() + "条新消息";
                            content = "快去查看吧，以免漏掉什么重要的东西哦~";
                            targetActivityClassName = MemberMessageActivity.class.getCanonicalName();
                        }

                        // When total is 0 but the code is not ERROR, this still runs with an empty
                        // title and content and no target.
                        NotificationUtil.notification(
                                MainActivity.this,
                                R.drawable.pic_logo_login,
                                ticker,
                                title,
                                content,
                                data,
                                targetActivityClassName);


                    } else {
                        Log.i(TAG_LOG, "检查会员" + getMember().getMemberId() + "的消息成功，没有新消息");
                    }
                }

                @Override
                public void onFailure(HttpException ex, String strMsg) {
                    // A failure is only logged; the poller tries again after its sleep.
                    Log.i(TAG_LOG, strMsg);
                    ex.printStackTrace();
                }
            });
        }
    }

    /**
     * 监听底部tab点击事件
     *
     * @param v 点击的控件
     */
    @OnClick({R.id.layout_home_main, R.id.layout_gift_main, R.id.layout_recycle_main, R.id.layout_my_main})
    public void onClick(View v) {
        // A repeated click on the selected tab returns here, so the fragments are not reloaded.
        if (currentFragment == v.getId()) {
            return;
        } else {
            currentFragment = v.getId();
        }
        switch (v.getId()) {
            case R.id.layout_home_main:
                tabIndex = 0;
                changeFragment();
                initStyle();
                home_main.setBackgroundResource(R.drawable.icon_home_press);
                tv_home_main.setTextColor(getResources().getColor(R.color.tabColor_pressed));
                scrollview_home.smoothScrollTo(0, 0);
                break;
            case R.id.layout_gift_main:
                // The network state decides which views the fragment shows. Categories reload on
                // every visit, but goods load only the first time the tab is opened with a
                // network.
                boolean giftConnected = Tools.checkNetwork(this);
                giftFragment.showViews(giftConnected);
                if (giftConnected) {
                    giftFragment.getCategory();
                    if (!giftFragmentClicked) {
                        giftFragment.getGoodsInfo();
                        giftFragmentClicked = true;
                    }
                }

                tabIndex = 1;
                changeFragment();
                initStyle();
                gift_main.setBackgroundResource(R.drawable.icon_gift_press);
                tv_gift_main.setTextColor(getResources().getColor(R.color.tabColor_pressed));

                break;
            case R.id.layout_recycle_main:
                boolean recycleConnected = Tools.checkNetwork(this);
                recycleFragment.showViews(recycleConnected);
                if (recycleConnected) {
                    recycleFragment.getCategory();
                    if (!recycleFragmentClicked) {
                        recycleFragment.getGoodsInfo();
                        recycleFragmentClicked = true;
                    }
                }

                tabIndex = 2;
                changeFragment();
                initStyle();
                recycle_main.setBackgroundResource(R.drawable.icon_recycle_press);
                tv_recycle_main.setTextColor(getResources().getColor(R.color.tabColor_pressed));

                break;
            case R.id.layout_my_main:
                tabIndex = 3;
                changeFragment();
                initStyle();
                my_main.setBackgroundResource(R.drawable.icon_member_press);
                tv_my_main.setTextColor(getResources().getColor(R.color.tabColor_pressed));

                break;
            default:
                break;
        }
    }

    // 根据下标索引设置 fragment
    protected void changeFragment() {
        if (fragmentManager == null) {
            fragmentManager = getFragmentManager();
        }
        Fragment fragment = fragments[tabIndex];
        FragmentTransaction fragmentTransaction = fragmentManager
                .beginTransaction();
        // Hiding and showing happen in one transaction, so the committed result has exactly the
        // selected fragment visible.
        hideFragment(fragmentTransaction, fragments, fragment);
        fragmentTransaction.show(fragment);
        fragmentTransaction.commit();

    }

    private void hideFragment(FragmentTransaction ft, Fragment[] fl,
                              Fragment f) {
        // Fragments are matched by class, and the four tabs each have their own fragment class, so
        // only the selected fragment stays visible.
        Class currentFragmentClass = f.getClass();
        for (Fragment _f : fl) {
            if (!_f.getClass().equals(currentFragmentClass)) {
                ft.hide(_f);
            }
        }
    }


    @Override
    public void onBackPressed() {
        exit();
    }

    /**
     * True for one second after the first back press; mHandler clears it.
     */
    private boolean isExiting = false;

    /**
     * Receives the delayed empty message from exit and re-arms the two-press exit by clearing
     * isExiting.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            isExiting = false;
        }
    };

    private void exit() {

        if (!isExiting) {
            isExiting = true;
            Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT)
                    .show();
            // Schedules the reset 1000 ms after the toast, so a second press must come within that
            // second.
            mHandler.sendEmptyMessageDelayed(0, 1000);
        } else {
            // On the second press a logout POST is sent with the session id as the cookie header.
            String url = Urls.getURL_login_out();
            RequestParams params = new RequestParams();
            params.addHeader("cookie", sessionId);

            if (Tools.checkNetwork(MainActivity.this)) {
                mainActivity.httpUtils.send(HttpRequest.HttpMethod.POST, url,
                        params, new RequestCallBack<Object>() {
                            @Override
                            public void onSuccess(ResponseInfo<Object> responseInfo) {
                                finish();
                            }

                            @Override
                            public void onFailure(HttpException exception,
                                                  String strMsg) {
                                Log.i(TAG_LOG, strMsg);
                                exception.printStackTrace();
                                finish();
                            }
                        });
            }
            // Runs immediately whether or not the network is up, and the logout callbacks call
            // finish again when the request returns.
            finish();
        }
    }


    /**
     * Asks the server for the member's desires and sets the progress bar percentage from the
     * credit held against the total credit the desires need.
     */
    public void refreshProgressBarView() {

        String url = Urls.getURL_getDesireList();
        if (Tools.checkNetwork(MainActivity.this)) {
            mainActivity.httpUtils.send(HttpRequest.HttpMethod.POST, url, mainActivity.getSessionParams(), new RequestCallBack<Object>() {
                @Override
                public void onSuccess(ResponseInfo<Object> objectResponseInfo) {

                    try {
                        DesireResponse response = mainActivity.convertResponse(objectResponseInfo, DesireResponse.class);
                        desireInfos = response.getDesires();
                        // Sums giftNum times giftRule over all desires; for example, 2 at 500 plus
                        // 1 at 1000 gives 2000.
                        Long countRule = Long.valueOf(0);
                        // With no desire list the bar starts at 0, and the credit-gain bubble is
                        // still shown if there is a gain.
                        if (desireInfos == null) {//如果没有添加过心愿
                            progressBarView.StartView(0, 0, 1);
                            if (gain > 0) {
                                if (progressBarView.isShowBubble) {
                                    bubble.setText("上次积分收益  " + gain);
                                    progressBarView.bubbleText = gain;
                                }
                            }
                        } else {
                            for (int i = 0; i < desireInfos.size(); i++) {
                                long giftNum = desireInfos.get(i).getGiftNum();
                                long rule = desireInfos.get(i).getGiftRule();
                                long sum = giftNum * rule;
                                countRule = sum + countRule;
                            }

                            if (countRule != 0) {
                                // The member's credit is read from the first desire only. With
                                // 1500 credit and countRule 2000, ratio is 0.75 and the bar targets
                                // 75 percent. The division runs only when countRule is not 0.
                                float ratio = desireInfos.get(0).getMemberCredit() * 1.0f / countRule;
                                progressBarView.StartView(0, (int) (ratio * 100), 1);
                            } else {
                                // A total of 0 skips the division and puts both stored percentages
                                // at 0 without calling StartView.
                                progressBarView.lastPercent = 0;
                                progressBarView.newPercent = 0;
                            }
                            // Caps both stored percentages at 100, so credit above the total still
                            // draws a full bar.
                            if (progressBarView.lastPercent > 100) {
                                progressBarView.lastPercent = 100;
                                progressBarView.newPercent = 100;
                            }

                            if (progressBarView.newPercent > 100) {
                                progressBarView.newPercent = 100;
                            }
                            // postInvalidate requests the redraw with the capped values.
                            progressBarView.postInvalidate();
                            // The bar gets this activity and the bubble view after each refresh.
                            progressBarView.context = mainActivity;
                            progressBarView.tvBubble = bubble;
                            // The gain text is written only when the gain is positive and the bar
                            // reports its bubble as showing.
                            if (gain > 0) {
                                if (progressBarView.isShowBubble) {
                                    bubble.setText("上次积分收益  " + gain);
                                    progressBarView.bubbleText = gain;
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Any exception while parsing or applying the reply, for example a missing
                        // field, ends in this data-loading error toast.
                        mainActivity.toast.showToast("数据加载错误。");
                    }
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    // A failed request only shows a toast; the bar keeps its previous values.
                    mainActivity.toast.showToast("网络连接错误。");
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Requests started with codes 5 and 6 have no case here and fall through with no action.
        switch (requestCode) {
            case TIPVIEW_REQUEST_CODE:
                // When the returned intent has no tipViews extra, the old count plus one is used,
                // so 9 views become 10.
                Long tipViews = data.getLongExtra("tipViews", listData.get(clickPosition).getViews() + 1);
                listData.get(clickPosition).setViews(tipViews);
                adapter.notifyDataSetChanged();
                break;
            case TIPLIST_REQUEST_CODE:
                // Returning from the tip list reloads the home fragment's tips.
                homeFragment.getTipList();
                break;
        }
    }

    /**
     * 检查会员消息的线程类
     */
    private class MemberMessageThread implements Runnable {

        /**
         * volatile makes the write from stopThread on the UI thread visible to the polling thread.
         */
        private volatile boolean isRunning = true;

        @Override
        public void run() {
            // Each pass checks first and then sleeps, so the first check runs as soon as the
            // thread starts.
            while (isRunning) {
                getNewMemberMessage();
                try {
                    // 1000 * 60 * 5 is 300000 ms, which is five minutes; an interrupt is only
                    // logged, and the loop keeps running while the flag is set.
                    Thread.sleep(1000 * 60 * 5);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }

        }

        public void stopThread() {
            // Only ends the loop at its next check and does not interrupt the sleep.
            isRunning = false;
        }
    }


}
