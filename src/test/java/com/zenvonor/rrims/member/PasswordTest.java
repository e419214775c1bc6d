/*
 * Tests the change-password screen. submit fills the old, new and confirm fields and taps the
 * top-bar control that sends them. One test changes member 10003's password through the my tab,
 * then follows three login-screen starts to show that the old password is refused and the new one
 * works. The other sends six forms that are refused on the device, each checked by its toast, and
 * then one the server refuses. Order matters in both, because each new login screen acts on
 * whatever password the step before left saved.
 */
package com.zenvonor.rrims.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.zenvonor.rrims.member.activities.LoginActivity;
import com.zenvonor.rrims.member.activities.MainActivity;
import com.zenvonor.rrims.member.activities.UpdatePasswordActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class PasswordTest extends AppTest {

    /**
     * All three fields are overwritten on every call, so values from an earlier form never carry
     * into the next one.
     */
    private static void submit(Activity screen, String old, String neu, String confirm) {
        ((EditText) screen.findViewById(R.id.etOldMemberPassword_updatePassword)).setText(old);
        ((EditText) screen.findViewById(R.id.etNewMemberPassword_updatePassword)).setText(neu);
        ((EditText) screen.findViewById(R.id.etOKMemberPassword_updatePassword)).setText(confirm);
        // The send control is the top bar's right text, not a button in the form.
        screen.findViewById(R.id.tvRight_topBar).performClick();
    }

    @Test
    public void changedPasswordLogsInAndTheOldOneIsRefused() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, logIn("10003", "654321")).setup();
        main.get().findViewById(R.id.layout_my_main).performClick();
        // A short settle lets the my tab attach before its button is looked up.
        settle(50);
        main.get().findViewById(R.id.updatePassword_my).performClick();
        Intent open = shadowOf(main.get()).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(UpdatePasswordActivity.class, open).setup().get();
        submit(screen, "654321", "777777", "777777");
        // Polled, since the screen finishes only after the change is answered.
        waitUntil("the change", screen::isFinishing);
        assertEquals("密码修改成功!请记住您的密码", ShadowToast.getTextOfLatestToast());

        // the saved password is forgotten: the next start shows the form, where the old one is refused
        main.destroy();
        // This new login screen finds no saved password and shows the form, so the old password
        // can be typed into it.
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.etPassword_login)).setText("654321");
        login.findViewById(R.id.btnLogin_login).performClick();
        EditText password = login.findViewById(R.id.etPassword_login);
        // A refusal shows as the field enabled again and emptied. Waiting on both avoids catching
        // the moment before the request is sent.
        waitUntil("the refusal", () -> password.isEnabled() && password.getText().length() == 0);
        // Only checks that the toast mentions the password, not its full text.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("密码"));
        assertNull(shadowOf(login).getNextStartedActivity());
        // the refused password was saved: the next start tries it, forgets it and shows the form
        Activity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Polled because this start first tries the saved, refused password and only then shows
        // the form.
        waitUntil("the form", () -> again.findViewById(R.id.etPassword_login) != null);
        ((EditText) again.findViewById(R.id.etPassword_login)).setText("777777");
        again.findViewById(R.id.btnLogin_login).performClick();
        // A started activity shows that the new password reached the main screen.
        waitUntil("the main screen", () -> shadowOf(again).getNextStartedActivity() != null);
    }

    @Test
    public void emptyOrMismatchedFieldsAndAWrongOldPasswordAreRefused() {
        logIn("10003", "654321");
        Activity screen = Robolectric.buildActivity(UpdatePasswordActivity.class).setup().get();
        // Each row holds the old, new and confirm texts and the expected toast. The six rows cover
        // each empty field, a new password under six characters, a new password equal to the old
        // one, and a confirm that does not match.
        String[][] refused = {
                {"", "777777", "777777", "请输入旧密码"},
                {"654321", "", "777777", "请输入新密码"},
                {"654321", "777777", "", "请输入确认密码"},
                {"654321", "123", "123", "新密码小于6位"},
                {"654321", "654321", "654321", "新密码与旧密码一致"},
                {"654321", "777777", "777778", "新密码与确认密码不一致"}};
        // The same screen is reused, so each refused submit must leave it open for the next.
        for (String[] form : refused) {
            submit(screen, form[0], form[1], form[2]);
            assertEquals(form[3], ShadowToast.getTextOfLatestToast());
        }
        // Gives any request set off by these forms time to finish the screen before the check that
        // it is still open.
        settle(200);
        assertFalse(screen.isFinishing());

        submit(screen, "000000", "777777", "777777");
        // This form passes every check on the device, so only the server can refuse it, because
        // the old password is wrong.
        waitUntil("the server's refusal", () -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // the screen stays, with the form as typed, to be mended and sent again
        assertFalse(screen.isFinishing());
        assertEquals("777777", ((EditText) screen.findViewById(R.id.etNewMemberPassword_updatePassword)).getText().toString());
        // the password is unchanged: the next start logs in with the saved one
        Activity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The automatic login with the saved 654321 shows that the refused change left the
        // password as it was.
        waitUntil("the automatic login", () -> shadowOf(again).getNextStartedActivity() != null);
    }
}
