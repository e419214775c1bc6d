/*
 * Shows the about screen: on creation it inflates the layout, injects the annotated views and then
 * fills in the title, the back icon and a version line. Clicks on the back button, the feedback
 * row and the update-check row all reach one handler. That handler either finishes the screen,
 * opens FeedbackActivity or starts an update check.
 */
package com.zenvonor.rrims.member.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zenvonor.rrims.member.R;
import com.zenvonor.rrims.member.activities.base.BaseActivity;
import com.zenvonor.rrims.member.utils.UpdateManager;

/**
 * 关于界面
 */
public class AboutActivity extends BaseActivity {

    @ViewInject(R.id.tvVersionInfo_feedback)
    private TextView tvVersionInfo;

    @ViewInject(R.id.tvTitle_topBar)
    private TextView tvTitle;

    @ViewInject(R.id.ibtnLeft_topBar)
    private ImageButton ibtnBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_about);  //添加布局文件
        // ViewUtils resolves the annotated fields from the inflated layout, so it must run after
        // setContentView and before initView uses those fields.
        ViewUtils.inject(this);

        initView();
    }

    /**
     * 初始化界面
     */
    private void initView() {
        tvTitle.setText("关于");
        ibtnBack.setImageResource(R.drawable.selector_btn_back);

        int versionCode = getVersionCode();  //获取版本号
        String versionName = getVersionName();  //获取版本名

        // A version code of -1 counts as unknown and becomes 10000, and a null name becomes
        // "v1.0.0". The template then gets the name first and the code second, so the line never
        // shows -1 or null.
        if (versionCode == -1)
        {
            versionCode = 10000;
        }

        if (versionName == null)
        {
            versionName = "v1.0.0";
        }

        /** 获取当前版本信息，填充到TextView */
        String versionInfo =  String.format(getString(R.string.text_version_info), versionName, versionCode);
        tvVersionInfo.setText(versionInfo);

    }

    @OnClick({R.id.ibtnLeft_topBar,R.id.feedBackButtonLayout_feedback,R.id.checkUpdateButtonLayout_feedback})
    public void onClick(View v) {
        switch (v.getId()) {
            //检查新版本按钮
            case R.id.checkUpdateButtonLayout_feedback:
                // A new UpdateManager is built on every tap of the update row and is handed this
                // activity with false as the second argument.
                UpdateManager mUpdateManager = new UpdateManager();
                mUpdateManager.checkUpdate(this,false);
                break;

            //反馈按钮
            case R.id.feedBackButtonLayout_feedback:
                Intent intent = new Intent(this, FeedbackActivity.class);  //建立Intent对象
                startActivity(intent);  //打开Intent指定的activity
                break;

            //【back】键
            case R.id.ibtnLeft_topBar:
                finish();
                break;
        }
    }
}
