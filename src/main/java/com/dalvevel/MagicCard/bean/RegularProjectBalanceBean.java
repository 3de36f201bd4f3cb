/*
 * Data holder for one regular plan's id and redisMoney plus the product's minInvestAmount. These
 * are a subset of the fields RegularInvestBean carries for each entry.
 */
package com.dalvevel.MagicCard.bean;

public class RegularProjectBalanceBean {

    public DataBean data;
    public String code;
    public String message;
    public String url;

    public static class DataBean {

        public String id;
        public ProductBean product;
        public double redisMoney;

        public static class ProductBean {

            public double minInvestAmount;
        }
    }
}
