/*
 * Runs the app once under Robolectric against a real member server started in the same JVM on the
 * port of rrims.host, with the data file named by rrims.data. The login screen is printed; with a
 * member id given, the login is filled and submitted, the main looper is pumped until the login
 * starts another activity, and that main screen is built from the started intent and printed.
 * Printing walks the view tree depth first and writes the text of each shown view, plus the latest
 * toast.
 */
package com.zenvonor.rrims.member;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvonor.rrims.member.activities.LoginActivity;
import com.zenvonor.rrims.member.activities.MainActivity;

import memberserver.MemberServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The README's start command: starts the member server of stubs/ on this machine, launches the
 * launcher activity under Robolectric (the app's host here) and prints what the screen shows.
 * Given -Dmember and -Dpassword it types them, taps the login button and prints the screen reached.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        String host = System.getProperty("rrims.host");
        // The port is whatever follows the first colon of rrims.host, e.g. "localhost:8080" gives
        // 8080.
        MemberServer server = MemberServer.start(Integer.parseInt(host.substring(host.indexOf(':') + 1)),
                System.getProperty("rrims.data"));
        // The server is stopped on every path out, including the early returns and failures.
        try {
            Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            print("LoginActivity", login);
            String member = System.getProperty("member");
            // Without -Dmember only the login screen is printed.
            if (member == null) {
                return;
            }
            ((EditText) login.findViewById(R.id.etMemberId_login)).setText(member);
            ((EditText) login.findViewById(R.id.etPassword_login)).setText(System.getProperty("password", ""));
            login.findViewById(R.id.btnLogin_login).performClick();
            Intent next = null;
            // Up to 500 rounds of settle(10), each adding at least one 10 ms sleep, so about five
            // seconds or more for the login's reply before giving up.
            for (int i = 0; i < 500 && next == null; i++) {
                settle(10);
                next = shadowOf(login).getNextStartedActivity();
            }
            // No activity was started, so the login did not go through; the login screen is
            // printed again, now with any toast it raised.
            if (next == null) {
                print("LoginActivity", login);
                return;
            }
            // Built from the captured intent so the main screen gets what the login passed on; the
            // 1500 ms lets its own requests come back before printing.
            Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
            settle(1500);
            print("MainActivity", main);
        } finally {
            server.stop();
        }
    }

    /** Runs the main looper for about the given time, so replies of the server reach the screen. */
    private static void settle(long millis) throws InterruptedException {
        // Replies are handled on other threads and posted to the main looper, so it is idled
        // repeatedly while time passes; the last idle runs what was posted during the final sleep.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void print(String name, Activity activity) {
        System.out.println("==== " + name + " shows:");
        printTexts(activity.getWindow().getDecorView());
        // This is the latest toast of the whole run, which can be one raised on an earlier screen.
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("  (toast) " + ShadowToast.getTextOfLatestToast());
        }
        System.out.println("====");
    }

    private static void printTexts(View view) {
        // isShown is false for a hidden view or one under a hidden ancestor, so the whole subtree
        // is skipped.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            String text = tv.getText().toString().trim();
            if (view instanceof EditText) {
                // Input fields are bracketed and show their hint while empty.
                System.out.println("  [" + (text.isEmpty() ? tv.getHint() : text) + "]");
            } else if (!text.isEmpty()) {
                // Line breaks with their surrounding spaces become " / " so each text prints on
                // one line.
                System.out.println("  " + text.replaceAll("\\s*\n\\s*", " / "));
            }
        }
        // Children are visited in order, so the output follows the layout's tree order.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
