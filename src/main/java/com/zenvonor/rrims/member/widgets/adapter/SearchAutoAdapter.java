package com.zenvonor.rrims.member.widgets.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenvonor.rrims.member.R;
import com.zenvonor.rrims.member.beans.SearchData;

import java.util.ArrayList;
import java.util.List;

/**
 * Search history rows. The history is the comma-joined string kept under the key prefsName in
 * the preferences file prefsName. Each row's "search" word carries its SearchData as tag and is
 * handed to the click listener.
 */
public class SearchAutoAdapter extends BaseAdapter {
    private final Context mContext;
    private final int mMaxMatch;
    private final String mPrefsName;
    private final View.OnClickListener mOnClickListener;
    private final List<SearchData> mOriginalValues = new ArrayList<SearchData>();
    private List<SearchData> mObjects = new ArrayList<SearchData>();

    /** maxMatch: most rows shown, -1 for all. */
    public SearchAutoAdapter(Context context, int maxMatch, String prefsName, View.OnClickListener onClickListener) {
        mContext = context;
        mMaxMatch = maxMatch;
        mPrefsName = prefsName;
        mOnClickListener = onClickListener;
        initSearchHistory();
    }

    /** Rereads the saved history and shows all of it. */
    public void initSearchHistory() {
        // The file name and the key are both prefsName. A missing value gives no rows.
        String history = mContext.getSharedPreferences(mPrefsName, Context.MODE_PRIVATE).getString(mPrefsName, "");
        mOriginalValues.clear();
        // Empty pieces are skipped, so ",,a," gives one entry "a". An entry can't hold a comma.
        for (String s : history.split(",")) {
            if (s.length() > 0) {
                SearchData data = new SearchData();
                data.setContent(s);
                mOriginalValues.add(data);
            }
        }
        performFiltering("");
    }

    /** Shows the entries that contain the text (all of them for empty text). */
    public void performFiltering(CharSequence prefix) {
        // Matches anywhere in the entry, case-insensitive, after trimming. Null acts as empty.
        String text = prefix == null ? "" : prefix.toString().trim().toLowerCase();
        List<SearchData> shown = new ArrayList<SearchData>();
        for (SearchData data : mOriginalValues) {
            // Checked before the match test: maxMatch 0 shows nothing, and any negative value
            // shows all.
            if (mMaxMatch >= 0 && shown.size() >= mMaxMatch) {
                break;
            }
            if (data.getContent().toLowerCase().contains(text)) {
                shown.add(data);
            }
        }
        // A new list replaces the old one, so a list got earlier from getmObjects keeps the old
        // rows.
        mObjects = shown;
        notifyDataSetChanged();
    }

    /** The rows now shown. */
    public List<SearchData> getmObjects() {
        return mObjects;
    }

    @Override
    public int getCount() {
        return mObjects.size();
    }

    @Override
    public Object getItem(int position) {
        return mObjects.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_search_auto, parent, false);
        }
        SearchData data = mObjects.get(position);
        ((TextView) convertView.findViewById(R.id.tvContent_searchItem)).setText(data.getContent());
        View search = convertView.findViewById(R.id.tvSearch_searchItem);
        // Tag and listener are set on every call because rows are recycled.
        search.setTag(data);
        search.setOnClickListener(mOnClickListener);
        return convertView;
    }
}
