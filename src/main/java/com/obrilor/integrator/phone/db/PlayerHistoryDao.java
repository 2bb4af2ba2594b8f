/*
 * Keeps one play-history row per media id in the player_history table and reads rows back as
 * PlayerMediaInfo objects. One shared instance works through the SqliteHelper singleton. Each
 * method opens the database, runs one statement or query, or one transaction for the list delete,
 * and closes everything in finally. Both query methods fill their objects through
 * buildPlayerMediaInfoDeconstruct. Errors are printed and swallowed, so callers see only a null
 * result or nothing at all.
 */
package com.obrilor.integrator.phone.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obrilor.integrator.phone.domain.PlayerMediaInfo;
import com.obrilor.integrator.phone.util.LogUtil;
import com.obrilor.integrator.phone.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class PlayerHistoryDao {
	
	private static final String TAG="PlayerHistoryDao";
	
	private SqliteHelper mSqliteHelper;
	
	private static PlayerHistoryDao mInstance=null;
	
	private PlayerHistoryDao(Context context){
		mSqliteHelper=SqliteHelper.getInstance(context);
	}
	
	/**
	 * Double-checked creation locks on SqliteHelper.class, the same monitor used by the helper and
	 * by SubscribeDao; the Context of the first call is the one kept.
	 */
	public static PlayerHistoryDao getInstance(Context context){
		if(mInstance==null){
			synchronized(SqliteHelper.class){
				if(mInstance==null){
					mInstance=new PlayerHistoryDao(context);
				}
			}
		}
		return mInstance;
	}
	
	/**
	 * A null argument returns without opening the database.
	 */
	public void insertPlayerHistory(PlayerMediaInfo mediaInfo){
		if(mediaInfo==null){
			return ;
		}

		LogUtil.e(TAG, "insert insertPlayerHistory ");

		SQLiteDatabase db=null;
		try {
			db=mSqliteHelper.getWritableDatabase();
			// REPLACE deletes any row with the same media_id primary key before inserting, so
			// replaying a title overwrites its entry instead of failing. play_timestamp comes from
			// the clock here, not from mediaInfo, and queryAllPlayerMediaInfos sorts on that
			// value.
			String sql = "replace into player_history(media_id,channel_id,channel_name,media_name,play_timestamp,site_id,site_name,play_base_url,serial_name,play_id,play_progress_position,play_media_url) values (?,?,?,?,?,?,?,?,?,?,?,?)";
			LogUtil.e(TAG, "insertPlayerHistory sql = "+sql);
			db.execSQL(sql,
					new Object[] { mediaInfo.getMediaId(),mediaInfo.getChannelId(), mediaInfo.getChannelName(),
							mediaInfo.getMediaName(),System.currentTimeMillis(),mediaInfo.getSiteId(),mediaInfo.getSiteName(),
							mediaInfo.getPlayUrl(),mediaInfo.getSerialName(),mediaInfo.getPlayId(),
							mediaInfo.getPlayCurrentPosition(),mediaInfo.getMediaUrl()});
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(db!=null){
				db.close();
			}
		}
	}
	
	
	/**
	 * Returns rows with the newest play first, or null when the table has no rows or the query
	 * fails before any row is added.
	 */
	public List<PlayerMediaInfo> queryAllPlayerMediaInfos(){
		List<PlayerMediaInfo> players=null;
		SQLiteDatabase db=null;
		Cursor cursor=null;
		try{
			db=mSqliteHelper.getWritableDatabase();
			String sql="select * from player_history order by play_timestamp desc";
			LogUtil.i(TAG, "sql ="+sql);
			cursor=db.rawQuery(sql, null);
			if(cursor!=null&&cursor.getCount()>0){
				players=new ArrayList<PlayerMediaInfo>() ;
				while(cursor.moveToNext()){
					PlayerMediaInfo mediaInfo=new PlayerMediaInfo();
					buildPlayerMediaInfoDeconstruct(cursor,mediaInfo);
					players.add(mediaInfo);
				}
				// Returning inside try still runs finally, so the cursor and database are closed
				// before the caller receives the list.
				return players;
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(cursor!=null){
				cursor.close();
			}
			
			if(db!=null){
				db.close();
			}
		}
		return players;
	}
	
	
	
	/**
	 * Returns null when no row has this media id or on error; media_id is the primary key, so at
	 * most one row can match.
	 */
	public PlayerMediaInfo queryPlayerHistory(String mediaId){
		PlayerMediaInfo playerMediaInfo=null;
		SQLiteDatabase db=null;
		Cursor cursor=null;
		try{
			db=mSqliteHelper.getWritableDatabase();
			String sql="select * from player_history where media_id= ?";
			cursor=db.rawQuery(sql, new String[]{mediaId});
			if(cursor!=null&&cursor.getCount()>0){
				cursor.moveToFirst();
				playerMediaInfo=new PlayerMediaInfo();
				buildPlayerMediaInfoDeconstruct(cursor,playerMediaInfo);
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(cursor!=null){
				cursor.close();
			}
			
			if(db!=null){
				db.close();
			}
		}
		return playerMediaInfo;
	}
	
	
	/**
	 * Copies columns by name into mediaInfo, so the cursor must already sit on a row;
	 * play_progress_position is read back as a string.
	 */
	private void buildPlayerMediaInfoDeconstruct(Cursor cursor,PlayerMediaInfo mediaInfo){
		mediaInfo.setMediaId(cursor.getString(cursor.getColumnIndex("media_id")));
		mediaInfo.setChannelId(cursor.getInt(cursor.getColumnIndex("channel_id")));
		mediaInfo.setChannelName(cursor.getString(cursor.getColumnIndex("channel_name")));
		mediaInfo.setMediaName(cursor.getString(cursor.getColumnIndex("media_name")));
		mediaInfo.setPlayTimestamp(cursor.getLong(cursor.getColumnIndex("play_timestamp")));
		mediaInfo.setSiteId(cursor.getString(cursor.getColumnIndex("site_id")));
		mediaInfo.setSiteName(cursor.getString(cursor.getColumnIndex("site_name")));
		mediaInfo.setPlayUrl(cursor.getString(cursor.getColumnIndex("play_base_url")));
		mediaInfo.setSerialName(cursor.getString(cursor.getColumnIndex("serial_name")));
		mediaInfo.setPlayId(cursor.getString(cursor.getColumnIndex("play_id")));
		mediaInfo.setPlayCurrentPosition(cursor.getString(cursor.getColumnIndex("play_progress_position")));
		mediaInfo.setChannelName(cursor.getString(cursor.getColumnIndex("channel_name")));
		mediaInfo.setMediaUrl(cursor.getString(cursor.getColumnIndex("play_media_url")));
	}
	
	
	
	/**
	 * Deletes only entries that are non-null, flagged by isUserSelectionDelete and carry a
	 * non-empty media id. For example, with three entries of which one is flagged, one delete
	 * runs. All deletes share one transaction.
	 */
	public void deletePlayerHistory(List<PlayerMediaInfo> playerHistorys){
		SQLiteDatabase db=null;
		try{
			if(playerHistorys!=null&&playerHistorys.size()>0){
				db=mSqliteHelper.getWritableDatabase();
				db.beginTransaction();
				for(int i=0;i<playerHistorys.size();i++){
					PlayerMediaInfo deleteInfo=playerHistorys.get(i);
					if(deleteInfo!=null&&deleteInfo.isUserSelectionDelete()){
						if(!StringUtil.isEmpty(deleteInfo.getMediaId())){
							String sql="delete from player_history where media_id= ?";
							db.execSQL(sql, new String[]{deleteInfo.getMediaId()});
						}
					}
				}
				// Reached only if every delete succeeded; endTransaction in finally then commits,
				// and otherwise it rolls back every delete of this call.
				db.setTransactionSuccessful();
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(db!=null){
				// endTransaction has to run while the database is still open, so it comes before
				// close.
				db.endTransaction();
				db.close();
			}
		}
	}
	
	
	public void deletePlayerHistory(String mediaId){
		SQLiteDatabase db=null;
		try{
			// An id that StringUtil.isEmpty rejects skips opening the database altogether.
			if(!StringUtil.isEmpty(mediaId)){
				db=mSqliteHelper.getWritableDatabase();
				String sql="delete from player_history where media_id= ?";
				db.execSQL(sql, new String[]{mediaId});
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			
			if(db!=null){
				db.close();
			}
		}
	}
	
}
