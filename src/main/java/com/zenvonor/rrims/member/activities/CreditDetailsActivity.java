/*
 * Shows a member's credit records in a paged pull-to-refresh list, with three tabs for the record
 * type and a drop-down popup for picking a date range. Every load goes through getCreditDetails,
 * which reads the shared fields creditType, currentPage, startDate and endDate. The tabs, the date
 * search and pull-to-refresh set currentPage to 1 so the response replaces the list; load-more
 * raises it so the response is appended. A page shorter than ROWS sets isLoadAll, and tapping a
 * row opens CreditDetailActivity with that record.
 */
package com.zenvonor.rrims.member.activities;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zenvonor.rrims.member.R;
import com.zenvonor.rrims.member.activities.base.BaseActivity;
import com.zenvonor.rrims.member.beans.CreditDetailsItem;
import com.zenvonor.rrims.member.net.request.CreditDetailsRequest;
import com.zenvonor.rrims.member.net.response.CreditDetailsResponse;
import com.zenvonor.rrims.member.utils.DateUtil;
import com.zenvonor.rrims.member.utils.JSONHelper;
import com.zenvonor.rrims.member.utils.Tools;
import com.zenvonor.rrims.member.utils.Urls;
import com.zenvonor.rrims.member.widgets.RefreshListView;
import com.zenvonor.rrims.member.widgets.TabMenu;
import com.zenvonor.rrims.member.widgets.adapter.CreditDetailsAdapter;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * 功能：会员积分明细
 */
public class CreditDetailsActivity extends BaseActivity {
    @ViewInject(R.id.ibtnLeft_topBar) private ImageButton btnBack;
    @ViewInject(R.id.tvTitle_topBar) private TextView tvTitle;
    @ViewInject(R.id.tvRight_topBar) private TextView btnMore;
    @ViewInject(R.id.tab_details) private TabMenu tabDetails;
    @ViewInject(R.id.refreshable_creditDetails) private RefreshListView lvCreditDetails;

    /*时间搜索popupWindow*/
    @ViewInject(R.id.btnSearchDetails) private Button btnSearchDetails;
    /**
     * Inflated once in onCreate and reused by every PopupWindow that showPopupWindow builds, so
     * the date fields and range buttons keep their listeners between openings.
     */
    private View popupLayout;
    @ViewInject(R.id.btnOneWeek) private Button btnOneWeek;
    @ViewInject(R.id.btnOneMonth) private Button btnOneMonth;
    @ViewInject(R.id.btnThreeMonth) private Button btnThreeMonth;
    @ViewInject(R.id.btnSixMonth) private Button btnSixMonth;
    @ViewInject(R.id.etStartDate) private EditText etStartDate;
    @ViewInject(R.id.etEndDate) private EditText etEndDate;
    /**
     * Set only by showPopupWindow; searchDetails dismisses it, which works because the search
     * controls are reached through the popup.
     */
    private PopupWindow popupWindow;

    private static final int ROWS = 10; //每页显示记录条数
    private int currentPage = 1;    //当前页
    private int creditType = 1;     //积分类型
    private String startDate;   //查询开始日期
    private String endDate; //结束日期
    /**
     * Each picker is built on its first touch of its date field and then reused, so a reopened
     * picker starts on the date last chosen.
     */
    private DatePickerDialog startDatePicker = null;
    private DatePickerDialog endDatePicker = null;
    List<CreditDetailsItem> listData;   //积分明细数据集合
    /**
     * Replaced together with listData whenever a first page or full reload arrives; addListData
     * only adds to the current one.
     */
    private CreditDetailsAdapter adapter;

    private ProgressDialog loadingDialog; //加载对话框
    private boolean isLoadAll = false;  //是否已加载全部数据

