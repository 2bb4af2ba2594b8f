package com.obrilor.integrator.phone.http;

import com.obrilor.integrator.phone.http.analysis.ChannelAnalysis;
import com.obrilor.integrator.phone.http.analysis.FeedbackAnalysis;
import com.obrilor.integrator.phone.http.analysis.LongVideoChannelAnalysis;
import com.obrilor.integrator.phone.http.analysis.MediaAnalysis;
import com.obrilor.integrator.phone.http.analysis.RecommendAnalysis;
import com.obrilor.integrator.phone.http.analysis.ScriptDownloadAnalysis;
import com.obrilor.integrator.phone.http.analysis.SearchAnalysis;
import com.obrilor.integrator.phone.http.analysis.UpgradeAnalysis;

/**
 * Facade over the analysis classes; every call is routed through the one HttpAgent created here,
 * so all requests share its lock.
 */
public class DataMode {
	private static final String TAG ="DataMode";
	/**
	 * Read without a lock on the fast path; the field is volatile, so a thread that sees it set
	 * also sees the instance fully built.
	 */
	private static volatile DataMode instance =null ;
	
	/**
	 * Built before the analysis fields below because their initializers take it as a constructor
	 * argument, and field initializers run in declaration order.
	 */
	private HttpAgent httpAgent = new HttpAgent();
	private ChannelAnalysis mChannelAnalysis=new ChannelAnalysis(httpAgent);
	private RecommendAnalysis mRecommendAnalysis= new RecommendAnalysis(httpAgent);
	private LongVideoChannelAnalysis mLongVideoChannelAnalysis=new LongVideoChannelAnalysis(httpAgent);
	private MediaAnalysis mMediaAnalysis = new MediaAnalysis(httpAgent);  
	private SearchAnalysis mSearchAnalysis = new SearchAnalysis(httpAgent);
	private FeedbackAnalysis mFeedback=new FeedbackAnalysis(httpAgent);
	private ReportModule mReportModule=new ReportModule(httpAgent);
	private UpgradeAnalysis mUpgradeAnalysis = new UpgradeAnalysis(httpAgent);
	private ScriptDownloadAnalysis mScriptDownloadAnalysis=new ScriptDownloadAnalysis(httpAgent);
	 
	private DataMode(){
		
	}
	
	/**
	 * Lazily creates the single instance; the second null check inside the lock stops two threads
	 * that both saw null from each building one.
	 */
	public static DataMode getInstance(){
		if(instance==null){
			synchronized(DataMode.class){
				if(instance==null){
					instance =new DataMode();
				}	
			}
		}
		return  instance;
	}	
	/**
	 * 获取频道信息
	 * @param url
	 * @return
	 */
	public Object getChannelData(String url){
		return mChannelAnalysis.getChannelData(url);
	}
	/**
	 * 获取推荐信息
	 * @param url
	 * @return
	 */
	public Object getRecommendData(String url){
		// Recommendation data goes through RecommendAnalysis.getChannelData, not ChannelAnalysis.
		return mRecommendAnalysis.getChannelData(url);
	}
	/**
	 * 获取推荐刷新信息
	 * @param url
	 * @return
	 */
	public Object getRecommendRefreshData(String url){
		return mRecommendAnalysis.getRecommendRefreshData(url);
	}
	/**
	 * 获取长视频频道列表
	 * @param url
	 * @return
	 */
	public Object getLongChannelListData(String url){
		return mLongVideoChannelAnalysis.getLongChannelListData(url);
	}
	/**
	 * 获取长视频媒体列表
	 * @param url
	 * @return
	 */
	public Object getMediaData(String url){
		return mMediaAnalysis.getMediaData(url);
	}
	/**
	 * 根据标签,频道等检索
	 * @param url
	 * @return
	 */
	public Object getChannelRetrievalData(String url){
		return mLongVideoChannelAnalysis.getChannelRetrievalData(url);
	}
	/**
	 * 获取长视频剧集列表
	 * @param url
	 * @return
	 */
	public Object getEpisodeData(String url){
		return mMediaAnalysis.getEpisodeData(url);
	}
	/**
	 * 获取长视频推荐信息
	 * @param url
	 * @return
	 */
	public Object getRelationData(String url){
		return mMediaAnalysis.getRelationData(url);
	}
	
	/**
	 * 搜索提示
	 * @param url
	 * @return
	 */
	public Object getSearchTip(String url){
		return mSearchAnalysis.getSearchTip(url);
	}
	
	/**
	 * 搜索结果
	 * @param url
	 * @return
	 */
	public Object getSearchResult(String url){
		return mSearchAnalysis.getSearchResult(url);
	}
	
	/**
	 * 意见反馈提交接口
	 * @param url
	 * @param cli
	 * @param description
	 * @param contact
	 * @param ver
	 * @return
	 */
	public boolean feedback(String url,String cli, String description,String contact, String ver){
		return mFeedback.feedBack(url,cli, description, contact, ver);
	}
	
	/**
	 * 提供一些上报点的接口
	 * @param request
	 */
	public void reportMsg(String request){
		mReportModule.reportedMessage(request);
	}
	/**
	 * 升级处理
	 * @param request
	 */
	public Object getUpgradeData(String request){
		// The argument is passed straight through as the request for the upgrade query.
		return mUpgradeAnalysis.getUpgradeData(request);
	}
	
	/**
	 * 获取视频脚本数据
	 * @param url
	 * @return
	 */
	 public boolean getVideoScriptData(String url){
		// Returns a boolean success flag rather than parsed data, unlike the other getters.
		return mScriptDownloadAnalysis.getScriptData(url);
	}
}
