package com.zenvonor.rrims.member.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.zenvonor.rrims.member.R;
import com.zenvonor.rrims.member.activities.BookActivity;
import com.zenvonor.rrims.member.activities.CreditActivity;
import com.zenvonor.rrims.member.activities.CreditRankActivity;
import com.zenvonor.rrims.member.activities.DesireActivity;
import com.zenvonor.rrims.member.activities.MainActivity;
import com.zenvonor.rrims.member.activities.PromotionActivity;
import com.zenvonor.rrims.member.activities.TipListActivity;
import com.zenvonor.rrims.member.activities.TipViewActivity;
import com.zenvonor.rrims.member.activities.base.BaseActivity;
import com.zenvonor.rrims.member.beans.Member;
import com.zenvonor.rrims.member.cache.AsyncImageLoader;
import com.zenvonor.rrims.member.fragments.base.BaseFragment;
import com.zenvonor.rrims.member.net.request.TipRequest;
import com.zenvonor.rrims.member.net.response.PromotionDetailResponse;
import com.zenvonor.rrims.member.net.response.TipResponse;
import com.zenvonor.rrims.member.net.response.base.BaseResponse;
import com.zenvonor.rrims.member.utils.JSONHelper;
import com.zenvonor.rrims.member.utils.Tools;
import com.zenvonor.rrims.member.utils.Urls;
import com.zenvonor.rrims.member.widgets.ImageCycleView;
import com.zenvonor.rrims.member.widgets.ProgressBarView;
import com.zenvonor.rrims.member.widgets.adapter.TipAdapter;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends BaseFragment{
    private static final String TAG_LOG = HomeFragment.class.getSimpleName();
    /**
     * 定义轮播图资源
     */
    private ImageCycleView mAdView;
    /** 屏幕尺寸 */
    private int mWidth;
    private int mHeight;
    Member member;
    ListView lvTip_main;
    View view,lvTip_footer_main,btnMyCredit_main,btnMyRank_main,btnBook_main;
    ScrollView scrollview_home;
    private BitmapUtils mBitmapUtils;
    private AsyncImageLoader imageLoader;
    MainActivity mainActivity;
    private ImageLoader loader;
    private Bitmap errorImage ;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view=inflater.inflate(R.layout.fragment_home, null);
        ViewUtils.inject(this, view);// 加载视图

        mainActivity=(MainActivity)getActivity();
        loader=ImageLoader.getInstance();// 初始化imageloader
        lvTip_footer_main= inflater.inflate(R.layout.tip_footer_main, null);
        btnMyCredit_main=view.findViewById(R.id.btnMyCredit_home);
        btnMyRank_main=view.findViewById(R.id.btnMyRank_home);
        btnBook_main=view.findViewById(R.id.btnBook_home);

        // 设置主页起始显示位置
        scrollview_home=(ScrollView)view.findViewById(R.id.scrollview_home);
        scrollview_home.smoothScrollTo(0, 0);

        initView();
        getTipList();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        mAdView.startImageCycle();
    }

    @Override
    public void onStop() {
        super.onStop();
        // 结束轮播
        mAdView.pushImageCycle();
    }

    private int page=1;
    private static final int ROWS=8;
    /**
     * 获取指定页码的提示详情
     * */
    public void getTipList(){
        // 设置请求参数
        TipRequest tipRequest = new TipRequest();
        tipRequest.setPage(page);
        tipRequest.setRows(ROWS);
        String url_param = JSONHelper.makeRequestParams(tipRequest);
        // 设置访问路径
        String url = Urls.getURL_getTip() + url_param;
        RequestParams params = new RequestParams();
        params.addHeader("cookie", BaseActivity.sessionId);
        if (Tools.checkNetwork(mainActivity)) {
            mainActivity.httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<Object>() {
                @Override
                public void onSuccess(ResponseInfo<Object> objectResponseInfo) {
                    BaseResponse result = mainActivity.convertResponse(objectResponseInfo, BaseResponse.class);
                    if (result.getMsg().equals("")) {
                        try {
                            TipResponse response = mainActivity.convertResponse(objectResponseInfo, TipResponse.class);
                            mainActivity.listData = response.getRows();
                            mainActivity.adapter = new TipAdapter(mainActivity, mainActivity.listData, lvTip_main);
                            lvTip_main.setAdapter(mainActivity.adapter);
                        } catch (Exception e) {
                            mainActivity.toast.showToast("数据加载错误");
                        }
                    } else {
                        mainActivity.dealOnFail(mainActivity, result, true);
                    }
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    mainActivity.toast.showToast("网络连接错误");
                }
            });
        }
    }

    private Toast mActToast = null;
    private void initView(){
        member = mainActivity.getMember();
        mainActivity.scrollview_home = scrollview_home;
        mainActivity.progressBarView=(ProgressBarView)view.findViewById(R.id.progressBarView_home);
        mainActivity.bubble = (TextView)view.findViewById(R.id.bubble);
        lvTip_main = (ListView)view.findViewById(R.id.lvTip_home);

        mainActivity.imageUrls = new ArrayList<>();
        getPics();
        mAdView = (ImageCycleView)view.findViewById(R.id.viewpager);
        mAdView.setIsManualLoop(true);

        mainActivity.progressBarView.tvBubble=mainActivity.bubble;
        mainActivity.bubble.setText("上次积分收益  "+ BaseActivity.gain);
        mainActivity.refreshProgressBarView();

        lvTip_main.addFooterView(lvTip_footer_main);
        lvTip_footer_main.setOnClickListener(footerClick);
        lvTip_main.setOnItemClickListener(itemClickListener);
    }
    // 轮播图片
    private ImageCycleView.ImageCycleViewListener mAdCycleViewListener = new ImageCycleView.ImageCycleViewListener() {
        @Override
        public void onImageClick(int position, View imageView) {
            String activityId = imageView.getTag().toString();
            if("".equals(activityId)){
                if (mActToast == null) {
                    mActToast = Toast.makeText(getActivity(), "更多活动，敬请期待", Toast.LENGTH_SHORT);
                }
                mActToast.show();
            }else {
                Intent intent = new Intent(mainActivity, PromotionActivity.class);
                intent.putExtra("activityId", activityId);
                mainActivity.startActivity(intent);
            }

        }
        @Override
        public void displayImage(String imageURL, ImageView imageView) {
            loader.displayImage(imageURL, imageView, new ImageLoadingListener(){
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    if(view instanceof ImageView)
                        ((ImageView) view).setImageResource(R.drawable.pic_prom_failed);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    if(view instanceof ImageView) {
                        ((ImageView) view).setImageBitmap(loadedImage);
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
        }
    };
    //设置提示列表监听事件
    android.widget.AdapterView.OnItemClickListener itemClickListener=new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(android.widget.AdapterView<?> adapterView, View view, int position, long id) {
            mainActivity.clickPosition = position;
            Intent intent=new Intent();
            intent.setClass(getActivity(),TipViewActivity.class);
            intent.putExtra("tipId",mainActivity.listData.get(position).getTipId());
            getActivity().startActivityForResult(intent,MainActivity.TIPVIEW_REQUEST_CODE);
        }
    };
    // 查看全部提示
    View.OnClickListener footerClick = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            Intent intent=new Intent(mainActivity,TipListActivity.class);
            getActivity().startActivityForResult(intent,MainActivity.TIPLIST_REQUEST_CODE);
        }
    };

    private void getPics() {
        // 发起网络请求
        String url = Urls.getURL_getActivityPics();
        if (!Tools.checkNetwork(mainActivity)){
            mainActivity.toast.showToast(mainActivity.getString(R.string.error_network_connect_fail));
        }else {
            mainActivity.httpUtils.send(HttpRequest.HttpMethod.POST, url,mainActivity.getSessionParams(), new RequestCallBack<Object>() {
                @Override
                public void onSuccess(ResponseInfo<Object> objectResponseInfo) {
                    //尝试获取response
                    try {
                        List<PromotionDetailResponse> response = JSONHelper.gson.fromJson(objectResponseInfo.result.toString(),
                                new TypeToken<List<PromotionDetailResponse>>(){}.getType());
                        if(response.size()==0){
                            mainActivity.imageUrls.add("");
                            mainActivity.activityIds.add("");
                        }
                        for (int i=0;i<response.size();i++){
                            if(response.get(i).getActivityPic()!=null){
                                mainActivity.imageUrls.add(Urls.getURL_getHeadImage()+response.get(i).getActivityPic());
                            }else{
                                mainActivity.imageUrls.add(null);
                            }
                            mainActivity.activityIds.add(response.get(i).getActivityId());
                        }
                        mAdView.setImageResources(mainActivity.imageUrls, mainActivity.activityIds,
                                mAdCycleViewListener);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    Log.i("TAG_LOG:",s);
                }
            });
        }
    }

    @OnClick({R.id.btnMyCredit_home, R.id.btnMyRank_home, R.id.btnBook_home, R.id.desireItem_home})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnMyCredit_home:// 查看我的积分
                Intent intent_myCredit=new Intent(getActivity(),CreditActivity.class);
                startActivity(intent_myCredit);
                break;
            case R.id.btnMyRank_home:// 查看积分排行
                Intent intent_myRank=new Intent(getActivity(),CreditRankActivity.class);
                startActivity(intent_myRank);
                break;
            case R.id.btnBook_home:// 订餐
                Intent intent = new Intent(getActivity(),BookActivity.class);
                startActivity(intent);
                break;
            case R.id.desireItem_home:// 参与菜品征集活动
                if (!Tools.checkNetwork(getActivity())){
                    mainActivity.toast.showSingletonToast(R.string.error_network_connect_fail);
                    break;
                }
                Intent intent_desire = new Intent(getActivity(),DesireActivity.class);
                startActivity(intent_desire);
                break;
        }
    }
}
