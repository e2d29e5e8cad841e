/*
 * Holds one tracking step, its time and text; Serializable so it can go into extras.
 */
package com.brinovan.app.xiao.data;

import java.io.Serializable;

public class Data_Logistics implements Serializable {

    public String time;
    public String track_info;

    public String getTime() {
        return time;
    }
}
