package com.mibelia.TheFarm.Interfaces;

import com.mibelia.TheFarm.Customs.ResponseError;

/**
 * Callback interface for asynchronous requests 
 *
 * @param <T> type of the result passed on success
*/
public interface MibeliaCallback<T> {
    public void onSuccess(T result);
    /**
     * The failure path carries a ResponseError instead of a T result.
     */
    public void onError(ResponseError error);
}
