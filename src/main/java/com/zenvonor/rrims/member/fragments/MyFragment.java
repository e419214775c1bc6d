package com.zenvonor.rrims.member.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.litesuits.common.utils.BitmapUtil;
import com.zenvonor.rrims.member.R;
import com.zenvonor.rrims.member.activities.AboutActivity;
import com.zenvonor.rrims.member.activities.BookHistoryActivity;
import com.zenvonor.rrims.member.activities.CreditActivity;
import com.zenvonor.rrims.member.activities.CreditRankActivity;
import com.zenvonor.rrims.member.activities.MainActivity;
import com.zenvonor.rrims.member.activities.MemberActivity;
import com.zenvonor.rrims.member.activities.MemberMessageActivity;
import com.zenvonor.rrims.member.activities.UpdatePasswordActivity;
import com.zenvonor.rrims.member.activities.base.BaseActivity;
import com.zenvonor.rrims.member.beans.Member;
import com.zenvonor.rrims.member.fragments.base.BaseFragment;
import com.zenvonor.rrims.member.net.response.base.BaseResponse;
import com.zenvonor.rrims.member.utils.Constants;
import com.zenvonor.rrims.member.utils.ImageHelper;
import com.zenvonor.rrims.member.utils.Tools;
import com.zenvonor.rrims.member.utils.Urls;
import com.zenvonor.rrims.member.widgets.BadgeView;
import com.zenvonor.rrims.member.widgets.CustomDialog;
import com.zenvonor.rrims.member.widgets.ImageControl;

public class MyFragment extends BaseFragment {
    private MainActivity mainActivity;
    Member member;

    // 弹出菜单视图
    private LayoutInflater mLayoutInflater;
    // 大头贴显示
    private PopupWindow pwImage;
    @ViewInject(R.id.popupImage)
    private ImageControl ivBigPic;
    @ViewInject(R.id.linearLayout_myFaceImage)
    private LinearLayout linearLayout_myFaceImage;
    // 默认图像
    Bitmap default_manImage, default_womanImage;

