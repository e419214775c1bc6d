/*
 * Drives the feedback screen end to end under Robolectric. A logged-in member opens it from the
 * About screen, fills in the content and telephone fields, and taps the top bar's right button.
 * One test checks the success path: a valid submission shows a CustomDialog with the thanks, and
 * confirming it closes the dialog and finishes the screen. The other checks that blank content and
 * three malformed numbers are refused by toast, with no dialog shown and the screen left open.
 * Both tests build on openFeedback and submit, so each starts from a fresh login and a fresh
 * activity.
 */
package com.zenvonor.rrims.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvonor.rrims.member.activities.AboutActivity;
import com.zenvonor.rrims.member.activities.FeedbackActivity;
import com.zenvonor.rrims.member.widgets.CustomDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class FeedbackTest extends AppTest {

    /** Logs in and opens the feedback screen from About, as a member does. */
    private static FeedbackActivity openFeedback() {
        // The log-in comes first so the screens built next have a session; the About activity is
        // built only to record the intent its feedback button starts.
        logIn("10001", "123456");
        Activity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        about.findViewById(R.id.feedBackButtonLayout_feedback).performClick();
        // The intent the About click recorded is replayed into a new FeedbackActivity, so whatever
        // extras it carries reach the screen as in the app.
        return Robolectric.buildActivity(FeedbackActivity.class, shadowOf(about).getNextStartedActivity()).setup().get();
    }

    /**
     * Both fields are set before the click because the send action reads them at that moment.
     */
    private static void submit(Activity feedback, String content, String tel) {
        ((EditText) feedback.findViewById(R.id.etContent_feedback)).setText(content);
        ((EditText) feedback.findViewById(R.id.etTel_feedback)).setText(tel);
        // The send action lives in the shared top bar, not in the form itself.
        feedback.findViewById(R.id.tvRight_topBar).performClick();
    }

    @Test
    public void feedbackIsSentAndThanked() {
        FeedbackActivity feedback = openFeedback();
        assertEquals("意见反馈", ((TextView) feedback.findViewById(R.id.tvTitle_topBar)).getText().toString());
        EditText tel = feedback.findViewById(R.id.etTel_feedback);
        assertEquals("13800010001", tel.getText().toString()); // the member's own telephone

        // The prefilled number is sent back unchanged, so only the content decides whether this
        // submission is valid.
        submit(feedback, "周末回收站能多开一小时吗？", tel.getText().toString());
        // The dialog appears only after the server replies, so the test waits rather than
        // asserting at once; the instanceof check skips any other kind of dialog shown earlier.
        waitUntil("the thanks", () -> ShadowDialog.getLatestDialog() instanceof CustomDialog);
        Dialog thanks = ShadowDialog.getLatestDialog();
        assertEquals("感谢您的反馈，我们会尽快处理！",
                ((TextView) thanks.findViewById(R.id.tvMessage_customDialog)).getText().toString());
        thanks.findViewById(R.id.btnPositive_customDialog).performClick();
        settle(0);
        assertFalse(thanks.isShowing());
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void emptyContentAndBadPhoneAreRefused() {
        FeedbackActivity feedback = openFeedback();
        // Content of spaces only is refused with the same toast as empty content.
        submit(feedback, "   ", "13800010001");
        assertEquals("请填写意见内容", ShadowToast.getTextOfLatestToast());

        String badPhone = "请填写正确的手机号，方便工作人员联系到您了解具体情况";
        // The empty number, a number one digit short of eleven, and an eleven-digit number
        // starting with 2 are each refused with the same message.
        for (String tel : new String[]{"", "1380001000", "23800010001"}) {
            // Resetting first makes each assertion see this attempt's toast, not the one left by
            // the previous pass.
            ShadowToast.reset();
            submit(feedback, "周末回收站能多开一小时吗？", tel);
            assertEquals(badPhone, ShadowToast.getTextOfLatestToast());
        }
        // After a pause, the absence of a thanks dialog and of finishing shows that none of the
        // refused submissions went through.
        settle(200);
        assertFalse(ShadowDialog.getLatestDialog() instanceof CustomDialog);
        assertFalse(feedback.isFinishing());
    }
}
