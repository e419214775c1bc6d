/*
 * String codes for an event's progress state and for sex, and Long sort codes where the tens digit
 * picks the field (sales, creation time, credit score) and the ones digit picks ascending (0) or
 * descending (1).
 */
package com.zenvonor.rrims.member.utils;

public class Constants {

    public static final String NOT_START = "0";    //未开始
    public static final String IS_GOING = "1";    //进行中
    public static final String IS_GONE = "2";    //已结束

    public static final String SEX_MALE = "0";//性别--男
    public static final String SEX_FEMALE = "1";//性别--女

    public static final Long SORT_BY_SALES_ASC = 10L;
    public static final Long SORT_BY_SALES_DESC = 11L;

    public static final Long SORT_BY_CREATE_TIME_ASC = 20L;//按创建时间升序排列
    public static final Long SORT_BY_CREATE_TIME_DESC = 21L;//按创建时间降序排列

    public static final Long SORT_BY_CREDIT_ASC = 30L;//按诚信分升序排列
    public static final Long SORT_BY_CREDIT_DESC = 31L;//按诚信分降序排列


}
