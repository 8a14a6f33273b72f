/*
 * Connects the options fragment's layout to its fields and click handlers. bind looks up each view
 * id in source through the finder, casts it into the matching field of target, and for five of the
 * seven cells and both checkboxes attaches a debounced listener that calls the target's handler
 * method. unbind sets the nine fields back to null so the target stops referring to the views.
 */
package com.mibelia.TheFarm;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class Opciones$$ViewBinder<T extends Opciones> implements ButterKnife.ViewBinder<T> {
  /**
   * One local view is reused for every id, so each listener must be attached right after its own
   * lookup and before view is reassigned.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the given description when the id is absent from source, so
    // every id here must exist in the inflated layout; the description names the field and method
    // that needed it.
    view = finder.findRequiredView(source, R.id.cell_cat1, "field 'categoria1' and method 'valorar'");
    target.categoria1 = finder.castView(view, R.id.cell_cat1, "field 'categoria1'");
    // DebouncingOnClickListener drops clicks that follow an earlier one before the main thread has
    // run again, so a fast double tap calls valorar once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.valorar();
      }
    });
    // The second and fourth cells are only stored in fields; no listener is attached to them.
    view = finder.findRequiredView(source, R.id.cell_cat2, "field 'categoria2'");
    target.categoria2 = finder.castView(view, R.id.cell_cat2, "field 'categoria2'");
    view = finder.findRequiredView(source, R.id.cell_cat3, "field 'categoria3' and method 'instrucciones'");
    target.categoria3 = finder.castView(view, R.id.cell_cat3, "field 'categoria3'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.instrucciones();
      }
    });
    view = finder.findRequiredView(source, R.id.cell_cat4, "field 'categoria4'");
    target.categoria4 = finder.castView(view, R.id.cell_cat4, "field 'categoria4'");
    view = finder.findRequiredView(source, R.id.cell_cat5, "field 'categoria5' and method 'reportar'");
    target.categoria5 = finder.castView(view, R.id.cell_cat5, "field 'categoria5'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.reportar();
      }
    });
    view = finder.findRequiredView(source, R.id.cell_cat6, "field 'categoria6' and method 'politica'");
    target.categoria6 = finder.castView(view, R.id.cell_cat6, "field 'categoria6'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.politica();
      }
    });
    view = finder.findRequiredView(source, R.id.cell_cat7, "field 'categoria7' and method 'closeSession'");
    target.categoria7 = finder.castView(view, R.id.cell_cat7, "field 'categoria7'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.closeSession();
      }
    });
    view = finder.findRequiredView(source, R.id.active_check, "field 'push_notis' and method 'notificaciones'");
    target.push_notis = finder.castView(view, R.id.active_check, "field 'push_notis'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.notificaciones();
      }
    });
    view = finder.findRequiredView(source, R.id.active_song, "field 'sonido' and method 'sonidoFunction'");
    target.sonido = finder.castView(view, R.id.active_song, "field 'sonido'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sonidoFunction();
      }
    });
  }

  /**
   * Clears only the fields; the click listeners set in bind stay attached to the views.
   */
  @Override public void unbind(T target) {
    target.categoria1 = null;
    target.categoria2 = null;
    target.categoria3 = null;
    target.categoria4 = null;
    target.categoria5 = null;
    target.categoria6 = null;
    target.categoria7 = null;
    target.push_notis = null;
    target.sonido = null;
  }
}
