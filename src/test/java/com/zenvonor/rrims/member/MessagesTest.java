/*
 * Drives the member message list end to end under Robolectric. Each test logs in, opens the list
 * either from the main screen's message button or directly, waits for pages to load, then taps
 * rows and checks which screen each one opens and that a tapped row turns read. The helpers work
 * as a chain: list waits until both the adapter and the laid-out children match the expected rows
 * plus header and footer, row maps a message index to a child view, and isRead reads the title
 * colour. Read state is checked twice, on the tapped list and again on a freshly built activity,
 * so a row that is only repainted locally would fail.
 */
package com.zenvonor.rrims.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.zenvonor.rrims.member.activities.BookHistoryActivity;
import com.zenvonor.rrims.member.activities.CreditDetailActivity;
import com.zenvonor.rrims.member.activities.DesireActivity;
import com.zenvonor.rrims.member.activities.MainActivity;
import com.zenvonor.rrims.member.activities.MemberMessageActivity;
import com.zenvonor.rrims.member.widgets.RefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** A tall screen, so that a whole page of messages is laid out. */
@Config(qualifiers = "h2400dp")
public class MessagesTest extends AppTest {

    private static RefreshListView list(Activity messages, int rows) {
        // The count is polled, not read once, because rows arrive asynchronously. Both the adapter
        // count and the child count must reach rows + 2 (3 messages give 5), so the check also
        // fails until layout has placed every row. The tall screen qualifier is what lets
        // getChildCount reach a whole page.
        RefreshListView list = messages.findViewById(R.id.refreshListView_memberMessage);
        // the list holds the refresh header and the load-more footer around the rows
        waitUntil(rows + " messages", () -> list.getAdapter() != null && list.getAdapter().getCount() == rows + 2
                && list.getChildCount() == rows + 2);
        return list;
    }

    /** The shown row of the given message (0 the newest). */
    private static View row(RefreshListView list, int message) {
        // Child 0 is the refresh header while it is on screen, hence the + 1. Subtracting
        // getFirstVisiblePosition keeps the index right after scrolling: message 10 with first
        // visible position 3 gives child 8.
        return list.getChildAt(message + 1 - list.getFirstVisiblePosition());
    }

    private static boolean isRead(View row) {
        // A row counts as read only when its title colour is exactly opaque 0xFF9E9E9E; any other
        // colour, even a slightly different grey, counts as unread.
        return ((TextView) row.findViewById(R.id.tvTitle_memberMessageItem)).getCurrentTextColor() == 0xFF9E9E9E;
    }

