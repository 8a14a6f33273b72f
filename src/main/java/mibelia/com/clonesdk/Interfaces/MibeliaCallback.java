/*
 * Generic listener: onSuccess receives the model, onError a ResponseError.
 */
package mibelia.com.clonesdk.Interfaces;

import mibelia.com.clonesdk.Models.ResponseError;

public interface MibeliaCallback<T> {
    void onSuccess(T model);
    void onError(ResponseError error);
}
