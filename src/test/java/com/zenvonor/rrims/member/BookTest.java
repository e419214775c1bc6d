/*
 * Tests booking a pickup and the booking history against the member server. A valid form is booked
 * and shows up first among the waiting bookings; each empty or wrong field is refused with a toast
 * and no booking is added. Long presses cancel a waiting booking and delete a handled one, both
 * kept by the server, and a cancel after loading a second page reloads the first page. Screens are
 * opened through the main screen's tabs as a member does, and lists are read only after their
 * adapter and laid-out children both hold the expected rows plus the header and footer.
 */
package com.zenvonor.rrims.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;

import com.zenvonor.rrims.member.activities.BookActivity;
import com.zenvonor.rrims.member.activities.BookHistoryActivity;
import com.zenvonor.rrims.member.activities.MainActivity;
import com.zenvonor.rrims.member.activities.base.BaseActivity;
import com.zenvonor.rrims.member.beans.BookHistoryItem;
import com.zenvonor.rrims.member.utils.Urls;
import com.zenvonor.rrims.member.widgets.TabMenu;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A tall screen, so that every booking row is laid out. */
@Config(qualifiers = "h1600dp")
public class BookTest extends AppTest {

    /** Logs in, opens a tab of the main screen and taps an entry on it; returns the screen it starts. */
    private <T extends Activity> T open(String memberId, int tabId, int entryId, Class<T> screen) {
        // Each call logs in again and builds a new main screen from the intent the login started.
        Activity main = Robolectric.buildActivity(MainActivity.class, logIn(memberId, "123456")).setup().get();
        main.findViewById(tabId).performClick();
        // Lets the tab switch's posted work run so the entry on the newly shown tab can take the
        // click.
        settle(50);
        main.findViewById(entryId).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    private static void set(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Waits for a dialog showing the text and taps its positive button. */
    private static void confirm(String text) {
        // Both showing and containing the text are needed, since a closed dialog or an earlier one
        // can still be the latest; waitUntil fails after five seconds.
        waitUntil("a dialog with " + text, () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing()
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(text));
        // The positive button of the app's custom dialog layout.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive_customDialog).performClick();
    }

    private static ListView list(Activity history, int rows) {
        ListView list = history.findViewById(R.id.refreshListView_bookHistory);
        // the list holds the refresh header and the load-more footer around the rows
        waitUntil(rows + " bookings", () -> list.getAdapter() != null && list.getAdapter().getCount() == rows + 2
                && list.getChildCount() == rows + 2);
        return list;
    }

    /** The texts of the shown booking rows, without the list's header and footer. */
    private static String rows(ListView list) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Adapter position 0 is the refresh header and the last one the load-more footer; rows
            // between them are kept.
            int position = list.getFirstVisiblePosition() + i;
            if (position > 0 && position < list.getCount() - 1) {
                out.append(texts(list.getChildAt(i)));
            }
        }
        return out.toString();
    }

    private static void longPress(ListView list, int row) {
        // Calls the list's listener directly; row + 1 skips the header, so row 0 is the first
        // booking.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(row + 1), row + 1, list.getItemIdAtPosition(row + 1));
    }

    @Test
    public void goodFormIsBookedAndShownAsWaitingAndThePhoneCallsTheStation() {
        BookActivity book = open("10002", R.id.layout_home_main, R.id.btnBook_home, BookActivity.class);
        String form = texts(book.getWindow().getDecorView());
        // The form comes prefilled with member 10002's name, phone and address from the server.
        assertTrue(form, form.contains("李娜") && form.contains("13800010002") && form.contains("5栋1单元302"));
        set(book, R.id.etDescribe_book, "旧书两箱");
        set(book, R.id.etMemo_book, "下午在家");
        book.findViewById(R.id.btnConfirm_book).performClick();
        // The success dialog's confirm closes the form.
        confirm("预约成功");
        assertTrue(book.isFinishing());

        // Opened without an intent, the history shows the waiting bookings: the new one first,
        // then the one the member already had.
        BookHistoryActivity history = Robolectric.buildActivity(BookHistoryActivity.class).setup().get();
        String rows = rows(list(history, 2));
        assertTrue(rows, rows.startsWith("旧书两箱\n预约中\n") && rows.contains("备注：下午在家"));

        // The top bar's right text asks to call the station; the call intent is polled for because
        // it may be started only after later main-looper work.
        book.findViewById(R.id.tvRight_topBar).performClick();
        Intent[] call = new Intent[1];
        waitUntil("the call", () -> (call[0] = shadowOf(book).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_CALL, call[0].getAction());
        assertEquals("tel:0571-86001234", call[0].getDataString());
    }

    @Test
    public void eachEmptyOrWrongFieldIsRefusedWithoutRequest() {
        // The login only sets the session; the form is then built directly.
        logIn("10002", "123456");
        BookActivity book = Robolectric.buildActivity(BookActivity.class).setup().get();
        // Each step sets description, address, contact and phone, then names the expected toast;
        // null leaves a field as the step before left it, so each step fills one more field. The
        // last two phones fail differently: ten digits, then eleven digits starting with 2.
        String[][] steps = {
                {"", null, null, null, "请填写物品描述"},
                {"旧书", "", null, null, "请填写取件地址"},
                {null, "5栋", "", null, "请填写联系人"},
                {null, null, "李娜", "", "请填写手机号"},
                {null, null, null, "1380001000", "请填写正确的手机号"},
                {null, null, null, "23800010002", "请填写正确的手机号"}};
        int[] ids = {R.id.etDescribe_book, R.id.etAddress_book, R.id.etName_book, R.id.etTel_book};
        for (String[] step : steps) {
            for (int i = 0; i < ids.length; i++) {
                if (step[i] != null) {
                    set(book, ids[i], step[i]);
                }
            }
            book.findViewById(R.id.btnConfirm_book).performClick();
            // Only the start of the toast is compared, so it may carry more text.
            assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith(step[4]));
        }
        // After all refused steps no dialog was shown, the form stays open and the history still
        // has its single earlier booking.
        settle(200);
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(book.isFinishing());
        BookHistoryActivity history = Robolectric.buildActivity(BookHistoryActivity.class).setup().get();
        list(history, 1);
    }

