/*
 * Binds MemberMessage objects to list rows, choosing each row's title from the message type and
 * its text colors from the read state. Tapping a row opens the activity that matches the type and
 * passes the message id and key in the intent's data URI. For an unread message it also posts a
 * mark-read request. On success the message object is set to read in place and the list is
 * redrawn, so the shared list itself holds the read state. Rows whose type is not 1 to 4 get an
 * empty title and ignore taps.
 */
package com.zenvonor.rrims.member.widgets.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zenvonor.rrims.member.R;
import com.zenvonor.rrims.member.activities.BookHistoryActivity;
import com.zenvonor.rrims.member.activities.CreditDetailActivity;
import com.zenvonor.rrims.member.activities.DesireActivity;
import com.zenvonor.rrims.member.activities.MemberMessageActivity;
import com.zenvonor.rrims.member.activities.base.BaseActivity;
import com.zenvonor.rrims.member.beans.MemberMessage;
import com.zenvonor.rrims.member.net.response.base.BaseResponse;
import com.zenvonor.rrims.member.utils.JSONHelper;
import com.zenvonor.rrims.member.utils.Tools;
import com.zenvonor.rrims.member.utils.Urls;

import java.util.List;

/**
 * 会员消息页面的ListView的适配器
 */
public class MemberMessageAdapter extends BaseAdapter {

    private static final String TAG_LOG = MemberMessageAdapter.class.getSimpleName();

    private MemberMessageActivity mActivity;

    private List<MemberMessage> mList;

    public MemberMessageAdapter(MemberMessageActivity activity, List<MemberMessage> memberMessages) {
        this.mActivity = activity;
        this.mList = memberMessages;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int i) {
        return mList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The message id is the row id; because it is a wrapper object, a null id fails on
        // unboxing.
        return mList.get(i).getMessageId();
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        final ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(mActivity).inflate(R.layout.item_member_message, viewGroup, false);
            // ViewUtils.inject fills the holder's @ViewInject fields from the inflated row, so the
            // holder is only usable after this call.
            ViewUtils.inject(holder, view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // The message is final because the click listener and the request callback use it later.
        final MemberMessage message = mList.get(i);

        String title = "";
        // Type "1" maps to the wish-fulfilled title, "2" to booking failed, "4" to points income
        // and "3" to points spent. Any other type leaves the title empty, and a null type throws.
        if (message.getMessageType().equals("1")) {
            title = "心愿达成";
        }
        if (message.getMessageType().equals("2")) {
            title = "预约失败";
        }
        if (message.getMessageType().equals("4")) {
            title = "积分收入";
        }
        if (message.getMessageType().equals("3")) {
            title = "积分支出";
        }
        holder.tvTitle.setText(title);

        holder.tvContent.setText(message.getContent());
        holder.tvTime.setText(message.getCreateTime());

        //根据state的值，调整相应的消息文本的样式
        if (message.getState().equals("1")) {
            // State "1" is styled as read and every other state falls to the else and is styled as
            // unread, which also resets colors left on a recycled row; a null state throws on the
            // check.
            holder.setStyle(mActivity, "1");
        } else {
            holder.setStyle(mActivity, "0");
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String messageType = message.getMessageType();
                Intent intent;
                // Types 3 and 4 share the points detail screen; unknown types return before any
                // navigation or mark-read request.
                switch (messageType) {
                    case "1":
                        /**
                         * 跳转到（我的心愿）页面
                         */
                        intent = new Intent(mActivity, DesireActivity.class);
                        break;
                    case "2":
                        /**
                         * 跳转到（我的预约详情）页面
                         */
                        intent = new Intent(mActivity, BookHistoryActivity.class);
                        break;
                    case "3":
                    case "4":
                        /**
                         *跳转到（我的积分详情）页面
                         */
                        intent = new Intent(mActivity, CreditDetailActivity.class);
                        break;
                    default:
                        return;
                }
                // 发送消息id
                final String messageId = message.getMessageId().toString();
                // Builds a URI with scheme "message", the id as its body and the key as its
                // fragment; for example, id 42 and key abc give message:42#abc.
                intent.setData(Uri.fromParts("message", messageId, message.getKey()));
                // Navigation starts before the mark-read request, so the screen opens even when
                // the request is skipped or fails; only state "0" triggers that request.
                mActivity.startActivity(intent);
                //向服务器发送更新消息消息状态的请求
                if ("0".equals(message.getState())) {
                    String url = Urls.getURL_updateMessageState() + "?messageId=" + messageId;
                    HttpUtils httpUtils = new HttpUtils();
                    RequestParams params = new RequestParams();
                    // The session id is sent as the cookie header when one exists; otherwise the
                    // request goes without a cookie.
                    if (BaseActivity.sessionId != null) {
                        params.addHeader("cookie", BaseActivity.sessionId);
                    }
                    // When offline, only a toast is shown and the message stays unread, so a later
                    // tap tries again.
                    if (!Tools.checkNetwork(mActivity)) {
                        mActivity.toast.showToast(mActivity.getString(R.string.error_network_connect_fail));
                    } else {
                        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<Object>() {
                            @Override
                            public void onSuccess(ResponseInfo<Object> objectResponseInfo) {
                                BaseResponse response = JSONHelper.convertResponse(objectResponseInfo.result.toString(), BaseResponse.class);
                                // Setting the same shared MemberMessage to read and calling
                                // notifyDataSetChanged makes getView restyle the row grey and
                                // stops later taps from posting again.
                                if (response.getResultCode() == BaseResponse.SUCCESS) {
                                    Log.i(TAG_LOG, "成功更新编号为" + messageId + "的消息状态");
                                    message.setState("1");
                                    notifyDataSetChanged();
                                } else {
                                    Log.e(TAG_LOG, response.getMsg());
                                }
                            }

                            @Override
                            public void onFailure(HttpException e, String s) {
                                // Failures are only logged, and the state stays "0".
                                Log.w(TAG_LOG, "更新编号为" + messageId + "的消息状态时失去连接");
                            }
                        });
                    }
                }
            }
        });
        return view;
    }

    static class ViewHolder {
        @ViewInject(R.id.tvTitle_memberMessageItem)
        TextView tvTitle;
        @ViewInject(R.id.tvContent_memberMessageItem)
        TextView tvContent;
        @ViewInject(R.id.tvTime_memberMessageItem)
        TextView tvTime;

        /**
         * Only "1" and "0" change the colors; any other value leaves the current colors untouched,
         * though getView passes only these two.
         */
        protected void setStyle(Context context, String state) {
            if ("1".equals(state)) {
                //已读
                tvTitle.setTextColor(context.getResources().getColor(R.color.gray_text_light));
                tvContent.setTextColor(context.getResources().getColor(R.color.gray_text_light));
                tvTime.setTextColor(context.getResources().getColor(R.color.gray_text_light));
            } else if ("0".equals(state)) {
                //未读
                tvTitle.setTextColor(context.getResources().getColor(R.color.green_text_message_title));
                tvContent.setTextColor(context.getResources().getColor(R.color.black_text));
                tvTime.setTextColor(context.getResources().getColor(R.color.black_text));
            }
        }
    }

}
