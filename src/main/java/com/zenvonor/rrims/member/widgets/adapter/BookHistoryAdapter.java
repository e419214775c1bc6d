/*
 * Fills booking-history rows. getView reuses or inflates a row through row, maps the order's state
 * code to a label, and writes the description, state, time range, contact, address and an optional
 * memo into the row's text views.
 */
package com.zenvonor.rrims.member.widgets.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvonor.rrims.member.R;
import com.zenvonor.rrims.member.beans.BookHistoryItem;

import java.util.List;

/**
 * Rows of booking orders; the item id is the order id.
 */
public class BookHistoryAdapter extends RowAdapter<BookHistoryItem> {
    public BookHistoryAdapter(Context context, List<BookHistoryItem> list) {
        super(context, list);
    }

    @Override
    public long getItemId(int position) {
        // Adapter ids come from each order's getId, so callers receive order ids in click
        // callbacks.
        return mList.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        convertView = row(R.layout.item_book_history, convertView, parent);
        // Any state other than "0" or "2", including null, shows the handled label.
        BookHistoryItem item = mList.get(position);
        // State "0" waiting, "1" handled, "2" cancelled.
        String state = "0".equals(item.getState()) ? "预约中" : "2".equals(item.getState()) ? "已取消" : "已处理";
        set(convertView, R.id.tvDescribe_bookItem, item.getDescribe());
        set(convertView, R.id.tvState_bookItem, state);
        set(convertView, R.id.tvTime_bookItem, "预约时间：" + item.getBeginTime() + " 至 " + item.getEndTime());
        set(convertView, R.id.tvContact_bookItem, "联系人：" + item.getContactPerson() + "  " + item.getTel());
        set(convertView, R.id.tvAddress_bookItem, "地址：" + item.getAddress());
        // A null or empty memo hides the memo line.
        boolean hasMemo = item.getMemo() != null && item.getMemo().length() > 0;
        set(convertView, R.id.tvMemo_bookItem, hasMemo ? "备注：" + item.getMemo() : "");
        // Visibility is set on every bind because a recycled row that once showed a memo would
        // otherwise keep it visible.
        convertView.findViewById(R.id.tvMemo_bookItem).setVisibility(hasMemo ? View.VISIBLE : View.GONE);
        return convertView;
    }

    /**
     * Writes text into the TextView with the given id inside the row.
     */
    private static void set(View row, int id, String text) {
        ((TextView) row.findViewById(id)).setText(text);
    }
}