    @Test
    public void waitingBookingIsCancelledAndHandledOneDeletedByLongPress() {
        // Member 10001 starts with two waiting bookings, the fridge first.
        BookHistoryActivity history = open("10001", R.id.layout_my_main, R.id.tvBookHistory_my, BookHistoryActivity.class);
        ListView list = list(history, 2);
        assertTrue(rows(list).startsWith("旧冰箱一台\n预约中\n"));

        // a long press asks first; "取消" keeps the booking
        longPress(list, 0);
        // The first ask is taken straight from the latest dialog, right after the press.
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(texts(ask.getWindow().getDecorView()).contains("确定要取消这条预约吗？"));
        ask.findViewById(R.id.btnNegative_customDialog).performClick();
        assertFalse(ask.isShowing());
        // The second press is confirmed twice: once on the question, once on the result dialog.
        longPress(list, 0);
        confirm("确定要取消这条预约吗？");
        confirm("预约已取消");
        // The list reloads with one waiting booking left.
        list = list(history, 1);
        assertTrue(rows(list).startsWith("旧报纸和纸箱约10公斤\n"));

        TabMenu tabs = history.findViewById(R.id.tab_bookHistory);
        // The right tab shows the handled bookings: four, now including the one just cancelled.
        tabs.getBtnRight().performClick();
        list = list(history, 4);
        String handled = rows(list);
        assertTrue(handled, handled.startsWith("旧衣物一包\n已取消\n") && handled.contains("旧冰箱一台\n已取消\n")
                && handled.contains("塑料瓶两袋\n已处理\n"));
        // Row 2, the third handled booking, is the plastic bottles one, which is gone after the
        // delete.
        longPress(list, 2);
        confirm("确定要删除这条记录吗？");
        confirm("记录已删除");
        list = list(history, 3);
        assertFalse(rows(list).contains("塑料瓶两袋"));

        // the server keeps both changes
        BookHistoryActivity again = Robolectric.buildActivity(BookHistoryActivity.class).setup().get();
        // A new history screen loads again from the server: one waiting, and three after switching
        // to handled.
        list(again, 1);
        ((TabMenu) again.findViewById(R.id.tab_bookHistory)).getBtnRight().performClick();
        list(again, 3);
        // a link without a message id opens the handled ones
        list(Robolectric.buildActivity(BookHistoryActivity.class, new Intent().setData(Uri.parse("message:x"))).setup().get(), 3);
    }

    @Test
    public void cancelAfterLoadingMoreShowsTheFirstPageWithoutTheBooking() throws Exception {
        // The login's session cookie is reused for the direct requests below.
        logIn("10001", "123456");
        // nine more waiting bookings through the server's API: eleven, two pages of ten
        for (int i = 1; i <= 9; i++) {
            // The booking is sent as URL-encoded JSON in the jsonData query parameter, by POST
            // with the session cookie.
            HttpURLConnection c = (HttpURLConnection) new URL(Urls.getURL_addBookOrder() + "?jsonData="
                    + URLEncoder.encode("{\"describe\":\"纸箱" + i + "\"}", "UTF-8")).openConnection();
            c.setRequestMethod("POST");
            c.setRequestProperty("Cookie", BaseActivity.sessionId);
            assertEquals(200, c.getResponseCode());
        }
        BookHistoryActivity history = Robolectric.buildActivity(BookHistoryActivity.class).setup().get();
        ListView list = history.findViewById(R.id.refreshListView_bookHistory);
        // Ten rows plus header and footer: the first page of ten.
        waitUntil("the first page", () -> list.getAdapter() != null && list.getAdapter().getCount() == 12);
        // a finger swipes up to the list's end: the second page is added and shown
        swipeToEnd(list);
        // Thirteen: the eleventh booking came with the second page.
        waitUntil("the second page", () -> list.getAdapter().getCount() == 13);
        swipeToEnd(list);
        // A second swipe brings the oldest booking, at the very end, into view.
        waitUntil("the last booking", () -> texts(list).contains("旧报纸和纸箱约10公斤"));

        // a finger presses the newest booking long: it is cancelled
        long t = SystemClock.uptimeMillis();
        // A touch down starts the press, then the screen's own long-click handler is called for
        // position 1, the newest booking.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        history.onItemLongClick(list, null, 1, list.getItemIdAtPosition(1));
        confirm("确定要取消这条预约吗？");
        confirm("预约已取消");
        // the list starts again at the first page, without the cancelled booking
        waitUntil("the first page again", () -> list.getAdapter().getCount() == 12
                && "纸箱8".equals(((BookHistoryItem) list.getItemAtPosition(1)).getDescribe()));
    }
}
