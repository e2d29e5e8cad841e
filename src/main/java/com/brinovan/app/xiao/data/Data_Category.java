package com.brinovan.app.xiao.data;

/**
 * parent_id points at another cat_id; sorting by sort_order as a string compares text, not
 * numbers.
 */
public class Data_Category {
    //            "cat_id": "分类id",
    //            "cat_name": "分类名称",
    //              "parent_id":"父类id"
    //            "sort_order": "排序"

    public String cat_id;
    public String cat_name;
    public String parent_id;
    public String sort_order;
}
