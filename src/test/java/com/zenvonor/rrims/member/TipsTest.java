package com.zenvonor.rrims.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.webkit.WebView;

import com.zenvonor.rrims.member.activities.MainActivity;
import com.zenvonor.rrims.member.activities.TipListActivity;
import com.zenvonor.rrims.member.activities.TipViewActivity;
import com.zenvonor.rrims.member.activities.base.BaseActivity;
import com.zenvonor.rrims.member.beans.TipInfo;
import com.zenvonor.rrims.member.widgets.RefreshListView;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * Covers paging and refreshing the tip list, and how the read count from the detail screen flows
 * back to the rows.
 */
public class TipsTest extends AppTest {

    /** The title and read count the tip row at the given list position shows. */
    private static String row(ListView list, int position) {
        // A null convertView makes the adapter build a new row, so the text reflects the adapter's
        // current data.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.tvTitle_tipItem)).getText() + "\n"
                + ((TextView) row.findViewById(R.id.tvViews_tipItem)).getText() + "\n";
    }

    /** Taps the tip at the list position and opens the detail screen it asks for. */
    private static Activity read(Activity from, ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        Intent open = shadowOf(from).getNextStartedActivity();
        assertEquals(TipViewActivity.class.getName(), open.getComponent().getClassName());
        return Robolectric.buildActivity(TipViewActivity.class, open).setup().get();
    }

    /** Goes back from the detail screen and hands its result to the screen that opened it. */
    private static void back(Activity from, Activity view) {
        view.findViewById(R.id.ibtnLeft_topBar).performClick();
        ShadowActivity shadow = shadowOf(view);
        // Robolectric does not carry a result between activities built on their own. receiveResult
        // finds the request by the intent the list started, which is the one the detail screen
        // got.
        shadowOf(from).receiveResult(view.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
    }

    @Test
    public void memberPagesThroughTipsReadsOneAndTheCountComesBack() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, logIn("10001", "123456")).setup().get();
        ListView home = main.findViewById(R.id.lvTip_home);
        // The 8 home tips plus the footer row that opens the whole list.
        waitUntil("the tips", () -> home.getAdapter() != null && home.getCount() == 8 + 1);
        // the footer under the home tips opens the whole list
        ((HeaderViewListAdapter) home.getAdapter()).getView(8, null, home).performClick();
        ShadowActivity.IntentForResult all = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(TipListActivity.class.getName(), all.intent.getComponent().getClassName());

        TipListActivity tips = Robolectric.buildActivity(TipListActivity.class, all.intent).setup().get();
        RefreshListView list = tips.findViewById(R.id.refreshable_tipList);
        // The pull-to-refresh header, the 10 tips of the first page and the footer make 1 + 10 + 1
        // = 12 rows.
        waitUntil("the first page", () -> list.getAdapter() != null && list.getCount() == 1 + 10 + 1);
        // Position 1 is the first tip, behind the header.
        assertEquals("积分怎样兑换礼品\n阅读数：64\n", row(list, 1));

        // pulled down past the header and let go: the list reloads, and the header is ready for the next pull
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // A 2000 pixel pull is a long one, so letting go starts a refresh.
        list.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 0, 2000, 0));
        list.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 0, 2000, 0));
        TextView header = tips.findViewById(R.id.tv_listview_header_state);
        // The header text going back to 下拉刷新 marks the refresh as done.
        waitUntil("the refreshed list", () -> "下拉刷新".equals(header.getText().toString()) && list.getCount() == 1 + 10 + 1);

        // a load-more the server refuses ends, and the next one asks for the same page again
        refusedLoadMore(list);

        // scrolled to the bottom: the second page holds the last two tips, and the list shows them
        scrollToBottom(list);
        // The second page adds 2 tips, so there are 1 + 12 + 1 = 14 rows.
        waitUntil("the second page", () -> list.getCount() == 1 + 12 + 1);
        assertEquals("垃圾分类的四种颜色\n阅读数：512\n", row(list, 12));
        assertEquals("没有更多记录", ((TextView) tips.findViewById(R.id.tv_listview_footer_state)).getText());
        scrollToBottom(list); // at the end again: nothing more is asked
        settle(300);
        assertEquals(1 + 12 + 1, list.getAdapter().getCount());

        // the read is counted on the server and the new count goes back to the list row
        Activity view = read(tips, list, 1);
        TextView views = view.findViewById(R.id.tvTipViews);
        waitUntil("the tip", () -> views.getText().length() > 0);
        assertEquals("积分怎样兑换礼品", ((TextView) view.findViewById(R.id.tvTipTitle)).getText());
        assertEquals("阅读数：65", views.getText());
        WebView content = view.findViewById(R.id.wvTip);
        assertTrue(shadowOf(content).getLastLoadData().data.contains("兑换"));
        tappedPictureOpensBig(view, content);
        back(tips, view);
        assertEquals("积分怎样兑换礼品\n阅读数：65\n", row(list, 1));

        // leaving the whole list reloads the home tips from the server
        tips.findViewById(R.id.ibtnLeft_topBar).performClick();
        // The reload replaces listData with a new list, so the wait compares references.
        List<TipInfo> before = main.listData;
        shadowOf(main).receiveResult(all.intent, Activity.RESULT_CANCELED, null);
        waitUntil("the reload", () -> main.listData != before);
        assertEquals("积分怎样兑换礼品\n阅读数：65\n", row(home, 0));

        // a read from the home list: its row takes the count handed back
        Activity again = read(main, home, 0);
        waitUntil("the tip", () -> ((TextView) again.findViewById(R.id.tvTipViews)).getText().length() > 0);
        back(main, again);
        // A second read, so 65 becomes 66.
        assertEquals("积分怎样兑换礼品\n阅读数：66\n", row(home, 0));

        TipListActivity reopened = Robolectric.buildActivity(TipListActivity.class).setup().get();
        RefreshListView reloaded = reopened.findViewById(R.id.refreshable_tipList);
        // This screen is built without an intent. The 12 rows are again the header, 10 tips and
        // the footer, and the row shows the count from both reads.
        waitUntil("the reloaded list", () -> reloaded.getAdapter() != null && reloaded.getCount() == 12);
        assertEquals("积分怎样兑换礼品\n阅读数：66\n", row(reloaded, 1));
    }

    @Test
    public void aReadTheServerRefusesLeavesTheRowAsItWas() {
        logIn("10002", "123456");
        TipListActivity tips = Robolectric.buildActivity(TipListActivity.class).setup().get();
        RefreshListView list = tips.findViewById(R.id.refreshable_tipList);
        waitUntil("the first page", () -> list.getAdapter() != null && list.getCount() == 12);

        BaseActivity.sessionId = "JSESSIONID=ENDED"; // the server no longer knows the session
        Activity view = read(tips, list, 1);
        waitUntil("the refusal", () -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        back(tips, view);
        // A refused read hands back RESULT_CANCELED, and the count stays at 64.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(view).getResultCode());
        assertEquals("积分怎样兑换礼品\n阅读数：64\n", row(list, 1));
    }
}
