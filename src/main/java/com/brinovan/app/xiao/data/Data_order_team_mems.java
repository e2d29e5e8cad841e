/*
 * Holds one order line of a team member, kept private behind getters and setters; every value is a
 * String except order_status, an int.
 */
package com.brinovan.app.xiao.data;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the id Java computes changes with any field change, and
 * copies serialized before would then fail to read back.
 */
public class Data_order_team_mems implements Serializable{
    private String order_sn;//'订单名称',
    private int order_status;//'订单状态',
    private String order_amount;//'订单金额',
    private String name;//'用户名',
    private String fx_money;//'分享收益',
    private String bonus;//'奖金',
    private String add_time;//'添加时间',

    @Override
    public String toString() {
        // The bonus field is printed under the label jiangjin_money_tv, so log searches must use
        // that key rather than bonus.
        return "Data_order_team_mems{" +
                "order_sn='" + order_sn + '\'' +
                ", order_status=" + order_status +
                ", order_amount='" + order_amount + '\'' +
                ", name='" + name + '\'' +
                ", fx_money='" + fx_money + '\'' +
                ", jiangjin_money_tv='" + bonus + '\'' +
                ", add_time='" + add_time + '\'' +
                '}';
    }

    public void setOrder_sn(String order_sn) {
        this.order_sn = order_sn;
    }

    /**
     * order_status is an int here, while status fields in the other data classes are strings.
     */
    public void setOrder_status(int order_status) {
        this.order_status = order_status;
    }

    public void setOrder_amount(String order_amount) {
        this.order_amount = order_amount;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setFx_money(String fx_money) {
        this.fx_money = fx_money;
    }

    public void setBonus(String bonus) {
        this.bonus = bonus;
    }

    public void setAdd_time(String add_time) {
        this.add_time = add_time;
    }

    public String getOrder_sn() {
        return order_sn;
    }

    public int getOrder_status() {
        return order_status;
    }

    public String getOrder_amount() {
        return order_amount;
    }

    public String getName() {
        return name;
    }

    public String getFx_money() {
        return fx_money;
    }

    public String getBonus() {
        return bonus;
    }

    public String getAdd_time() {
        return add_time;
    }
}
