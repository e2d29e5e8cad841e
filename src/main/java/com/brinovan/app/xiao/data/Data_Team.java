/*
 * Holds one team member behind getters and setters; every value is a String except shop_status, an
 * int. toString prints every field except reg_time.
 */
package com.brinovan.app.xiao.data;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape; adding or removing a
 * field changes it, and copies serialized before no longer read back.
 */
public class Data_Team implements Serializable{
    private String member_id;//"":"用户id",
    private String name;// "":"用户名",
    private String mobile_phone;// "":"手机号",
    private String count;// "":"订单总数量",
    private int shop_status;// "":"会员状态1/普通会员2/会员3"
    private String picurl;// "":"头像图片路径”
    private String fx_money;//分享总收益
    private String reg_time;//注册时间

    public void setReg_time(String reg_time) {
        this.reg_time = reg_time;
    }

    public String getReg_time() {
        return reg_time;
    }

    public String getMember_id() {
        return member_id;
    }

    public String getName() {
        return name;
    }

    public String getMobile_phone() {
        return mobile_phone;
    }

    public String getCount() {
        return count;
    }

    public int getShop_status() {
        return shop_status;
    }

    public String getPicurl() {
        return picurl;
    }

    public String getFx_money() {
        return fx_money;
    }

    public void setMember_id(String member_id) {
        this.member_id = member_id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setMobile_phone(String mobile_phone) {
        this.mobile_phone = mobile_phone;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public void setShop_status(int shop_status) {
        this.shop_status = shop_status;
    }

    public void setPicurl(String picurl) {
        this.picurl = picurl;
    }

    public void setFx_money(String fx_money) {
        this.fx_money = fx_money;
    }

    @Override
    public String toString() {
        // shop_status is printed inside single quotes like the string fields, e.g.
        // shop_status='2'.
        return "Data_Team{" +
                "member_id='" + member_id + '\'' +
                ", name='" + name + '\'' +
                ", mobile_phone='" + mobile_phone + '\'' +
                ", count='" + count + '\'' +
                ", shop_status='" + shop_status + '\'' +
                ", picurl='" + picurl + '\'' +
                ", fx_money='" + fx_money + '\'' +
                '}';
    }
}
