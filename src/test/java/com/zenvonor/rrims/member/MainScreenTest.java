/*
 * Tests the main screen's four tabs, its press-back-twice-to-exit behaviour, and its new-message
 * notifications against the member server. TABS, LABELS and FRAGMENTS are parallel arrays indexed
 * by tab, and assertTab checks all four tabs at once after idling the main looper. The back test
 * also calls the server directly through reply, to see that a double back ends the session on the
 * server. The notification tests differ by member. Member 10001 gets one notification for three
 * messages, which opens the message list. Member 10002 gets one notification naming its target
 * screen and data, and a second check does not repeat it.
 */
package com.zenvonor.rrims.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.zenvonor.rrims.member.activities.CreditDetailActivity;
import com.zenvonor.rrims.member.activities.base.BaseActivity;
import com.zenvonor.rrims.member.activities.MainActivity;
import com.zenvonor.rrims.member.activities.MemberMessageActivity;
import com.zenvonor.rrims.member.fragments.GiftFragment;
import com.zenvonor.rrims.member.fragments.HomeFragment;
import com.zenvonor.rrims.member.fragments.MyFragment;
import com.zenvonor.rrims.member.fragments.RecycleFragment;
import com.zenvonor.rrims.member.utils.Urls;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

public class MainScreenTest extends AppTest {

    /**
     * The three arrays must keep the same order: index i of each gives one tab's button, label and
     * fragment class.
     */
    private static final int[] TABS = {R.id.layout_home_main, R.id.layout_gift_main, R.id.layout_recycle_main, R.id.layout_my_main};
    private static final int[] LABELS = {R.id.tv_home_main, R.id.tv_gift_main, R.id.tv_recycle_main, R.id.tv_my_main};
    private static final Class<?>[] FRAGMENTS = {HomeFragment.class, GiftFragment.class, RecycleFragment.class, MyFragment.class};

    /** Only the fragment of the given tab is shown and only its label has the pressed colour. */
    private static void assertTab(MainActivity main, int tab) {
        // Idling first lets the click's queued work run, so the checks see the state after the
        // switch.
        shadowOf(Looper.getMainLooper()).idle();
        int pressed = main.getColor(R.color.tabColor_pressed);
        int plain = main.getColor(R.color.tabColor);
        List<Fragment> fragments = main.getFragmentManager().getFragments();
        // All four fragments stay added and are only hidden or shown, so the list holds four, in
        // tab order.
        assertEquals(4, fragments.size());
        for (int i = 0; i < 4; i++) {
            assertEquals(i == tab ? pressed : plain, ((TextView) main.findViewById(LABELS[i])).getCurrentTextColor());
            Fragment f = fragments.get(i);
            assertEquals(FRAGMENTS[i], f.getClass());
            // Exactly the selected tab's fragment must be visible; every other one must be hidden.
            assertEquals(i == tab, !f.isHidden());
        }
    }

    @Test
    public void tabsSwitchFragmentsAndStyles() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, logIn("10001", "123456")).setup().get();
        assertTab(main, 0);
        // The sequence visits every tab, comes back to home, and then jumps across from 0 to 2.
        for (int tab : new int[]{1, 2, 3, 0, 2}) {
            main.findViewById(TABS[tab]).performClick();
            assertTab(main, tab);
        }
        // Clicking the selected tab again must leave the same fragment shown and the same label
        // pressed.
        main.findViewById(TABS[2]).performClick(); // the selected tab again changes nothing
        assertTab(main, 2);
    }

    @Test
    public void backOnceOnlyHintsAndBackTwiceLogsOut() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, logIn("10001", "123456")).setup().get();
        main.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());

        // after a second the hint is forgotten: the next back hints again
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        // The reset keeps the earlier toast from satisfying the assertion below.
        ShadowToast.reset();
        main.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());

        String session = BaseActivity.sessionId;
        // Before logging out, the session is still valid, so the reply carries no system error.
        assertFalse(reply(session).contains("\"system\""));
        main.onBackPressed();
        // This back comes right after the previous one, inside the hint window, so the screen
        // finishes.
        assertTrue(main.isFinishing());
        // the server ends the session: a later call with it is answered errorType "system"
        waitUntil("the logout", () -> reply(session).contains("\"errorType\":\"system\""));
    }

    @Test
    public void severalNewMessagesNotifyTheMessageList() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, logIn("10001", "123456")).setup().get();
        ShadowNotificationManager nm = shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE));
        // The unread count is fetched after the screen starts, so the test waits for the
        // notification.
        waitUntil("the notification", () -> nm.size() == 1);
        Notification n = nm.getAllNotifications().get(0);
        // Several messages are folded into one notification whose title carries the count.
        assertEquals("收到3条新消息", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(MemberMessageActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void oneNewMessageNamesItsScreenAndIsHandedOutOnce() {
        Intent intent = logIn("10002", "123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowNotificationManager nm = shadowOf(manager);
        waitUntil("the notification", () -> nm.size() == 1);
        Notification n = nm.getAllNotifications().get(0);
        assertEquals("您有积分收入", n.extras.getString(Notification.EXTRA_TITLE));
        Intent target = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(CreditDetailActivity.class.getName(), target.getComponent().getClassName());
        // The target screen receives the message reference as its intent data, which is compared
        // as a whole string.
        assertEquals("newMsg:14#23", target.getData().toString());

        // the next check (a new main screen) finds nothing new
        manager.cancelAll();
        // With all notifications cancelled first, a count of zero afterwards means this second
        // check posted nothing.
        Robolectric.buildActivity(MainActivity.class, intent).setup();
        // Nothing new means no notification to wait for, so the activity's log line shows that the
        // check has run.
        waitUntil("the second check", () -> ShadowLog.getLogsForTag("MainActivity").stream()
                .anyMatch(l -> l.msg.contains("没有新消息")));
        assertEquals(0, nm.size());
    }

    /** The server's answer to a call that needs a session, sent with the given one. */
    private static String reply(String session) {
        try {
            // A direct POST to the unread-count address, outside the app, so a session can still
            // be tried after the app has dropped it.
            HttpURLConnection c = (HttpURLConnection) new URL(Urls.getURL_countUnreadMemberMessage()).openConnection();
            c.setRequestMethod("POST");
            // The session string is sent as the whole cookie header value, in the same form as
            // BaseActivity.sessionId.
            c.setRequestProperty("cookie", session);
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            // The checked exception is wrapped so the helper can be called inside the lambda
            // passed to waitUntil.
            throw new UncheckedIOException(e);
        }
    }
}
