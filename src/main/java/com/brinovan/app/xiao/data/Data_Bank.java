/*
 * Holds one bank card: its id, number and bank name.
 */
package com.brinovan.app.xiao.data;

public class Data_Bank {

    public String  bank_id;
    public String  bankCard;
    public String  bankName;
}
