/*
 * Shows one category name per row using the shared name-row layout, with the category id as the
 * item id.
 */
package com.zenvonor.rrims.member.widgets.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.zenvonor.rrims.member.beans.GiftOrRecycleType;

import java.util.List;

/**
 * Rows of the category popup; the item id is the category id.
 */
public class GiftOrRecycleTypeAdapter extends RowAdapter<GiftOrRecycleType> {

    public GiftOrRecycleTypeAdapter(Context context, List<GiftOrRecycleType> list) {
        super(context, list);
    }

    @Override
    public long getItemId(int position) {
        // Popup clicks report the category's own id rather than the row position.
        return mList.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return nameRow(mList.get(position).getName(), convertView, parent);
    }
}