    /**
     * Each tab picks a type code (1, 2 or 3), sets currentPage to 1 so the result replaces the
     * list, shows the loading dialog and requests with the current date range.
     */
    TabMenu.OnTabClickListener onTabClickListener = new TabMenu.OnTabClickListener() {
        @Override
        public void onLeftButtonClick() {
            creditType = 1;
            currentPage = 1;
            loadingDialog.show();
            getCreditDetails(creditType);
        }

        @Override
        public void onMiddleButtonClick() {
            creditType = 2;
            currentPage = 1;
            loadingDialog.show();
            getCreditDetails(creditType);
        }

        @Override
        public void onRightButtonClick() {
            //添加网络检测
            if(Tools.checkNetwork(CreditDetailsActivity.this)) {
                creditType = 3;
                currentPage = 1;
                loadingDialog.show();
                getCreditDetails(creditType);
            }else {
                toast.showToast(getString(R.string.error_network_connect_fail));
            }
        }
    };

    /**
     * Pull-down reloads page 1 of the current type. With no network, both actions end the list's
     * refresh state at once as unsuccessful, and no request is sent.
     */
    RefreshListView.OnRefreshListener onRefreshListener = new RefreshListView.OnRefreshListener() {
        @Override
        public void onRefresh() {
            if(Tools.checkNetwork(CreditDetailsActivity.this)) {
                currentPage = 1;
                getCreditDetails(creditType);
            }else {
                lvCreditDetails.isSuccess = false;
                lvCreditDetails.onRefreshFinish(true);
            }
        }

        @Override
        public void onLoadMore() {
            if(Tools.checkNetwork(CreditDetailsActivity.this)) {
                // The page number is raised before the request, so the callback sees currentPage >
                // 1 and appends; a failed request steps it back in onFailure.
                currentPage++;
                getCreditDetails(creditType);
            }else {
                lvCreditDetails.isSuccess = false;
                lvCreditDetails.onRefreshFinish(true);
            }
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(CreditDetailsActivity.this,CreditDetailActivity.class);
            Bundle bundle = new Bundle();
            // The row position is shifted by one, so list position 1 opens listData index 0. The
            // item goes to the detail screen as a Serializable extra under "creditDetailsItem".
            bundle.putSerializable("creditDetailsItem",listData.get(position-1));
            intent.putExtras(bundle);
            startActivity(intent);
        }
    };

