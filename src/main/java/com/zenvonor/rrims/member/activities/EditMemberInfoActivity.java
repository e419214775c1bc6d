/*
 * Lets the member edit one text value passed in the launching intent and hands the saved value
 * back to the caller. onCreate reads the extras, sets the length limit and keyboard from the
 * filter, and prefills the field. The injected top-bar buttons both go through onClick: back
 * finishes with no result, and save first checks the value against the same filter before
 * returning it.
 */
package com.zenvonor.rrims.member.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zenvonor.rrims.member.R;
import com.zenvonor.rrims.member.activities.base.BaseActivity;

/**
 * Edits one member field. Extras: TitleText, textMaxLength, filter ("", "phone" or "email") and
 * contentText. Saving returns RESULT_OK with the new value as extra "edit"; back returns nothing.
 */
public class EditMemberInfoActivity extends BaseActivity {

    @ViewInject(R.id.ibtnLeft_topBar)
    private ImageButton ibtnBack;
    @ViewInject(R.id.tvTitle_topBar)
    private TextView tvTitle;
    @ViewInject(R.id.tvRight_topBar)
    private TextView tvSave;
    @ViewInject(R.id.etContent_editMemberInfo)
    private EditText etContent;

    /**
     * Set once in onCreate from the "filter" extra, "" when absent; save() reads it again, so its
     * check always matches the keyboard chosen in onCreate.
     */
    private String filter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_member_info);
        // Fills the @ViewInject fields, so it must follow setContentView and come before any use
        // of the views below.
        ViewUtils.inject(this);

        Bundle extras = getIntent().getExtras();
        filter = extras.getString("filter", "");
        tvTitle.setText(extras.getString("TitleText"));
        ibtnBack.setImageResource(R.drawable.selector_btn_back);
        tvSave.setText("保存");
        // Caps both typed and set text at textMaxLength characters, 100 when the extra is absent.
        // Because this runs before setText, a longer contentText is cut to the limit.
        etContent.setFilters(new InputFilter[] { new InputFilter.LengthFilter(extras.getInt("textMaxLength", 100)) });
        // Any other filter value keeps the input type from the layout.
        if ("phone".equals(filter)) {
            etContent.setInputType(InputType.TYPE_CLASS_PHONE);
        } else if ("email".equals(filter)) {
            etContent.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        }
        etContent.setText(extras.getString("contentText"));
        // Places the cursor after the prefilled text.
        etContent.setSelection(etContent.length());
    }

    @OnClick({ R.id.ibtnLeft_topBar, R.id.tvRight_topBar })
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibtnLeft_topBar:
                // No result is set here, so the caller receives RESULT_CANCELED and no data.
                finish();
                break;
            case R.id.tvRight_topBar:
                save();
                break;
        }
    }

    private void save() {
        // Trimmed first, so " 12345678901 " passes the phone check and is returned without the
        // spaces.
        String value = etContent.getText().toString().trim();
        // A mobile number: 11 digits starting with 1, as the feedback form asks.
        if ("phone".equals(filter) && !value.matches("1\\d{10}")) {
            toast.showToast("请填写正确的手机号");
            return;
        }
        // The pattern must match the whole value, so an empty value or trailing text fails.
        if ("email".equals(filter) && !Patterns.EMAIL_ADDRESS.matcher(value).matches()) {
            toast.showToast("请填写正确的邮箱地址");
            return;
        }
        // Reached only after the filter's check passes; with no filter, any text is returned, even
        // an empty one.
        Intent data = new Intent();
        data.putExtra("edit", value);
        setResult(RESULT_OK, data);
        finish();
    }
}
