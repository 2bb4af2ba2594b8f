/*
 * Requests the latest video script through DeviceInfoUtil.userVersionSdkNetWorkTask, passing
 * itself as the IBindData and tagging the request VIDEO_SCRIPT_TAG. bindData only logs the tag and
 * object; its switch has only a default case.
 */
package com.obrilor.integrator.phone.util;

import com.obrilor.integrator.phone.interfaces.IBindData;

public class VideoScriptUtil implements IBindData{
	
	private static final String TAG = "VideoScriptUtil";
	
	public void downloadLatestScript(){
		DeviceInfoUtil.userVersionSdkNetWorkTask(this, NetworkUtil.VIDEO_SCRIPT_TAG, "http://iv.example/v1/media/script?v_id=");
	}

	@Override
	public void bindData(int tag, Object object) {
		LogUtil.i(TAG, "bindData----tag="+tag+"--object="+object);
		switch (tag) {
		default:
			break;
		}
	}

}
