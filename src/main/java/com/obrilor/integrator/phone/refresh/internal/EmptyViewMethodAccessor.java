package com.obrilor.integrator.phone.refresh.internal;

import android.view.View;

/**
 * Lets a pull-to-refresh wrapper reach the inner AdapterView's empty-view handling.
 */
public interface EmptyViewMethodAccessor {

	/**
	 * Sets the Empty View to be used by the AdapterView.
	 * 
	 * @param newEmptyView - Empty View to be used by the AdapterView
	 */
	public void setEmptyView(View newEmptyView);

	/**
	 * Sets the Empty View directly on the internal list view.
	 * 
	 * @param newEmptyView - Empty View to be set to the ListView.
	 */
	public void setEmptyViewInternal(View newEmptyView);

}
