/*
 * Here data is a bare double rather than a nested bean, and it defaults to 0.0 when absent.
 */
package com.dalvevel.MagicCard.bean;

public class WithdrawalsCostBean {

    public String code;
    public double data;
    public String message;
    public String url;
}
