/*
 * Stand-in for the QQ open SDK (com.tencent.tauth): an IUiListener that ignores every answer, for
 * callers that override only the callbacks they need.
 */
package com.tencent.tauth;

public class DefaultUiListener implements IUiListener {

    @Override
    public void onComplete(Object response) {
    }

    @Override
    public void onError(UiError error) {
    }

    @Override
    public void onCancel() {
    }
}
