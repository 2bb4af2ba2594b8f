/*
 * Turns a play URL into a direct download URL and hands it to the download manager. doInBackground
 * expects a DownloadInfo, a Toast and the play URL string, in that order. It creates a Lua state,
 * records the file length, then lets getParsedownLoadUrl fetch the source list through
 * DownLoadItemAnalysis. Each source URL goes through the Lua function get_video_url until
 * parseJsonUrl pulls a URL from the returned JSON. On success the download starts from the
 * background thread; otherwise the failure is reported, and onPostExecute shows mRetMsg, or a
 * default message when no URL came back, in the given Toast.
 */
package com.obrilor.integrator.phone.download;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.obrilor.integrator.phone.BaseApplication;
import com.obrilor.integrator.phone.domain.DownLoadEpisodeItem;
import com.obrilor.integrator.phone.domain.DownloadInfo;
import com.obrilor.integrator.phone.domain.LuaParseResult;
import com.obrilor.integrator.phone.domain.PlayUrlInfo;
import com.obrilor.integrator.phone.http.analysis.DownLoadItemAnalysis;
import com.obrilor.integrator.phone.util.LogUtil;
import com.obrilor.integrator.phone.util.LuaUtil;
import com.obrilor.integrator.phone.util.ReportUtil;
import com.obrilor.integrator.phone.util.StringUtil;
import com.obrilor.shuangbx.gg.R;

import java.util.ArrayList;
import java.util.Iterator;

import org.keplerproject.luajava.LuaObject;
import org.keplerproject.luajava.LuaState;

public class ParseDownLoadUrlTask extends AsyncTask {

	private static final String TAG = "ParseDownLoadUrlTask" ;
	private DownloadInfo mDownloadInfo;
	private Toast mToast;
	private String mPlayUrl;
	/**
	 * Set when the Lua state cannot be created or when the source analysis returns a message
	 * instead of play info; onPostExecute shows it first.
	 */
	private String mRetMsg;
	
	@Override
	protected Object doInBackground(Object... params) {
		LuaState luaState = LuaUtil.createLuastate() ;
		mDownloadInfo =  (DownloadInfo) params[0];
		mToast =  (Toast) params[1];
		if(luaState == null){
			mRetMsg = "抱歉，解析地址失败";
			// Returns Boolean false rather than a URL, and the message set here is what
			// onPostExecute shows.
			return false;
		}else{
			mPlayUrl =  (String) params[2];
			// The play URL also answers the file length, fetched here off the main thread.
			mDownloadInfo.setFileSize(LuaUtil.getFileLength(mPlayUrl));
			String downloadUrl = getParsedownLoadUrl(luaState, mDownloadInfo);
			// One Lua state serves every source tried, so it is closed only after the search ends.
			luaState.close();
			if(mDownloadInfo != null && !StringUtil.isEmpty(downloadUrl)){
				// The download is started from the background thread, before onPostExecute runs.
				BaseApplication.getApplicationInstance().getDownloadManager().download(mDownloadInfo,mToast,downloadUrl);
			}else{
				ReportUtil.reportProcess(mDownloadInfo.getChannelId(),mDownloadInfo.getPlayid(),mDownloadInfo.getMid(), mDownloadInfo.getSerialName(), mDownloadInfo.getSiteName(), 1, mRetMsg);
			}
			return downloadUrl;
		}
	}
	
	@Override
	protected void onPostExecute(Object result) {
		// A server or Lua failure message takes priority over the generic empty-URL message.
		if(mRetMsg != null && !StringUtil.isEmpty(mRetMsg)){
			mToast.setText(mRetMsg);
			mToast.show();
		}else if(result == null || StringUtil.isEmpty(result.toString())){
			//如果下载地址为空，弹出提醒信息
			mToast.setText(R.string.download_url_is_null);
			mToast.show();
		}
		super.onPostExecute(result);
	}


	/**
	 * An exception anywhere in the Lua call yields an empty string, so the caller moves on to the
	 * next source.
	 */
	private String startExecuteLuaScript(LuaState luaState,String downloadUrl) {
		String parseLuaUrl = "";
		
		try {
			//调用lua中定义的方法
			luaState.getField(LuaState.LUA_GLOBALSINDEX, "get_video_url") ;   // 第二个是 lua文件里边定义的方法名
			luaState.pushString(downloadUrl);
			
			luaState.call(1, 1); // 第一个值是参数个数，第二个是返回值个数，此时返回值压在栈顶
			//得到lua中定义的返回结果对象
			luaState.setField(LuaState.LUA_GLOBALSINDEX, "video_url"); // 将栈顶的返回值保存为全局变量 video_url
			LuaObject luaobj = luaState.getLuaObject ("video_url") ;
			if (luaobj != null) {
				LogUtil.e(TAG, "parseLuaUrl = " + luaobj.getString ()) ;
				// 调用getstring 方法获取到结果 json格式
				parseLuaUrl = luaobj.getString () ;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return parseLuaUrl;
	}
	
	private String getParsedownLoadUrl(LuaState luaState, DownloadInfo downloadInfo) {
		String downloadUrl = "";
		DownLoadItemAnalysis itemAnalysis = new DownLoadItemAnalysis() ;
		DownLoadEpisodeItem entity = itemAnalysis.getDownLoadSourceData(downloadInfo,mPlayUrl);
		try {
			if(entity != null && entity.getPlay_info() != null){
				ArrayList<PlayUrlInfo> urlList = entity.getPlay_info();
				Iterator<PlayUrlInfo> iterator = urlList.iterator();
				// Sources are tried in list order and the first non-empty URL wins; if all fail,
				// the result is the last, empty one.
				while(iterator.hasNext()){
					PlayUrlInfo info = iterator.next();
					String playUrl = info.getPlay_url();
					downloadUrl = startExecuteLuaScript(luaState, playUrl);
					downloadUrl = parseJsonUrl(downloadUrl);
					if(!TextUtils.isEmpty(downloadUrl)){
						return downloadUrl;
					}
				}
			}else{
				// Without play info, the analysis's own message is kept for the toast.
				if(entity != null && !TextUtils.isEmpty(entity.getRetMsg())){
					mRetMsg = entity.getRetMsg();
				}
			}
		} catch (Exception e) {
			LogUtil.e(TAG, e.getMessage());
		} 
		return downloadUrl;
	}
	
	private String parseJsonUrl(String jsonFormatUrl) {
		String downloadUrl = "";
		try {
			//格式如下：{
			//    "duration": 6014419,
			//    "episode": "",
			//    "msg": "ok",
			//    "title": "",
			//    "torrent": "http://203.0.113.10/video/2820/2820-hd.torrent",
			//    "type": "vod",
			//    "urls": ["http://media.example/20/video.mp4",
			//"http://files.example/2014/1223/video.mp4"]
			//}
			if(!StringUtil.isEmpty(jsonFormatUrl)){
				LuaParseResult luaParseResult = JSON.parseObject(jsonFormatUrl, LuaParseResult.class);
				// Needs msg equal to "ok" and at least one URL, and takes the first: the sample
				// above yields the media.example address. A missing msg field throws inside the
				// try, and the result stays an empty string.
				if(luaParseResult != null && luaParseResult.getMsg().equals("ok") && luaParseResult.getUrls() != null && luaParseResult.getUrls().length>0){
					downloadUrl = luaParseResult.getUrls()[0];
				}
			}
		} catch (Exception e) {
			LogUtil.e(TAG, e.getMessage());
		}
		return downloadUrl;
	}
}
