package com.dalvevel.MagicCard.bean;

/**
 * A single amount in data (a balance or a sum). Some callers also read message as a number.
 */
public class BonusMoneyBean {

    /**
     * A plain number here, not an object as in most replies.
     */
    public double data;
    public String code;
    public String message;
    public String url;
}
