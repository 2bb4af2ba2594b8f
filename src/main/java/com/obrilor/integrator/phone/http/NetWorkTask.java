/*
 * Runs one DataMode request on a background thread and hands the result to an IBindData callback
 * on the UI thread. Pass params as callback or Context, Integer tag, String url, plus cli,
 * description, contact and version Strings at positions 3 to 6 for the feedback tag. The tag
 * selects the DataMode method and is passed back with the result. A malformed params array, an
 * unknown tag or a report tag gives null.
 */
package com.obrilor.integrator.phone.http;

import android.content.Context;
import android.os.AsyncTask;

import com.obrilor.integrator.phone.interfaces.IBindData;
import com.obrilor.integrator.phone.util.LogUtil;
import com.obrilor.integrator.phone.util.NetworkUtil;

public class NetWorkTask extends AsyncTask<Object,Object,Object> {
	private static final String TAG = "NetWorkTask";
	
	/**
	 * Refers to this task itself; cancelTask acts through it.
	 */
	private NetWorkTask nWorkTask = NetWorkTask.this;
	private IBindData mBindData;
	private Context mContext;
	private int  mTag;
	@Override
	protected Object  doInBackground(Object... params) {
		try {
			// Both checks run, so an object that is both a Context and an IBindData fills both
			// fields.
			if(params[0] instanceof IBindData){
				mBindData =(IBindData)params[0];
			}
			if(params[0] instanceof Context){
				mContext=(Context) params[0];
			}
			DataMode bll = DataMode.getInstance();
			// A tag that is not an Integer throws ClassCastException, which is caught and yields
			// null.
			mTag=(Integer) params[1];
			String url = (String)params[2];
			switch (mTag) {
			case NetworkUtil.GET_RECOMMEND_TAG:// 获取推荐频道信息
				return bll.getRecommendData(url);
			case NetworkUtil.GET_CHANNEL_TAG:// 频道列表数据
				return  bll.getChannelData(url);
			case NetworkUtil.GET_CHANNEL_LIST_DATA:// 获取长视频频道列表
				return  bll.getLongChannelListData(url);
			case NetworkUtil.GET_MEDIA_MSG_TAG:// 获取长视频媒体列表
				return  bll.getMediaData(url);
			case NetworkUtil.GET_CHANNEL_RETRIEVAL_DATA:// 根据标签,频道等检索
				return  bll.getChannelRetrievalData(url);
			case NetworkUtil.GET_EPISODE_TAG:// 获取长视频剧集列表
				return	bll.getEpisodeData(url);
			case NetworkUtil.GET_RELATION_TAG:// 获取长视频推荐信息
				return	bll.getRelationData(url);
			case NetworkUtil.GET_RECOMMEND_REFRESH_TAG://获取推荐刷新信息
				return  bll.getRecommendRefreshData(url);
			case NetworkUtil.FEEDBACK_INFORMATION_TAG:// 意见反馈
				String cli = (String)params[3];
				String content = (String)params[4];
				String contact = (String)params[5];
				String ver = (String)params[6];
				// The boolean result is boxed, so bindData receives a Boolean.
				return  bll.feedback(url,cli,content,contact,ver);
			case NetworkUtil.GET_SEARCH_TIP_TAG:// 搜索提示
				return  bll.getSearchTip(url);
			case NetworkUtil.GET_MEDIA_SEARCH_RESULT_TAG:// 搜索结果
				return  bll.getSearchResult(url);
			case NetworkUtil.REPORT_SEARCH_TAG:
			case NetworkUtil.REPORT_PLAY_TAG:
			case NetworkUtil.REPORT_BOOTSTRAP_TAG:
			case NetworkUtil.REPORT_LUA_SCRIPT_TAG:
			case NetworkUtil.REPORT_PROCESS_TAG:
			case NetworkUtil.REPORT_DOWNLOAD_TAG:
			    // Report tags fire the request and fall through to return null.
			    bll.reportMsg(url);
			    break;
			case NetworkUtil.UPGRADE_TAG:
				return bll.getUpgradeData(url);
			case NetworkUtil.VIDEO_SCRIPT_TAG:// 视频脚本数据
				return bll.getVideoScriptData(url);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(Object result) {
		// Both branches deliver the result whenever mBindData was set, so delivery depends only on
		// params[0] being an IBindData; otherwise the result is only logged.
		if(mContext instanceof IBindData) {
			if(mBindData!=null) {
				mBindData.bindData(mTag, result);
			}
		}else if(mBindData!=null){
			mBindData.bindData(mTag, result);
		}else{
			LogUtil.e(TAG, "NetWorkTask --> onPostExecute --> Nothing");
		}
	}
	public void cancelTask(){
		if (nWorkTask != null && !nWorkTask.isCancelled()) {
			// Passing true may interrupt the background thread; AsyncTask then calls onCancelled
			// instead of onPostExecute, so no result is delivered.
			nWorkTask.cancel(true);
		}
	}
}
