/*
 * Exercises the wish list reached from the gift tab, with one pager page per wish and a guide dot
 * per page. Count buttons change a wish on the server and the screen shows the new count only once
 * the reply arrives, so clicks are followed by a wait on the count text. Each page's ring shows
 * the member's credit against the count times the unit price, capped at 100. Deleting finishes the
 * screen and starts it again, so the test follows the next started intent. The count is held
 * between 1 and 99 both on the screen and, for stale screens, by the server, which is driven over
 * HTTP to simulate another device.
 */
package com.zenvonor.rrims.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvonor.rrims.member.activities.DesireActivity;
import com.zenvonor.rrims.member.activities.MainActivity;
import com.zenvonor.rrims.member.activities.base.BaseActivity;
import com.zenvonor.rrims.member.net.request.DesireRequest;
import com.zenvonor.rrims.member.utils.JSONHelper;
import com.zenvonor.rrims.member.utils.Urls;
import com.zenvonor.rrims.member.widgets.CircleProgressBar;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class DesireTest extends AppTest {

    /** The intent the wish list button of the gift tab starts. */
    private static Intent wishListButton(String member) {
        Activity main = Robolectric.buildActivity(MainActivity.class, logIn(member, "123456")).setup().get();
        main.findViewById(R.id.layout_gift_main).performClick();
        // The short settle lets the gift tab build its view before its wish list button is
        // clicked.
        settle(50);
        main.findViewById(R.id.ibtnDesireList_searchList).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    /** Opens the wish list and waits for its pages. */
    private static Activity open(Intent intent) {
        Activity desire = Robolectric.buildActivity(DesireActivity.class, intent).setup().get();
        // The adapter is set only after the wishes have loaded, so its presence marks the screen
        // as ready.
        waitUntil("the wish list", () -> ((ViewPager) desire.findViewById(R.id.viewpager_desire)).getAdapter() != null);
        return desire;
    }

    private static String text(Activity desire, int id) {
        return ((TextView) desire.findViewById(id)).getText().toString();
    }

    private static void waitForRing(Activity desire, int page, int percent) {
        // The screen keeps one ring per pager page, indexed by page, in a private list.
        List<CircleProgressBar> rings = ReflectionHelpers.getField(desire, "circleProgressBarList");
        waitUntil("the ring at " + percent, () -> (int) ReflectionHelpers.getField(rings.get(page), "progress") == percent);
    }

    private static void click(Activity desire, int id, String count) {
        desire.findViewById(id).performClick();
        // The count changes only after the server replies, so each click waits for the new text.
        waitUntil("the count " + count, () -> text(desire, R.id.tvNum_desireItem).equals(count));
    }

    @Test
    public void memberChangesCountsAndDeletesWishes() {
        Intent intent = wishListButton("10001");
        assertEquals(DesireActivity.class.getName(), intent.getComponent().getClassName());
        Activity desire = open(intent);
        ViewPager pager = desire.findViewById(R.id.viewpager_desire);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, ((ViewGroup) desire.findViewById(R.id.guide_points)).getChildCount());
        assertEquals("洗衣液 2kg", text(desire, R.id.tvGift_desireItem));
        assertEquals("60积分/瓶", text(desire, R.id.tvGiftRule_desireItem));
        assertEquals("1", text(desire, R.id.tvNum_desireItem));
        // 255 credits more than cover one bottle at 60, so the ring is capped at 100.
        waitForRing(desire, 0, 100); // 255 credits against 60

        for (int n = 2; n <= 5; n++) {
            click(desire, R.id.btnAdd_desireItem, "" + n);
        }
        // Five bottles cost 300, and 255 of 300 is 85 percent.
        waitForRing(desire, 0, 85); // 255 against 5 x 60
        click(desire, R.id.btnReduce_desireItem, "4");

        pager.setCurrentItem(1);
        assertEquals("香皂", text(desire, R.id.tvGift_desireItem));
        assertEquals("12积分/块", text(desire, R.id.tvGiftRule_desireItem));
        // A gift on sale also shows its old price.
        assertEquals("15积分/块", text(desire, R.id.tvOldGiftRule_desireItem)); // on sale
        pager.setCurrentItem(2);
        assertEquals("礼品失效", text(desire, R.id.tvState_desireItem));
        desire.findViewById(R.id.btnAdd_desireItem).performClick();
        // An expired gift refuses the add with a toast, and no count change is made.
        assertEquals("礼品已失效", ShadowToast.getTextOfLatestToast());

        // delete the soap: cancel first, then confirm; the screen reloads itself from the server
        pager.setCurrentItem(1);
        desire.findViewById(R.id.btnDeleteDesire_desireItem).performClick();
        // Cancelling the first confirmation deletes nothing, so the same button can be tapped
        // again.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnNegative_customDialog).performClick();
        desire.findViewById(R.id.btnDeleteDesire_desireItem).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) confirm.findViewById(R.id.tvMessage_customDialog)).getText().toString().contains("删除"));
        confirm.findViewById(R.id.btnPositive_customDialog).performClick();
        // A confirmed delete finishes the screen and starts a fresh copy of it.
        waitUntil("the reload", desire::isFinishing);
        Activity again = open(shadowOf(desire).getNextStartedActivity());
        assertEquals(2, ((ViewPager) again.findViewById(R.id.viewpager_desire)).getAdapter().getCount());
        // The washing liquid is still first and keeps the count of 4 set earlier.
        assertEquals("4", text(again, R.id.tvNum_desireItem));
        ((ViewPager) again.findViewById(R.id.viewpager_desire)).setCurrentItem(1);
        assertEquals("保温杯", text(again, R.id.tvGift_desireItem));
    }

    @Test
    public void countStaysFromOneTo99OnTheScreenAndOnTheServer() throws Exception {
        Intent intent = wishListButton("10001");
        Activity desire = open(intent);
        click(desire, R.id.btnReduce_desireItem, "1");
        // At 1 the minus button only shows a toast, and the count stays 1.
        assertEquals("数量不能为0", ShadowToast.getTextOfLatestToast());

        // Starting from 1, 97 raises bring the count to 98.
        raiseOnServer(1L, 97); // the washing liquid now counts 98
        Activity first = open(intent);
        // Both screens load 98, so the second becomes stale once the first adds.
        Activity second = open(intent);
        click(first, R.id.btnAdd_desireItem, "99");
        first.findViewById(R.id.btnAdd_desireItem).performClick();
        // At 99 the screen refuses another add itself, without asking the server.
        assertEquals("已达到最大值", ShadowToast.getTextOfLatestToast());

        // the second screen still shows 98: the server refuses the 100th
        second.findViewById(R.id.btnAdd_desireItem).performClick();
        waitUntil("the refusal", () -> "更新失败".equals(ShadowToast.getTextOfLatestToast()));
        // The server already holds 99 and refuses the 100th, so the stale screen keeps showing 98.
        assertEquals("98", text(second, R.id.tvNum_desireItem));
        // A fresh screen loads the 99 the server actually holds.
        assertEquals("99", text(open(intent), R.id.tvNum_desireItem));
    }

    /** Raises a wish's count through the server's own address, as another device would. */
    private static void raiseOnServer(long desireId, int times) throws Exception {
        DesireRequest request = new DesireRequest();
        request.setDesireId(desireId);
        // Each request with change type 1 raises the count by one, the same request the add button
        // sends.
        request.setChangeType(1);
        URL url = new URL(Urls.getURL_updateDesireInfo() + JSONHelper.makeRequestParams(request));
        for (int i = 0; i < times; i++) {
            HttpURLConnection c = (HttpURLConnection) url.openConnection();
            c.setRequestMethod("POST");
            // The logged-in session cookie lets these requests act as the member.
            c.setRequestProperty("cookie", BaseActivity.sessionId);
            // Every request must return 200, so a refused raise fails the test at once.
            assertEquals(200, c.getResponseCode());
            c.disconnect();
        }
    }

    @Test
    public void memberWithoutWishesSeesTheEmptyPageAndAnUnknownSessionClosesIt() {
        Intent intent = wishListButton("10002");
        Activity desire = open(intent);
        assertEquals(View.VISIBLE, desire.findViewById(R.id.layoutNoDesire).getVisibility());
        assertEquals(View.GONE, desire.findViewById(R.id.layout_desireItem).getVisibility());
        assertTrue(texts(desire.findViewById(R.id.layoutNoDesire)).startsWith("心愿单空空如也"));
        // Without wishes the pager still has one page, which holds the empty layout, and there are
        // no guide dots.
        assertEquals(1, ((ViewPager) desire.findViewById(R.id.viewpager_desire)).getAdapter().getCount());
        assertEquals(0, ((ViewGroup) desire.findViewById(R.id.guide_points)).getChildCount());

        // An unknown session makes the wish list load fail.
        BaseActivity.sessionId = "gone";
        Activity closed = Robolectric.buildActivity(DesireActivity.class, intent).setup().get();
        // On that failure the screen closes itself after showing a toast asking the member to log
        // in again.
        waitUntil("the refusal", closed::isFinishing);
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
    }
}
