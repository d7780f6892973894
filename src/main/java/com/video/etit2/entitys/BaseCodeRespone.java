/*
 * Envelope of every AI-effects server answer: code 0 means accepted, data holds the payload.
 */
package com.video.etit2.entitys;

public class BaseCodeRespone {
    private int code;
    private String msg;
    private Object data;

    public int getCode() { return code; }
    public String getMsg() { return msg; }
    public Object getData() { return data; }
}
