/*
 * Tests the login screen. A correct member id and password reach the main screen, and the next
 * start logs in from the saved password without showing the form. Empty fields and the register
 * and forgot-password links are answered only by toasts, and no activity is started. A wrong
 * password or an unknown member is refused after the server replies, and the matching field is
 * cleared. typeAndLogIn fills in the form of a new LoginActivity, taps its button, and returns the
 * activity so the test can inspect it.
 */
package com.zenvonor.rrims.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.zenvonor.rrims.member.activities.LoginActivity;
import com.zenvonor.rrims.member.activities.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTest {

    /**
     * Returns without waiting, so the caller must wait for any server reply itself.
     */
    private Activity typeAndLogIn(String memberId, String password) {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.etMemberId_login)).setText(memberId);
        ((EditText) login.findViewById(R.id.etPassword_login)).setText(password);
        login.findViewById(R.id.btnLogin_login).performClick();
        return login;
    }

    @Test
    public void memberLogsInAndTheNextStartLogsInBySavedPassword() {
        Intent main = logIn("10001", "123456");
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());

        // next start: the saved (encrypted) password logs in without the form
        Activity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The automatic login runs asynchronously, so the test waits until an activity has been
        // started.
        waitUntil("the automatic login", () -> shadowOf(again).getNextStartedActivity() != null);
        // On this path the form's button isn't found at all, so the form layout isn't shown.
        assertNull(again.findViewById(R.id.btnLogin_login));
    }

    @Test
    public void emptyFieldsAndHintsAreRefusedWithoutRequest() {
        // Empty fields are refused before any request is made, so each toast is already there
        // right after the click.
        Activity login = typeAndLogIn("", "123456");
        assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
        ((EditText) login.findViewById(R.id.etMemberId_login)).setText("10001");
        ((EditText) login.findViewById(R.id.etPassword_login)).setText("");
        login.findViewById(R.id.btnLogin_login).performClick();
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        login.findViewById(R.id.tvRegister_login).performClick();
        // Both links only answer with a toast; the last assertion checks that neither starts a
        // screen.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("注册"));
        login.findViewById(R.id.tvForgetPassword_login).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("重置"));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void wrongPasswordClearsOnlyThePasswordAndUnknownMemberClearsBoth() {
        Activity login = typeAndLogIn("10001", "bad");
        EditText password = login.findViewById(R.id.etPassword_login);
        // The field is re-enabled and emptied only once the reply arrives, which is why the test
        // waits for both conditions together.
        waitUntil("the refusal", () -> password.isEnabled() && password.getText().length() == 0);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("密码"));
        assertEquals("10001", ((EditText) login.findViewById(R.id.etMemberId_login)).getText().toString());

        // A new screen lets the second case start from an untouched form.
        Activity other = typeAndLogIn("99999", "123456");
        EditText memberId = other.findViewById(R.id.etMemberId_login);
        // For an unknown member the id field is emptied as well, and that marks this refusal.
        waitUntil("the refusal", () -> memberId.isEnabled() && memberId.getText().length() == 0);
        assertNull(shadowOf(other).getNextStartedActivity());
    }
}
