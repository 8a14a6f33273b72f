/*
 * Declares how a pool obtains a fresh view of type T.
 */
package com.mibelia.asymetricgridview.widget;

import android.view.View;

public interface PoolObjectFactory<T extends View> {
    public T createObject();
}
