package com.dravaren.basesdk.network.entity;

/**
 * Envelope of every server answer; code 0 means success and data then holds the result.
 */
public class BaseEntity<T> {
    private int code;
    private String msg;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
