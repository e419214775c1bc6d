package com.zenvonor.rrims.member.widgets.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvonor.rrims.member.R;
import com.zenvonor.rrims.member.beans.TipInfo;

import java.util.List;

/**
 * Rows of tips: title and read count. The list view is the caller's; its size is set by its layout.
 */
public class TipAdapter extends RowAdapter<TipInfo> {
    public TipAdapter(Context context, List<TipInfo> list, ListView listView) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Both texts are set on every call, so a recycled row keeps nothing from its last tip.
        convertView = row(R.layout.item_tip, convertView, parent);
        TipInfo tip = mList.get(position);
        ((TextView) convertView.findViewById(R.id.tvTitle_tipItem)).setText(tip.getTipTitle());
        ((TextView) convertView.findViewById(R.id.tvViews_tipItem)).setText("阅读数：" + tip.getViews());
        return convertView;
    }
}
