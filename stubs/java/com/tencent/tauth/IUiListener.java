/*
 * Stand-in for the QQ open SDK (com.tencent.tauth): the callback through which QQ login, share and
 * user-info requests are answered.
 */
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();

    default void onWarning(int code) {
    }
}
