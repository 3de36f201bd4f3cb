/*
 * Data holder that wraps a single title and body in the code, message and url envelope.
 */
package com.dalvevel.MagicCard.bean;

public class NodeBean {

    public DataBean data;
    public String code;
    public String message;
    public String url;

    public static class DataBean {

        public String title;
        public String body;
    }
}
