/*
 * Builds analytics report URLs for search, playback, startup, script, process and download events,
 * and hands each one to DeviceInfoUtil.userVersionSdkNetWorkTask with that event's NetworkUtil
 * tag. Each URL is an endpoint, then the device, version, network and SID parameters from
 * getSuffix(), then the event fields, joined by "*_*" instead of "&". The search, play, boot and
 * download reports are also parsed again by reportUmengMobclickAgent into a key/value map and sent
 * as a MobclickAgent event; the script and process reports are not. Startup time can be measured
 * by setting mBootStartTime and mBootEndTime and then calling the two-argument reportStart, which
 * reads both fields and clears them.
 */
package com.obrilor.integrator.phone.util;

import android.net.Uri;

import com.obrilor.integrator.phone.BaseApplication;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;

/**
 * 数据上报工具类
 * 
 */
public class ReportUtil {

    private static final String TAG = "ReportUtil";
    /** 脚本上报接口 */
    private static final String REPORT_SCRIPT = "http://stat.example/appcollect/script";
    /** 过程上报接口 */
    private static final String REPORT_PROCESS = "http://stat.example/appcollect/process";
    /** 启动上报接口 */
    private static final String REPORT_BOOTSTRAP_URL = "http://stat.example/appcollect/boot";
    /** 点播数据上报接口 */
    private static final String REPORT_PLAY_URL = "http://stat.example/appcollect/play";
    /** 下载数据上报接口 */
    private static final String REPORT_DOWNLOAD = "http://stat.example/appcollect/download";
    /**搜索数据上报接口**/
    private static final String REPORT_SEARCH_URL = "http://stat.example/appcollect/search";
    /** 脚本请求状态：超时 */
    public static final int SCRIPT_STATUS_OUTTIME = 1;
    /** 脚本请求状态：服务器错误 */
    public static final int SCRIPT_STATUS_SERVER_ERR = 2;
    /** 脚本请求状态：其他 */
    public static final int SCRIPT_STATUS_OTHER = 3;
    /** 启动类型：手动启动 */
    public static final int MANUALLY_START = 1;
    public static final int HOME_START = 6;
    /**
     * Every getSuffix call overwrites this, so it holds only the last suffix built; this class
     * never reads it back.
     */
    private static String mSuffix = "";
    /** 开始时间 */
    public static long mBootStartTime = 0;
    /** 结束时间 */
    public static long mBootEndTime = 0;
    /** 
     * 上报界面信息后面的数据
     * @return
     */
    private static String getSuffix(){
    	// The dev value joins type, OS version and model with "_". The full suffix reads
    	// "?rprotocol=1*_*dev=T_V_M*_*mac=...*_*userid=0*_*ver=...*_*nt=...*_*sid=...". The
    	// leading "?" is where reportUmengMobclickAgent starts parsing.
    	String mtype = "*_*dev="+DeviceInfoUtil.getDeviceType()+"_"
                +DeviceInfoUtil.getOSVersion()+"_"
                +DeviceInfoUtil.getDeviceModel();
    	
    	String fudid = "*_*mac="+FudidUtil.getMiFudid();
    	String verName = "*_*ver="+DeviceInfoUtil.getVersionName();
    	String nettype = "*_*nt="+NetworkUtil.reportNetType();
    	// Values here go in unencoded, so a "*_*", "&" or "=" inside one would break the key/value
    	// split in reportUmengMobclickAgent.
    	String platId = "*_*sid="+SIDConstant.getSID();
    	mSuffix = "?rprotocol=1"
                +mtype
                +fudid
                +"*_*userid=0"
                +verName
                +nettype
                +platId;
    	
    	return mSuffix;
    }
    /**
     * 
     * 上报搜索用户输入
     * @param keyword
     * @param result
     */
    public static void reportSearchStr(String keyword,int result){
    	// An empty keyword sends nothing at all: no Umeng event, no log and no network task.
    	if(!StringUtil.isEmpty(keyword)){
    		StringBuilder sb = new StringBuilder(REPORT_SEARCH_URL);
    		sb.append(getSuffix());
    		// The keyword is URL-encoded, so spaces, "&", "=" or "%" in it keep the report URL
    		// valid and the key/value split in reportUmengMobclickAgent intact; that split
    		// decodes it again.
    		sb.append("*_*word="+Uri.encode(keyword));
    		sb.append("*_*result="+result);
    		reportUmengMobclickAgent("search", sb.toString());
    		LogUtil.v(TAG, sb.toString());
    		DeviceInfoUtil.userVersionSdkNetWorkTask(null, NetworkUtil.REPORT_SEARCH_TAG, sb.toString());
    	}
    }
    /**
     * 上报播放接口
     * @param channel_id 频道id
     * @param infohash infohash值
     * @param media_id mid值
     * @param serial_id 剧集id
     * @param origin 来源
     */
    public static void reportPlay(int channel_id,String infohash,String media_id,String serial_id,String origin){
        StringBuilder sb = new StringBuilder(REPORT_PLAY_URL);
        sb.append(getSuffix());
        sb.append("*_*channel_id="+channel_id);
        // String concatenation turns a null infohash, media_id, serial_id or origin into the
        // literal text "null" in the URL.
        sb.append("*_*infohash="+infohash);
        sb.append("*_*media_id="+media_id);
        sb.append("*_*serial_id="+serial_id);
        sb.append("*_*origin="+origin);
        reportUmengMobclickAgent("play", sb.toString());
        LogUtil.v(TAG, sb.toString());
        DeviceInfoUtil.userVersionSdkNetWorkTask(null, NetworkUtil.REPORT_PLAY_TAG, sb.toString());
    }

