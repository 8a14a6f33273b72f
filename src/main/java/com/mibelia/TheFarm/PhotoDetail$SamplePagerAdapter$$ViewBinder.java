/*
 * Binds the pager adapter's photo and title fields to the image and title views of one inflated
 * page. findRequiredView makes binding fail if either id is missing, and unbind nulls both fields.
 */
package com.mibelia.TheFarm;

import android.view.View;

import butterknife.ButterKnife;

public class PhotoDetail$SamplePagerAdapter$$ViewBinder<T extends PhotoDetail.SamplePagerAdapter> implements ButterKnife.ViewBinder<T> {
	@Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
		View view;
		view = finder.findRequiredView(source, R.id.imagen, "field 'photo'");
		target.photo = finder.castView(view, R.id.imagen, "field 'photo'");
		view = finder.findRequiredView(source, R.id.title, "field 'title'");
		target.title = finder.castView(view, R.id.title, "field 'title'");
	}

	@Override public void unbind(T target) {
		target.photo = null;
		target.title = null;
	}
}
