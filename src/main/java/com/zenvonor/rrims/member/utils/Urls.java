package com.zenvonor.rrims.member.utils;

public class Urls {

    // host[:port] of the member server; the system property rrims.host points the app elsewhere
    private static final String HOST = System.getProperty("rrims.host", "www.recycle-service.example");
    /**
     * HOST, HEAD and IMAGE_HEAD are fixed when the class loads, so rrims.host must be set before
     * any Urls member is touched. A later change has no effect.
     */
    public static final String HEAD = "http://" + HOST + "/rrims/";
    /**
     * Images come from the rrimsPic path on the same host as the API, not from the rrims path.
     */
    public static final String IMAGE_HEAD = "http://" + HOST + "/rrimsPic/";
    // host[:port] of the goods pictures: the host the caller names, unless rrims.pics.host is set
    private static final String PICS_HOST = System.getProperty("rrims.pics.host");

    /**
     * Paths up to ADD_FEEDBACK are joined to HEAD. GET_FACE_IMAGE and DEFAULT_ERROR_URL are joined
     * to IMAGE_HEAD instead.
     */
    private static final String LOGIN = "struts/accountAction_loginValidation.action";
    private static final String LOGIN_OUT = "struts/accountAction_loginOut.action";
    private static final String GET_CREDIT_DETAILS = "androidMember/memberAppCreditAction_findCreditDetails.action";
    private static final String GET_CREDIT_RANK = "androidMember/memberAppCreditAction_findCreditRank.action";
    private static final String GET_CREDIT_INFO = "androidMember/memberAppCreditAction_getMemberCreditInfo.action";
    private static final String GET_GIFT_INFO = "androidMember/memberAppGiftAction_findGiftByPage.action";
    private static final String GET_GIFT_TYPE = "androidMember/memberAppGiftAction_getGiftType.action";
    private static final String GET_RECYCLE_INFO = "androidMember/memberAppRecycleAction_findRecycleByPage.action";
    private static final String GET_RECYCLE_TYPE = "androidMember/memberAppRecycleAction_getRecycleType.action";
    private static final String GET_ACTIVITY_PICS = "androidMember/memberAppActivityAction_getActivityPics.action";
    private static final String GET_ACTIVITY_DETAIL = "androidMember/memberAppActivityAction_getActivityDetail.action";
    private static final String GET_TIP = "androidMember/memberAppTipAction_getTipList.action";
    private static final String ADD_TIPVIEWS = "androidMember/memberAppTipAction_addTipViews.action";
    private static final String ADD_BOOK_ORDER = "androidMember/memberAppRecycleAction_addBookOrder.action";
    private static final String GET_COMPANY_TEL = "androidMember/memberAppRecycleAction_getCompanyTel.action";
    private static final String GET_BOOK_ORDER = "androidMember/memberAppRecycleAction_findBookOrderByPage.action";
    private static final String CANCEL_BOOK_ORDER = "androidMember/memberAppRecycleAction_updateBookOrder.action";
    private static final String DELETE_BOOK_ORDER = "androidMember/memberAppRecycleAction_deleteBookOrder.action";
    private static final String GET_NEW_MEMBER_MESSAGE = "androidMember/memberAppAccountAction_getNewMemberMessage.action";
    private static final String GET_MEMBER_MESSAGE_BY_PAGE = "androidMember/memberAppAccountAction_findMemberMessageByPage.action";
    private static final String COUNT_UNREAD_MSG = "androidMember/memberAppAccountAction_countUnreadMemberMessage.action";
    private static final String GET_CREDIT_DETAIL = "androidMember/memberAppCreditAction_findCreditDetailById.action";
    private static final String UPDATE_MESSAGE_STATE = "androidMember/memberAppAccountAction_updateMessageState.action";
    private static final String GET_DESIRE = "androidMember/memberAppDesireAction_getDesireList.action";
    private static final String UPDATE_DESIRE = "androidMember/memberAppDesireAction_updateDesireInfo.action";
    private static final String ADD_DESIRE = "androidMember/memberAppDesireAction_addDesire.action";
    private static final String DELETE_DESIRE = "androidMember/memberAppDesireAction_deleteDesire.action";
    private static final String CHECK_UPDATE = "androidMember/memberAppAccountAction_checkUpdate.action";
    private static final String EDIT_MEMBER_INFO = "androidMember/memberAppAccountAction_updateMember.action";
    /**
     * This is a directory prefix. Callers append the image file name to it.
     */
    private static final String GET_FACE_IMAGE = "faceImage/";
    private static final String UPLOAD_IMAGE = "androidMember/memberAppAccountAction_uploadImage.action";
    private static final String UPDATE_PASSWORD = "androidMember/memberAppAccountAction_updatePassword.action";
    private static final String ADD_FEEDBACK = "androidMember/memberAppAccountAction_addFeedback.action";
    /**
     * This is an image path relative to IMAGE_HEAD, not an action path.
     */
    private static final String DEFAULT_ERROR_URL = "gift/201506/20150625155953443NMU4ERR.jpeg";