    /**
     * 启动上报.
     * @param btype 当前启动类型
     * @param btime 当前这次启动的耗时
     * @param isok
     */
    public static void reportStart(int btype,long btime,int isok){
        StringBuilder sb = new StringBuilder(REPORT_BOOTSTRAP_URL);
        sb.append(getSuffix());
        sb.append("*_*btype="+btype);
        sb.append("*_*btime="+btime);
        sb.append("*_*isok="+isok);
        LogUtil.v(TAG, sb.toString());
        reportUmengMobclickAgent("boot", sb.toString());
        DeviceInfoUtil.userVersionSdkNetWorkTask(null, NetworkUtil.REPORT_BOOTSTRAP_TAG, sb.toString());
    }
    
    /**
     * 启动上报，耗时取记录的开始与结束时间之差，并清空记录.
     * @param btype 当前启动类型
     * @param isok
     */
    public static void reportStart(int btype,int isok){
        // The duration is end minus start, for example 3500 - 1000 = 2500. It is 0 if neither time
        // was set and negative if only the start was set.
        long btime = mBootEndTime-mBootStartTime;
        mBootStartTime = 0;
        mBootEndTime = 0;
        // The fields are cleared before the report is sent, so a report that throws still leaves
        // them at zero.
        reportStart(btype, btime, isok);
    }
    
    
    /**
     * 脚本上报
     * @param req_status
     * @param script_ver
     */
    public static void reportLuaScript(int req_status,long req_duration,int script_ver){
        // Unlike the play and boot reports, script reports go only to the network task and are
        // never sent as a MobclickAgent event.
        StringBuilder sb = new StringBuilder(REPORT_SCRIPT);
        sb.append(getSuffix());
        sb.append("*_*req_status="+req_status);
        sb.append("*_*req_duration="+req_duration);
        sb.append("*_*script_ver="+script_ver);
        LogUtil.v(TAG, sb.toString());
        DeviceInfoUtil.userVersionSdkNetWorkTask(null, NetworkUtil.REPORT_LUA_SCRIPT_TAG, sb.toString());
    }
    
