/*
 * Data holder for an id and two serial-number strings, inside the code, message and url envelope.
 */
package com.dalvevel.MagicCard.bean;

public class SignBean {

    public DataBean data;
    public String code;
    public String message;
    public String url;


    public static class DataBean {

        public String id;
        public String signAutoBidOutSerialNo;
        public String signCreditTransferOutSerialNo;
    }
}
