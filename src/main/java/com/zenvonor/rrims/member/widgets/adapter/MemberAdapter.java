/*
 * Renders a fixed-order list of member profile rows, each a map holding "title" and "content"
 * strings, into item_memberinfo views, and sends row taps to the shared
 * MemberActivity.memberActivity instance. getView builds or reuses a view holder, fills the two
 * texts, shows the arrow and installs a click listener whose action depends only on the row
 * position. The data list must therefore keep its rows in the order that the switch in the
 * listener expects.
 */
package com.zenvonor.rrims.member.widgets.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvonor.rrims.member.R;
import com.zenvonor.rrims.member.activities.MemberActivity;

import java.util.List;
import java.util.Map;

public class MemberAdapter extends BaseAdapter {
    private List<? extends Map<String, ?>> datas;
    private LayoutInflater mLayoutInflater;
    private Context context;

    public MemberAdapter(Context context) {
        this.context = context;
    }

    /**
     * Only this constructor sets the data list and the LayoutInflater that getCount and getView
     * rely on.
     */
    public MemberAdapter(Context context, List<? extends Map<String, ?>> data, String[] from,
                         int[] to) {
        this.context = context;
        this.datas = data;
        mLayoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // IGNORE_ITEM_VIEW_TYPE tells the ListView not to put these rows into its recycle pool.
        return IGNORE_ITEM_VIEW_TYPE;
    }

    private int currentType;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View itemView = null;
        currentType = getItemViewType(position);
        OthersViewHolder mViewHolder;

        if (convertView == null) {
            mViewHolder = new OthersViewHolder();
            itemView = mLayoutInflater.inflate(R.layout.item_memberinfo, null);

            mViewHolder.tvContent_memberInfo = (TextView) itemView
                    .findViewById(R.id.tvContent_memberInfo);
            mViewHolder.tvTitle_memberInfo = (TextView) itemView
                    .findViewById(R.id.tvTitle_memberInfo);

            mViewHolder.more_memberInfo = (ImageView) itemView.findViewById(R.id.more_memberInfo);
            itemView.setTag(mViewHolder);

        } else {
            itemView = convertView;
            mViewHolder = (OthersViewHolder) itemView.getTag();
        }

        // Values under "content" and "title" are cast to String, so any other type stored there
        // throws ClassCastException.
        if (datas != null && mViewHolder.tvContent_memberInfo != null) {
            mViewHolder.tvContent_memberInfo.setText((String) datas.get(position).get(
                    "content"));
            mViewHolder.tvTitle_memberInfo.setText((String) datas.get(position).get("title"));
        }

        // Rows 4 and 7 are not editable and get no "more" arrow
        if ((position != 4) && (position != 7)) {
            mViewHolder.more_memberInfo.setVisibility(View.VISIBLE);
        }


        itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Positions 0, 2, 3, 5 and 6 open the generic editor with their own index,
                // position 1 opens the sex choice, and any other position, such as 4 or 7, ignores
                // the tap.
                switch (position) {
                    case 0:
                    case 2:
                    case 3:
                    case 5:
                    case 6:
                        MemberActivity.memberActivity.editOtherItem(position);
                        break;
                    case 1:
                        MemberActivity.memberActivity.editSexClick();
                        break;
                    default:
                        break;
                }
            }
        });

        // This runs on every bind, so both new and reused rows get the selector background.
        itemView.setBackgroundResource(R.drawable.selector_tv_gray);

        return itemView;
    }

    private class OthersViewHolder {
        TextView tvContent_memberInfo, tvTitle_memberInfo;
        ImageView more_memberInfo;
    }
}
