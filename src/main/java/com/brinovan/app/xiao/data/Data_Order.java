/*
 * Holds one order with string fields and a list of its goods, each a count and thumbnail.
 */
package com.brinovan.app.xiao.data;

import java.util.ArrayList;
import java.util.List;

public class Data_Order {

    public static String ORDER_ALL = "0";
    public static String ORDER_OK = "3";
    public String order_status;
    public String order_sn;
    public String time;
    public String order_amount;
    public String name;
    public String goods_commission;
    /**
     * Starts as an empty list, so it is not null unless reassigned.
     */
    public List<Order_Good> goods_list = new ArrayList<Order_Good>();

    public static class Order_Good {
        //                "goods_number": "数量",
        //                "goods_thumb": "商品图片"
        public String   goods_number;
        public String   goods_thumb;
    }
}
