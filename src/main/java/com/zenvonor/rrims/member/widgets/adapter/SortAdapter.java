package com.zenvonor.rrims.member.widgets.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenvonor.rrims.member.R;
import com.zenvonor.rrims.member.beans.SortType;

import java.util.List;

/**
 * Rows of the sort popup; the item id is the sort id.
 */
public class SortAdapter extends BaseAdapter {
    private final Context mContext;
    private final List<SortType> mList;

    public SortAdapter(Context context, List<SortType> list) {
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_sort, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tvName_sortItem)).setText(mList.get(position).getSortType());
        return convertView;
    }
}
