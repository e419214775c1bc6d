/*
 * Tests the About screen as reached from the main screen: its title, version text, feedback link
 * and back button, and the update check in two cases. With the server's data at the app's own
 * version the main screen stays silent and About answers with a toast; with a copy of the data
 * raised to version 2.0 the main screen offers it in a dialog and About's offer opens the
 * download. Each test runs against the fresh server AppTest starts and logs in through its logIn.
 */
package com.zenvonor.rrims.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.zenvonor.rrims.member.activities.AboutActivity;
import com.zenvonor.rrims.member.activities.FeedbackActivity;
import com.zenvonor.rrims.member.activities.MainActivity;
import com.zenvonor.rrims.member.widgets.CustomDialog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import memberserver.MemberServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AboutTest extends AppTest {

    /** Logs in and opens About as a member does: the My tab, then its About entry. */
    private static AboutActivity openAbout(MainActivity main) {
        // The About entry sits on the My tab, so that tab is tapped first.
        main.findViewById(R.id.layout_my_main).performClick();
        main.findViewById(R.id.tvAbout_my).performClick();
        // Robolectric records the started intent instead of launching it, so the About screen is
        // built from it here.
        Intent about = shadowOf(main).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
        return Robolectric.buildActivity(AboutActivity.class, about).setup().get();
    }

    private static MainActivity mainScreen() {
        // Member 10001 with this password must exist in the data file named by rrims.data.
        return Robolectric.buildActivity(MainActivity.class, logIn("10001", "123456")).setup().get();
    }

    @Test
    public void aboutShowsTheVersionAndOpensFeedback() {
        AboutActivity about = openAbout(mainScreen());
        assertEquals("关于", ((TextView) about.findViewById(R.id.tvTitle_topBar)).getText().toString());
        // The version name and code shown here match the versionCode 1 and versionName 1.0 that
        // the third test rewrites in the data.
        assertEquals("版本 1.0（1）", ((TextView) about.findViewById(R.id.tvVersionInfo_feedback)).getText().toString());

        about.findViewById(R.id.feedBackButtonLayout_feedback).performClick();
        assertEquals(FeedbackActivity.class.getName(),
                shadowOf(about).getNextStartedActivity().getComponent().getClassName());
        about.findViewById(R.id.ibtnLeft_topBar).performClick();
        // The top bar's left button finishes the screen rather than starting another.
        assertTrue(about.isFinishing());
    }

    @Test
    public void newestVersionIsSilentOnTheMainScreenAndToldOnAbout() {
        MainActivity main = mainScreen();
        // the main screen's check has been answered once the home tips are there
        waitUntil("the main screen's requests", () -> main.listData != null);
        // The wait above only shows the requests were answered; the extra time lets a late toast
        // or dialog appear before asserting none did.
        settle(300);
        assertNull(ShadowToast.getLatestToast());
        assertFalse(ShadowDialog.getLatestDialog() instanceof CustomDialog); // the login's progress at most

        AboutActivity about = openAbout(main);
        about.findViewById(R.id.checkUpdateButtonLayout_feedback).performClick();
        // A check started on About does report the up-to-date answer, as a toast, unlike the main
        // screen's.
        waitUntil("the answer", () -> ShadowToast.getLatestToast() != null);
        assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog() instanceof CustomDialog);
    }

    @Test
    public void newerVersionIsOfferedAndItsConfirmOpensTheDownload() throws Exception {
        // the server again, from a copy of its data that holds a newer version
        Path data = Files.createTempFile("member-server", ".json");
        // The replace matches only that exact spacing of the JSON; if the data file is written
        // differently nothing changes and the wait for the offer below times out.
        String seeded = Files.readString(Paths.get(System.getProperty("rrims.data")), StandardCharsets.UTF_8);
        Files.writeString(data, seeded.replace("\"versionCode\": 1, \"versionName\": \"1.0\"",
                "\"versionCode\": 2, \"versionName\": \"2.0\""), StandardCharsets.UTF_8);
        // Restarted on the same port so the app's URLs still reach it; the field now holds the new
        // server, which AppTest's stopServer stops after the test.
        server.stop();
        String host = System.getProperty("rrims.host");
        server = MemberServer.start(Integer.parseInt(host.substring(host.indexOf(':') + 1)), data.toString());
        // The copy is deleted once the server has started with it.
        Files.delete(data);

        MainActivity main = mainScreen();
        // The main screen checks for updates on its own and shows the offer in a CustomDialog.
        waitUntil("the main screen's offer", () -> ShadowDialog.getLatestDialog() instanceof CustomDialog);
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals("发现新版本 2.0", ((TextView) offer.findViewById(R.id.tvTitle_customDialog)).getText().toString());
        // The negative button only closes the offer; no download intent is started.
        offer.findViewById(R.id.btnNegative_customDialog).performClick();
        assertFalse(offer.isShowing());

        AboutActivity about = openAbout(main);
        about.findViewById(R.id.checkUpdateButtonLayout_feedback).performClick();
        // The dismissed offer may still be the latest dialog, so a different instance is required.
        waitUntil("About's offer", () -> ShadowDialog.getLatestDialog() instanceof CustomDialog
                && ShadowDialog.getLatestDialog() != offer);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive_customDialog).performClick();
        Intent download = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        // The download points at the server named by rrims.host, over plain http.
        assertEquals("http://" + host + "/rrimsPic/app/rrims-member-1.0.apk", download.getDataString());
    }
}
