package com.zenvonor.rrims.member;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenvonor.rrims.member.activities.LoginActivity;
import com.zenvonor.rrims.member.activities.MainActivity;
import com.zenvonor.rrims.member.activities.base.BaseActivity;
import com.zenvonor.rrims.member.utils.Urls;
import com.zenvonor.rrims.member.widgets.RefreshListView;

import java.util.function.BooleanSupplier;

import memberserver.MemberServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

/**
 * Base of the app's tests: a fresh member server of stubs/ for each test, on the host that
 * rrims.host names, and helpers that let the server's replies reach the main thread.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Not final: a test may stop it and start another, and stopServer then stops whichever is
     * current.
     */
    protected MemberServer server;

    @Before
    public void startServer() throws Exception {
        String host = System.getProperty("rrims.host");
        // Only the port after the colon of rrims.host is used; the server runs on this machine.
        server = MemberServer.start(Integer.parseInt(host.substring(host.indexOf(':') + 1)),
                System.getProperty("rrims.data"));
        // Static state of the screens; resetting it keeps a test from seeing the session or main
        // screen of an earlier one.
        BaseActivity.sessionId = null;
        BaseActivity.gain = 0L;
        BaseActivity.mainActivity = null;
        MainActivity.isActive = false;
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds, or fails after five seconds. */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        // Wall-clock time: replies come from real threads, not from Robolectric's clock.
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            // Checked after each idle, and once more after the deadline passes before failing, so
            // a condition already true costs one idle.
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                // The sleep lets the app's and the server's threads post their replies to the main
                // looper.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper for the given time, for replies that change nothing one can wait on. */
    protected static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        // do-while: even 0 ms runs the looper at least once.
        do {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        } while (System.currentTimeMillis() < end);
        // A last idle picks up what was posted during the final sleep.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs in from the login screen as a member does and returns the intent it starts. */
    protected static Intent logIn(String memberId, String password) {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.etMemberId_login)).setText(memberId);
        ((EditText) login.findViewById(R.id.etPassword_login)).setText(password);
        login.findViewById(R.id.btnLogin_login).performClick();
        // An array, because the lambda can only capture an effectively final local;
        // getNextStartedActivity hands each intent out once, so the one seen in the wait is kept.
        Intent[] next = new Intent[1];
        waitUntil("the main screen", () -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
        // A login that reached the next screen has to have stored its session.
        assertNotNull(BaseActivity.sessionId);
        return next[0];
    }

    /** Taps a picture in the screen's web content: it opens big in a popup, loaded from the server. */
    protected static void tappedPictureOpensBig(Activity screen, WebView content) {
        // The shadow WebView does not hit-test content, so it is told an image at this address
        // lies under the finger.
        shadowOf(content).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE,
                Urls.getURL_getHeadImage() + "activity/clothes_week.jpg"));
        // Down, then up 10 ms later at the same point: a tap, not a long press.
        content.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        content.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 5, 5, 0));
        PopupWindow big = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(big != null && big.isShowing());
        ImageView picture = big.getContentView().findViewById(R.id.popupImage);
        // The screen shows errorImage when a load fails, so only a different bitmap counts as
        // loaded.
        Bitmap failed = ReflectionHelpers.getField(screen, "errorImage");
        waitUntil("the big picture", () -> picture.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) picture.getDrawable()).getBitmap() != failed);
        // Dismissed so the popup does not stay as the latest one for later checks.
        big.dismiss();
    }

    /** A finger slowly swipes the list up, again until its end shows, and lifts. */
    protected static void swipeToEnd(ListView list) {
        int swipe = 0;
        // At most five swipes, for a list whose end does not show after the first.
        do {
            long t = SystemClock.uptimeMillis();
            // From 10 px above the bottom, in 20 px steps a second apart, so the list scrolls
            // without a fling: height 500 starts at 490 and ends at 10 after 24 moves.
            int y = list.getHeight() - 10;
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
            for (int i = 1; y > 20; i++) {
                y -= 20;
                list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 1000, MotionEvent.ACTION_MOVE, 100, y, 0));
            }
            // The lift comes a minute after the down, long after the last move.
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 60000, MotionEvent.ACTION_UP, 100, y, 0));
        } while (++swipe < 5 && list.getLastVisiblePosition() < list.getCount() - 1);
    }

    /** The list reports that its end shows and that its scroll came to rest. */
    protected static void scrollToBottom(RefreshListView list) {
        // Calls the list's scroll callbacks directly: visible count equal to the item count means
        // the last item shows.
        list.onScroll(list, 0, list.getCount(), list.getCount());
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** A load-more with a session the server no longer knows is refused; the session is then put back. */
    protected static void refusedLoadMore(RefreshListView list) {
        String session = BaseActivity.sessionId;
        // A session the server does not know, so it refuses the load-more.
        BaseActivity.sessionId = "JSESSIONID=ENDED";
        scrollToBottom(list);
        waitUntil("the refusal", () -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        // Put back only after the refusal; if the wait times out, the next test's startServer
        // clears the session anyway.
        BaseActivity.sessionId = session;
    }

    /** The texts of the shown views under the given one, one line each. */
    protected static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // A hidden view is skipped with its children; every shown TextView adds a line, even an
        // empty one, and fields give their text, not their hint.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