    View.OnTouchListener onTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // A picker opens on any touch event on its date field, not just on a tap.
            switch (v.getId()) {
                case R.id.etStartDate:
                    if (startDatePicker == null) {
                        startDateInit();
                    }
                    startDatePicker.show();
                    break;
                case R.id.etEndDate:
                    if (endDatePicker == null) {
                        endDateInit();
                    }
                    endDatePicker.show();
                    break;
            }
            // Returning false leaves the touch unconsumed, so the EditText still handles it as
            // usual.
            return false;
        }
    };

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ibtnLeft_topBar:
                    finish();
                    break;
                case R.id.btnOneWeek:
                    // Each range button puts a start date N weeks or months back and today as the
                    // end in the fields, then searches at once. The button for one month fills in
                    // the date one month ago.
                    etStartDate.setText(DateUtil.formatDate(DateUtil.getDayOfWeeksAgo(1),DateUtil.YYYY_MM_DD));
                    etEndDate.setText(DateUtil.getDateNow());
                    searchDetails();
                    break;
                case R.id.btnOneMonth:
                    etStartDate.setText(DateUtil.formatDate(DateUtil.getDateOfMonthsAgo(1),DateUtil.YYYY_MM_DD));
                    etEndDate.setText(DateUtil.getDateNow());
                    searchDetails();
                    break;
                case R.id.btnThreeMonth:
                    etStartDate.setText(DateUtil.formatDate(DateUtil.getDateOfMonthsAgo(3),DateUtil.YYYY_MM_DD));
                    etEndDate.setText(DateUtil.getDateNow());
                    searchDetails();
                    break;
                case R.id.btnSixMonth:
                    etStartDate.setText(DateUtil.formatDate(DateUtil.getDateOfMonthsAgo(6),DateUtil.YYYY_MM_DD));
                    etEndDate.setText(DateUtil.getDateNow());
                    searchDetails();
                    break;
                case R.id.btnSearchDetails:
                    searchDetails();
                    break;
                // The "更多" text in the top bar opens the date-range popup.
                case R.id.tvRight_topBar:
                    showPopupWindow();
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit_details);

        // The popup's views are injected from the inflated popup layout. The rest of the annotated
        // fields come from the activity's content view. Both must be in place before initListener
        // sets listeners on them.
        popupLayout = getLayoutInflater().inflate(R.layout.popup_search_time,null);
        ViewUtils.inject(this,popupLayout);
        ViewUtils.inject(this);
        initView();
        initListener();
        initDialog();

        // The first load covers one week back up to today. showPopupWindow later copies these
        // values into the date fields.
        startDate = DateUtil.formatDate(DateUtil.getDayOfWeeksAgo(1),DateUtil.YYYY_MM_DD);
        endDate = DateUtil.getDateNow();
        loadingDialog.show();

        // This styling runs after show(), once the dialog's window holds its custom frame and
        // message views.
        View dialogView = loadingDialog.getWindow().getDecorView();
        FrameLayout layout = (FrameLayout) dialogView.findViewById(android.R.id.custom);
        layout.setBackgroundResource(R.drawable.corners_layout);
        TextView messageView = (TextView) dialogView.findViewById(android.R.id.message);
        messageView.setTextColor(getResources().getColor(R.color.black_text));

        getCreditDetails(creditType);
    }

    private void initView() {
        tvTitle.setText("积分明细");
        btnBack.setImageResource(R.drawable.selector_btn_back);
        btnMore.setText("更多");
    }

    private void initListener() {
        tabDetails.setOnTabClickListener(onTabClickListener);
        lvCreditDetails.setOnRefreshListener(onRefreshListener);
        btnBack.setOnClickListener(onClickListener);
        btnMore.setOnClickListener(onClickListener);
        etStartDate.setOnTouchListener(onTouchListener);
        etEndDate.setOnTouchListener(onTouchListener);
        btnSearchDetails.setOnClickListener(onClickListener);
        btnOneMonth.setOnClickListener(onClickListener);
        btnOneWeek.setOnClickListener(onClickListener);
        btnThreeMonth.setOnClickListener(onClickListener);
        btnSixMonth.setOnClickListener(onClickListener);
    }

    /**
     * A null page is ignored. Otherwise the rows are added to the end of listData and the adapter
     * is told to redraw.
     */
    private void addListData(List<CreditDetailsItem> list){
        if (list != null){
            listData.addAll(list);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The dialog cannot be cancelled by the back key or an outside tap. It closes only through the
     * request callbacks.
     */
    private void initDialog() {
        loadingDialog = new ProgressDialog(this,R.style.Theme_DeviceDefault_Dialog_NoTitle);
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setMessage(getString(R.string.text_loading));
    }

    /**
     * Sends the type, page, ROWS and date range as URL parameters and posts them with
     * getSessionParams(); the callback replaces or extends listData by currentPage.
     */
    public void getCreditDetails(int detailsType){
        CreditDetailsRequest creditDetailsRequest = new CreditDetailsRequest();
        creditDetailsRequest.setDealType(detailsType);
        creditDetailsRequest.setPage(currentPage);
        creditDetailsRequest.setRows(ROWS);
        creditDetailsRequest.setStartTime(startDate);
        creditDetailsRequest.setEndTime(endDate);
        String url_param = JSONHelper.makeRequestParams(creditDetailsRequest);

        // The parameters are appended to the URL itself, while the session parameters go in the
        // POST body.
        String url = Urls.getURL_getCreditDetails() + url_param;
        httpUtils.send(HttpRequest.HttpMethod.POST, url, getSessionParams(), new RequestCallBack<Object>() {
            @Override
            public void onSuccess(ResponseInfo<Object> objectResponseInfo) {
                try {
                    CreditDetailsResponse response = convertResponse(objectResponseInfo,CreditDetailsResponse.class);
                    // Only a result code of 0 counts as success. Any other code goes to onFailure
                    // with the server's message.
                    if(response.getResultCode() == 0){
                        // For example, load-more on page 2 while more rows remain appends. Page 1
                        // builds a new list and adapter instead.
                        if(currentPage > 1 && !isLoadAll){
                            addListData(response.getRows());
                        }else{
                            listData = response.getRows();
                            adapter = new CreditDetailsAdapter(CreditDetailsActivity.this,listData);
                            lvCreditDetails.setAdapter(adapter);
                        }
                        // With ROWS at 10, a page of 7 rows sets isLoadAll and tells the list that
                        // no more pages remain. A full page of 10 leaves load-more open.
                        if(response.getRows().size() < ROWS){
                            isLoadAll = true;
                            lvCreditDetails.onRefreshFinish(true);
                        }else{
                            isLoadAll = false;
                            lvCreditDetails.onRefreshFinish(false);
                        }
                    }else{
                        this.onFailure(null,response.getMsg());
                    }
                }catch (Exception e){
                    // Any exception while converting or reading the response ends here and goes
                    // through the failure path, which shows the message and ends the list's
                    // refresh or load-more; the dialog below is still dismissed.
                    this.onFailure(null,"数据加载错误。");
                }
                loadingDialog.dismiss();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                loadingDialog.dismiss();
                // Undoes the increment from onLoadMore, so the next load-more asks for the same
                // page again. Page 1 stays at 1.
                if (currentPage > 1) currentPage--;
                lvCreditDetails.isSuccess = false;
                // Ends the refresh or load-more as unsuccessful, keeping the list's "all loaded"
                // state as it was.
                lvCreditDetails.onRefreshFinish(isLoadAll);
                onHttpFailure(e,s);
            }
        });
    }

    /**
     * The picker opens on today's date in the device's default time zone. The end-date picker
     * below works the same way.
     */
    private void startDateInit(){
        DatePickerDialog.OnDateSetListener startDateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // The day and month are padded to two digits so the field holds YYYY-MM-DD.
                // DatePicker counts months from 0, so monthOfYear 2 with day 5 gives "03" and
                // "05".
                String day = "" + dayOfMonth;
                if(dayOfMonth < 10){
                    day = "0" + dayOfMonth;
                }
                String month = "" + (monthOfYear + 1);
                if(monthOfYear + 1 < 10){
                    month = "0" + (monthOfYear + 1);
                }
                etStartDate.setText(year + "-" + month + "-" + day);
                // Choosing a date only fills the field. A request is sent when searchDetails runs.
                startDatePicker.dismiss();
            }
        };

        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        startDatePicker = new DatePickerDialog(this,startDateListener,year,month,day);
    }

    private void endDateInit(){
        DatePickerDialog.OnDateSetListener endDateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                String day = "" + dayOfMonth;
                if(dayOfMonth < 10){
                    day = "0" + dayOfMonth;
                }
                String month = "" + (monthOfYear + 1);
                if(monthOfYear + 1 < 10){
                    month = "0" + (monthOfYear + 1);
                }
                etEndDate.setText(year + "-" + month + "-" + day);
                endDatePicker.dismiss();
            }
        };

        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        endDatePicker = new DatePickerDialog(this,endDateListener,year,month,day);
    }

    /**
     * The trimmed field texts are stored into startDate and endDate before the check, even when
     * one of them is empty.
     */
    private void searchDetails(){
        startDate = etStartDate.getText().toString().trim();
        endDate = etEndDate.getText().toString().trim();
        // Only when both dates are non-empty is the popup closed and page 1 of the current type
        // requested for the new range. The filled-in text is sent as it is.
        if(!"".equals(startDate) && !"".equals(endDate)){
            popupWindow.dismiss();
            currentPage = 1;
            getCreditDetails(creditType);
        }else if("".equals(startDate)){
            toast.showToast("开始日期不能为空。");
        }else if("".equals(endDate)){
            toast.showToast("结束日期不能为空。");
        }
    }

    /**
     * Refills the fields with the range last stored by onCreate or searchDetails, so text left in
     * them by an unfinished search is dropped.
     */
    private void showPopupWindow(){
        etStartDate.setClickable(true);
        etEndDate.setClickable(true);
        etStartDate.setText(startDate);
        etEndDate.setText(endDate);
        popupWindow = new PopupWindow(popupLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // PopupWindow needs a background drawable to close on touches outside it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        View parent = findViewById(R.id.bg_creditDetails);
        // The popup drops down under the bg_creditDetails view.
        popupWindow.showAsDropDown(parent);
    }
}