    @Test
    public void tappedNewMessageOpensItsScreenAndIsReadOnTheServer() {
        // The intent returned by logIn builds the main screen, so the session here belongs to
        // member 10002.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, logIn("10002", "123456")).setup();
        main.get().findViewById(R.id.layout_my_main).performClick();
        View messageButton = main.get().findViewById(R.id.ibtnMessage_my);
        // The badge is taken as the second child of the button's parent, so this depends on that
        // layout order.
        View badge = ((ViewGroup) messageButton.getParent()).getChildAt(1);
        waitUntil("the unread badge", badge::isShown);

        messageButton.performClick();
        // Robolectric records started activities without launching them, so the intent is captured
        // and the message screen is built from it by hand.
        Intent open = shadowOf(main.get()).getNextStartedActivity();
        MemberMessageActivity messages = Robolectric.buildActivity(MemberMessageActivity.class, open).setup().get();
        RefreshListView list = list(messages, 3);
        String shown = texts(row(list, 0));
        assertTrue(shown, shown.startsWith("积分收入\n") && shown.contains("您回收塑料瓶 4公斤，获得22积分。"));
        // Row 0, the newest, starts unread while row 1 is already read, so the click below is what
        // changes its state.
        assertTrue(!isRead(row(list, 0)) && isRead(row(list, 1)));

        row(list, 0).performClick();
        Intent detail = shadowOf(messages).getNextStartedActivity();
        assertEquals(CreditDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The data string carries the message to the detail screen; the test pins its exact form.
        assertEquals("message:14#23", detail.getDataString());
        // Polled, because the row turns read only some time after the click.
        waitUntil("the row shown as read", () -> isRead(row(list, 0)));

        // back on the main screen the badge is gone, and a reloaded list shows the message read
        main.pause().resume();
        // Polled rather than asserted, since the badge may hide only after work that follows the
        // resume.
        waitUntil("no unread badge", () -> !badge.isShown());
        // Built without an intent: this second screen relies on the session set up by the login
        // above.
        MemberMessageActivity again = Robolectric.buildActivity(MemberMessageActivity.class).setup().get();
        assertTrue(isRead(row(list(again, 3), 0)));
    }

    @Test
    public void messagesComeInPagesAndEachTypeOpensItsScreen() {
        logIn("10001", "123456");
        MemberMessageActivity messages = Robolectric.buildActivity(MemberMessageActivity.class).setup().get();
        // The first page for member 10001 holds 10 rows.
        RefreshListView list = list(messages, 10);

        // a load-more that fails offline, then one the server refuses, each ends; the next asks for page 2 again
        ConnectivityManager network = (ConnectivityManager) messages.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        // With the active network cleared, the first load-more runs offline; the saved info is
        // restored right after.
        shadowOf(network).setActiveNetworkInfo(null);
        scrollToBottom(list);
        shadowOf(network).setActiveNetworkInfo(online);
        refusedLoadMore(list);

        // scrolled to the bottom: the next page comes, and it is the last
        scrollToBottom(list);
        // list is fetched again so the helper waits for the 11-row state: 10 rows from page 1 plus
        // 1 from page 2.
        list = list(messages, 11);
        assertEquals("您回收废纸板 6公斤，获得18积分。", ((TextView) row(list, 10)
                .findViewById(R.id.tvContent_memberMessageItem)).getText().toString());
        // Child 12 is the footer: the header at child 0 and 11 rows put it at index 12, and it now
        // shows the end-of-list text.
        assertEquals("没有更多记录\n", texts(list.getChildAt(12)));
        // A further idle scroll at the end must add nothing, so the count stays 13: 11 rows plus
        // header and footer.
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // Gives any stray load time to land before the count is checked.
        settle(200);
        assertEquals(13, list.getAdapter().getCount());

        // rows 0..: earned, wish reached, spent, ..., booking refused (row 5)
        Class<?>[] screens = {CreditDetailActivity.class, DesireActivity.class, CreditDetailActivity.class};
        // getNextStartedActivity consumes the intent, so each loop step sees only the screen
        // started by its own tap.
        for (int i = 0; i < screens.length; i++) {
            row(list, i).performClick();
            assertEquals(screens[i].getName(), shadowOf(messages).getNextStartedActivity().getComponent().getClassName());
        }
        // Row 5's title is checked before the tap, so a reordered page fails here rather than at
        // the screen check.
        assertEquals("预约失败\n", texts(row(list, 5).findViewById(R.id.tvTitle_memberMessageItem)));
        row(list, 5).performClick();
        Intent booking = shadowOf(messages).getNextStartedActivity();
        assertEquals(BookHistoryActivity.class.getName(), booking.getComponent().getClassName());
        assertEquals("message:6#4", booking.getDataString());

        // A final copy is needed because list was reassigned, and the lambda below can only
        // capture an effectively final variable.
        RefreshListView tapped = list;
        waitUntil("the tapped rows read", () -> isRead(row(tapped, 0)) && isRead(row(tapped, 1)) && isRead(row(tapped, 2)));
        // A new screen reloads page 1. Only the three tapped rows are read, and row 3 still unread
        // shows that the taps, not the reload, marked them.
        RefreshListView reloaded = list(Robolectric.buildActivity(MemberMessageActivity.class).setup().get(), 10);
        assertTrue(isRead(row(reloaded, 0)) && isRead(row(reloaded, 1)) && isRead(row(reloaded, 2))
                && !isRead(row(reloaded, 3)));
    }
}
