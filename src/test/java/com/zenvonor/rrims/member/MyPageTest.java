/*
 * Covers the "my" tab of the main screen: the member's name, face picture and unread badge, the
 * screen each entry opens, and logging out. myPage builds MainActivity from the login intent and
 * waits for the tab's fragment before any test touches its views. The log-out test runs in order:
 * a cancelled dialog must leave everything as it was, and a confirmed one must finish the screen
 * and open login. Then a fresh login screen and a fresh main screen are built to show that the
 * saved password and the session no longer work.
 */
package com.zenvonor.rrims.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvonor.rrims.member.activities.AboutActivity;
import com.zenvonor.rrims.member.activities.BookHistoryActivity;
import com.zenvonor.rrims.member.activities.CreditActivity;
import com.zenvonor.rrims.member.activities.CreditRankActivity;
import com.zenvonor.rrims.member.activities.LoginActivity;
import com.zenvonor.rrims.member.activities.MainActivity;
import com.zenvonor.rrims.member.activities.MemberActivity;
import com.zenvonor.rrims.member.activities.MemberMessageActivity;
import com.zenvonor.rrims.member.activities.UpdatePasswordActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MyPageTest extends AppTest {

    /** Logs in and taps the "my" tab. */
    private MainActivity myPage(String memberId, String password) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, logIn(memberId, password)).setup().get();
        main.findViewById(R.id.layout_my_main).performClick();
        // Polled, since the fragment is not yet visible straight after the click.
        waitUntil("the my page", () -> main.myFragment.isVisible());
        return main;
    }

    /** The unread badge BadgeView lays over the message button. */
    private static View badge(MainActivity main) {
        // Relies on the badge being the second child of the message button's parent.
        return ((ViewGroup) main.findViewById(R.id.ibtnMessage_my).getParent()).getChildAt(1);
    }

    private static String opened(Activity from, int id) {
        from.findViewById(id).performClick();
        // Each call consumes the next started intent, so it must follow its own tap directly, as
        // the calls below do.
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void myPageShowsNameFaceUnreadBadgeAndOpensItsScreens() {
        MainActivity main = myPage("10001", "123456");
        assertEquals("张伟", ((TextView) main.findViewById(R.id.memberName_my)).getText());
        waitUntil("the unread badge", () -> badge(main).getVisibility() == View.VISIBLE); // 5 unread
        // The wait below relies on getCreatedFromResId returning -1 for a drawable not built from
        // a resource. A downloaded bitmap therefore passes, and the default resource picture does
        // not.
        ImageView face = main.findViewById(R.id.faceImageView_my);
        // the uploaded face from the server replaces the default picture
        waitUntil("the uploaded face", () -> shadowOf(face.getDrawable()).getCreatedFromResId() == -1);

        // the face opens big in a popup
        face.performClick();
        // The popup is found through the application shadow, since it is neither a dialog nor a
        // started activity.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());

        // Started activities are only recorded, not launched, so the tab stays in front and each
        // entry can be tapped in turn.
        assertEquals(MemberActivity.class.getName(), opened(main, R.id.memberInfo_my));
        assertEquals(MemberMessageActivity.class.getName(), opened(main, R.id.ibtnMessage_my));
        assertEquals(CreditActivity.class.getName(), opened(main, R.id.myCredits_my));
        assertEquals(CreditRankActivity.class.getName(), opened(main, R.id.myRank_my));
        assertEquals(BookHistoryActivity.class.getName(), opened(main, R.id.tvBookHistory_my));
        assertEquals(UpdatePasswordActivity.class.getName(), opened(main, R.id.updatePassword_my));
        assertEquals(AboutActivity.class.getName(), opened(main, R.id.tvAbout_my));
    }

    @Test
    public void memberWithoutFaceSeesTheDefaultPictureOfHerSex() {
        MainActivity main = myPage("10002", "123456");
        // Member 10002 has no uploaded face, so the picture stays the resource default, checked
        // exactly against pic_default_woman.
        assertEquals(R.drawable.pic_default_woman,
                shadowOf(((ImageView) main.findViewById(R.id.faceImageView_my)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void logOutAsksFirstThenEndsTheSessionOnTheServer() {
        MainActivity main = myPage("10001", "123456");
        main.findViewById(R.id.exitLogin_my).performClick();
        // The custom dialog is found as the latest dialog; its message and buttons use the
        // customDialog ids.
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("确定退出登录吗", ((TextView) ask.findViewById(R.id.tvMessage_customDialog)).getText());
        ask.findViewById(R.id.btnNegative_customDialog).performClick();
        assertFalse(ask.isShowing());
        // Waits so that any log-out set off by the cancel would have time to show as finishing or
        // as a started activity.
        settle(200);
        assertFalse(main.isFinishing());
        assertNull(shadowOf(main).getNextStartedActivity());

        main.findViewById(R.id.exitLogin_my).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive_customDialog).performClick();
        // Polled, since the screen finishes only after work that follows the confirm.
        waitUntil("the way back to login", main::isFinishing);
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals("您已退出登录", ShadowToast.getTextOfLatestToast());

        // the saved password is gone: the login screen waits for the form
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Gives an automatic login time to start; none may start, because the saved password was
        // cleared.
        settle(300);
        assertNotNull(login.findViewById(R.id.btnLogin_login));
        assertNull(shadowOf(login).getNextStartedActivity());
        // and the server no longer knows the session
        MainActivity again = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        waitUntil("the refusal", again::isFinishing);
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
    }
}
