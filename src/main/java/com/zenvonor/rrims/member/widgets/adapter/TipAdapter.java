package com.zenvonor.rrims.member.widgets.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenvonor.rrims.member.R;
import com.zenvonor.rrims.member.beans.TipInfo;

import java.util.List;

/**
 * Rows of tips: title and read count. A list inside a ScrollView (the home screen) cannot scroll
 * by itself, so it is given the height of all its rows.
 */
public class TipAdapter extends BaseAdapter {
    private final Context mContext;
    private final List<TipInfo> mList;

    public TipAdapter(Context context, List<TipInfo> list, final ListView listView) {
        mContext = context;
        mList = list;
        for (View p = listView; p.getParent() instanceof View; p = (View) p.getParent()) {
            if (p.getParent() instanceof ScrollView) {
                listView.post(new Runnable() {
                    @Override
                    public void run() {
                        fitHeight(listView);
                    }
                });
                break;
            }
        }
    }

    private static void fitHeight(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int width = listView.getWidth() - listView.getPaddingLeft() - listView.getPaddingRight();
        int widthSpec = width > 0 ? View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.UNSPECIFIED;
        int height = listView.getPaddingTop() + listView.getPaddingBottom();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, listView);
            row.measure(widthSpec, View.MeasureSpec.UNSPECIFIED);
            height += row.getMeasuredHeight() + (i > 0 ? listView.getDividerHeight() : 0);
        }
        ViewGroup.LayoutParams lp = listView.getLayoutParams();
        lp.height = height;
        listView.setLayoutParams(lp);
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_tip, parent, false);
        }
        TipInfo tip = mList.get(position);
        ((TextView) convertView.findViewById(R.id.tvTitle_tipItem)).setText(tip.getTipTitle());
        ((TextView) convertView.findViewById(R.id.tvViews_tipItem)).setText("阅读数：" + tip.getViews());
        return convertView;
    }
}
