package com.obrilor.integrator.phone.adapter;

import android.app.Activity;

import com.obrilor.integrator.phone.domain.MediaInfo;
import com.obrilor.integrator.phone.domain.RelationVideoItem;

import java.util.ArrayList;

/**
 * Cells of the related-videos grid on the media screen: poster and name of each RelationVideoItem,
 * shown as RecommendAdapter shows any media.
 */
public class RelationAdapter extends RecommendAdapter {

	@SuppressWarnings("unchecked")
	public RelationAdapter(Activity context, ArrayList<RelationVideoItem> items) {
		// The cast passes the same list object, not a copy, so it must hold only RelationVideoItem
		// for code reading it by that type.
		super(context, (ArrayList<MediaInfo>) (ArrayList<? extends MediaInfo>) items);
	}
}
