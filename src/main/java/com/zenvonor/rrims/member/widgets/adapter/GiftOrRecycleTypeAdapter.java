package com.zenvonor.rrims.member.widgets.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenvonor.rrims.member.R;
import com.zenvonor.rrims.member.beans.GiftOrRecycleType;

import java.util.List;

/**
 * Rows of the category popup; the item id is the category id.
 */
public class GiftOrRecycleTypeAdapter extends BaseAdapter {
    private final Context mContext;
    private final List<GiftOrRecycleType> mList;

    public GiftOrRecycleTypeAdapter(Context context, List<GiftOrRecycleType> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return mList.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_gift_or_recycle_type, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tvName_typeItem)).setText(mList.get(position).getName());
        return convertView;
    }
}
