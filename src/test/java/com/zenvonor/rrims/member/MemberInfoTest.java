/*
 * Tests the member information screen. It covers the eight rows, editing fields through
 * EditMemberInfoActivity, choosing the sex in an alert dialog, uploading a face picture through
 * the gallery and crop intents, and the QR code on the member card. The tall-screen qualifier
 * keeps all eight rows laid out, because tapRow waits for eight children and picks a row by its
 * index. Edits are driven by hand. The test takes the intent MemberActivity started for a result,
 * runs the editor, and hands the editor's result back with receiveResult. The main screen's
 * controller is kept in a field, so a test can destroy it and check what a fresh start loads from
 * the server.
 */
package com.zenvonor.rrims.member;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.zenvonor.rrims.member.activities.EditMemberInfoActivity;
import com.zenvonor.rrims.member.activities.LoginActivity;
import com.zenvonor.rrims.member.activities.MainActivity;
import com.zenvonor.rrims.member.activities.MemberActivity;
import com.zenvonor.rrims.member.utils.Urls;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A tall screen, so that all eight member rows are laid out. */
@Config(qualifiers = "h1600dp")
public class MemberInfoTest extends AppTest {

    /**
     * Kept as a controller rather than an activity so that a test can destroy the main screen.
     */
    private ActivityController<MainActivity> main;

    /** Logs in and opens the member screen from the edit button of the "my" tab. */
    private MemberActivity openFromMyTab() {
        // The member screen is reached from the "my" tab, so that tab is opened before the member
        // info button is clicked.
        main = Robolectric.buildActivity(MainActivity.class, logIn("10001", "123456")).setup();
        main.get().findViewById(R.id.layout_my_main).performClick();
        settle(50);
        main.get().findViewById(R.id.memberInfo_my).performClick();
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        // The intent the click recorded is replayed, so the member screen gets whatever extras the
        // tab passed.
        return Robolectric.buildActivity(MemberActivity.class, next).setup().get();
    }

    private static String rows(MemberActivity member) {
        return texts(member.findViewById(R.id.ListView_memberInfo));
    }

    private static void tapRow(MemberActivity member, int row) {
        ListView list = member.findViewById(R.id.ListView_memberInfo);
        // A ListView has children only for rows laid out on screen, so the index is the row's
        // position; the wait also covers the member data arriving.
        waitUntil("the rows", () -> list.getChildCount() == 8);
        list.getChildAt(row).performClick();
    }

    /** Taps a row and types the value into the editor it opens; returns the editor. */
    private static EditMemberInfoActivity edit(MemberActivity member, int row, String value) {
        tapRow(member, row);
        // peek leaves the recorded intent in the queue, so the caller can still take it later with
        // getNextStartedActivityForResult.
        Intent intent = shadowOf(member).peekNextStartedActivityForResult().intent;
        EditMemberInfoActivity edit = Robolectric.buildActivity(EditMemberInfoActivity.class, intent).setup().get();
        ((EditText) edit.findViewById(R.id.etContent_editMemberInfo)).setText(value);
        // The top bar's right button confirms the typed value; the tests below check whether the
        // editor accepts it.
        edit.findViewById(R.id.tvRight_topBar).performClick();
        return edit;
    }

    @Test
    public void editedFieldAndChosenSexAreSavedOnTheServer() {
        MemberActivity member = openFromMyTab();
        String shown = rows(member);
        // Each value must be followed by a newline, which means it has to end the text of some
        // row.
        for (String value : new String[]{"张伟", "男", "13800010001", "zhangwei@example.com", "LY0010001",
                "3栋2单元501", "绿源小区3栋2单元501", "绿源社区回收服务站"}) {
            assertTrue(shown, shown.contains(value + "\n"));
        }

        EditMemberInfoActivity edit = edit(member, 0, "张伟强");
        // This takes the same recorded intent that edit only peeked at.
        IntentForResult sent = shadowOf(member).getNextStartedActivityForResult();
        assertEquals("更改姓名", sent.intent.getStringExtra("TitleText"));
        assertEquals("张伟", sent.intent.getStringExtra("contentText"));
        assertEquals(20, sent.intent.getIntExtra("textMaxLength", 0));
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        // The editor's result is handed to the member screen by hand, since the two activities are
        // built separately.
        shadowOf(member).receiveResult(sent.intent, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        waitUntil("the saved name", () -> rows(member).startsWith("姓        名\n张伟强\n"));
        assertEquals("更新成功", ShadowToast.getTextOfLatestToast());
        // The main screen is still alive, and its "my" tab shows the new name too.
        assertEquals("张伟强", ((TextView) main.get().findViewById(R.id.memberName_my)).getText().toString());

        // 取消 keeps the stored sex, and 确定 untouched next time saves the sex shown ticked
        tapRow(member, 1);
        // clickOnItem(1) marks the second option, but the negative button then discards it.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        tapRow(member, 1);
        ShadowToast.reset();
        // Confirming without a new choice saves the option still ticked, the stored male value,
        // and the server answers with success.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("the kept sex", () -> "更新成功".equals(ShadowToast.getTextOfLatestToast())
                && rows(member).contains("性        别\n男\n"));

        tapRow(member, 1);
        AlertDialog sex = ShadowAlertDialog.getLatestAlertDialog();
        // Item 1 is the female option, as the row check below shows.
        shadowOf(sex).clickOnItem(1);
        sex.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("the chosen sex", () -> rows(member).contains("性        别\n女\n"));

        // after leaving the app the next start logs in again and gets the member from the server
        main.destroy();
        // With the main screen destroyed, a new login screen logs in again from the saved
        // password.
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        waitUntil("the new login", () -> shadowOf(login).getNextStartedActivity() != null);
        // A MemberActivity built without extras still shows the member as loaded after the new
        // login.
        String again = rows(Robolectric.buildActivity(MemberActivity.class).setup().get());
        assertTrue(again, again.contains("张伟强\n") && again.contains("女\n"));
    }

