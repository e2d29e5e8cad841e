/*
 * Holds one banner entry: an image and its target url.
 */
package com.brinovan.app.xiao.data;

public class Data_GuangGao {  
    //            “img":"图片"
    //            “url":"网址"

    public String  img;
    public String  url;
}
