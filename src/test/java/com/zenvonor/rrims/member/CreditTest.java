package com.zenvonor.rrims.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvonor.rrims.member.activities.CreditActivity;
import com.zenvonor.rrims.member.activities.CreditDetailsActivity;
import com.zenvonor.rrims.member.activities.MainActivity;
import com.zenvonor.rrims.member.activities.base.BaseActivity;
import com.zenvonor.rrims.member.widgets.linechart.GraphView;
import com.zenvonor.rrims.member.widgets.linechart.GraphViewDataInterface;
import com.zenvonor.rrims.member.widgets.linechart.LineGraphView;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class CreditTest extends AppTest {

    /** Logs in and taps "my credit" on the My tab of the main screen; returns the intent it starts. */
    private static Intent openFromMyTab(String memberId, String password) {
        Activity main = Robolectric.buildActivity(MainActivity.class, logIn(memberId, password)).setup().get();
        main.findViewById(R.id.layout_my_main).performClick();
        main.findViewById(R.id.myCredits_my).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    /** The points of each series the chart holds. */
    private static List<Object> series(GraphView chart) {
        // Reads the chart's private "series" field. Like "values" below, it breaks if the field is
        // renamed.
        return ReflectionHelpers.getField(chart, "series");
    }

    private static GraphViewDataInterface[] points(Object series) {
        return ReflectionHelpers.getField(series, "values");
    }

    @Test
    public void memberSeesCreditsWeekChartAndIncomeAndOpensDetails() {
        Intent intent = openFromMyTab("10001", "123456");
        assertEquals(CreditActivity.class.getName(), intent.getComponent().getClassName());
        Activity credit = Robolectric.buildActivity(CreditActivity.class, intent).setup().get();
        TextView current = credit.findViewById(R.id.tvCurrentCredit_credit);
        TextView income = credit.findViewById(R.id.tvIncome_credit);
        waitUntil("the credit info", () -> current.getText().length() > 0);
        assertEquals("255", current.getText().toString());
        assertEquals("510", ((TextView) credit.findViewById(R.id.tvHistoryCredit_credit)).getText().toString());
        // the week's income counts up to the sum of the seven days
        waitUntil("the week's income", () -> "87".equals(income.getText().toString()));

        // the chart sits on top of the credit layout with one line of the seven days, oldest first
        LinearLayout layout = credit.findViewById(R.id.creditLayout_credit);
        // The chart is inserted as child 0, above the rest of the layout.
        assertTrue(layout.getChildAt(0) instanceof LineGraphView);
        GraphView chart = (GraphView) layout.getChildAt(0);
        assertEquals(1, series(chart).size());
        GraphViewDataInterface[] week = points(series(chart).get(0));
        long[] credits = {20, 8, 0, 35, 0, 14, 10};
        LocalDate today = LocalDate.now();
        for (int i = 0; i < 7; i++) {
            assertEquals(credits[i], (long) week[i].getY());
            // Each x is local midnight, 6 - i days back: i = 0 is six days ago and i = 6 is today.
            assertEquals(today.minusDays(6 - i).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli(),
                    (long) week[i].getX());
        }
        // the y axis is rounded up to the next multiple of five above the top day (35)
        assertEquals(40.0, chart.getMaxY(), 0);

        credit.findViewById(R.id.ibtnShowDetails_credit).performClick();
        assertEquals(CreditDetailsActivity.class.getName(),
                shadowOf(credit).getNextStartedActivity().getComponent().getClassName());
        credit.findViewById(R.id.ibtnLeft_topBar).performClick();
        assertTrue(credit.isFinishing());
    }

    @Test
    public void returningReplacesTheLineAndAnUnknownSessionShowsTheServerMessage() {
        Intent intent = openFromMyTab("10001", "123456");
        ActivityController<CreditActivity> controller = Robolectric.buildActivity(CreditActivity.class, intent).setup();
        TextView income = controller.get().findViewById(R.id.tvIncome_credit);
        waitUntil("the week's income", () -> "87".equals(income.getText().toString()));
        // The same GraphView is kept across the reload, so only its series object may change.
        GraphView chart = (GraphView) ((LinearLayout) controller.get().findViewById(R.id.creditLayout_credit)).getChildAt(0);
        Object first = series(chart).get(0);

        // back from the details screen: reloaded, the new line replaces the old one, the axis stays
        controller.pause().resume();
        // This compares identity: a reload must put a new series object in place.
        waitUntil("the reload", () -> series(chart).get(0) != first);
        assertEquals(1, series(chart).size());
        // There is still one series of seven points, so the reload replaced the line instead of
        // appending to it.
        assertEquals(7, points(series(chart).get(0)).length);
        assertEquals(40.0, chart.getMaxY(), 0);

        // a session the server no longer knows: its message is shown and no numbers
        BaseActivity.sessionId = "JSESSIONID=gone";
        Activity again = Robolectric.buildActivity(CreditActivity.class).setup().get();
        waitUntil("the refusal", () -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().contains("登录"));
        assertEquals("", ((TextView) again.findViewById(R.id.tvCurrentCredit_credit)).getText().toString());
        // On refusal the income shows its starting 0 while the current credit stays empty.
        assertEquals("0", ((TextView) again.findViewById(R.id.tvIncome_credit)).getText().toString());
    }
}
