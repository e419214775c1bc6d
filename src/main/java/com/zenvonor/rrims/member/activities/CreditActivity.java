/*
 * Shows the member's current and historical credit, a line chart of the week's daily credits, and
 * a week total that counts up on screen. initView builds and styles the chart once. Every onResume
 * then posts a session request. Its success callback refills the text views, replaces the chart's
 * series, adjusts the y-axis ceiling and starts a CreditThread. That thread runs off the main
 * thread and sends each count to mHandler, which writes it into tvIncome. creditThread and
 * isFirstDraw carry state from one response to the next.
 */
package com.zenvonor.rrims.member.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zenvonor.rrims.member.R;
import com.zenvonor.rrims.member.activities.base.BaseActivity;
import com.zenvonor.rrims.member.net.response.CreditResponse;
import com.zenvonor.rrims.member.utils.DensityUtil;
import com.zenvonor.rrims.member.utils.Tools;
import com.zenvonor.rrims.member.utils.Urls;
import com.zenvonor.rrims.member.widgets.linechart.CustomLabelFormatter;
import com.zenvonor.rrims.member.widgets.linechart.GraphView;
import com.zenvonor.rrims.member.widgets.linechart.GraphViewSeries;
import com.zenvonor.rrims.member.widgets.linechart.GraphViewStyle;
import com.zenvonor.rrims.member.widgets.linechart.LineGraphView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CreditActivity extends BaseActivity {

    private static final String TAG_LOG = CreditActivity.class.getSimpleName();
    @ViewInject(R.id.creditLayout_credit)
	private LinearLayout creditLayout;
	@ViewInject(R.id.ibtnLeft_topBar)
	private ImageButton ibtnBack;
	@ViewInject(R.id.tvTitle_topBar)
	private TextView 	tvTitle;
	@ViewInject(R.id.tvCurrentCredit_credit)
	private TextView    tvCurrentCredit;
	@ViewInject(R.id.tvHistoryCredit_credit)
	private TextView    tvHistoryCredit;
	@ViewInject(R.id.tvIncome_credit)
	private TextView    tvIncome;
	@ViewInject(R.id.tvWeekIncomeLabel_credit)
	private TextView    tvWeekIncomeLabel;
    /**
     * 获取积分信息信息显示到图表上
     */
	private GraphView chart;
	/**
	 * Colour and pixel width for the week series. They are read once in initView and reused in
	 * every response, because the series is rebuilt each time.
	 */
	private int lineColor;
    private int lineWidth;
    /**
     * True until the first successful response, and it decides how the y-axis ceiling is rounded.
     */
    private boolean isFirstDraw = true;
    private CreditThread creditThread; // the income counter running

    // 逐步刷新本周收入数字
    final Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // msg.what carries the count itself, so no message object is needed. The Handler is
            // created with the activity on the main thread, so CreditThread can update the
            // TextView through it.
            tvIncome.setText(msg.what + "");
            return true;
        }
    });
	private Context mContext;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_credit);
		ViewUtils.inject(this);

		// Kept for building the chart and for the density conversions in initView.
		mContext = this;
		
		initView();
	}

    @Override
    protected void onResume() {
        super.onResume();

        // The data is fetched again on every resume, so coming back from the details screen
        // refreshes the numbers and the chart.
        getCreditInfo();
    }

    private void initView() {
		tvTitle.setText("我的积分");
		ibtnBack.setImageResource(R.drawable.selector_btn_back);
		
		// style shadow
        float shadowX = getResources().getDimension(R.dimen.shadow_x_credit);
        float shadowY = getResources().getDimension(R.dimen.shadow_y_credit);
        float shadowRadius = getResources().getDimension(R.dimen.shadow_radius_credit);
        float shadowRadius_small = getResources().getDimension(R.dimen.shadow_radius_credit_small);
        tvIncome.setShadowLayer(shadowRadius, 0, shadowY, getResources().getColor(R.color.black_chart_shadow));
        tvWeekIncomeLabel.setShadowLayer(shadowRadius_small, shadowX, shadowY, getResources().getColor(R.color.black_chart_shadow));
		
	    // init chart
		chart = new LineGraphView(mContext , "");
		lineColor = getResources().getColor(R.color.white_chart_line);
		int fontColor_X = getResources().getColor(R.color.white_text_credit);
        int fontColor_Y = getResources().getColor(R.color.white_text_chart_y);
		lineWidth = DensityUtil.dip2px(this, 3);
		
		// Only vertical grid lines are drawn, with no fill under the line and data points of
		// radius 0.
		chart.getGraphViewStyle().setGridStyle(GraphViewStyle.GridStyle.VERTICAL);
		((LineGraphView)chart).setDrawBackground(false);
		((LineGraphView)chart).setDataPointsRadius(0);
		chart.getGraphViewStyle().setGridColor(fontColor_Y);
		chart.getGraphViewStyle().setHorizontalLabelsColor(fontColor_X);
		chart.getGraphViewStyle().setVerticalLabelsColor(fontColor_Y);
		// Seven horizontal labels, matching the seven week entries that the response handling
		// reads.
		chart.getGraphViewStyle().setNumHorizontalLabels(7);
		chart.getGraphViewStyle().setNumVerticalLabels(6);
		chart.getGraphViewStyle().setTextSize(DensityUtil.sp2px(mContext, 12));
		chart.getGraphViewStyle().setVerticalLabelsAlign(Paint.Align.RIGHT);
		chart.getGraphViewStyle().setVerticalLabelsWidth(DensityUtil.sp2px(mContext, 20));
		
		// A height of 0 with weight 3 makes the chart's height come from its weight share in
		// creditLayout. Index 0 in addView places it before the layout's existing children.
		LinearLayout.LayoutParams layoutParams = new  LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0,3f);
		layoutParams.setMargins(0, 0, 10, 0);
		
		creditLayout.addView(chart,0, layoutParams);


	}

	@OnClick({R.id.ibtnShowDetails_credit, R.id.ibtnLeft_topBar})
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibtnShowDetails_credit:
			Intent intent = new Intent(this, CreditDetailsActivity.class);
			startActivity(intent);
			break;
		case R.id.ibtnLeft_topBar:
			finish();
			break;
		}
	}

	/**
     * 获取积分信息
     */
    private void getCreditInfo() {
        String url = Urls.getURL_getCreditInfo();

        // Without a network only a toast is shown, and the screen keeps whatever values it already
        // had.
        if(!Tools.checkNetwork(this)) {
            toast.showToast(getString(R.string.error_network_connect_fail));
        } else {
            httpUtils.send(HttpRequest.HttpMethod.POST, url, getSessionParams(), new RequestCallBack<Object>() {
                @Override
                public void onSuccess(ResponseInfo<Object> objectResponseInfo) {
                    // convertResponse parses the body into a CreditResponse. Result code 0 means
                    // success; any other code is passed with the server message to onFailure.
                    CreditResponse creditResponse = convertResponse(objectResponseInfo, CreditResponse.class);
                    if(creditResponse.getResultCode() == 0) {

                        // change current and history credit
                        tvCurrentCredit.setText(creditResponse.getCurrentCredit() + "");
                        tvHistoryCredit.setText(creditResponse.getHistoryCredit() + "");

                        // on week get amount
                        Long amount = 0L;
                        List<Long> list = creditResponse.getWeekCredits();
                        for(int i=0; i<list.size(); i++) {
                            amount += list.get(i);
                        }

                        // response create amount graph
                        List<GraphView.GraphViewData> dataList = new ArrayList<GraphView.GraphViewData>();
                        List<Long> creditList = creditResponse.getWeekCredits();
                        List<Long> dateList = creditResponse.getWeekDates();
                        // Each credit is paired with the date at the same index, so dateList must
                        // be at least as long as the credit list. x is the date, which the label
                        // formatter reads as a millisecond timestamp, and y is that day's credit.
                        for(int i=0; i<creditResponse.getWeekCredits().size(); i++) {
                            Long x = dateList.get(i);
                            Long y = creditList.get(i);
                            GraphView.GraphViewData data = new GraphView.GraphViewData(x, y);
                            dataList.add(data);
                        }

                        GraphView.GraphViewData[] dataArray = new GraphView.GraphViewData[dataList.size()];
                        GraphViewSeries weekSeries = new GraphViewSeries("数据"
                                , new GraphViewSeries.GraphViewSeriesStyle(lineColor,lineWidth)
                                , dataList.toArray(dataArray));

                        // The old series is removed first, so repeated resumes show one line
                        // instead of stacking several.
                        chart.removeAllSeries();
                        chart.addSeries(weekSeries);

                        // set display date on axis
                        int maxY = 0;

                        // x
                        final SimpleDateFormat dateFormat = new SimpleDateFormat("MM.dd",Locale.CHINESE);
                        chart.setCustomLabelFormatter(new CustomLabelFormatter() {
                            @Override
                            public String formatLabel(double value, boolean isValueX) {
                                String label = null;
                                if (isValueX) {
                                    // x values are read as epoch milliseconds and shown as
                                    // month.day. This formatter returns null for y values.
                                    Date date = new Date((long)value);
                                    label = dateFormat.format(date);
                                }
                                return label;
                            }
                        });

                        // y
                        maxY = (int)chart.getMaxY();
                        // On the first draw the ceiling goes to the next multiple of 5 above maxY:
                        // 23 gives 23+5-3 = 25, and an exact 20 gives 25. Later draws raise it
                        // only when the entry at index 6 exceeds maxY, so seven entries are
                        // required: 42 gives 42+5-2 = 45.
                        if(isFirstDraw) {
                            isFirstDraw = false;
                            chart.setManualYMaxBound(maxY + 5 - (maxY%5));
                        } else {
                            Long credit = creditList.get(6);
                            if(credit > maxY) {
                                chart.setManualYMaxBound(credit + (5 - credit%5));
                            }
                        }

                        // Each resume stops the counter thread of the one before, so only the new
                        // total is posted to the label.
                        if (creditThread != null) creditThread.interrupt();
                        // A zero total starts no thread and writes 0 straight into the label.
                        if(amount != 0) {
                            creditThread = new CreditThread(amount);
                            creditThread.start();
                        } else {
                            tvIncome.setText("0");
                        }

                    } else {
                        onFailure(null, creditResponse.getMsg());
                    }
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    onHttpFailure(e, s);
                }
            });
        }
    }

	class CreditThread extends Thread {
	    private int totalTime = 1000;
	    private Long maxValue;

	    public CreditThread(Long maxValue) {
	        this.maxValue = maxValue;
	    }

	    @Override
	    public void run() {
	        // With a total up to 1000, the label steps by 1 every millisecond. Above 1000, each
	        // pass adds total/1000 plus the loop's own 1. For 2500 that is 2+1 = 3, posting 2, 5,
	        // 8 and so on until a jump reaches 2500.
	        for(int i=0; i<=maxValue; i++) {
	            try {
	                if(maxValue > 1000) {
	                    sleep(1);
	                    i+=(maxValue/1000);
                        // Once a jump passes the total, the exact total is posted so the label
                        // never ends short. intValue truncates totals above
                        // Integer.MAX_VALUE.
                        if(i >= maxValue) {
                            mHandler.sendEmptyMessage(maxValue.intValue());
                        } else {
                            mHandler.sendEmptyMessage(i);
                        }
	                } else {
	                    sleep(1);
	                    mHandler.sendEmptyMessage(i);
	                }
	            } catch (InterruptedException e) {
	                return; // a newer counter took over
	            }
	        }
	    }
	}
}
