/*
 * Holds an article's id, title and related goods id.
 */
package com.brinovan.app.xiao.data;

public class Data_Article {

    public String  goods_id;
    public String  article_id;
    public String  title;
}
