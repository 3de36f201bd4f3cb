package com.dalvevel.MagicCard.bean;

/**
 * The current plan's annual rate for the calculator, as a fraction (0.065 is 6.5%).
 */
public class CalculationRateBean {

    /**
     * Gson leaves this null when the reply has no data object, so read code first.
     */
    public DataBean data;
    public String code;
    public String message;
    public String url;

    public static class DataBean {

        public double rate;
    }
}
