/*
 * Shows one sort name per row using the shared name-row layout, with the sort id as the item id.
 */
package com.zenvonor.rrims.member.widgets.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.zenvonor.rrims.member.beans.SortType;

import java.util.List;

/**
 * Rows of the sort popup; the item id is the sort id.
 */
public class SortAdapter extends RowAdapter<SortType> {

    public SortAdapter(Context context, List<SortType> list) {
        super(context, list);
    }

    @Override
    public long getItemId(int position) {
        // Click callbacks get the sort's id rather than its position.
        return mList.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return nameRow(mList.get(position).getSortType(), convertView, parent);
    }
}