    /**
     * A set rrims.pics.host always overrides the host the caller passes in. Otherwise the caller's
     * host is returned unchanged, even when it is null.
     */
    public static String picsHost(String host) {
        return PICS_HOST != null ? PICS_HOST : host;
    }

    /**
     * This returns the bare image root, to which callers append a relative picture path.
     */
    public static String getURL_getHeadImage() {
        return IMAGE_HEAD;
    }

    public static String getURL_getFaceImage() {
        return IMAGE_HEAD + GET_FACE_IMAGE;
    }

    /**
     * 登录
     *
     * @return url_login url
     */
    public static String getURL_login() {
        return HEAD + LOGIN;
    }

    /**
     * 登出
     *
     * @return url_login_out url
     */
    public static String getURL_login_out() {
        return HEAD + LOGIN_OUT;
    }

    /**
     * 获取诚信分详情
     *
     * @return the url get credit details
     */
    public static String getURL_getCreditDetails() {
        return HEAD + GET_CREDIT_DETAILS;
    }

    /**
     * 获取诚信排名
     *
     * @return the url get credit rank
     */
    public static String getURL_getCreditRank() {
        return HEAD + GET_CREDIT_RANK;
    }

    /**
     * Gets url get credit info.
     *
     * @return the url get credit info
     */
    public static String getURL_getCreditInfo() {
        return HEAD + GET_CREDIT_INFO;
    }


    /**
     * Gets url get gift info.
     *
     * @return the url get gift info
     */
    public static String getURL_getGiftInfo() {
        return HEAD + GET_GIFT_INFO;
    }

    /**
     * Gets url get gift type.
     *
     * @return the url get gift type
     */
    public static String getURL_getGiftType() {
        return HEAD + GET_GIFT_TYPE;
    }

    /**
     * Gets url get recycle info.
     *
     * @return the url get recycle info
     */
    public static String getURL_getRecycleInfo() {
        return HEAD + GET_RECYCLE_INFO;
    }

    /**
     * Gets url get recycle type.
     *
     * @return the url get recycle type
     */
    public static String getURL_getRecycleType() {
        return HEAD + GET_RECYCLE_TYPE;
    }

    /**
     * Gets url get activity pics.
     *
     * @return the url get activity pics
     */
    public static String getURL_getActivityPics() {
        return HEAD + GET_ACTIVITY_PICS;
    }

    /**
     * Gets url get activity detail.
     *
     * @return the url get activity detail
     */
    public static String getURL_getActivityDetail() {
        return HEAD + GET_ACTIVITY_DETAIL;
    }

    /**
     * Gets url get tip.
     *
     * @return the url get tip
     */
    public static String getURL_getTip() {
        return HEAD + GET_TIP;
    }

    /**
     * Gets url add tip views.
     *
     * @return the url add tip views
     */
    public static String getURL_addTipViews() {
        return HEAD + ADD_TIPVIEWS;
    }

