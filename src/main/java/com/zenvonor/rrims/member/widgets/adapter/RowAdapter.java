package com.zenvonor.rrims.member.widgets.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenvonor.rrims.member.R;

import java.util.List;

/**
 * Common part of the app's list adapters: rows of a list, each drawn from one small layout.
 */
abstract class RowAdapter<T> extends BaseAdapter {
    protected final Context mContext;
    /**
     * The caller's list is kept, not copied. Changes to it show after notifyDataSetChanged.
     */
    protected final List<T> mList;

    RowAdapter(Context context, List<T> list) {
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
        // Position as id unless a subclass overrides it.
        return position;
    }

    /** The row view to fill: the recycled one, or a new one from the layout. */
    protected View row(int layout, View convertView, ViewGroup parent) {
        // Inflated against parent for its layout params but not attached. The list adds the row
        // itself.
        return convertView != null ? convertView : LayoutInflater.from(mContext).inflate(layout, parent, false);
    }

    /** A row of a popup's list that shows one name. */
    protected View nameRow(String name, View convertView, ViewGroup parent) {
        View row = row(R.layout.item_popup_name, convertView, parent);
        ((TextView) row.findViewById(R.id.tvName_popupItem)).setText(name);
        return row;
    }
}
