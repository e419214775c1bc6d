/*
 * Lets the user type a search term, offers past terms and hands the chosen term back to the caller
 * as the searchcontent extra with RESULT_OK. The caller's Fragment extra names both the
 * SharedPreferences file and the key that hold the history, so each caller keeps its own list; the
 * same name is passed to SearchAutoAdapter. Typing filters the adapter. The search button, the
 * keyboard's search action or a click routed to this activity's onClick saves the term, returns it
 * and finishes. History is a comma-terminated string of trimmed terms, newest first, capped at
 * ten.
 */
package com.zenvonor.rrims.member.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvonor.rrims.member.R;
import com.zenvonor.rrims.member.activities.base.BaseActivity;
import com.zenvonor.rrims.member.beans.SearchData;
import com.zenvonor.rrims.member.widgets.adapter.SearchAutoAdapter;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 搜索历史Activity   用得到Fragment的搜索内容
 */

public class SearchHistoryActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Static, so the value set from the intent in onCreate is shared with any other instance until
     * it is replaced; GiftFragment holds only until then.
     */
    private static String historyPrefsName = "GiftFragment";

    /**头部部分 2个控件*/
    private ImageButton ibtnLeft_topBar;//返回键
    private EditText etSearch;//搜索输入框（内容）
    /**搜索 确定 键*/
    private TextView btn_search;//搜索 确定

    private ListView auto_listview;
    private SearchAutoAdapter mSearchAutoAdapter;

    private View footerView;

    private TextView tv_clear;

    private ImageView iv_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_history);

        footerView = LayoutInflater.from(this).inflate(R.layout.search_history_footer, null);
        // Every later read and write of history uses this name as both the preferences file and
        // the key, and init passes it to the adapter, so it must be set before init.
        historyPrefsName = getIntent().getStringExtra("Fragment");
        etSearch = (EditText) findViewById(R.id.etSearch_searchList);

        // Only RecycleFragment gets the recyclables hint; any other value gets the gift hint.
        if( historyPrefsName.equals("RecycleFragment"))
            etSearch.setHint("搜索回收物");
        else
            etSearch.setHint("搜索礼品");
        init();

    }

    private void init() {
        auto_listview = (ListView) findViewById(R.id.auto_listview);
        // The footer is the clear-history row and is added before setAdapter, as older ListView
        // versions require; its label and icon switch between the empty and non-empty states.
        auto_listview.addFooterView(footerView);
        ibtnLeft_topBar = (ImageButton) findViewById(R.id.ibtnLeft_topBar);
        ibtnLeft_topBar.setOnClickListener(onClickListener);

        btn_search = (TextView) findViewById(R.id.btn_search);
        btn_search.setOnClickListener(onClickListener);

        tv_clear = (TextView) footerView.findViewById(R.id.tv_show);
        footerView.setOnClickListener(onClickListener);

        iv_btn = (ImageView)findViewById(R.id.iv_btn);

        etSearch.setOnEditorActionListener(onEditorActionListener);
        // The adapter gets this activity as its click listener; onClick below reads the SearchData
        // set as the clicked view's tag.
        mSearchAutoAdapter = new SearchAutoAdapter(this, -1, historyPrefsName, this);
        // Decided once from the adapter's current list; later saves and clears update the footer
        // themselves.
        if (hasSearchHistory()) {
            tv_clear.setText("清空搜索记录...");
            iv_btn.setVisibility(View.VISIBLE);
        } else {
            tv_clear.setText("无搜索记录");
            iv_btn.setVisibility(View.GONE);
        }
        auto_listview.setAdapter(mSearchAutoAdapter);
        auto_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // A row click only copies the term into the box with the cursor at its end; it
                // does not search.
                SearchData data = (SearchData)mSearchAutoAdapter.getItem(position);
                etSearch.setText(data.getContent());
                etSearch.setSelection(data.getContent().length());
            }
        });
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Each change filters the adapter again with the full current text.
                mSearchAutoAdapter.performFiltering(charSequence);

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ibtnLeft_topBar:
                    disappearKeyBoard();
                    finish();
                    break;

                case R.id.btn_search:
                    // History keeps the trimmed term, but the result gets the untrimmed text; an
                    // empty box saves nothing yet still returns an empty string.
                    saveSearchHistory();
                    mSearchAutoAdapter.initSearchHistory();
                    Intent intent = new Intent();
                    intent.putExtra("searchcontent", etSearch.getText().toString());
                    setResult(RESULT_OK, intent);
                    disappearKeyBoard();
                    finish();
                    break;

                // tv_show and the default branch both clear, so a footer click clears history
                // whichever id the footer view carries.
                case R.id.tv_show:
                    clearSearchHistory();
                    break;

                default:
                    clearSearchHistory();
                    break;
            }
        }
    };

   TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean handled = false;
            // Only the search action is consumed; other editor actions return false and keep their
            // default handling.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                saveSearchHistory();
                mSearchAutoAdapter.initSearchHistory();
                Intent intent = new Intent();
                intent.putExtra("searchcontent", etSearch.getText().toString());
                setResult(RESULT_OK, intent);
                disappearKeyBoard();
                finish();
                handled = true;
            }
            return handled;
        }
    };

    /**判断有没有搜索记录*/
    private boolean hasSearchHistory()
    {
        if(mSearchAutoAdapter.getmObjects().size() != 0)
            return true;
        else
            return false;
    }

    @Override
    public void onClick(View v) {
        // Choosing a history entry searches at once: it fills the box, saves the term so it moves
        // to the front, and returns it like the search button does.
        SearchData data = (SearchData)v.getTag();
        etSearch.setText(data.getContent());
        etSearch.setSelection(data.getContent().length());
        saveSearchHistory();
        Intent intent = new Intent();
        intent.putExtra("searchcontent", etSearch.getText().toString());
        setResult(RESULT_OK, intent);
        disappearKeyBoard();
        finish();
    }


    /**去掉软键盘*/
    private void disappearKeyBoard(){
        // Hides the keyboard through the search box's window token before each finish in this
        // class.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
    }

    private void clearSearchHistory()
    {
        SharedPreferences sp = getSharedPreferences(historyPrefsName, MODE_PRIVATE);
        // Writes an empty string instead of removing the key; initSearchHistory then reloads the
        // adapter and notifyDataSetChanged redraws the list.
        sp.edit().putString(historyPrefsName, "").apply();
        mSearchAutoAdapter.initSearchHistory();
        mSearchAutoAdapter.notifyDataSetChanged();
        tv_clear.setText("无搜索记录");
        iv_btn.setVisibility(View.GONE);
    }

    private void saveSearchHistory() {
        String searchWord = etSearch.getText().toString().trim();
        if (searchWord.length() < 1)
            return;

        SharedPreferences sp = getSharedPreferences(historyPrefsName, MODE_PRIVATE);
        String savedHistory = sp.getString(historyPrefsName, "");
        // Stored text such as b,a, splits to [b, a], since split drops trailing empty strings;
        // saving a removes its old entry and puts it first, giving [a, b], written back as a,b,.
        String[] tmpHistory = savedHistory.split(",");
        ArrayList<String> history = new ArrayList<String>(Arrays.asList(tmpHistory));
        if (history.contains(searchWord)) {
            history.remove(searchWord);
        }
        history.add(0, searchWord);

        // The new term adds at most one entry too many, so dropping the last and oldest entry
        // keeps the stored list at ten.
        if (history.size() > 10)//只取前10个
        {
            history.remove(history.size() - 1);
        }
        if (history.size() > 0) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < history.size(); i++) {
                sb.append(history.get(i)).append(",");
            }
            sp.edit().putString(historyPrefsName, sb.toString()).apply();
            tv_clear.setText("清空搜索记录...");
            iv_btn.setVisibility(View.VISIBLE);
        }
        else {
            sp.edit().putString(historyPrefsName, searchWord + ",").apply();

            tv_clear.setText("清空搜索记录...");
            iv_btn.setVisibility(View.VISIBLE);
        }
    }

}