    @Test
    public void uploadedFaceIsStoredServedAndShownAndTheCardShowsItsQrCode() throws Exception {
        MemberActivity member = openFromMyTab();
        member.findViewById(R.id.faceImage_memberinfo).performClick();
        ListView choices = ShadowDialog.getLatestDialog().findViewById(R.id.lvItems_customDialog);
        choices.performItemClick(null, 0, 0); // 选择本地图片
        // Choosing the first item starts a content-picking intent for a result, rather than a
        // specific activity.
        IntentForResult gallery = shadowOf(member).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());

        File picked = new File(member.getCacheDir(), "picked.jpg");
        // A 40×30 picture is written to stand for the gallery's pick; its width identifies it in
        // the face view later.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", picked);
        shadowOf(member).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // the crop screen writes its picture where it was told to
        IntentForResult crop = shadowOf(member).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        // The crop intent names its output file in EXTRA_OUTPUT, so copying the pick there does
        // the crop screen's part.
        File cropped = new File(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        Files.copy(picked.toPath(), cropped.toPath());
        // A null data intent is enough here, since the picture is read from the output file.
        shadowOf(member).receiveResult(crop.intent, Activity.RESULT_OK, null);

        waitUntil("the upload", () -> "头像上传成功".equals(ShadowToast.getTextOfLatestToast()));
        String image = member.getMember().getImage();
        // The server stores the upload under a new name, different from the member's first one.
        assertNotEquals("10001face.jpg", image);
        try (InputStream served = new URL(Urls.getURL_getFaceImage() + image).openStream()) {
            // The served bytes equal the copied file's bytes, so the upload is stored and served
            // unchanged.
            assertArrayEquals(Files.readAllBytes(picked.toPath()), served.readAllBytes());
        }
        ImageView face = member.findViewById(R.id.faceImage_memberinfo);
        // Width 40 tells the new face apart from whatever bitmap the view showed before.
        waitUntil("the new face", () -> face.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) face.getDrawable()).getBitmap().getWidth() == 40);

        member.findViewById(R.id.barcode_memberinfo).performClick();
        FrameLayout card = ShadowDialog.getLatestDialog().findViewById(R.id.flContent_customDialog);
        Bitmap qr = ((BitmapDrawable) ((ImageView) card.getChildAt(0)).getDrawable()).getBitmap();
        // The QR bitmap is 600 pixels high and is read below as a 600 by 600 square.
        assertEquals(600, qr.getHeight());
        int[] pixels = new int[600 * 600];
        qr.getPixels(pixels, 0, 600, 0, 0, 600, 600);
        // ZXing turns the ARGB pixels into a binary image for QRCodeReader; decode throws if it
        // finds no code, and that fails the test.
        BinaryBitmap read = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(600, 600, pixels)));
        assertEquals("6900010001", new QRCodeReader().decode(read).getText());
    }

    @Test
    public void editorRefusesWrongPhoneAndEmailAndGoingBackChangesNothing() {
        logIn("10001", "123456");
        MemberActivity member = Robolectric.buildActivity(MemberActivity.class).setup().get();
        // A seven-digit number is refused and the editor stays open.
        EditMemberInfoActivity phone = edit(member, 2, "1380001");
        assertEquals("请填写正确的手机号", ShadowToast.getTextOfLatestToast());
        assertFalse(phone.isFinishing());
        // The phone editor's intent is removed from the queue, so the next edit peeks at the email
        // editor's intent.
        shadowOf(member).getNextStartedActivityForResult();

        EditMemberInfoActivity email = edit(member, 3, "zhangwei.example.com");
        assertEquals("请填写正确的邮箱地址", ShadowToast.getTextOfLatestToast());
        // The top bar's left button leaves the editor with RESULT_CANCELED and no new value.
        email.findViewById(R.id.ibtnLeft_topBar).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(email).getResultCode());
        IntentForResult sent = shadowOf(member).getNextStartedActivityForResult();
        // A cancelled result with no data is delivered, and the email row must stay as it was.
        shadowOf(member).receiveResult(sent.intent, Activity.RESULT_CANCELED, null);
        settle(200);
        assertTrue(rows(member).contains("zhangwei@example.com\n"));
    }
}
