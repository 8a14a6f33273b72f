/*
 * Supplies new IcsLinearLayout instances for a pool, each built with the context given at
 * construction and no attribute set.
 */
package com.mibelia.asymetricgridview.widget;

import android.content.Context;

public class LinearLayoutPoolObjectFactory implements PoolObjectFactory<IcsLinearLayout> {

    private final Context context;

    public LinearLayoutPoolObjectFactory(Context ctx) {
        this.context = ctx;
    }

    @Override
    public IcsLinearLayout createObject() {
        return new IcsLinearLayout(context,null);
    }
}
