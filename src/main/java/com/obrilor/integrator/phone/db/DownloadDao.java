/*
 * Stores and reads download records in the SQLite table download through one process-wide instance
 * that wraps the shared SqliteHelper. Each database method opens the writable database and closes
 * it, with any cursor, in a finally block, so no connection or cursor is held between calls. Reads
 * turn each row into a DownloadInfo by column name through buildDownloadInfoDeconstruct, and
 * getAllDownloadJobs then wraps each one in a DownloadJob. Caught exceptions are printed and not
 * rethrown, so callers get a default result such as true, an empty list, null or 0 instead of an
 * error.
 */
package com.obrilor.integrator.phone.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.obrilor.integrator.phone.domain.DownloadInfo;
import com.obrilor.integrator.phone.download.DownloadHelper;
import com.obrilor.integrator.phone.download.DownloadJob;
import com.obrilor.integrator.phone.util.LogUtil;
import com.obrilor.integrator.phone.util.StringUtil;

import java.util.ArrayList;

public class DownloadDao {
	private SqliteHelper mSqliteHelper;
	/**
	 * Volatile is needed for the double-checked locking in getInstance, so a thread that sees a
	 * non-null value also sees a fully built object.
	 */
	private static volatile DownloadDao mInstance = null;
	private static final String TAG = "DownloadDao";

	private DownloadDao(Context context) {
		mSqliteHelper = SqliteHelper.getInstance(context);

	}

	/**
	 * Only the first caller's context builds the instance; contexts passed on later calls are
	 * ignored. The second null check inside the lock stops two threads that both passed the first
	 * check from each creating an instance.
	 */
	public static DownloadDao getInstance(Context context) {
		if (mInstance == null) {
			synchronized (SqliteHelper.class) {
				if (mInstance == null) {
					mInstance = new DownloadDao(context);
				}
			}
		}
		return mInstance;
	}

	/**
	 * 插入或者更新downloadInfo信息
	 * 
	 * @param downloadInfo
	 */
	public void updateDownloadInfo(DownloadInfo downloadInfo) {
		if (downloadInfo == null)
			return;
		SQLiteDatabase mSqlite = null;
		try {
			mSqlite = mSqliteHelper.getWritableDatabase();
			// The seventeen placeholders match the seventeen listed columns in order, and the
			// argument array below must keep that same order. REPLACE inserts a new row, or, if
			// the table declares a unique key that this row collides with, SQLite deletes the old
			// row and inserts this one.
			String sql = "replace into download"
					+ "(play_id,channel_id,channel_name,media_mid,media_name,media_taskname,display_name,media_play_url,download_url,"
					+ "file_length,serial_id,serial_name,site_name,site_id,picture_url,download_status,storage_path) "
					+ "values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

			LogUtil.e(TAG, "updateDownloadInfo()  sql = " + sql);
			mSqlite.execSQL(sql, new Object[] { downloadInfo.getPlayid(), downloadInfo.getChannelId(),
					downloadInfo.getChannelName(), downloadInfo.getMid(), downloadInfo.getMedianame(),
					downloadInfo.getTaskname(), downloadInfo.getDisplayName(), downloadInfo.getPurl(),
					downloadInfo.getDownloadUrl(), downloadInfo.getFileSize(), downloadInfo.getSerialNum(),
					downloadInfo.getSerialName(), downloadInfo.getSiteName(), downloadInfo.getSiteId(),
					downloadInfo.getPicture(), downloadInfo.getStatus(), downloadInfo.getStoragePath() });

		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (mSqlite != null)
				mSqlite.close();
		}
	}
	/**
	 * Returns true when no row has both this media_name and this media_taskname. Because isFirst
	 * starts as true, a failed query also reports true.
	 */
	public boolean isFirst(String mediaName,String taskName){
		boolean isFirst=true;
		SQLiteDatabase mSqlite=null;
		Cursor mCursor = null;
		try {
			mSqlite = mSqliteHelper.getWritableDatabase();
			String sql="select * from download where media_name=? and media_taskname=?";
			int count=0;
			mCursor = mSqlite.rawQuery(sql,
			new String[] {  mediaName,taskName });
			if (mCursor != null)
			    count = mCursor.getCount();
			    
			if(count!=0){  
			       isFirst=false;	
			}
				
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (mCursor != null)
				mCursor.close();
			if (mSqlite != null)
				mSqlite.close();
		}
		return isFirst;	
	}
	
