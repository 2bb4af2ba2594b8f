/*
 * Reads and writes the subscribe table, one row per mid, through the shared SqliteHelper. Each
 * public method takes its own connection, runs one statement or query and closes the connection,
 * and the cursor when there is one, in finally. The boolean write methods report whether the
 * statement threw, not how many rows changed. The read methods answer false or null on failure.
 */
package com.obrilor.integrator.phone.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.obrilor.integrator.phone.domain.SubscribeInfo;

import java.util.ArrayList;

/**
 * 操作订阅的表
 */
public class SubscribeDao {

	/**
	 * Created once by getInstance, which locks on SqliteHelper.class like the helper and
	 * PlayerHistoryDao do.
	 */
	private static SubscribeDao mInstance = null;

	private SqliteHelper mHelper;

	public static SubscribeDao getInstance(Context context) {
		if (mInstance == null) {
			synchronized (SqliteHelper.class) {
				if (mInstance == null) {
					mInstance = new SubscribeDao(context);
				}
			}
		}
		return mInstance;
	}

	private SubscribeDao(Context context) {
		this.mHelper = SqliteHelper.getInstance(context);
	}

	/**
	 * 向数据库 subscribe插入一条数据
	 */
	public synchronized boolean insertToDB(SubscribeInfo info) {

		SQLiteDatabase db = null;
		try {
			db = mHelper.getWritableDatabase();
			// A plain insert, so a mid already stored breaks the primary key and the caught
			// exception turns into false. The synchronized modifier orders inserts only against
			// other calls to this method.
			db.execSQL(
					"insert into subscribe(mid, mediatype, medianame, updatetime, latestepisode, lastchecktime, isshowupdateicon, lastupdatesuccesstime, url) values(?,?,?,?,?,?,?,?,?)",
					new Object[] { info.getMid(), info.getMediaType(),
							info.getMediaName(), info.getUpdateTime(),
							info.getLatestEpisode(), info.getLastCheckTime(),
							info.getIsShowUpdateIcon(),
							info.getLastUpdateSuccessTime(), info.getUrl() });

		} catch (Exception e) {
			return false;
		} finally {
			if (db != null) {
				db.close();
			}
		}

		return true;
	}

	/**
	 * 通过添加通知中的MID删除订阅中指定数据
	 */
	public boolean deleteByMid(String mid) {
		SQLiteDatabase db = null;
		try {
			db = mHelper.getWritableDatabase();
			// Returns true even when no row had this mid, since execSQL reports no row count.
			db.execSQL("delete from subscribe where mid = ?",
					new Object[] { mid });

		} catch (Exception e) {
			return false;
		} finally {
			if (db != null) {
				db.close();
			}
		}

		return true;
	}

	public void deleteAll(){
		SQLiteDatabase db = null;
		try {
			db = mHelper.getWritableDatabase();
			// Empties the whole table; a failure is swallowed and the caller gets no signal.
			db.execSQL("delete from subscribe");

		} catch (Exception e) {
			return;
		} finally {
			if (db != null) {
				db.close();
			}
		}

	}
	
	/**
	 * 查找subscribe表的所有数据
	 */
	public ArrayList<SubscribeInfo> findSubscribeInfos(){
		SQLiteDatabase db = null;
		Cursor c = null;
		ArrayList<SubscribeInfo> subscribeInfos;
		try{
			subscribeInfos = new ArrayList<SubscribeInfo>();
			db = mHelper.getWritableDatabase();
			// Rows come back most recently updated first, and updatetime breaks ties between equal
			// lastupdatesuccesstime values.
			c = db.rawQuery("select * from subscribe order by lastupdatesuccesstime desc, updatetime desc", null);
			while(c.moveToNext()){
				SubscribeInfo info = setDataToSubscribeInfo(c);
				subscribeInfos.add(info);
			}
			// An empty table gives an empty list; null comes only when the query or the mapping of
			// a row throws.
			return subscribeInfos;
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(c != null){
				c.close();
			}
			if(db != null){
				db.close();
			}
		}
		return null;
	}
	
	/**
	 * Builds a new SubscribeInfo from the cursor's current row, matching columns by name.
	 */
	private SubscribeInfo setDataToSubscribeInfo(Cursor cursor){
		SubscribeInfo info = new SubscribeInfo();
		info.setMid(cursor.getString(cursor.getColumnIndex("mid")));
		info.setMediaType(cursor.getString(cursor.getColumnIndex("mediatype")));
		info.setMediaName(cursor.getString(cursor.getColumnIndex("medianame")));
		info.setUpdateTime(cursor.getLong(cursor.getColumnIndex("updatetime")));
		info.setLatestEpisode(cursor.getString(cursor.getColumnIndex("latestepisode")));
		info.setLastCheckTime(cursor.getLong(cursor.getColumnIndex("lastchecktime")));
		info.setIsShowUpdateIcon(cursor.getString(cursor.getColumnIndex("isshowupdateicon")));
		info.setLastUpdateSuccessTime(cursor.getLong(cursor.getColumnIndex("lastupdatesuccesstime")));
		info.setUrl(cursor.getString(cursor.getColumnIndex("url")));
		return info;
	}
	
	/**
	 * 通过添加通知中的MID判定是否有该任务添加过
	 */
	public boolean hasAdded(String mid) {
		SQLiteDatabase db = null;
		Cursor c = null;
		try {
			db = mHelper.getWritableDatabase();
			c = db.rawQuery(
					"select * from subscribe where mid = ?",
					new String[] { mid });
			// Any matching row means true; mid is the primary key, so at most one row can match,
			// and errors yield false.
			int count=c.getCount();
			if(count>0){
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return false;
	}
	
	
	/**
	 * 通过添加通知中的ID更新相关字段
	 */
	public boolean updateSubscribeData(SubscribeInfo info){
		SQLiteDatabase db = null;
		try{
			db = mHelper.getWritableDatabase();
			// Changes only the latest episode, check time, icon flag and last success time for
			// info's mid, keeping the stored mediatype, medianame, updatetime and url. It returns
			// true even when no row matched. Only SQLException is caught, so other runtime
			// exceptions reach the caller after finally has closed db.
			db.execSQL("update subscribe set latestepisode=?,lastchecktime=?,isshowupdateicon=?, lastupdatesuccesstime=? where mid=?", new Object[]{info.getLatestEpisode(),info.getLastCheckTime(),info.getIsShowUpdateIcon(),info.getLastUpdateSuccessTime(),info.getMid()});
			return true;
		}catch(SQLException e){
			e.printStackTrace();
		}finally{
			if (db != null) {
				db.close();
			}
		}
		return false;
	}
	
	
	/**
	 * 设置是否显示订阅的图标
	 */
	public boolean setShowUpdateFlag(String mid,String show){
		SQLiteDatabase db = null;
		try{
			db = mHelper.getWritableDatabase();
			// Returns true whether or not a row with this mid exists; show is stored unchanged in
			// the string column isshowupdateicon.
			db.execSQL("update subscribe set isshowupdateicon=? where mid=?", new Object[]{show,mid});
			return true;
		}catch(SQLException e){
			e.printStackTrace();
		}finally{
			if (db != null) {
				db.close();
			}
		}
		return false;
	}
}
