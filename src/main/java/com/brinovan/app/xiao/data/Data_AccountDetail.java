/*
 * Holds one account-detail row as strings; the static TYPE_ codes are the btype values the inline
 * comments name.
 */
package com.brinovan.app.xiao.data;

public class Data_AccountDetail {
    public static String   TYPE_IN = "1";//收入
    public static String   TYPE_OUT = "2";//提现
    public static String   TYPE_TEAM = "3";//团队奖金

    public  String id;
    public  String sn;
    public  String btype;//类型
    public  String btypeName;//类型名称
    public  String money;
    public  String create_time;
}