    /**
     * 过程上报
     * @param channel_id 频道id
     * @param infohash
     * @param media_id
     * @param serial_id
     * @param download_orign
     * @param code 返回码
     * @param reason 上报原因
     */
    public static void reportProcess(int channel_id,String infohash,String media_id,String serial_id,String download_orign,int code,String reason){
        // Process reports are not sent to MobclickAgent either, so the "reason" text is never
        // parsed by reportUmengMobclickAgent.
        StringBuilder sb = new StringBuilder(REPORT_PROCESS);
        sb.append(getSuffix());
        sb.append("*_*channel_id="+channel_id);
        sb.append("*_*infohash="+infohash);
        sb.append("*_*media_id="+media_id);
        sb.append("*_*serial_id="+serial_id);
        sb.append("*_*download_orign="+download_orign);
        sb.append("*_*code="+code);
        sb.append("*_*reason="+reason);
        LogUtil.v(TAG, sb.toString());
        DeviceInfoUtil.userVersionSdkNetWorkTask(null, NetworkUtil.REPORT_PROCESS_TAG, sb.toString());
    }
    
    /**
     * 下载上报
     * @param channel_id 频道id
     * @param infohash
     * @param media_id
     * @param serial_id
     * @param orign
     * @param code 返回码
     * @param download_orign
     * @param duration 下载时长
     */
    public static void reportDownload(int channel_id,String infohash,String media_id,String serial_id,String orign,int code,String download_orign,int duration){
        StringBuilder sb = new StringBuilder(REPORT_DOWNLOAD);
        sb.append(getSuffix());
        sb.append("*_*channel_id="+channel_id);
        sb.append("*_*infohash="+infohash);
        sb.append("*_*media_id="+media_id);
        sb.append("*_*serial_id="+serial_id);
        sb.append("*_*orign="+orign);
        sb.append("*_*code="+code);
        sb.append("*_*download_orign="+download_orign);
        sb.append("*_*duration="+duration);
        LogUtil.v(TAG, sb.toString());
        reportUmengMobclickAgent("download", sb.toString());
        DeviceInfoUtil.userVersionSdkNetWorkTask(null, NetworkUtil.REPORT_DOWNLOAD_TAG, sb.toString());
    }
    
    /**
     * 上报到友盟统计
     * @param eventType
     * @param reportUrl
     */
    public static void reportUmengMobclickAgent(String eventType,String reportUrl){
        // If the URL has no "?", indexOf gives -1, so parsing starts at index 0 and the whole
        // string is read. After "*_*" becomes "&", each piece is split on "=". Two parts give a
        // decoded key and value; one part, as in "a" or "a=", gives the key with an empty value.
        // Three or more parts, as when a value holds a raw "=", drop that parameter. For example
        // "?rprotocol=1*_*word=a%20b" yields {rprotocol=1, word=a b}. A repeated key keeps its
        // last value.
        try{
            if(!StringUtil.isEmpty(reportUrl)){
                String tepUrl = reportUrl.substring(reportUrl.indexOf("?")+1,reportUrl.length());
                if(!StringUtil.isEmpty(tepUrl)){
                    tepUrl = tepUrl.replace("*_*", "&");
                    String[] paramsTep = tepUrl.split("&");
                    HashMap<String, String> hashMap = new HashMap<String, String>();
                    int leng = paramsTep.length;
                    for(int i=0;i<leng;i++){
                        String param = paramsTep[i];
                        String[] paramTep = param.split("=");
                        if(paramTep.length == 2){
                            // URLDecoder also turns "+" into a space and throws on a malformed "%"
                            // escape. The catch below takes that exception, and the whole event is
                            // then skipped.
                            String key = URLDecoder.decode(paramTep[0], "UTF-8");
                            String value = URLDecoder.decode(paramTep[1], "UTF-8");
                            hashMap.put(key,value);
                        }else if (paramTep.length == 1){
                            String key = URLDecoder.decode(paramTep[0], "UTF-8");
                            hashMap.put(key,"");
                        }
                    }
                    MobclickAgent.onEvent(BaseApplication.getInstance(), eventType, hashMap);
                }
            }

        } catch (UnsupportedEncodingException e){
            e.printStackTrace();
        } catch (Exception e){
            // Any failure, including one from MobclickAgent, is printed and swallowed, so
            // reporting never throws to the caller.
            e.printStackTrace();
        }
    }

}
