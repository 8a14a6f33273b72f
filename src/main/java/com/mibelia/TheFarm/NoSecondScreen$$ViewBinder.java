/*
 * Binds the TextView with id no_items to the activity's info field, failing if the view is absent,
 * and clears that field on unbind so the activity stops holding the view.
 */
package com.mibelia.TheFarm;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

// Generated code from Butter Knife. Do not modify!
public class NoSecondScreen$$ViewBinder<T extends NoSecondScreen> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.no_items, "field 'info'");
    target.info = finder.castView(view, R.id.no_items, "field 'info'");
  }

  @Override public void unbind(T target) {
    target.info = null;
  }
}
