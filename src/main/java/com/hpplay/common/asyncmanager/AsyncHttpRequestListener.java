/*
 * Called on the main thread with the finished request, whose outcome is already in parameter.out.
 */
package com.hpplay.common.asyncmanager;

public interface AsyncHttpRequestListener {

    void onRequestResult(AsyncHttpParameter parameter);
}
