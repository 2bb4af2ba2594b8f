/*
 * Opens the app's SQLite database under the SqlConfigUtils name and version and defines three
 * tables: subscribe, player_history and download. One shared instance comes from getInstance. Both
 * DAOs get every connection through its getWritableDatabase, which adds a reference per caller so
 * that each DAO can close what it took.
 */
package com.obrilor.integrator.phone.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obrilor.integrator.phone.util.LogUtil;
import com.obrilor.integrator.phone.util.SqlConfigUtils;

public class SqliteHelper extends
		SQLiteOpenHelper {

	/**
	 * Built once by getInstance under a lock on SqliteHelper.class, the monitor both DAO
	 * singletons also lock on.
	 */
	private static SqliteHelper mInstance = null;

	public static SqliteHelper getInstance(Context context){
		if(mInstance == null){
			synchronized (SqliteHelper.class) {
				if(mInstance == null){
					mInstance = new SqliteHelper(context);
				}
			}
		}
		return mInstance;
	}
	
	private static final String TAG = "SqliteHelper";
	
	
	/**
	 * Uses the database name and version from SqlConfigUtils; when DB_VERSION is above the stored
	 * version, onUpgrade runs on the next open.
	 */
	public SqliteHelper(Context context) {
		super(context, SqlConfigUtils.DB_NAME, null, SqlConfigUtils.DB_VERSION);
	}
	
	/**
	 * Lets a caller pick the file name, cursor factory and version instead of the SqlConfigUtils
	 * values.
	 */
	public SqliteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	/**
	 * Synchronized so that opening the database and taking the reference happen as one step per
	 * caller.
	 */
	@Override
	public synchronized SQLiteDatabase getWritableDatabase() {
		// Every DAO closes the shared database after its work; the reference taken for each caller
		// keeps one thread's close from closing it under another thread.
		SQLiteDatabase db = super.getWritableDatabase();
		db.acquireReference();
		return db;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		try{
			LogUtil.i(TAG, "start onCreate database tables=create table if not exists subscribe(mid VARCHAR(20) primary key,mediatype VARCHAR(20),medianame VARCHAR(20), updatetime LONG, latestepisode VARCHAR(20),lastchecktime LONG,isshowupdateicon VARCHAR(20),lastupdatesuccesstime LONG,url TEXT)\n create table if not exists player_history(media_id text not null primary key, channel_id integer , channel_name VARCHAR(20), media_name VARCHAR(20), play_timestamp LONG, site_id VARCHAR(20), site_name text, play_base_url text not null , serial_name VARCHAR(20), play_id text not null, play_progress_position LONG, play_media_url text);\ncreate table if not exists download(play_id text not null primary key, channel_id integer, channel_name text, media_mid text, media_name text, media_taskname text, display_name VARCHAR(20), media_play_url text, download_url text not null , file_length LONG, serial_id text, serial_name text, site_name text, site_id text, picture_url text, storage_path text, download_status integer);");
				// Each "if not exists" makes its statement a no-op for a table already present; an
				// exception is printed and skips the statements after it.
				db.execSQL("create table if not exists subscribe(mid VARCHAR(20) primary key,mediatype VARCHAR(20),medianame VARCHAR(20), updatetime LONG, latestepisode VARCHAR(20),lastchecktime LONG,isshowupdateicon VARCHAR(20),lastupdatesuccesstime LONG,url TEXT)");
				db.execSQL("create table if not exists player_history(media_id text not null primary key, channel_id integer , channel_name VARCHAR(20), media_name VARCHAR(20), play_timestamp LONG, site_id VARCHAR(20), site_name text, play_base_url text not null , serial_name VARCHAR(20), play_id text not null, play_progress_position LONG, play_media_url text);");
				db.execSQL("create table if not exists download(play_id text not null primary key, channel_id integer, channel_name text, media_mid text, media_name text, media_taskname text, display_name VARCHAR(20), media_play_url text, download_url text not null , file_length LONG, serial_id text, serial_name text, site_name text, site_id text, picture_url text, storage_path text, download_status integer);");
			}catch(Exception e){
				e.printStackTrace();
			}
		}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any upward version step, whatever the old version, adds storage_path to download, with
		// an empty-string default for rows already stored.
		if (newVersion > oldVersion) {
			db.execSQL("ALTER TABLE download ADD COLUMN storage_path TEXT DEFAULT ''");
		}
	}
}
