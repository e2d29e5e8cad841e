/*
 * Holds one comment: its time, author name and text.
 */
package com.brinovan.app.xiao.data;

public class Data_Comment {  
    //        “time":"时间"
    //        “user_name":"用户名称"
    //        “content":"评论内容"

    public String  time;
    public String  user_name;
    public String  content;
}
