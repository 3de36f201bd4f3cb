/*
 * Stand-in for the Qiyu customer-service SDK (an outside chat service that can't be had here):
 * the user the next chat belongs to; data is a JSON array of {key, value} objects.
 */
package com.qiyukf.unicorn.api;

public class YSFUserInfo {
    public String userId;
    public String data;
}
