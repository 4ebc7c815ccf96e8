// Stand-in for update_app (com.qianwen:update-app): the app's hooks into UpdateAppManager.checkNewApp.
package com.vector.update_app;

public class UpdateCallback {

    /** Turns the server's answer into a bean; the default reads nothing and offers no update. */
    public UpdateAppBean parseJson(String json) {
        return new UpdateAppBean();
    }

    public void hasNewApp(UpdateAppBean updateApp, UpdateAppManager updateAppManager) {
    }

    /** error says why: no newer version, or the request failed. */
    public void noNewApp(String error) {
    }
}
