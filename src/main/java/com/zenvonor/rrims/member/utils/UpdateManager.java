/*
 * Checks for a newer app version and offers its download. checkUpdate first tests the network,
 * then POSTs the installed versionCode as a query parameter along with the session parameters. On
 * a success result code it shows a dialog whose positive button opens the download URL in
 * whichever app handles ACTION_VIEW. In silent mode the no-network, no-update and failure paths
 * end without a word; otherwise each shows a short toast.
 */
package com.zenvonor.rrims.member.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zenvonor.rrims.member.R;
import com.zenvonor.rrims.member.activities.base.BaseActivity;
import com.zenvonor.rrims.member.net.response.base.BaseResponse;
import com.zenvonor.rrims.member.widgets.CustomDialog;

/**
 * Asks the server whether a newer version than the installed one exists and offers its download.
 */
public class UpdateManager {

    /**
     * resultCode 1: a newer version, described by the other fields; 2: none, msg says so.
     */
    private static class UpdateResponse extends BaseResponse {
        private static final long serialVersionUID = 5477249935694023585L;
        /**
         * versionName goes into the dialog title, updateInfo becomes its message and downloadUrl
         * is the URI the positive button opens.
         */
        private String versionName;
        private String downloadUrl;
        private String updateInfo;
    }

    /**
     * @param silent true (on start) says nothing when there is no newer version or no network
     */
    public void checkUpdate(final Context context, final boolean silent) {
        // Offline, no request is sent at all.
        if (!Tools.checkNetwork(context)) {
            if (!silent) {
                Toast.makeText(context, R.string.error_network_connect_fail, Toast.LENGTH_SHORT).show();
            }
            return;
        }
        // For versionCode 12 the query ends in "?versionCode=12"; when the package info cannot be
        // read, -1 is sent instead.
        String url = Urls.getURL_checkUpdate() + "?versionCode=" + installedVersionCode(context);
        new HttpUtils().send(HttpRequest.HttpMethod.POST, url, BaseActivity.getSessionParams(), new RequestCallBack<Object>() {
            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                UpdateResponse response = JSONHelper.convertResponse(responseInfo.result.toString(), UpdateResponse.class);
                // Any other result code, including the no-update code, falls to the else branch.
                if (response.getResultCode() == BaseResponse.SUCCESS) {
                    showUpdateDialog(context, response);
                } else if (!silent) {
                    String msg = response.getMsg();
                    // A null or empty server message falls back to a fixed up-to-date text.
                    Toast.makeText(context, msg == null || msg.isEmpty() ? "已经是最新版本" : msg,
                            Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // Failure is silent in silent mode, so a startup check never reports a network
                // error.
                if (!silent) {
                    Toast.makeText(context, R.string.error_network_connect_fail, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void showUpdateDialog(final Context context, final UpdateResponse update) {
        new CustomDialog.Builder(context)
                .setTitle("发现新版本 " + update.versionName)
                .setMessage(update.updateInfo)
                .setPositiveButton("立即更新", (dialog, which) -> {
                    dialog.dismiss();
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(update.downloadUrl));
                    // The context may not be an Activity, and starting an activity from a
                    // non-Activity context without this flag throws.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                })
                .setNegativeButton("以后再说", (dialog, which) -> dialog.dismiss())
                .create().show();
    }

    private static int installedVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // -1 is sent to the server when the own package cannot be found.
            return -1;
        }
    }
}
