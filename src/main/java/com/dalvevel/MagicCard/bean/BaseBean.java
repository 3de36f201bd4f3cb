package com.dalvevel.MagicCard.bean;

/**
 * Reply with no structured payload; data is a plain string (a link, a count or a result code).
 */
public class BaseBean {

    public String code;
    public String message;
    /**
     * A raw string, so callers parse any number or link themselves.
     */
    public String data;
}
