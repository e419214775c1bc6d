/*
 * Fills credit-change rows. getView writes the name, time, signed change and remaining credit,
 * colouring the change one way when it is negative and another when it is zero, positive or
 * missing.
 */
package com.zenvonor.rrims.member.widgets.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvonor.rrims.member.R;
import com.zenvonor.rrims.member.beans.CreditDetailsItem;

import java.util.List;

/**
 * Rows of credit changes: what, when, the signed change and the credit left.
 */
public class CreditDetailsAdapter extends RowAdapter<CreditDetailsItem> {
    public CreditDetailsAdapter(Context context, List<CreditDetailsItem> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        convertView = row(R.layout.item_credit_details, convertView, parent);
        CreditDetailsItem item = mList.get(position);
        Long change = item.getChangeCredit();
        ((TextView) convertView.findViewById(R.id.tvName_creditItem)).setText(item.getCreditName());
        ((TextView) convertView.findViewById(R.id.tvTime_creditItem)).setText(item.getCreateTime());
        TextView tvChange = (TextView) convertView.findViewById(R.id.tvChange_creditItem);
        // 5 shows "+5", -3 shows "-3", 0 shows "0", and null shows an empty text.
        tvChange.setText(change == null ? "" : change > 0 ? "+" + change : change.toString());
        // The colour is set on every bind, so a recycled row never keeps a colour from an earlier
        // item.
        tvChange.setTextColor(change != null && change < 0 ? 0xFFD32F2F : 0xFF2E7D32);
        ((TextView) convertView.findViewById(R.id.tvSurplus_creditItem)).setText("剩余积分：" + item.getSurplusCredit());
        return convertView;
    }
}
