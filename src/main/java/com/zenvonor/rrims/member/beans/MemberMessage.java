/*
 * Serializable bean for one member message, plus a static call that reports a message as read.
 * markMessageRead builds the URL from the message id and posts it with the session parameters from
 * BaseActivity. The outcome is only written to the log.
 */
package com.zenvonor.rrims.member.beans;

import android.util.Log;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zenvonor.rrims.member.activities.base.BaseActivity;
import com.zenvonor.rrims.member.utils.Urls;

import java.io.Serializable;

/**
 * One message to the member. messageType "1" desire reached, "2" booking refused, "3" credit
 * spent, "4" credit earned; state "0" unread, "1" read.
 */
public class MemberMessage implements Serializable {

	private static final long serialVersionUID = 956212361803961511L;
	/**
	 * Log tag shared by both callbacks of markMessageRead.
	 */
	private static final String TAG_LOG = MemberMessage.class.getSimpleName();

	private Long messageId;
	private String messageType;
	private String content;
	private String createTime;
	private String state;
	private String key;

	/**
	 * Tells the server that the message is read, with the session of the logged-in member.
	 */
	public static void markMessageRead(final Long messageId) {
		// The id is appended as text; for example, id 42 gives the update URL plus
		// "?messageId=42".
		String url = Urls.getURL_updateMessageState() + "?messageId=" + messageId;
		// send returns at once and the callback runs later; the caller gets no result, and no
		// MemberMessage field changes either way.
		new HttpUtils().send(HttpRequest.HttpMethod.POST, url, BaseActivity.getSessionParams(), new RequestCallBack<Object>() {
			@Override
			public void onSuccess(ResponseInfo<Object> responseInfo) {
				Log.i(TAG_LOG, "message " + messageId + " marked read");
			}

			@Override
			public void onFailure(HttpException e, String s) {
				// A failure is only logged with the server text, so the message keeps its unread
				// state on the server.
				Log.w(TAG_LOG, "message " + messageId + " not marked read: " + s);
			}
		});
	}

	public Long getMessageId() {
		return messageId;
	}
	public void setMessageId(Long messageId) {
		this.messageId = messageId;
	}
	public String getMessageType() {
		return messageType;
	}
	public void setMessageType(String messageType) {
		this.messageType = messageType;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}
	public String getKey() {
		return key;
	}
	public void setKey(String key) {
		this.key = key;
	}
}