	/**
	 * 获取所有的downloadInfo
	 * 
	 * @return ArrayList<DownloadInfo>，没有记录时为空列表
	 */
	public ArrayList<DownloadInfo> findDownloadInfos() {
		// The list is created before the query, so on no rows or on an error the caller gets an
		// empty list, never null.
		Cursor mCursor = null;
		SQLiteDatabase mSqlite = null;
		ArrayList<DownloadInfo> downloadList = new ArrayList<DownloadInfo>();
		try {
			mSqlite = mSqliteHelper.getWritableDatabase();
			String sql = "select * from download";
			mCursor = mSqlite.rawQuery(sql, null);
			if (mCursor != null && mCursor.getCount() > 0) {
				while (mCursor.moveToNext()) {
					DownloadInfo downloadInfo = new DownloadInfo();
					buildDownloadInfoDeconstruct(mCursor, downloadInfo);
					downloadList.add(downloadInfo);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (mCursor != null)
				mCursor.close();
			if (mSqlite != null)
				mSqlite.close();
		}
		return downloadList;

	}

	/**
	 * 查询数据库中所有的下载任务，并且可以返回成列表
	 * 
	 * @return 没有记录时为null
	 */
	public ArrayList<DownloadJob> getAllDownloadJobs() {
		Cursor mCursor = null;
		SQLiteDatabase mSqlite = null;
		// Unlike findDownloadInfos, the list is only created once a row exists, so no rows or an
		// early error returns null.
		ArrayList<DownloadJob> downloadList = null;
		try {
			mSqlite = mSqliteHelper.getWritableDatabase();
			String sql = "select * from download";
			mCursor = mSqlite.rawQuery(sql, null);
			if (mCursor != null && mCursor.getCount() > 0) {
				downloadList = new ArrayList<DownloadJob>();
				while (mCursor.moveToNext()) {
					DownloadInfo downloadInfo = new DownloadInfo();
					buildDownloadInfoDeconstruct(mCursor, downloadInfo);

					// 先NEW 在set进度
					DownloadJob job = new DownloadJob(downloadInfo, DownloadHelper.getDownloadPath(), 0);
					// 状态为1（下载完成）时进度设为100
					if (downloadInfo.getStatus() == 1) {
						// Example: a row stored with download_status 1 comes back as a job with
						// progress 100; rows with any other status keep whatever progress the
						// constructor set.
						job.setProgress(100);
					}

					downloadList.add(job);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (mCursor != null)
				mCursor.close();
			if (mSqlite != null)
				mSqlite.close();
		}
		return downloadList;

	}

	/**
	 * Columns are looked up by name, so the column order of select * does not matter. The names
	 * must match the ones written in updateDownloadInfo(DownloadInfo) for a stored record to read
	 * back unchanged.
	 */
	private void buildDownloadInfoDeconstruct(Cursor mCursor, DownloadInfo downloadInfo) {
		downloadInfo.setPlayid(mCursor.getString(mCursor.getColumnIndex("play_id")));
		downloadInfo.setChannelId(mCursor.getInt(mCursor.getColumnIndex("channel_id")));
		downloadInfo.setChannelName(mCursor.getString(mCursor.getColumnIndex("channel_name")));
		downloadInfo.setMedianame(mCursor.getString(mCursor.getColumnIndex("media_name")));
		downloadInfo.setMid(mCursor.getString(mCursor.getColumnIndex("media_mid")));
		downloadInfo.setTaskname(mCursor.getString(mCursor.getColumnIndex("media_taskname")));
		downloadInfo.setDisplayName(mCursor.getString(mCursor.getColumnIndex("display_name")));
		downloadInfo.setPurl(mCursor.getString(mCursor.getColumnIndex("media_play_url")));
		downloadInfo.setDownloadUrl(mCursor.getString(mCursor.getColumnIndex("download_url")));
		downloadInfo.setFileSize(mCursor.getLong(mCursor.getColumnIndex("file_length")));
		downloadInfo.setSerialNum(mCursor.getString(mCursor.getColumnIndex("serial_id")));
		downloadInfo.setSerialName(mCursor.getString(mCursor.getColumnIndex("serial_name")));
		downloadInfo.setSiteName(mCursor.getString(mCursor.getColumnIndex("site_name")));
		downloadInfo.setSiteId(mCursor.getString(mCursor.getColumnIndex("site_id")));
		downloadInfo.setPicture(mCursor.getString(mCursor.getColumnIndex("picture_url")));
		downloadInfo.setStatus(mCursor.getInt(mCursor.getColumnIndex("download_status")));
		downloadInfo.setStoragePath(mCursor.getString(mCursor.getColumnIndex("storage_path")));
	}

	/**
	 * 根据play_id来更新数据库的下载状态（下载完成，下载失败，中断）
	 * 
	 * @param downloadInfo
	 * @param downloadStatus
	 */
	public void updateDownloadStatus(DownloadInfo downloadInfo, int downloadStatus) {
		// Only the download_status column is changed. Every row whose play_id equals the record's
		// play id is updated, and no other column is touched.
		if (downloadInfo == null)
			return;
		SQLiteDatabase mSqlite = null;
		try {
			mSqlite = mSqliteHelper.getWritableDatabase();
			// 保存下载的状态
			ContentValues initialValues = new ContentValues();
			initialValues.put("download_status", downloadStatus);
			// Appending an empty string turns the play id into the String that selection arguments
			// require.
			String[] selectionArgs = new String[] { downloadInfo.getPlayid() + "" };

			String whereClause = "play_id=?";

			mSqlite.update("download", initialValues, whereClause, selectionArgs);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (mSqlite != null)
				mSqlite.close();
		}
	}

	/**
	 * 删除下载意向
	 * 
	 * @param playId
	 */
	public void deleteDownLoadInfo(String playId) {
		SQLiteDatabase mSqlite = null;

		try {
			// The check is inside the try, so an empty id returns before the database is opened,
			// and the finally block then sees a null handle and closes nothing.
			if (StringUtil.isEmpty(playId))
				return;
			mSqlite = mSqliteHelper.getWritableDatabase();
			String whereClause = "play_id= ?";
			String[] whereArgs = new String[] { playId };

			mSqlite.delete("download", whereClause, whereArgs);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (mSqlite != null)
				mSqlite.close();
		}

	}

	/**
	 * Sets _amount to time on rows whose _filename equals Fileid. This overload is picked by its
	 * int and String parameters, not by the DownloadInfo one above.
	 */
	public void updateDownloadInfo(int time, String Fileid) {
		SQLiteDatabase mSqlite = null;

		try {
			mSqlite = mSqliteHelper.getWritableDatabase();
			String sql = "update download set _amount = ? where _filename =  ?";
			mSqlite.execSQL(sql, new Object[] { time, Fileid });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (mSqlite != null)
				mSqlite.close();
		}

	}

	public void updateDownloadAmount(ArrayList<DownloadInfo> list) {
		if (list != null) {
			SQLiteDatabase mSqlite = null;
			try {
				mSqlite = mSqliteHelper.getWritableDatabase();
				mSqlite.beginTransaction();
				for (DownloadInfo job : list) {

				}

				mSqlite.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (mSqlite != null) {
					// Ends the transaction begun above, committing it, before the close.
					mSqlite.endTransaction();
					mSqlite.close();
				}
			}
		}
	}

	public void updateDownloadState(ArrayList<DownloadInfo> list) {
		if (list != null) {
			SQLiteDatabase mSqlite = null;
			try {
				mSqlite = mSqliteHelper.getWritableDatabase();
				if (mSqlite != null) {
					mSqlite.beginTransaction();
					for (DownloadInfo job : list) {

					}
					if (mSqlite.isOpen())
						mSqlite.setTransactionSuccessful();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (mSqlite != null) {
					// endTransaction commits only if setTransactionSuccessful ran. If an exception
					// was thrown or the database was no longer open, the transaction is rolled
					// back.
					mSqlite.endTransaction();
					mSqlite.close();
				}
			}
		}

	}

	public void updateState(DownloadInfo info) {
		if (info != null) {
			SQLiteDatabase mSqlite = null;
			try {
				mSqlite = mSqliteHelper.getWritableDatabase();
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				if (mSqlite != null)
					mSqlite.close();
			}
		}
	}

	public void updateurl(DownloadInfo info) {
		if (info != null) {
			SQLiteDatabase mSqlite = null;
			try {
				mSqlite = mSqliteHelper.getWritableDatabase();
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				if (mSqlite != null)
					mSqlite.close();
			}
		}
	}

	/**
	 * Rows after removeindex move down by one, closing the gap that the removed row leaves.
	 */
	public void updateItemIndex(int removeindex) {
		SQLiteDatabase mSqlite = null;

		try {
			mSqlite = mSqliteHelper.getWritableDatabase();
			// Example: after removing index 2 from rows indexed 0 to 4, rows 3 and 4 become 2 and
			// 3, and rows 0 and 1 stay the same.
			String sql = "update download set _index = _index - 1 where _index > ?";
			mSqlite.execSQL(sql, new Object[] { removeindex });
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (mSqlite != null)
				mSqlite.close();
		}

	}

	/**
	 * Removes every row but keeps the table and its schema, unlike deleteDownloadTable.
	 */
	public void clearData() {
		SQLiteDatabase mSqlite = null;
		try {
			mSqlite = mSqliteHelper.getWritableDatabase();
			String sql = "delete from download";
			mSqlite.execSQL(sql);
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (mSqlite != null)
				mSqlite.close();
		}
	}

	public void deleteDownloadTable() {
		SQLiteDatabase mSqlite = null;

		try {

			mSqlite = mSqliteHelper.getWritableDatabase();
			// IF EXISTS makes a repeated call a no-op instead of an SQL error.
			mSqlite.execSQL("DROP TABLE IF EXISTS download");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (mSqlite != null)
				mSqlite.close();
		}
	}

	public void delData(String url) {
		SQLiteDatabase mSqlite = null;

		try {
			mSqlite = mSqliteHelper.getWritableDatabase();
			String sql = "delete from download where _filename = ?";
			// Deletes by _filename with the given value bound as the argument. It uses a different
			// column from deleteDownLoadInfo, which matches on play_id.
			mSqlite.execSQL(sql, new Object[] { url });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (mSqlite != null)
				mSqlite.close();
		}
	}

	public void resetData(String Fileid) {
		SQLiteDatabase mSqlite = null;

		try {
			mSqlite = mSqliteHelper.getWritableDatabase();
			// Only _amount is reset. Other columns of the matching rows stay as they are.
			String sql = "update download set _amount = 0 where _filename = ?";

			mSqlite.execSQL(sql, new Object[] { Fileid });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (mSqlite != null)
				mSqlite.close();
		}
	}

	
	/**
	 * 下载的数量
	 * 
	 * @return
	 */
	public int downloadTotalCount() {
		// Counts by fetching every row and reading the cursor's size. A null cursor or an error
		// returns 0.
		Cursor mCursor = null;
		SQLiteDatabase mSqlite = null;
		int num = 0;
		try {
			mSqlite = mSqliteHelper.getWritableDatabase();
			String sql = "select * from download";
			mCursor = mSqlite.rawQuery(sql, null);

			if (mCursor == null)
				return num;
			num = mCursor.getCount();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (mCursor != null)
				mCursor.close();
			if (mSqlite != null)
				mSqlite.close();
		}
		return num;

	}

}
