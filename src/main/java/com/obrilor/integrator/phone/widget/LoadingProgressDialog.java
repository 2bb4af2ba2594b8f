/*
 * Sets the progressdialog layout as this themed dialog's content and passes its progress view and
 * the name progress_dialog_animation to AnimationUtil.startAnimationListAnimation.
 */
package com.obrilor.integrator.phone.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.obrilor.integrator.phone.util.AnimationUtil;
import com.obrilor.shuangbx.gg.R;

/**
 * Loading dialog of every screen: the frame-animated spinner and text of R.layout.progressdialog.
 */
public class LoadingProgressDialog extends Dialog {

	public LoadingProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.progressdialog);
		// The layout must be set first, because findViewById on the dialog finds nothing before it
		// is inflated.
		AnimationUtil.startAnimationListAnimation(getContext(), findViewById(R.id.progress_dialog_pb),
				"progress_dialog_animation");
	}
}
