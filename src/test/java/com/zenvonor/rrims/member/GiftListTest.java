package com.zenvonor.rrims.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.zenvonor.rrims.member.activities.DesireActivity;
import com.zenvonor.rrims.member.activities.SearchHistoryActivity;
import com.zenvonor.rrims.member.activities.base.BaseActivity;
import com.zenvonor.rrims.member.beans.GoodsInfo;
import com.zenvonor.rrims.member.fragments.GiftFragment;
import com.zenvonor.rrims.member.widgets.ImageControl;
import com.zenvonor.rrims.member.widgets.RefreshListView;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Gift tab tests: filters, sorting, search, paging, wishes and the big picture, all against the
 * member server.
 */
public class GiftListTest extends GoodsListTest {

    @Test
    public void memberFiltersSortsAndSearchesGifts() {
        openTab(R.id.layout_gift_main, GiftFragment.class, "全部礼品");
        assertTrue(texts(fragment.getView()).startsWith("\n全部礼品\n销量从高到低\n最新上架\n")); // empty search box first
        assertEquals("环保购物袋", names().get(0));

        // Category row 2 narrows the list to four gifts, in the default sales order.
        pick(R.id.tvCategory_searchList, "pwCategory", 2, "食盐", "大米 5kg", "挂面 1kg", "食用油 1.8L");
        assertEquals("粮油食品", text(R.id.tvCategory_searchList));
        // Sort row 1 keeps the same four gifts and reorders them by credit.
        pick(R.id.tvSortType_searchList, "pwSort", 1, "食盐", "挂面 1kg", "大米 5kg", "食用油 1.8L");
        assertEquals("积分从低到高", text(R.id.tvSortType_searchList));
        // "Newest first" is a separate button, not a row of the sort popup, and it reorders the
        // four again.
        view(R.id.tvLatest_searchList).performClick();
        waitUntil("newest first", () -> names().equals(Arrays.asList("食盐", "挂面 1kg", "食用油 1.8L", "大米 5kg")));

        // the search box opens the history screen; its text searches across all categories
        view(R.id.etSearch_searchList).performClick();
        Intent search = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchHistoryActivity.class.getName(), search.getComponent().getClassName());
        Activity history = Robolectric.buildActivity(SearchHistoryActivity.class, search).setup().get();
        ((EditText) history.findViewById(R.id.etSearch_searchList)).setText("牙");
        history.findViewById(R.id.btn_search).performClick();
        assertTrue(history.isFinishing());
        // Hands the history screen's result back as the framework would once it finishes; the
        // search runs only then.
        shadowOf(main).receiveResult(search, Activity.RESULT_OK, shadowOf(history).getResultIntent());
        waitUntil("the search", () -> names().equals(Arrays.asList("牙刷 两支装", "牙膏 120g")));
        // A search resets the category to all gifts, even though one was picked above.
        assertEquals("全部礼品", text(R.id.tvCategory_searchList));
        assertEquals("牙", text(R.id.etSearch_searchList));
    }

    @Test
    public void loadingMoreStopsAtTheLastPage() {
        openTab(R.id.layout_gift_main, GiftFragment.class, "全部礼品");
        RefreshListView list = view(R.id.refreshListView_searchList);
        // a page the server refuses (a session it no longer knows) is asked for again next time
        String session = BaseActivity.sessionId;
        // A session id the server does not know, so the next page request is refused.
        BaseActivity.sessionId = "gone";
        list.setSelection(list.getCount() - 1);
        settle(50);
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitUntil("the refusal", () -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        // The real session goes back, so the page refused above can be loaded on the next scroll.
        BaseActivity.sessionId = session;
        // The first pass loads the refused page: 10 + 7 = 17 gifts. The second pass at the bottom
        // must add nothing and show no duplicates.
        for (int pass = 0; pass < 2; pass++) {
            // the member scrolls to the bottom and the list comes to rest there
            list.setSelection(list.getCount() - 1);
            settle(50);
            list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            waitUntil("all 17 gifts", () -> names().size() == 17);
        }
        // Gives an unwanted further page time to arrive before the count is checked.
        settle(300);
        assertEquals(17 + 2, list.getCount()); // with the pull-down header and the load-more footer
        assertTrue(texts(list).contains("没有更多记录"));

        // the sort already chosen, chosen again, fetches nothing and keeps the page reached
        pick(R.id.tvSortType_searchList, "pwSort", 0, names().toArray(new String[0]));
        // 17 gifts took two pages, 10 and 7, so the page counter stays at 2 when no new fetch
        // happens.
        assertEquals(2, (int) ReflectionHelpers.getField(fragment, "currentPage"));

        // a pull-down refresh, and a scroll to the bottom before its reply: page 1 alone, no load-more
        list.setSelection(0);
        settle(50);
        // A drag from y 0 to 2000 pulls the header far enough down to start a refresh.
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 0, 0));
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 5, 2000, 0));
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 2000, 0));
        list.setSelection(list.getCount() - 1);
        // Lays the rows out before the refresh reply, so the scroll-idle below lands while the
        // refresh is still pending.
        layoutNow(list);
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        settle(300);
        // Only the refreshed first page of 10 remains; the load-more was not appended to it.
        assertEquals(10, names().size());
    }

    @Test
    public void heartAddsAndRemovesAWishAndThePictureOpensBig() {
        openTab(R.id.layout_gift_main, GiftFragment.class, "全部礼品");
        ListView list = view(R.id.refreshListView_searchList);
        // Position 0 is the pull-down header, so row 1 is the first gift.
        View row = list.getChildAt(1); // under the hidden pull-down header: 环保购物袋, not wished
        assertTrue(texts(row).startsWith("环保购物袋"));
        ImageView heart = row.findViewById(R.id.ibtnAddDesire_goodsItem);
        // The heart's tag holds the wish state: "0" means not wished, "1" means wished.
        assertEquals("0", heart.getTag());

        heart.performClick();
        waitUntil("the wish added", () -> "1".equals(heart.getTag()));
        // The member starts with three wishes, so adding one makes 4.
        assertEquals(4, wishesOnServer());
        heart.performClick();
        waitUntil("the wish removed", () -> "0".equals(heart.getTag()));
        assertEquals(3, wishesOnServer());

        // a session the server no longer knows: refused with its reason, the row unchanged
        String session = BaseActivity.sessionId;
        BaseActivity.sessionId = "gone";
        heart.performClick();
        waitUntil("the refusal", () -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("0", heart.getTag());

        // the pictures come from the picture host (here the member server): the thumbnail, then the big one
        ImageView pic = row.findViewById(R.id.ivPic_goodsItem);
        // A drawable not built from a resource id (-1) means the placeholder was replaced by a
        // loaded bitmap.
        waitUntil("the thumbnail", () -> shadowOf(pic.getDrawable()).getCreatedFromResId() == -1);
        pic.performClick();
        PopupWindow big = ReflectionHelpers.getField(fragment, "pwImage");
        assertTrue(big.isShowing());
        ImageControl image = big.getContentView().findViewById(R.id.popupImage);
        // The adapter's errorImage bitmap. The big picture counts as loaded only once it shows
        // some other bitmap.
        Bitmap failed = ReflectionHelpers.getField(((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter(), "errorImage");
        waitUntil("the big picture", () -> image.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) image.getDrawable()).getBitmap() != failed);
        // The zoomable image must take the touch-down, or its pinch and drag would never start.
        assertTrue(image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0)));

        // a wish tapped on a row that scrolls away before the reply: the reused button shows its own gift
        big.dismiss();
        BaseActivity.sessionId = session;
        heart.performClick();
        for (int to : new int[] {9, 6}) { // the second scroll reuses the rows the first one left
            list.setSelection(to);
            layoutNow(list);
        }
        // The gift whose heart was tapped, read through the list's item for position 1 (the first
        // gift under the header).
        GoodsInfo first = (GoodsInfo) list.getItemAtPosition(1);
        waitUntil("the wish added", () -> "1".equals(first.getDesireState()));
        settle(100);
        GoodsInfo shown = (GoodsInfo) list.getItemAtPosition(list.getPositionForView(heart));
        // The reused heart now belongs to another gift, so its tag must follow that gift, not the
        // reply for the first one.
        assertTrue(shown != first);
        assertEquals(shown.getDesireState(), heart.getTag());
    }

    /** Lays the list out at once, before any reply waiting for the main thread comes in. */
    private static void layoutNow(ListView list) {
        // Measures at the current size, EXACTLY, so only the rows move and the list keeps its
        // bounds.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
    }

    /** The member's wishes as the wish list screen shows them (its pager has one page a wish). */
    private int wishesOnServer() {
        // A fresh wish screen reads the wishes from the server, not from the gift list.
        Activity desire = Robolectric.buildActivity(DesireActivity.class).setup().get();
        ViewPager pager = desire.findViewById(R.id.viewpager_desire);
        waitUntil("the wish list", () -> pager.getAdapter() != null);
        return pager.getAdapter().getCount();
    }
}
