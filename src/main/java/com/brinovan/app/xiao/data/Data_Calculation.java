/*
 * Holds one goods entry with its name, thumbnail and count.
 */
package com.brinovan.app.xiao.data;

public class Data_Calculation {
    public String  goods_id;
    public String  goods_name;
    public String  goods_thumb;
    public String  count;
}
