/*
 * Opens promotion detail screens from the home banner and checks each one's name, date range,
 * state picture and content, and how links in that content are handled. open builds MainActivity
 * once per test, keeps it in the main field and reuses it, so later calls tap other banner pages
 * on the same screen. Expected dates come from day, so they sit at fixed offsets from the day the
 * test runs. The last test overwrites BaseActivity.sessionId to show that an unknown session
 * leaves the detail empty.
 */
package com.zenvonor.rrims.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvonor.rrims.member.activities.MainActivity;
import com.zenvonor.rrims.member.activities.PromotionActivity;
import com.zenvonor.rrims.member.activities.WebViewActivity;
import com.zenvonor.rrims.member.activities.base.BaseActivity;

import java.time.LocalDate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class PromotionTest extends AppTest {

    /**
     * Null until the first open in a test. JUnit makes a new instance for each test, so each test
     * logs in once.
     */
    private MainActivity main;

    /** Taps the home banner page of the activity and opens the promotion screen it asks for. */
    private PromotionActivity open(String activityId) {
        if (main == null) {
            main = Robolectric.buildActivity(MainActivity.class, logIn("10001", "123456")).setup().get();
        }
        // Banner pages are children of the pager's first child and are found by a tag equal to the
        // activity id.
        ViewGroup pager = (ViewGroup) ((ViewGroup) main.findViewById(R.id.viewpager)).getChildAt(0);
        // Polled because the banner pages appear only after the home screen's data arrives.
        waitUntil("the banner", () -> pager.findViewWithTag(activityId) != null);
        pager.findViewWithTag(activityId).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(PromotionActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(PromotionActivity.class, intent).setup().get();
    }

    private static String shown(PromotionActivity promotion) {
        TextView name = promotion.findViewById(R.id.tvActivityName);
        // An empty name means the detail has not arrived yet.
        waitUntil("the promotion", () -> name.getText().length() > 0);
        return name.getText() + "\n" + ((TextView) promotion.findViewById(R.id.tvActivityTime)).getText();
    }

    private static int statePicture(PromotionActivity promotion) {
        ImageView state = promotion.findViewById(R.id.ivActivityState);
        // Returns the resource id the state drawable was made from, so it can be compared with
        // R.drawable ids.
        return shadowOf(state.getDrawable()).getCreatedFromResId();
    }

    private static String day(int daysFromToday) {
        // LocalDate.toString gives yyyy-MM-dd, and negative offsets give past days.
        return LocalDate.now().plusDays(daysFromToday).toString();
    }

    @Test
    public void bannerOpensTheGoingPromotionAndItsLinkOpensInTheWebScreen() {
        PromotionActivity promotion = open("1");
        // Started 5 days ago and ending in 9 days, so the promotion is running and shows the going
        // picture.
        assertEquals("旧衣回收周\n活动时间：" + day(-5) + " 至 " + day(9), shown(promotion));
        assertEquals(R.drawable.pic_is_going, statePicture(promotion));
        WebView content = promotion.findViewById(R.id.wvPromotion);
        // The content is loaded as HTML data rather than a URL, so the link is taken from the last
        // loaded data.
        String html = shadowOf(content).getLastLoadData().data;
        assertTrue(html.contains("每交回一包旧衣物可得<b>10积分</b>"));
        tappedPictureOpensBig(promotion, content);

        // a tapped link in the content does not leave the detail: the web screen opens it
        Matcher link = Pattern.compile("href=\"([^\"]+)\"").matcher(html);
        assertTrue(link.find());
        // true means the detail view does not load the link itself; the web screen is started for
        // it instead.
        assertTrue(shadowOf(content).getWebViewClient().shouldOverrideUrlLoading(content, link.group(1)));
        Intent web = shadowOf(promotion).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(WebViewActivity.class, web).setup().get();
        WebView more = page.findViewById(R.id.wvMore);
        assertEquals("http://www.example.com/rrims/clothes-points.html", shadowOf(more).getLastLoadedUrl());
        // links inside the web screen stay in it
        shadowOf(more).getWebViewClient().shouldOverrideUrlLoading(more, "http://www.example.com/next.html");
        // Inside the web screen the link loads in place, so no new activity is started.
        assertEquals("http://www.example.com/next.html", shadowOf(more).getLastLoadedUrl());
        assertNull(shadowOf(page).getNextStartedActivity());

        // The top bar's left button closes the detail.
        promotion.findViewById(R.id.ibtnLeft_topBar).performClick();
        assertTrue(promotion.isFinishing());
    }

    @Test
    public void overAndNotStartedPromotionsShowTheirStateAndAnEndedSessionShowsNothing() {
        PromotionActivity over = open("2");
        // It ended 15 days ago, so the state picture shows it is over.
        assertEquals("环保知识问答\n活动时间：" + day(-45) + " 至 " + day(-15), shown(over));
        assertEquals(R.drawable.pic_is_gone, statePicture(over));

        PromotionActivity coming = open("3");
        // It starts in 7 days, so the state picture shows it has not started.
        assertEquals("植树节积分加倍\n活动时间：" + day(7) + " 至 " + day(14), shown(coming));
        assertEquals(R.drawable.pic_not_start, statePicture(coming));

        BaseActivity.sessionId = "JSESSIONID=ENDED"; // the server no longer knows the session
        // The banner is still on the same main screen, so page 1 is tapped again, this time with
        // the ended session.
        PromotionActivity refused = open("1");
        waitUntil("the refusal", () -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        // The name stays empty, so nothing from the refused request reached the screen.
        assertEquals("", ((TextView) refused.findViewById(R.id.tvActivityName)).getText().toString());
    }
}
