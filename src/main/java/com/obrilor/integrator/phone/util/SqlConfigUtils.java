/*
 * Holds the SQLite database name and version, the column-name constants, and the CREATE TABLE
 * statements for the download, player_history and subscribe tables. Each statement uses "create
 * table if not exists", so running it against a database that already has the table does nothing.
 * Editing a column list here therefore leaves existing tables unchanged.
 */
package com.obrilor.integrator.phone.util;

public class SqlConfigUtils {

	public static final String DB_NAME = "videointegrator.db";

	public static final int DB_VERSION = 1;

	public static final String PLAYER_HISTORY_TABLE = "player_history";	// 最近播放剧集表

	public static final String PLAYER_HISTORY_CHANNEL_ID = "channel_id"; // 频道id
	public static final String PLAYER_HISTORY_CHANNEL_NAME = "channel_name";
	public static final String PLAYER_HISTORY_MEDIA_ID = "media_id"; // 媒资id
	public static final String PLAYER_HISTORY_PLAY_ID = "play_id"; // 播放id
	public static final String PLAYER_HISTORY_MEDIA_NAME = "media_name"; // 资源名
	public static final String PLAYER_HISTORY_MEDIA_URL = "play_media_url";
	public static final String PLAYER_HISTORY_PLAY_TIMESTAMP = "play_timestamp";// 观看的时间
	public static final String PLAYER_HISTORY_SITE_ID = "site_id"; // 站点id
	public static final String PLAYER_HISTORY_SITE_NAME = "site_name"; // 站点名
	public static final String PLAYER_HISTORY_PLAY_URL = "play_base_url"; // 播放链接
	public static final String PLAYER_HISTORY_SERIAL_NAME = "serial_name"; // 集名
	public static final String PLAYER_HISTORY_CURRENT_POSITION = "play_progress_position";//播放位置
	/**
	 * The download-table names reuse the same strings as several history columns: media_name,
	 * serial_name, site_name, site_id, and play_id through MEDIA_PLAY_ID. Either constant names
	 * the same column text in both tables.
	 */
	public static final String DOWNLOAD_TABLE = "download";
	public static final String MEDIA_MID = "media_mid"; // 媒体Mid
	public static final String MEDIA_NAME = "media_name"; // 资源名
	public static final String MEDIA_TASKNAME = "media_taskname"; // 播放的任务名
	public static final String DISPLAY_NAME = "display_name"; // 视频文件展示名称
	public static final String MEDIA_PLAY_URL = "media_play_url"; // 播放地址
	public static final String DOWNLOAD_URL = "download_url"; // 下载地址
	public static final String FILE_LENGTH = "file_length";	// 文件长度
	public static final String SERIAL_ID = "serial_id"; // 剧集id
	public static final String SERIAL_NAME = "serial_name"; // 集名
	public static final String SITE_NAME = "site_name"; // 站点名
	public static final String SITE_ID = "site_id"; // 站点id
	public static final String MEDIA_PICTURE_URL = "picture_url"; // 图片url
	public static final String STORAGE_PATH = "storage_path"; // 存放下载视频的绝对路径
	public static final String DOWNLOAD_STATUS = "download_status"; // 下载状态

	public static final String MEDIA_PLAY_ID = "play_id";							// 序列 id
	/**
	 * Rows are keyed by play_id, so a second insert with the same play_id breaks the primary-key
	 * constraint, and download_url may not be null. Under SQLite type rules, "VARCHAR(20)" gets
	 * text affinity with no length limit, and "LONG" gets numeric affinity. This table also
	 * borrows the channel columns from the history constants.
	 */
	public static final String DOWNLOAD_TABLE_CREATE	= "create table if not exists "+ DOWNLOAD_TABLE +
	"("+
	MEDIA_PLAY_ID 		+ " text not null primary key, "+
	PLAYER_HISTORY_CHANNEL_ID + " integer, "+
	PLAYER_HISTORY_CHANNEL_NAME +" text, "+
	MEDIA_MID 			+ " text, "+
	MEDIA_NAME 			+ " text, "+
	MEDIA_TASKNAME 		+ " text, "+
	DISPLAY_NAME 		+ " VARCHAR(20), "+
	MEDIA_PLAY_URL 	+ " text, "+
	DOWNLOAD_URL 		+ " text not null , "+
	FILE_LENGTH			+ " LONG, "+
	SERIAL_ID 			+ " text, "+
	SERIAL_NAME			+ " text, "+
	SITE_NAME 			+ " text, "+
	SITE_ID 			+ " text, "+
	MEDIA_PICTURE_URL	+ " text, "+
	STORAGE_PATH 		+ " text, "+
	DOWNLOAD_STATUS 	+ " integer" +
	");";
	/**
	 * The key is media_id, so each media keeps a single history row, while play_id is required but
	 * may repeat across rows. play_base_url is also required. The same affinity rules apply:
	 * "VARCHAR(20)" is unbounded text and "LONG" is numeric.
	 */
	public static final String PLAYER_HISTORY_TABLE_CREATE  =
		"create table if not exists " +PLAYER_HISTORY_TABLE+"("+
			PLAYER_HISTORY_MEDIA_ID			+" text not null primary key, "+
			PLAYER_HISTORY_CHANNEL_ID 		+" integer , "+
			PLAYER_HISTORY_CHANNEL_NAME		+" VARCHAR(20), "+
			PLAYER_HISTORY_MEDIA_NAME		+" VARCHAR(20), "+
			PLAYER_HISTORY_PLAY_TIMESTAMP	+" LONG, "+
			PLAYER_HISTORY_SITE_ID			+" VARCHAR(20), "+
			PLAYER_HISTORY_SITE_NAME		+" text, "+
			PLAYER_HISTORY_PLAY_URL			+" text not null , "+
			PLAYER_HISTORY_SERIAL_NAME		+" VARCHAR(20), "+
			MEDIA_PLAY_ID +" text not null, "+
			PLAYER_HISTORY_CURRENT_POSITION	+" LONG, "+
			PLAYER_HISTORY_MEDIA_URL		+" text"+
		");";
	    /***订阅表Str***/
	    public static final String SUBSCRIBE_TABLE_CREATE = "create table if not exists subscribe" +
	    		"(mid VARCHAR(20) primary key," +
	    		"mediatype VARCHAR(20)," +
	    		"medianame VARCHAR(20), " +
	    		"updatetime LONG, " +
	    		"latestepisode VARCHAR(20)," +
	    		"lastchecktime LONG," +
	    		"isshowupdateicon VARCHAR(20)," +
	    		"lastupdatesuccesstime LONG," +
	    		"url TEXT)";
	    /***订阅表End***/

}