    // 登录信息
    private TextView memberInfo_my;
    // 显示会员姓名、积分、排名
    public TextView memberName_my,myCredits_my, myRank_my;
    // 头像
    public ImageView faceImageView_my;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_my, null);
        ViewUtils.inject(this, v);// 加载视图
        mLayoutInflater = inflater;

        mainActivity = (MainActivity) getActivity();
        member = mainActivity.getMember();
        memberName_my = (TextView) v.findViewById(R.id.memberName_my);
        myCredits_my = (TextView) v.findViewById(R.id.myCredits_my);
        myRank_my = (TextView) v.findViewById(R.id.myRank_my);
        memberInfo_my = (TextView) v.findViewById(R.id.memberInfo_my);
        memberInfo_my.setOnClickListener(memberInfo_click);
        faceImageView_my = (ImageView) v.findViewById(R.id.faceImageView_my);
        memberName_my.setText(member.getName());
        ImageHelper.getFaceImageView(mainActivity, member, faceImageView_my);
        setShadow();
        initBadgeView();
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        countUnreadMsg();
        // 获取个人信息
        member = mainActivity.getMember();
    }

    // 个人信息区域的编辑按钮的监听事件
    View.OnClickListener memberInfo_click = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(mainActivity, MemberActivity.class);
            startActivity(intent);
        }
    };

    private BadgeView mBadgeView;
    @ViewInject(R.id.ibtnMessage_my)
    private ImageButton ibtnMessage;
    private void initBadgeView(){
        mBadgeView  = new BadgeView(getActivity());
        mBadgeView.setBadgeGravity(Gravity.END|Gravity.TOP);
        mBadgeView.setTargetView(ibtnMessage);
    }

    /**
     * 读取未读消息数
     */
    public void countUnreadMsg() {
        String url = Urls.getURL_countUnreadMemberMessage();
        if (Tools.checkNetwork(mainActivity)) {
            mainActivity.getHttpUtils().send(HttpRequest.HttpMethod.POST, url, mainActivity.getSessionParams(),
                    new RequestCallBack<Object>() {
                        @Override
                        public void onSuccess(ResponseInfo<Object> responseInfo) {
                            BaseResponse response = mainActivity.convertResponse(responseInfo, BaseResponse.class);
                            if (response.getResultCode() == BaseResponse.SUCCESS) {
                                int count = Integer.valueOf(response.getMsg());//得到未读消息数
                                if (count > 0){
                                    mBadgeView.setVisibility(View.VISIBLE);
                                }
                                else{
                                    mBadgeView.setVisibility(View.GONE);
                                }
                            } else {
                                onFailure(null, response.getMsg());
                            }
                        }

                        @Override
                        public void onFailure(HttpException e, String s) {
                            mainActivity.onHttpFailure(e, s);
                        }
                    });
        }
    }

    /**
     * 为文字添加阴影
     */
    private void setShadow() {
        memberName_my.setShadowLayer(8.0f, 0f, 5.0f,
                this.getResources().getColor(R.color.black_chart_shadow));
        myCredits_my.setShadowLayer(8.0f, 0f, 5.0f,
                this.getResources().getColor(R.color.black_chart_shadow));
        myRank_my.setShadowLayer(8.0f, 0f, 5.0f,
                this.getResources().getColor(R.color.black_chart_shadow));
    }

    @OnClick({R.id.faceImageView_my, R.id.ibtnMessage_my,R.id.myCredits_my, R.id.myRank_my, R.id.tvBookHistory_my,
            R.id.updatePassword_my, R.id.exitLogin_my,R.id.tvAbout_my })
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.faceImageView_my:// 头像
                showFaceImage();
                break;
            case R.id.ibtnMessage_my:// 会员消息
                Intent intent = new Intent(getActivity(), MemberMessageActivity.class);
                startActivity(intent);
                break;
            case R.id.myCredits_my:// 查看我的积分
                Intent intent_myCredits = new Intent(getActivity(), CreditActivity.class);
                startActivity(intent_myCredits);
                break;
            case R.id.myRank_my:// 查看积分排名
                Intent intent_myRank = new Intent(getActivity(), CreditRankActivity.class);
                startActivity(intent_myRank);
                break;
            case R.id.tvBookHistory_my:// 查看订餐记录
                Intent intent_bookHistory = new Intent(getActivity(), BookHistoryActivity.class);
                startActivity(intent_bookHistory);
                break;
            case R.id.updatePassword_my:// 修改密码
                Intent intent_updatePassword = new Intent(getActivity(), UpdatePasswordActivity.class);
                startActivity(intent_updatePassword);
                break;
            case R.id.exitLogin_my:// 退出登录
                CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
                builder.setTitle(null).setMessage("确定退出登录吗")
                        .setPositiveButton("确定", loginOutClickListener).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                Dialog dialog = builder.create();
                dialog.show();
                break;
            case R.id.tvAbout_my:// 关于
                Intent intent_about = new Intent(getActivity(), AboutActivity.class);
                startActivity(intent_about);
                break;
        }
    }

    DialogInterface.OnClickListener loginOutClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            mainActivity.savePsw(mainActivity, "");
            dialog.dismiss();
            loginOut();// 退出
        }
    };

    // 点击头像时出现的大头贴
    private void showFaceImage() {
        int width = mainActivity.getWindowManager().getDefaultDisplay().getWidth();
        int height = mainActivity.getWindowManager().getDefaultDisplay().getHeight();
        // 布局文件
        LinearLayout pwImageLayout = (LinearLayout) mLayoutInflater.inflate(
                R.layout.popup_image, null);
        ViewUtils.inject(this, pwImageLayout);
        ivBigPic.setScaleType(ImageView.ScaleType.FIT_CENTER);

        pwImage = new PopupWindow(pwImageLayout, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置可触摸
        pwImage.setOutsideTouchable(true);
        pwImage.setFocusable(true);
        pwImage.setBackgroundDrawable(new BitmapDrawable());

        BitmapUtils mBitmapUtils = new BitmapUtils(mainActivity);
        default_womanImage = BitmapUtil.drawableToBitmap(mainActivity.getResources().getDrawable(
                R.drawable.pic_default_woman));
        default_manImage = BitmapUtil.drawableToBitmap(mainActivity.getResources().getDrawable(
                R.drawable.pic_default_man));

        ImageControl.ICustomMethod customMethod = new ImageControl.ICustomMethod() {
            @Override
            public void customMethod(Boolean currentStatus) {
            }
        };
        mBitmapUtils.display(ivBigPic,Urls.getURL_getFaceImage()+mainActivity.getMember().getImage(),
                new BitmapLoadCallBack<ImageControl>() {
            @Override
            public void onLoadCompleted(ImageControl imageControl, String s, Bitmap bitmap,
                                        BitmapDisplayConfig bitmapDisplayConfig, BitmapLoadFrom bitmapLoadFrom) {
                imageControl.imageInit(bitmap, width, height, 0, customMethod);
            }

            @Override
            public void onLoadFailed(ImageControl imageControl, String s, Drawable drawable) {
                if (member.getSex().equals(Constants.SEX_MALE)){
                    imageControl.imageInit(default_manImage, width, height, 0, customMethod);
                }else {
                    imageControl.imageInit(default_womanImage, width, height, 0, customMethod);
                }
            }
        });
        // 显示
        pwImage.showAtLocation(linearLayout_myFaceImage, Gravity.BOTTOM, 0, 0);
    }

    /**
     * 退出登录
     */
    private void loginOut() {
        String url = Urls.getURL_login_out();
        RequestParams params = new RequestParams();
        params.addHeader("cookie",BaseActivity.sessionId);//设置身份验证参数
        if(Tools.checkNetwork(mainActivity)){
            mainActivity.httpUtils.send(HttpRequest.HttpMethod.POST, url,params, new RequestCallBack<Object>() {
                @Override
                public void onSuccess(ResponseInfo<Object> responseInfo) {
                    BaseResponse result = mainActivity.convertResponse(responseInfo,BaseResponse.class);
                    if (result.getMsg().equals("")){
                        mainActivity.dealOnFail(mainActivity,"您已退出登录",true);
                    }else {
                        mainActivity.dealOnFail(mainActivity,result,true);
                    }
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    e.printStackTrace();
                    mainActivity.dealOnFail(mainActivity,"您已退出登录",true);
                }
            });
        }else {
            mainActivity.dealOnFail(mainActivity,"您已退出登录",true);
        }
    }
}
