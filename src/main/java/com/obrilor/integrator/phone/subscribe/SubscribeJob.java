/*
 * Wraps SubscribeDao for inserting, deleting, updating and querying subscriptions, and drives the
 * delete mode of a SubscribeAdapter. Delete-mode state lives on the adapter: the checked list, the
 * delete count, the delete flag and the delete-all toggle. Long clicks, the select-all popup, the
 * delete button and the back key change that state here. Confirming a deletion runs DeleteTask,
 * which deletes checked rows off the UI thread, then installs the remaining list, resets the
 * checks and refreshes the empty-state background. initCheckTabPopWindow must run before the popup
 * is shown or dismissed.
 */
package com.obrilor.integrator.phone.subscribe;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrilor.integrator.phone.adapter.SubscribeAdapter;
import com.obrilor.integrator.phone.db.SubscribeDao;
import com.obrilor.integrator.phone.domain.SubscribeInfo;
import com.obrilor.integrator.phone.ui.SubscribeActivity;
import com.obrilor.integrator.phone.util.DeviceInfoUtil;
import com.obrilor.integrator.phone.util.StringUtil;
import com.obrilor.shuangbx.gg.R;

import java.util.ArrayList;

public class SubscribeJob {

	public static final String HAVE_UPDATE = "yes";

	public static final String HAVE_NOT_UPDATE = "no";

	public static boolean CHECK_UPDATE_SUCCESS = false;

	public static boolean HAVE_SUBSCRIBE_UPDATE = false;

	public static final int CHECK_UPDATE_NUMBER = 50;

	private static final String TAG = "SubscribeJob";

	private Context mContext = null;

	private SubscribeDao mSubscribeDao = null;

	/**
	 * Label inside the select-all popup; it stays null until initCheckTabPopWindow runs.
	 */
	public TextView mCheckTabText = null;

	/**
	 * Created only by initCheckTabPopWindow. Both showDeletePopupWindow and
	 * dismissDeletePopupWindow dereference it, so they need that call first.
	 */
	private PopupWindow mCheckAllPopWindow = null;

	public SubscribeJob(Context context) {
		mContext = context;
		mSubscribeDao = SubscribeDao.getInstance(context);
	}

	public void addSubscribeToBuffer(SubscribeInfo subscribe) {

	}

	/**
	 * A null subscription returns false without touching the database; otherwise the DAO's insert
	 * result is returned.
	 */
	public boolean addSubscribeToDB(SubscribeInfo subscribe) {
		if (subscribe == null) {
			return false;
		}
		return mSubscribeDao.insertToDB(subscribe);
	}

	public boolean deleteSubscribeFromBuffer(SubscribeInfo subscribe) {

		return false;

	}

	/**
	 * An id that StringUtil.isEmpty rejects returns false; otherwise rows are deleted by mid.
	 */
	public boolean deleteSubscribeFromDB(String subscribeId) {
		if (StringUtil.isEmpty(subscribeId)) {
			return false;
		}
		return mSubscribeDao.deleteByMid(subscribeId);
	}

	public ArrayList<SubscribeInfo> getSubscribeListFromBuffer() {

		return null;
	}

	public ArrayList<SubscribeInfo> getSubscribeListFromDB() {
		return mSubscribeDao.findSubscribeInfos();
	}

	public boolean updateSubscribeDB(SubscribeInfo subscribeInfo) {
		if (subscribeInfo == null) {
			return false;
		}
		return mSubscribeDao.updateSubscribeData(subscribeInfo);
	}

	public boolean hasAddedSubscribe(String mid) {
		if (StringUtil.isEmpty(mid)) {
			return false;
		}
		return mSubscribeDao.hasAdded(mid);
	}

	public boolean setItemUpdateFlag(String mid, String updateFlag) {
		if (StringUtil.isEmpty(mid) || StringUtil.isEmpty(mid)) {
			return false;
		}
		return mSubscribeDao.setShowUpdateFlag(mid, updateFlag);
	}

	public void initCheckTabPopWindow(View.OnClickListener onClickListener) {
		View mPopWindowView = LayoutInflater.from(mContext).inflate(R.layout.user_checkall_tab, null);
		if (mPopWindowView != null) {

			// The initial 232 by 77 pixel size is replaced by showDeletePopupWindow before each
			// display.
			mCheckAllPopWindow = new PopupWindow(mPopWindowView, 232, 77);

			mCheckAllPopWindow.setFocusable(true);

			// Focusable plus a non-null background lets an outside touch or the back key dismiss
			// the popup.
			mCheckAllPopWindow.setBackgroundDrawable(new BitmapDrawable());

			RelativeLayout mCheckTabLayout = (RelativeLayout) mPopWindowView.findViewById(R.id.check_tab_layout);
			mCheckTabText = (TextView) mPopWindowView.findViewById(R.id.user_checkall_tv);
			// The whole tab layout, not just its text, receives the caller's click listener.
			mCheckTabLayout.setOnClickListener(onClickListener);

		}
	}

