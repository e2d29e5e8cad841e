/*
 * Holds one article from the find list; Serializable lets it travel in Intent or Bundle extras.
 */
package com.brinovan.app.xiao.data;

import java.io.Serializable;

public class Data_Find implements Serializable {

    public String  description;
    public String  is_open;
    public String  article_id;
    public String  title;
    public String  file_url;
    public String  time;
}