    /**
     * Gets url add book order.
     *
     * @return the url add book order
     */
    public static String getURL_addBookOrder() {
        return HEAD + ADD_BOOK_ORDER;
    }

    /**
     * Gets url get company tel.
     *
     * @return the url get company tel
     */
    public static String getURL_getCompanyTel() {
        return HEAD + GET_COMPANY_TEL;
    }

    /**
     * Gets url get book order.
     *
     * @return the url get book order
     */
    public static String getURL_getBookOrder() {
        return HEAD + GET_BOOK_ORDER;
    }

    /**
     * Gets url cancel book order.
     *
     * @return the url cancel book order
     */
    public static String getURL_updateBookOrder() {
        // Cancelling a booking goes through the server's updateBookOrder action. No separate
        // cancel action is used.
        return HEAD + CANCEL_BOOK_ORDER;
    }

    /**
     * Gets url delete book order.
     *
     * @return the url delete book order
     */
    public static String getURL_deleteBookOrder() {
        return HEAD + DELETE_BOOK_ORDER;
    }


    /**
     * Gets url get new member message.
     *
     * @return the url get new member message
     */
    public static String getURL_getNewMemberMessage() {
        return HEAD + GET_NEW_MEMBER_MESSAGE;
    }

    /**
     * Gets url find member message by page.
     *
     * @return the url find member message by page
     */
    public static String getURL_findMemberMessageByPage() {
        return HEAD + GET_MEMBER_MESSAGE_BY_PAGE;
    }

    /**
     * Gets url count unread member message.
     *
     * @return the url count unread member message
     */
    public static String getURL_countUnreadMemberMessage() {
        return HEAD + COUNT_UNREAD_MSG;
    }


    /**
     * Gets url find credit detail by id.
     *
     * @return the url find credit detail by id
     */
    public static String getURL_findCreditDetailById() {
        return HEAD + GET_CREDIT_DETAIL;
    }


    /**
     * Gets url update message state.
     *
     * @return the url update message state
     */
    public static String getURL_updateMessageState() {
        return HEAD + UPDATE_MESSAGE_STATE;
    }

    /**
     * Gets url get desire list.
     *
     * @return the url get desire list
     */
    public static String getURL_getDesireList() {
        return HEAD + GET_DESIRE;
    }

    /**
     * Gets url update desire info.
     *
     * @return the url update desire info
     */
    public static String getURL_updateDesireInfo() {
        return HEAD + UPDATE_DESIRE;
    }

    /**
     * Gets url add desire.
     *
     * @return the url add desire
     */
    public static String getURL_addDesire() {
        return HEAD + ADD_DESIRE;
    }

    /**
     * Gets url delete desire.
     *
     * @return the url delete desire
     */
    public static String getURL_deleteDesire() {
        return HEAD + DELETE_DESIRE;
    }

    /**
     * Gets url check update.
     *
     * @return the url check update
     */
    public static String getURL_checkUpdate() {
        return HEAD + CHECK_UPDATE;
    }

    /**
     * Gets url edit member info.
     *
     * @return the url edit member info
     */
    public static String getURL_editMemberInfo() {
        return HEAD + EDIT_MEMBER_INFO;
    }

    /**
     * Gets url upload image.
     *
     * @return the url upload image
     */
    public static String getURL_uploadImage() {
        return HEAD + UPLOAD_IMAGE;
    }


    /**
     * Gets url update password.
     *
     * @return the url update password
     */
    public static String getURL_updatePassword() {
        return HEAD + UPDATE_PASSWORD;
    }

    /**
     * Gets url add feedback.
     *
     * @return the url add feedback
     */
    public static String getURL_addFeedback() {
        return HEAD + ADD_FEEDBACK;
    }

    /**
     * Gets default error url.
     *
     * @return the default error url
     */
    public static String getDefault_Error_Url() {
        // The fallback picture lives on the same image root as the other pictures.
        return IMAGE_HEAD + DEFAULT_ERROR_URL;
    }
}