	public void showDeletePopupWindow(View view, TextView titleText) {
		// The popup width follows the title's measured width, so the title must already be laid
		// out; otherwise the width is 0.
		int popWidth = titleText.getMeasuredWidth();
		int popHeight = 77;

		// 获取屏幕宽度
		int width = DeviceInfoUtil.getWidthPixels(mContext);

		// Height is chosen from the screen width in pixels: 1 to 320 gives 50, 481 to 720 gives
		// 100, 721 to 800 gives 103, and any other width, including 321 to 480, keeps 77. For
		// example, a 720-pixel-wide screen gets 100.
		if (width <= 320 && width > 0) {
			// 全选tab高度为50
			popHeight = 50;
		} else if (width <= 720 && width > 480) {
			// 高度为100
			popHeight = 100;
		} else if (width <= 800 && width > 720) {
			// 高度为103
			popHeight = 103;
		}

		mCheckAllPopWindow.setWidth(popWidth);
		mCheckAllPopWindow.setHeight(popHeight);
		mCheckAllPopWindow.showAsDropDown(view, 0, 0);
	}

	private void dismissDeletePopupWindow() {
		if(mCheckAllPopWindow.isShowing()){
			mCheckAllPopWindow.dismiss();
		}
	}

	/**
	 * isDeleteAll works as a toggle. When it is true, every item is checked, the count becomes the
	 * list size and the toggle flips, so the next call unchecks everything. For example, 5 items
	 * give mDeleteCount 5. With a null or empty check list, only the title refresh, redraw and
	 * popup dismissal happen.
	 */
	public void cancelOrSelectAllItem(SubscribeAdapter adapter) {

		if (adapter.mCheckedList != null && adapter.mCheckedList.size() > 0) {
			if (adapter.isDeleteAll()) {
				// 全选
				for (int i = 0; i < adapter.mCheckedList.size(); i++) {
					adapter.mCheckedList.set(i, true);
				}
				adapter.mDeleteCount = adapter.mCheckedList.size();
				adapter.setDeleteAll(false);
			} else {
				// 取消
				for (int i = 0; i < adapter.mCheckedList.size(); i++) {
					adapter.mCheckedList.set(i, false);
				}
				adapter.mDeleteCount = 0;
				adapter.setDeleteAll(true);
			}
		}
		adapter.setDeleteTitle();
		adapter.notifyDataSetChanged();
		dismissDeletePopupWindow();
	}

	/**
	 * Three states for the delete button: outside delete mode it enters delete mode. In delete
	 * mode with nothing checked, it leaves delete mode. In delete mode with checked items, it asks
	 * for confirmation and leaves the flag alone until the dialog answers. A null adapter or a
	 * null or empty list does nothing.
	 */
	public void deleteStateChange(SubscribeAdapter subscribeAdapter) {
		if (subscribeAdapter != null && subscribeAdapter.getmSubscribeList() != null && subscribeAdapter.getmSubscribeList().size() > 0) {
			if (subscribeAdapter.ismDeleteFlag()) {
				if (subscribeAdapter.mDeleteCount > 0) {
					// 弹出提示
					deleteTip(subscribeAdapter);
				} else {
					subscribeAdapter.setmDeleteFlag(false);
				}
			} else {
				subscribeAdapter.setmDeleteFlag(true);
			}
			subscribeAdapter.notifyDataSetChanged();
		}

	}

