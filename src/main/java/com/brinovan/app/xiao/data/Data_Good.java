/*
 * Holds one goods item with its listing fields as strings, plus int flags, a checked flag and
 * shared constants.
 */
package com.brinovan.app.xiao.data;

public class Data_Good {

    public static final int TOP_NO = 0;
    public static final int TOP_YES = 1;

    /**
     * sale_status below starts at STATUS_Y_U, so a new item reads 1 until set.
     */
    public static final int STATUS_Y_U = 1;
    public static final int STATUS_Y_D = 2;

    public static String     STATUS_SELLING = "1";
    public static String     STATUS_SELLED = "2";
    /**
     * TYPE_UP and TYPE_DOWN hold the SQL ordering words asc and desc; the BY_ strings equal the
     * names of the fields shop_price, commission and goods_sale.
     */
    public static String TYPE_UP = "asc";
    public static String TYPE_DOWN = "desc";
    public static String BY_PRICE = "shop_price";
    public static String BY_COMM = "commission";
    public static String BY_SALE = "goods_sale";
    public static String ACT_TYPE_UP = "add";
    public static String ACT_TYPE_DEL = "del";
    public String goods_id;
    public String goods_name;
    public String goods_number;
    public String shop_price;
    public String commission;
    public String goods_thumb;
    public String share_title;
    public String share_url;
    public String is_best;
    public String is_hot;
    public String goods_sale;
    public int is_top;
    public int goods_is_register;
    public int tuijian;
    public int sale_status = STATUS_Y_U;
    /**
     * Starts false on every new instance.
     */
    public boolean isCheck = false;
}
