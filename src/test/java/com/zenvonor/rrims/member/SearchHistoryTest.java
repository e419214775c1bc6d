/*
 * Drives the search-history screen through Robolectric by building a logged-in main screen once,
 * clicking a tab and then the search box of the fragment that is showing, and keeping the intent
 * that click starts. Each step opens a new SearchHistoryActivity from that intent, so what the
 * tests see saved has to outlive every single activity. Helpers read the rows from the adapter
 * inside the list's header/footer wrapper, read the footer text, and run a search through the 搜索
 * button. The tests cover newest-first order, filtering while typing, reuse by tapping a row,
 * clearing, a cap of ten, repeats moved to the front, blank texts not kept, back giving
 * RESULT_CANCELED, and a separate history for each tab.
 */
package com.zenvonor.rrims.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvonor.rrims.member.activities.MainActivity;
import com.zenvonor.rrims.member.activities.SearchHistoryActivity;
import com.zenvonor.rrims.member.beans.SearchData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SearchHistoryTest extends AppTest {

    /**
     * Built on the first searchBoxOf call and reused afterwards, so later calls in the same test
     * switch tabs on one main screen instead of logging in again.
     */
    private Activity main;

    /** The intent the search box of the gift or recycle tab starts. */
    private Intent searchBoxOf(int tab) {
        if (main == null) {
            main = Robolectric.buildActivity(MainActivity.class, logIn("10001", "123456")).setup().get();
        }
        main.findViewById(tab).performClick();
        settle(50);
        // Only a fragment that is showing and holds a search box gets the click, so the hidden
        // fragments of the other tabs do not start anything.
        for (android.app.Fragment f : main.getFragmentManager().getFragments()) {
            if (!f.isHidden() && f.getView().findViewById(R.id.etSearch_searchList) != null) {
                f.getView().findViewById(R.id.etSearch_searchList).performClick();
            }
        }
        // The intent is what the search-box click started; the second test checks that the recycle
        // tab's intent carries RecycleFragment in its Fragment extra.
        return shadowOf(main).getNextStartedActivity();
    }

    private static Activity open(Intent intent) {
        return Robolectric.buildActivity(SearchHistoryActivity.class, intent).setup().get();
    }

    private static EditText field(Activity history) {
        return history.findViewById(R.id.etSearch_searchList);
    }

    /** Searches the text with the 搜索 button and returns the text handed back to the caller. */
    private static String search(Intent intent, String text) {
        // A new screen is built on every call, so a text that shows up in a later open must have
        // been saved somewhere that outlives this activity.
        Activity history = open(intent);
        field(history).setText(text);
        history.findViewById(R.id.btn_search).performClick();
        // The 搜索 button must finish the screen with RESULT_OK, because the caller reads the
        // searched text from the result intent's searchcontent extra.
        assertTrue(history.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(history).getResultCode());
        return shadowOf(history).getResultIntent().getStringExtra("searchcontent");
    }

    private static List<String> rows(Activity history) {
        // The footer row makes the ListView's adapter a HeaderViewListAdapter; counting the
        // wrapped adapter instead keeps the footer out of the rows.
        HeaderViewListAdapter a = (HeaderViewListAdapter) ((ListView) history.findViewById(R.id.auto_listview)).getAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < a.getWrappedAdapter().getCount(); i++) {
            out.add(((SearchData) a.getWrappedAdapter().getItem(i)).getContent());
        }
        return out;
    }

    private static String footer(Activity history) {
        return ((TextView) history.findViewById(R.id.tv_show)).getText().toString();
    }

    @Test
    public void searchesAreSavedListedFilteredReusedAndCleared() {
        Intent gifts = searchBoxOf(R.id.layout_gift_main);
        Activity history = open(gifts);
        assertEquals("搜索礼品", field(history).getHint().toString());
        // A first visit has no rows, and the footer reads 无搜索记录 instead of offering to clear.
        assertEquals(Arrays.asList(), rows(history));
        assertEquals("无搜索记录", footer(history));

        assertEquals("牙膏", search(gifts, "牙膏"));
        history = open(gifts);
        field(history).setText("洗衣液");
        field(history).onEditorAction(EditorInfo.IME_ACTION_SEARCH); // the keyboard's search key
        assertEquals("洗衣液", shadowOf(history).getResultIntent().getStringExtra("searchcontent"));

        history = open(gifts);
        // Newest first: 洗衣液 was searched after 牙膏, so it comes first.
        assertEquals(Arrays.asList("洗衣液", "牙膏"), rows(history));
        assertEquals("清空搜索记录...", footer(history));
        assertEquals(View.VISIBLE, history.findViewById(R.id.iv_btn).getVisibility());
        // Typing narrows the rows to the texts that match, here 牙 leaving only 牙膏; emptying the
        // field brings back the whole history in the same order.
        field(history).setText("牙");
        assertEquals(Arrays.asList("牙膏"), rows(history));
        field(history).setText("");
        assertEquals(Arrays.asList("洗衣液", "牙膏"), rows(history));

        // a tap on a row puts it in the field; its 搜索 word searches it at once
        ListView list = history.findViewById(R.id.auto_listview);
        // Position 1 is the second row, 牙膏; a plain item click only fills the field and leaves the
        // screen open.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals("牙膏", field(history).getText().toString());
        assertFalse(history.isFinishing());
        // Putting 牙膏 in the field filtered the list to that one text, so once the list has settled
        // its first child is the 牙膏 row.
        settle(50);
        list.getChildAt(0).findViewById(R.id.tvSearch_searchItem).performClick();
        assertEquals("牙膏", shadowOf(history).getResultIntent().getStringExtra("searchcontent"));
        history = open(gifts);
        // Searching a text that is already saved moves it to the front instead of adding a second
        // copy.
        assertEquals(Arrays.asList("牙膏", "洗衣液"), rows(history));

        // a tap on the footer clears the history, also for the next visit
        list = history.findViewById(R.id.auto_listview);
        // The footer is the last child of the list, after the rows.
        list.getChildAt(list.getChildCount() - 1).performClick();
        assertEquals(Arrays.asList(), rows(history));
        assertEquals("无搜索记录", footer(history));
        // A new visit is empty too, which shows the clearing was saved and not only shown on
        // screen.
        assertEquals(Arrays.asList(), rows(open(gifts)));
    }

    @Test
    public void historyKeepsTenWithoutEmptyOrRepeatedTextsAndIsKeptPerList() {
        Intent gifts = searchBoxOf(R.id.layout_gift_main);
        // Eleven searches against a limit of ten: 词1, the oldest, drops out, leaving 词11 down to
        // 词2.
        for (int i = 1; i <= 11; i++) {
            search(gifts, "词" + i);
        }
        // 词5 searched again moves up to the top and its older place is dropped, so the list still
        // holds ten and still ends at 词2.
        search(gifts, "词5");
        assertEquals("  ", search(gifts, "  ")); // handed back, but not kept
        List<String> shown = rows(open(gifts));
        // Traced: 词5 at the front, then 词11 down to 词6, then 词4 to 词2, with no 词1 and no blank
        // entry.
        assertEquals(Arrays.asList("词5", "词11", "词10", "词9", "词8", "词7", "词6", "词4", "词3", "词2"), shown);

        Activity history = open(gifts);
        history.findViewById(R.id.ibtnLeft_topBar).performClick(); // back: nothing handed back
        assertTrue(history.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(history).getResultCode());

        // The same main screen, now on the recycle tab: its history starts empty even though the
        // gift history holds ten, so each list keeps its own.
        Intent recyclables = searchBoxOf(R.id.layout_recycle_main);
        assertEquals("RecycleFragment", recyclables.getStringExtra("Fragment"));
        history = open(recyclables);
        assertEquals("搜索回收物", field(history).getHint().toString());
        assertEquals(Arrays.asList(), rows(history));
    }
}
