/*
 * Connects the five view fields of a CompetitorDetails to views found in a source by resource id,
 * and clears them again. bind looks up each required view, casts it to the field's type and stores
 * it in the target. unbind sets the same five fields to null, so bind must run again before the
 * fields are used.
 */
package com.mibelia.TheFarm;

import android.view.View;

public class CompetitorDetails$$ViewBinder<T extends CompetitorDetails> implements butterknife.ButterKnife.ViewBinder<T> {
  public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup passes a text naming the target field, which the finder uses in its error
    // message when the id is missing or the view's type does not fit the cast.
    view = (View) finder.findRequiredView(source, R.id.titulo, "field 'titu'");
    target.titu = (android.widget.TextView) finder.castView(view, R.id.titulo, "field 'titu'");
    view = (View) finder.findRequiredView(source, R.id.desc, "field 'descrip'");
    target.descrip = (android.widget.TextView) finder.castView(view, R.id.desc, "field 'descrip'");
    view = (View) finder.findRequiredView(source, R.id.imagen, "field 'image'");
    // image and line take the custom image view type, not TextView, so the layout must declare
    // these ids with that type.
    target.image = (com.mibelia.imagesdk.toolbox.ImageMibelia) finder.castView(view, R.id.imagen, "field 'image'");
    view = (View) finder.findRequiredView(source, R.id.line, "field 'line'");
    target.line = (com.mibelia.imagesdk.toolbox.ImageMibelia) finder.castView(view, R.id.line, "field 'line'");
    view = (View) finder.findRequiredView(source, R.id.nomimated, "field 'nominated'");
    target.nominated = (android.widget.TextView) finder.castView(view, R.id.nomimated, "field 'nominated'");
  }

  public void unbind(T target) {
    target.titu = null;
    target.descrip = null;
    target.image = null;
    target.line = null;
    target.nominated = null;
  }
}
