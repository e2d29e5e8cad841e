/*
 * Holds the content of one share: title, text, a remote and a local image, and url.
 */
package com.brinovan.app.xiao.data;

public class Data_Share {
    //            “title":"标题"
    //            “text":"描述"
    //            "img":"远程图片"
    //            "img_SDCard":"SD卡图片"
    //             "url":"网址"

    public String  title;
    public String  text;
    public String  img;
    public String  img_SDCard;
    public String  url;
}
