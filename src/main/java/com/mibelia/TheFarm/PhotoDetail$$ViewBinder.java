/*
 * Binds PhotoDetail's mViewPager field to the view with id view_pager, failing with the field name
 * in the message if that view is absent, and nulls the field on unbind.
 */
package com.mibelia.TheFarm;

import android.view.View;

import butterknife.ButterKnife;

public class PhotoDetail$$ViewBinder<T extends com.mibelia.TheFarm.PhotoDetail> implements ButterKnife.ViewBinder<T> {
	@Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
		View view;
		view = finder.findRequiredView(source, R.id.view_pager, "field 'mViewPager'");
		target.mViewPager = finder.castView(view, R.id.view_pager, "field 'mViewPager'");
	}

	@Override public void unbind(T target) {
		target.mViewPager = null;
	}
}
