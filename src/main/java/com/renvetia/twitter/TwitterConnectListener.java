/*
 * Callbacks for the outcome of a connection attempt: success, or the cause of failure.
 */
package com.renvetia.twitter;

public interface TwitterConnectListener {

    void onConnect();

    void onConnectError(Throwable e);
}
