/*
 * Forwards each swipe-to-refresh gesture to the fragment's cargarAnimal, which reloads the list
 * and clears the spinner.
 */
package com.mibelia.TheFarm;

import android.support.v4.widget.SwipeRefreshLayout;

class AnimaisRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    final Animais animais;

    AnimaisRefreshListener(Animais animais) {
        this.animais = animais;
    }

    @Override
    public void onRefresh() {
        animais.cargarAnimal();
    }
}
