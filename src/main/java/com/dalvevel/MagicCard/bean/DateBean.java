package com.dalvevel.MagicCard.bean;

import java.util.List;

/**
 * Days of a month that have repayments in the asked statuses (mkInvestRepays/getRepayDayList):
 * data is a bare list of "yyyy-MM-dd HH:mm:ss" strings.
 */
public class DateBean {

    /**
     * Each entry is "yyyy-MM-dd HH:mm:ss"; its first ten characters give the day.
     */
    public List<String> data;
    public String code;
    public String message;
}
