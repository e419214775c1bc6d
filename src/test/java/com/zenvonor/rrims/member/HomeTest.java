/*
 * Checks the home tab of the main screen against the member server: the tips list, the wish
 * progress bar with its credit bubble, the activity banner, and the buttons that open other
 * screens. Before logging in, each test stores a credit value under the "credits" preferences, so
 * the bubble shows the gain since then. For member 10001 that gain is 255 − 200 = 55, and for
 * member 10002 it is 145 − 100 = 45. The first test also changes the wish list from DesireActivity
 * and waits for the home bar to follow. The second test shows a member with no wishes, then shows
 * that an unknown session sends the main screen back to login.
 */
package com.zenvonor.rrims.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvonor.rrims.member.activities.BookActivity;
import com.zenvonor.rrims.member.activities.CreditActivity;
import com.zenvonor.rrims.member.activities.CreditRankActivity;
import com.zenvonor.rrims.member.activities.DesireActivity;
import com.zenvonor.rrims.member.activities.LoginActivity;
import com.zenvonor.rrims.member.activities.MainActivity;
import com.zenvonor.rrims.member.activities.PromotionActivity;
import com.zenvonor.rrims.member.activities.base.BaseActivity;
import com.zenvonor.rrims.member.beans.TipInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class HomeTest extends AppTest {

    /**
     * Builds the main screen from the intent the login returned, so it starts with that member's
     * session.
     */
    private static MainActivity home(String memberId, String password) {
        return Robolectric.buildActivity(MainActivity.class, logIn(memberId, password)).setup().get();
    }

    /**
     * Started activities are taken from the shadow one at a time, so callers must take them in the
     * order the screens were opened.
     */
    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Relies on the click starting exactly one activity, whose class name is returned for
     * comparison.
     */
    private static String opened(Activity from, int id) {
        from.findViewById(id).performClick();
        return next(from).getComponent().getClassName();
    }

    /**
     * commit is synchronous, so the value is stored before the main screen is built and reads it.
     */
    private static void savedCredit(String credit) {
        RuntimeEnvironment.getApplication().getSharedPreferences("credits", Context.MODE_PRIVATE)
                .edit().putString("credits", credit).commit();
    }

    @Test
    public void homeShowsTipsBannerAndWishProgressAndOpensItsScreens() {
        savedCredit("200"); // the credit this phone saw at the last login; 张伟 has 255 now
        MainActivity main = home("10001", "123456");

        ListView tips = main.findViewById(R.id.lvTip_home);
        // The count includes one footer row, so eight tips make nine items.
        waitUntil("the tips", () -> tips.getAdapter() != null && tips.getCount() == 8 + 1); // + footer
        assertEquals("积分怎样兑换礼品", ((TipInfo) tips.getItemAtPosition(0)).getTipTitle());
        assertEquals("积分怎样兑换礼品\n阅读数：64\n", texts(tips.getChildAt(0)));

        // wishes: 60×1 + 12×2 + 90×1 = 174 credit wanted, 255 held: the bar stops at 100 %
        waitUntil("the wish list", () -> main.progressBarView.bubbleText == 55);
        assertEquals(3, main.desireInfos.size());
        assertEquals(100, main.progressBarView.newPercent);
        assertEquals("上次积分收益  55", ((TextView) main.findViewById(R.id.bubble)).getText().toString());

        // banner: three activities; the page shown opens the first one
        ViewPager pager = (ViewPager) ((ViewGroup) main.findViewById(R.id.viewpager)).getChildAt(0);
        // The banner pages get their tags only after the activity list arrives; tag "1" is the
        // first activity's id, as the extra checked below shows.
        waitUntil("the banner", () -> pager.findViewWithTag("1") != null);
        assertEquals(3, main.activityIds.size());
        pager.findViewWithTag("1").performClick();
        Intent promotion = next(main);
        assertEquals(PromotionActivity.class.getName(), promotion.getComponent().getClassName());
        assertEquals("1", promotion.getStringExtra("activityId"));

        // Each button is clicked on the same main screen, and the check relies on no other
        // activity being queued in between.
        assertEquals(CreditActivity.class.getName(), opened(main, R.id.btnMyCredit_home));
        assertEquals(CreditRankActivity.class.getName(), opened(main, R.id.btnMyRank_home));
        assertEquals(BookActivity.class.getName(), opened(main, R.id.btnBook_home));

        // two more 洗衣液 in the wish list: 255 / 294 → the bar on the home screen follows at 86 %
        main.findViewById(R.id.desireItem_home).performClick();
        Intent wishes = next(main);
        assertEquals(DesireActivity.class.getName(), wishes.getComponent().getClassName());
        Activity desire = Robolectric.buildActivity(DesireActivity.class, wishes).setup().get();
        TextView count = desire.findViewById(R.id.tvNum_desireItem);
        // A count of 1 means the wish list has loaded; that is the item the add button below
        // increases.
        waitUntil("the wish list", () -> "1".equals(count.getText().toString()));
        desire.findViewById(R.id.btnAdd_desireItem).performClick();
        // The first add is awaited before the second, so the two increases reach the server as
        // separate updates.
        waitUntil("one more", () -> "2".equals(count.getText().toString()));
        desire.findViewById(R.id.btnAdd_desireItem).performClick();
        // 255 × 100 / 294 is about 86.7, and the bar shows 86; this wait passes only if the home
        // screen picks up a change made in another activity.
        waitUntil("the bar", () -> main.progressBarView.newPercent == 86);
    }

    @Test
    public void noWishesDrawAnEmptyBarAndAnUnknownSessionReturnsToLogin() {
        savedCredit("100"); // 李娜 has 145
        MainActivity main = home("10002", "123456");
        waitUntil("the wish list", () -> main.progressBarView.bubbleText == 45);
        // With no wishes the list stays null rather than empty, and the bar is drawn at zero.
        assertNull(main.desireInfos);
        assertEquals(0, main.progressBarView.newPercent);
        assertEquals("上次积分收益  45", ((TextView) main.findViewById(R.id.bubble)).getText().toString());

        // A session the server doesn't know, together with an empty intent, makes the new main
        // screen's first request be refused.
        BaseActivity.sessionId = "JSESSIONID=UNKNOWN";
        MainActivity again = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        // When refused, the screen finishes itself and starts the login screen, with the toast
        // checked below.
        waitUntil("the way back to login", again::isFinishing);
        assertEquals(LoginActivity.class.getName(), next(again).getComponent().getClassName());
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
    }
}
