package com.dalvevel.MagicCard.bean;

/**
 * data is a single amount in yuan (a balance or a sum), not an object.
 */
public class BonusMoneyBean {

    public String code;
    public double data;
    public String message;
    public String url;
}
