package com.renvetia.twitter;

/**
 * Callback for one asynchronous Twitter request; one of the two methods reports its outcome.
 */
public interface TwitterListener<T> {

    /**
     * Handles a success request.
     * @param result The deserialized object.
     */
    void onTwitterRequestSucceeded(T result);

    /**
     * @param e The exception that caused the error.
     */
    void onTwitterRequestError(Throwable e);
}