	private void deleteTip(final SubscribeAdapter adapter) {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setTitle(R.string.tip);
			// The message is the delete_up text, then the checked count, then the delete_below
			// text.
			StringBuilder tipContent = new StringBuilder(mContext.getString(R.string.delete_up)).append(adapter.mDeleteCount).append(
					mContext.getString(R.string.delete_below));

			builder.setMessage(tipContent.toString());
			builder.setPositiveButton(mContext.getString(R.string.ok), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The delete flag is cleared at once while DeleteTask deletes in the
					// background.
					new DeleteTask().execute(adapter);
					adapter.setmDeleteFlag(false);
					dialog.dismiss();
				}
			});
			builder.setNegativeButton(mContext.getString(R.string.cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			Dialog dialog = builder.create();
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * In delete mode, back only leaves delete mode and clears the checks. Otherwise it sets the
	 * delete flag, then finishes the activity with a slide-right transition.
	 */
	public void backKeyOperation(Activity activity, SubscribeAdapter adapter) {
		if (adapter != null) {
			if (adapter.ismDeleteFlag()) {
				initDeleteState(adapter);
			} else {
				adapter.setmDeleteFlag(true);
				activity.finish();
				activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		}
	}

	/**
	 * Leaves delete mode, unchecks every item, zeroes the count and arms the next select-all.
	 */
	private void initDeleteState(SubscribeAdapter adapter) {
		if (adapter != null) {
			adapter.setmDeleteFlag(false);
			if (adapter.mCheckedList != null && adapter.mCheckedList.size() > 0) {
				// 取消
				for (int i = 0; i < adapter.mCheckedList.size(); i++) {
					adapter.mCheckedList.set(i, false);
				}
				adapter.mDeleteCount = 0;
				adapter.setDeleteAll(true);
			}
			adapter.setDeleteTitle();
			adapter.notifyDataSetChanged();
		}

	}

	/**
	 * Runs on the AsyncTask background thread, so it only reads the adapter's data: it deletes the
	 * checked items from the database and returns the items left (null if nothing was deleted),
	 * which DeleteTask hands to the adapter on the UI thread.
	 */
	private ArrayList<SubscribeInfo> deleteSubscribeOperation(SubscribeAdapter adapter) {
		if (adapter != null) {
			ArrayList<Boolean> checkedArray = adapter.mCheckedList;
			ArrayList<SubscribeInfo> subscribeArray = adapter.getmSubscribeList();
			if (checkedArray != null && checkedArray.size() > 0 && subscribeArray != null && subscribeArray.size() > 0) {
				// Positions are matched by index, so the subscription list must be at least as
				// long as the check list. Each checked mid is deleted separately, and a failed
				// delete is not reported.
				for (int i = 0; i < checkedArray.size(); i++) {
					if (checkedArray.get(i)) {
						SubscribeInfo item = subscribeArray.get(i);
						String mid = item.getMid();
						deleteSubscribeFromDB(mid);
					}
				}
				// The remaining list is re-read from the database rather than filtered in memory.
				return getSubscribeListFromDB();
			}
		}
		return null;
	}

	public void longClickOperation(AdapterView<?> parent, int position) {
		DeviceInfoUtil.vibrationEffect(mContext, new long[] { 0, 20 }, -1);
		if (parent.getAdapter() != null && parent.getAdapter() instanceof SubscribeAdapter) {
			SubscribeAdapter adapter = (SubscribeAdapter) parent.getAdapter();
			ArrayList<Boolean> checked = adapter.mCheckedList;
			// position must be within the check list. An unchecked item becomes checked and adds
			// one to the count; an already checked item is left as is.
			if (checked != null && checked.size() > 0 && !checked.get(position)) {
				checked.set(position, true);
				adapter.mDeleteCount++;

			}
			// Whatever the item's state, delete mode is switched on and the toggle and title are
			// recomputed from the checks.
			adapter.setmDeleteFlag(true);
			adapter.updateDeleteAllFlag();
			adapter.setDeleteTitle();
			adapter.notifyDataSetChanged();

		}
	}

	public void defaultBgDisplay(SubscribeActivity activity, ArrayList<SubscribeInfo> subscribeArray) {
		LinearLayout mDefaultLayout = (LinearLayout) activity.findViewById(R.id.ll_default_bg);
		RelativeLayout mSubscribeLayout = (RelativeLayout) activity.findViewById(R.id.rl_subscribe);
		ImageView mDeleteButton = (ImageView) activity.findViewById(R.id.deleteicon);
		// A non-empty list hides the placeholder, gives the list area a fixed opaque color and
		// shows the delete icon; a null or empty list does the reverse.
		if (subscribeArray != null && subscribeArray.size() > 0) {
			mDefaultLayout.setVisibility(View.GONE);
			mSubscribeLayout.setBackgroundColor(0xffebebeb);
			mDeleteButton.setVisibility(View.VISIBLE);
		} else {
			mDefaultLayout.setVisibility(View.VISIBLE);
			mSubscribeLayout.setBackgroundResource(R.color.white);
			mDeleteButton.setVisibility(View.GONE);
		}
	}

	/**
	 * The adapter goes in as params[0] and comes back as the result, so onPostExecute can update
	 * it on the UI thread.
	 */
	class DeleteTask extends AsyncTask<Object, Object, Object> {

		/** The items left after the deletion, read on the background thread. */
		private ArrayList<SubscribeInfo> mLeftList;

		@Override
		protected Object doInBackground(Object... params) {
			SubscribeAdapter adapter = (SubscribeAdapter) params[0];
			mLeftList = deleteSubscribeOperation(adapter);
			return adapter;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			SubscribeAdapter adapter = null;
			if (result instanceof SubscribeAdapter) {
				adapter = (SubscribeAdapter) result;
			}
			if (adapter != null && mLeftList != null) {
				// The count drops by the number of rows removed. For example, with 10 items, 3
				// checked and 7 left, a count of 3 becomes 3 - (10 - 7) = 0.
				adapter.mDeleteCount -= adapter.getmSubscribeList().size() - mLeftList.size();
				adapter.setmSubscribeList(mLeftList);
			}
			if (adapter != null) {
				// The checked list is rebuilt for the current list before initDeleteState resets
				// delete mode; this also runs when nothing was deleted.
				adapter.initCheckedList();
				initDeleteState(adapter);
			}
			// The empty-state background is refreshed only when the context is a
			// SubscribeActivity.
			if (mContext instanceof SubscribeActivity && adapter != null) {
				SubscribeActivity activity = (SubscribeActivity) mContext;
				defaultBgDisplay(activity, adapter.getmSubscribeList());
			}
		}

	}

}
