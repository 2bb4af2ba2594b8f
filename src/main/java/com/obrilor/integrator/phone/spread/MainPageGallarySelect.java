package com.obrilor.integrator.phone.spread;

import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * Checks the indicator dot of the focus image the gallery selected; the gallery repeats its
 * images, so the dot is the position modulo the image count.
 */
public class MainPageGallarySelect implements AdapterView.OnItemSelectedListener {
	private int mPageSize;
	private RadioGroup mRadioGroup;

	public MainPageGallarySelect(int pageSize, RadioGroup group) {
		mPageSize = pageSize;
		mRadioGroup = group;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		if (mPageSize <= 0) {
			return;
		}
		int i = position % mPageSize;
		if (i < mRadioGroup.getChildCount()) {
			((RadioButton) mRadioGroup.getChildAt(i)).setChecked(true);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
