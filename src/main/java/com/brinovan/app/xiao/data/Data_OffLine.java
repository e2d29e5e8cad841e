/*
 * Holds one downline member with totals as strings and shop_status as an int.
 */
package com.brinovan.app.xiao.data;

public class Data_OffLine {
    //                “member_id”:用户id
    //                “name”:用户名称
    //                “mobile_phone”:手机号
    //                “counts”:总单数
    //                “commsion”:总收益

    public String member_id;
    public String name;
    public String mobile_phone;
    public String counts;
    public String commsion;
    public int shop_status;
}
