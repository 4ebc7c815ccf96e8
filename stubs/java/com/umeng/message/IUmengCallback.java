/*
 * Stand-in for the Umeng push SDK (com.umeng.message.IUmengCallback): the answer to switching push
 * on.
 */
package com.umeng.message;

public interface IUmengCallback {

    void onSuccess();

    void onFailure(String code, String message);
}
