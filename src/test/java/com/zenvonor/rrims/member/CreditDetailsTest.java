/*
 * Drives the credit details screen end to end against a live test server, logging in, opening the
 * screen from "my credit" and reading results only from views, toasts, notifications and started
 * intents. Each test waits on the list adapter rather than sleeping, because loads finish off the
 * main thread. The list's tabs and the date popup combine as two filters: the tab picks all
 * changes, income or spending, and the popup picks the date range, and either can change while the
 * other is kept. Row taps, notifications and plain message links all end in the single-record
 * detail screen, which the detail helper reads as one string.
 */
package com.zenvonor.rrims.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenvonor.rrims.member.activities.CreditActivity;
import com.zenvonor.rrims.member.activities.CreditDetailActivity;
import com.zenvonor.rrims.member.activities.CreditDetailsActivity;
import com.zenvonor.rrims.member.activities.MainActivity;
import com.zenvonor.rrims.member.activities.base.BaseActivity;
import com.zenvonor.rrims.member.widgets.RefreshListView;
import com.zenvonor.rrims.member.widgets.TabMenu;

import java.time.LocalDate;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class CreditDetailsTest extends AppTest {

    /** Logs in and opens the details from the "my credit" screen. */
    private static Activity openDetails() {
        logIn("10001", "123456");
        Activity credit = Robolectric.buildActivity(CreditActivity.class).setup().get();
        credit.findViewById(R.id.ibtnShowDetails_credit).performClick();
        // Passing the intent the button started, rather than a bare one, gives the details screen
        // whatever extras the credit screen put on it.
        return Robolectric.buildActivity(CreditDetailsActivity.class, shadowOf(credit).getNextStartedActivity())
                .setup().get();
    }

    /** Waits until the list holds the given rows (besides its header and footer). */
    private static void waitForRows(ListView list, int rows) {
        // The adapter count includes the header and footer, so 6 rows means waiting for a count of
        // 8.
        waitUntil(rows + " rows", () -> list.getAdapter() != null && list.getAdapter().getCount() == rows + 2);
    }

    private static PopupWindow popup(Activity details) {
        // The popup is read from a private field because the screen exposes no getter for it.
        return ReflectionHelpers.getField(details, "popupWindow");
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Opens the detail screen the intent names; returns its label, change and cause once shown. */
    private static String detail(Intent intent) {
        assertEquals(CreditDetailActivity.class.getName(), intent.getComponent().getClassName());
        Activity detail = Robolectric.buildActivity(CreditDetailActivity.class, intent).setup().get();
        waitUntil("the detail", () -> text(detail, R.id.tvDetailType).length() > 0);
        // The parts are joined with a single space before the cause, so a spending row reads as
        // label, amount, space and cause in one string.
        return text(detail, R.id.tvChangeName) + text(detail, R.id.tvChangeCredit) + " " + text(detail, R.id.tvDealDetail);
    }

    @Test
    public void tabsDateRangeAndPagingFilterTheRowsAndARowOpensItsDetail() {
        Activity details = openDetails();
        RefreshListView list = details.findViewById(R.id.refreshable_creditDetails);
        TabMenu tabs = details.findViewById(R.id.tab_details);
        // the last week: all changes, the income, the spending
        waitForRows(list, 6);
        // The middle tab keeps the income of the same week, 5 of the 6 rows.
        tabs.getBtnMiddle().performClick();
        waitForRows(list, 5);
        tabs.getBtnRight().performClick();
        waitForRows(list, 1);
        assertTrue(texts(list).contains("礼品兑换\n"));
        // The footer's end-of-list text follows the last row, so one page holds every spending row
        // of the week.
        assertTrue(texts(list).contains("-30\n剩余积分：231\n没有更多记录"));

        // the row opens its detail
        list.performItemClick(list.getChildAt(1), 1, 0);
        assertEquals("支出积分：30 兑换 牙膏 120g 1支", detail(shadowOf(details).getNextStartedActivity()));

        // three months back, still spending only; then all of them in pages of ten
        details.findViewById(R.id.tvRight_topBar).performClick();
        assertTrue(popup(details).isShowing());
        // Picking a preset range closes the popup and reloads the list with the spending tab still
        // selected.
        popup(details).getContentView().findViewById(R.id.btnThreeMonth).performClick();
        assertFalse(popup(details).isShowing());
        waitForRows(list, 4);
        tabs.getBtnLeft().performClick();
        // Switching to the all-changes tab over three months fills the first page of ten.
        waitForRows(list, 10);
        // a load-more the server refuses adds nothing; the next one brings the second page
        String session = BaseActivity.sessionId;
        // An unknown session cookie makes the server refuse the next load; the real one is kept
        // and restored so the following load succeeds.
        BaseActivity.sessionId = "JSESSIONID=gone";
        swipeToEnd(list);
        // String.valueOf turns a missing toast into "null", so the check waits rather than failing
        // on a null text.
        waitUntil("the refusal", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("登录"));
        BaseActivity.sessionId = session;
        swipeToEnd(list);
        // The refused load added nothing, so the next swipe brings the second page and the list
        // grows from 10 to 16 rows.
        waitForRows(list, 16);
        swipeToEnd(list);
        assertTrue(texts(list).contains("期初积分\n"));
        assertTrue(texts(list).contains("剩余积分：300\n没有更多记录"));
        // the last page asks for nothing more
        swipeToEnd(list);
        settle(200);
        // The count stays 18, which is 16 rows plus header and footer, because the last page
        // issues no further request.
        assertEquals(18, list.getAdapter().getCount());
    }

    /** Picks a date in the picker that touching the field opens. */
    private static void pick(EditText field, LocalDate date) {
        long t = SystemClock.uptimeMillis();
        // A single ACTION_DOWN on the field is enough to open the picker, and it becomes the
        // latest dialog.
        field.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are zero-based, so month 3 of LocalDate is passed as 2.
        picker.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the callbacks posted by the OK button, so the field holds
        // the picked date on return.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void searchNeedsBothDatesAndTabsKeepThePickedRange() {
        Activity details = openDetails();
        RefreshListView list = details.findViewById(R.id.refreshable_creditDetails);
        waitForRows(list, 6);
        details.findViewById(R.id.tvRight_topBar).performClick();
        View pop = popup(details).getContentView();
        EditText start = pop.findViewById(R.id.etStartDate), end = pop.findViewById(R.id.etEndDate);
        // the popup shows the range in use
        assertEquals(LocalDate.now().minusDays(7).toString(), start.getText().toString());
        assertEquals(LocalDate.now().toString(), end.getText().toString());

        start.setText("");
        pop.findViewById(R.id.btnSearchDetails).performClick();
        assertEquals("开始日期不能为空。", ShadowToast.getTextOfLatestToast());
        pick(start, LocalDate.now().minusDays(10));
        end.setText("");
        pop.findViewById(R.id.btnSearchDetails).performClick();
        assertEquals("结束日期不能为空。", ShadowToast.getTextOfLatestToast());
        // A missing date only shows a toast and leaves the popup open for correction.
        assertTrue(popup(details).isShowing());

        pick(end, LocalDate.now().minusDays(4));
        assertEquals(LocalDate.now().minusDays(4).toString(), end.getText().toString());
        pop.findViewById(R.id.btnSearchDetails).performClick();
        assertFalse(popup(details).isShowing());
        // The picked range of ten to four days back holds 4 changes; the spending tab then narrows
        // them to 1 without losing the range.
        waitForRows(list, 4);
        ((TabMenu) details.findViewById(R.id.tab_details)).getBtnRight().performClick();
        waitForRows(list, 1);
        assertTrue(texts(list).contains("-45\n剩余积分：198\n"));
    }

    /** The unread-message dot of the My tab of the given main screen. */
    private static View unreadDot(Activity main) {
        main.findViewById(R.id.layout_my_main).performClick();
        // The dot is the second child of the message button's parent, so it is found by index, and
        // the My tab must be open first.
        return ((ViewGroup) main.findViewById(R.id.ibtnMessage_my).getParent()).getChildAt(1);
    }

    @Test
    public void notificationOfACreditMessageOpensItsDetailAndMarksItRead() {
        Intent main = logIn("10002", "123456");
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class, main).setup();
        // The dot is captured before the notification arrives so the test can watch it appear and
        // later disappear.
        View dot = unreadDot(home.get());
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        waitUntil("the notification", () -> !shadowOf(manager).getAllNotifications().isEmpty());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("您有积分收入", shadowOf(notification).getContentTitle().toString());
        waitUntil("the unread dot", () -> dot.getVisibility() == View.VISIBLE);

        // The notification's pending intent is opened directly, just as tapping it would open the
        // detail screen.
        assertEquals("现有积分：22 回收塑料瓶 4公斤", detail(shadowOf(notification.contentIntent).getSavedIntent()));
        // the message is read now: back on the main screen the unread dot goes
        settle(300);
        // Pausing and resuming the main screen makes it read the unread state again; the short
        // settle first lets the read mark reach the server.
        home.pause().resume();
        waitUntil("no unread dot", () -> dot.getVisibility() == View.GONE);
    }

    @Test
    public void linkWithoutAMessageIdShowsItsRecordAndToAnUnknownRecordTheError() {
        logIn("10001", "123456");
        // The URI has the form message:x#2, whose fragment names record 2 while the rest names no
        // message.
        assertEquals("现有积分：18 回收废纸板 6公斤", detail(new Intent(RuntimeEnvironment.getApplication(),
                CreditDetailActivity.class).setData(Uri.fromParts("message", "x", "2"))));
        // a link to a record the server does not know
        Intent unknown = new Intent().setData(Uri.fromParts("message", "7", "999"));
        Activity none = Robolectric.buildActivity(CreditDetailActivity.class, unknown).setup().get();
        waitUntil("the refusal", () -> "没有找到该积分记录".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", text(none, R.id.tvDetailType));
        // Both fields stay empty, because the error only shows a toast.
        assertEquals("", text(none, R.id.tvChangeCredit));
    }
}
