/*
 * Checks the credit ranking screen from the My tab of a logged-in member. Each tab reloads the
 * list, so a test waits for the expected first row before asserting. The compare popup shows the
 * member's own figure and fills a ring with the share of members beaten, and its share button
 * hands text to the system chooser. With a session the server rejects, the list gets no adapter
 * and compare shows an error without ever creating the popup.
 */
package com.zenvonor.rrims.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenvonor.rrims.member.activities.CreditRankActivity;
import com.zenvonor.rrims.member.activities.MainActivity;
import com.zenvonor.rrims.member.activities.base.BaseActivity;
import com.zenvonor.rrims.member.widgets.TabMenu;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class CreditRankTest extends AppTest {

    /** Logs in and taps the rank on the My tab of the main screen. */
    private static Activity openRank(String memberId, String password) {
        Activity main = Robolectric.buildActivity(MainActivity.class, logIn(memberId, password)).setup().get();
        main.findViewById(R.id.layout_my_main).performClick();
        main.findViewById(R.id.myRank_my).performClick();
        return Robolectric.buildActivity(CreditRankActivity.class, shadowOf(main).getNextStartedActivity())
                .setup().get();
    }

    /** Waits for a ranking whose first row is the given one. */
    private static void waitForRanking(ListView list, String firstRow) {
        // A tab switch reloads the list, so the wait keys on the first row's text and not only on
        // an adapter being set.
        waitUntil("the ranking of " + firstRow, () -> list.getAdapter() != null && list.getChildCount() > 0
                && texts(list.getChildAt(0)).equals(firstRow));
    }

    /** Taps "compare" and waits until the ring has filled; returns the popup. */
    private static View compare(Activity rank) {
        rank.findViewById(R.id.tvRight_topBar).performClick();
        // The popup lives in a private field, so it is read by reflection.
        PopupWindow popup = ReflectionHelpers.getField(rank, "popupWindow");
        assertTrue(popup.isShowing());
        View view = popup.getContentView();
        // The share button becomes visible only once the ring has finished filling, so its
        // visibility marks the end of the animation.
        waitUntil("the comparison", () -> view.findViewById(R.id.btnShare).getVisibility() == View.VISIBLE);
        return view;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static int ring(View popup) {
        // The ring's private progress field holds the final percentage being asserted.
        return ReflectionHelpers.getField(popup.findViewById(R.id.circleProgressBar), "progress");
    }

    /** Taps share and returns the text handed to the system share chooser. */
    private static String share(Activity rank, View popup) {
        popup.findViewById(R.id.btnShare).performClick();
        Intent chooser = shadowOf(rank).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real ACTION_SEND intent in its EXTRA_INTENT, and the shared text
        // is read from that inner intent.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void memberSeesTheThreeRankingsComparesAndShares() {
        Activity rank = openRank("10001", "123456");
        ListView list = rank.findViewById(R.id.lvCreditRank);
        // current credit: 陈静 first, 张伟 (this member) second of five
        waitForRanking(list, "陈静\n328\n");
        // The ranking holds five members.
        assertEquals(5, list.getAdapter().getCount());
        assertEquals("张伟\n255\n", texts(list.getChildAt(1)));
        // The first rows carry no rank number in their text, whereas the fourth row starts with
        // its rank.
        assertEquals("4\n王强\n131\n", texts(list.getChildAt(3)));

        View popup = compare(rank);
        assertEquals("账户当前积分为", text(popup, R.id.tvPopType));
        assertEquals("255", text(popup, R.id.tvPopCredit));
        // Second of five beats three members, and 3 of 5 is 60 percent.
        assertEquals(60, ring(popup));
        assertEquals("帅呆了！您击败了服务站60%的会员", text(popup, R.id.tvPopRank));
        assertEquals("垃圾分一分，环境美十分。", share(rank, popup));
        popup.findViewById(R.id.ibDismiss).performClick();
        // The dismiss button closes the popup without clearing the field.
        assertFalse(((PopupWindow) ReflectionHelpers.getField(rank, "popupWindow")).isShowing());

        // all-time credit: this member first
        TabMenu tabs = rank.findViewById(R.id.tab_rank);
        tabs.getBtnMiddle().performClick();
        waitForRanking(list, "张伟\n510\n");

        // last week's income: the shared text tells the credit and the members beaten
        tabs.getBtnRight().performClick();
        waitForRanking(list, "张伟\n87\n");
        // Among last week's income this member leads with 87.
        assertEquals("李娜\n40\n", texts(list.getChildAt(1)));
        popup = compare(rank);
        assertEquals("近一周收益", text(popup, R.id.tvPopType));
        // First of five beats four members, so the ring shows 80.
        assertEquals(80, ring(popup));
        // For this tab the shared text gains a sentence giving the week's credit and the
        // percentage beaten.
        assertEquals("垃圾分一分，环境美十分。上周我家的垃圾一共换得了87个积分，击败了服务站80%的会员。",
                share(rank, popup));
    }

    @Test
    public void lastMemberIsCheeredAndWithoutARankingThereIsNoComparison() {
        Activity rank = openRank("10005", "222222");
        ListView list = rank.findViewById(R.id.lvCreditRank);
        waitForRanking(list, "陈静\n328\n");
        View popup = compare(rank);
        assertEquals("93", text(popup, R.id.tvPopCredit));
        // The last of five beats no one, so the ring stays at 0 and the text shows everyone ahead.
        assertEquals(0, ring(popup));
        assertEquals("加油哦！您落在了服务站100%的会员后面", text(popup, R.id.tvPopRank));

        // a session the server no longer knows: its message, no rows and no comparison
        BaseActivity.sessionId = "JSESSIONID=gone";
        Activity refused = Robolectric.buildActivity(CreditRankActivity.class).setup().get();
        waitUntil("the refusal", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("登录"));
        // No ranking arrived, so no adapter was ever set.
        assertNull(((ListView) refused.findViewById(R.id.lvCreditRank)).getAdapter());
        refused.findViewById(R.id.tvRight_topBar).performClick();
        assertEquals("抱歉，数据有误，请稍后再试。", ShadowToast.getTextOfLatestToast());
        // Without ranking data, compare only shows a toast, and the popup field stays null.
        assertNull(ReflectionHelpers.getField(refused, "popupWindow"));
    }
}
