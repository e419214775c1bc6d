/*
 * Base fragment that builds a loading dialog once its view exists and hands it to subclasses
 * through a protected field; the dialog cannot be dismissed by back or outside taps.
 */
package com.zenvonor.rrims.member.fragments.base;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;

import com.zenvonor.rrims.member.R;

public class BaseFragment extends Fragment{
    protected ProgressDialog loadingDialog;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The dialog needs the activity as its context, so it is created in onViewCreated; until
        // this callback runs the field is still null.
        loadingDialog = new ProgressDialog(getActivity(), R.style.Theme_DeviceDefault_Dialog_NoTitle);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setCancelable(false);
        loadingDialog.setMessage("正在加载数据...");
    }
}
