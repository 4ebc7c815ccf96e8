package com.solroro.thepalacemuseumdaily.from20221129.okgo;

/**
 * The envelope of every answer of the Post calls: a code (0 = success), a message and the data.
 */
public class BaseData<T> {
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
