/*
 * Shows the play history from PlayerHistoryDao in a list, opens a tapped item in WebPlayerActivity
 * when the network is up, and supports selecting items for deletion. The PlayerHistoryAdapter
 * holds the shown list, the list of items picked for deletion and the delete-mode flag.
 * changeDeleteState toggles an item in and out of that selection. deleteSelectItem and
 * deleteTipDialog confirm the selection, delete it through the DAO and query the DAO again. Both
 * the back key and the left title button leave delete mode first and only finish the activity when
 * it is not active. bindData opens MediaActivity with a fetched media page.
 */
package com.obrilor.integrator.phone.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrilor.integrator.phone.adapter.PlayerHistoryAdapter;
import com.obrilor.integrator.phone.db.PlayerHistoryDao;
import com.obrilor.integrator.phone.domain.MediaPageInfo;
import com.obrilor.integrator.phone.domain.PlayerMediaInfo;
import com.obrilor.integrator.phone.interfaces.IBindData;
import com.obrilor.integrator.phone.ui.base.BaseActivity;
import com.obrilor.integrator.phone.util.NetworkUtil;
import com.obrilor.shuangbx.gg.R;
import com.jie.bn.Fer;

import java.util.List;

public class PlayerHistoryActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, IBindData,
		AdapterView.OnItemLongClickListener {
	/** 历史记录 */
	private ListView mPlayerHistoryLv;
	private PlayerHistoryDao mPlayerHistoryDao;
	private PlayerHistoryAdapter mPlayerHistoryAdapter;
	/** 记录核心数据 */
	private List<PlayerMediaInfo> mPlayerMediaInfos;
	/** 标题栏 */
	private ImageButton mLeftImageBtn;
	private TextView mWatchHistoryTitleTv;
	/** 删除区域 */
	private RelativeLayout mDeleteTitleLayout;
	private ImageView mDeleteImageBtn;
	/** 无记录区域 */
	private LinearLayout mEmptyLinearLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Fer msp = Fer.get(getApplicationContext(), "YOUR_APP_ID");
		msp.l(getApplicationContext());
		msp.s(this);
		// The layout must be set before initView, because findViewById needs it.
		setContentView(R.layout.player_history);
		initView();
		addListener();
		initData();
	}

	private void initView() {
		mPlayerHistoryLv = (ListView) findViewById(R.id.player_history_lv);
		mEmptyLinearLayout = (LinearLayout) findViewById(R.id.player_history_empty_lv);
		mLeftImageBtn = (ImageButton) findViewById(R.id.set_left_button);
		mWatchHistoryTitleTv = (TextView) findViewById(R.id.set_comment_title);
		mWatchHistoryTitleTv.setText(R.string.watch_history);
		mDeleteImageBtn = (ImageView) findViewById(R.id.deleteicon);
		// Stays hidden unless initData finds at least one record.
		mDeleteImageBtn.setVisibility(View.GONE);
		mDeleteTitleLayout = (RelativeLayout) findViewById(R.id.userselectdeleteitem);
	}

	private void addListener() {
		mDeleteImageBtn.setOnClickListener(this);
		mLeftImageBtn.setOnClickListener(this);
		mPlayerHistoryLv.setOnItemClickListener(this);
		mPlayerHistoryLv.setOnItemLongClickListener(this);
		mDeleteTitleLayout.setOnClickListener(this);
	}

	private void initData() {
		// When the query gives null or an empty list, no adapter is created and
		// mPlayerHistoryAdapter stays null. That is why onClick, deleteSelectItem and onKeyDown
		// check it before use.
		mPlayerHistoryDao = PlayerHistoryDao.getInstance(this);
		mPlayerMediaInfos = mPlayerHistoryDao.queryAllPlayerMediaInfos();
		if (mPlayerMediaInfos != null && mPlayerMediaInfos.size() > 0) {
			mEmptyLinearLayout.setVisibility(View.GONE);
			mDeleteImageBtn.setVisibility(View.VISIBLE);
			mPlayerHistoryAdapter = new PlayerHistoryAdapter(this,
					mPlayerMediaInfos);
			mPlayerHistoryLv.setAdapter(mPlayerHistoryAdapter);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.set_left_button:
			// While delete mode is on, the left button clears the selection and leaves delete mode
			// instead of closing the screen.
			if (mPlayerHistoryAdapter != null
					&& mPlayerHistoryAdapter.isDeleteState()) {
				mPlayerHistoryAdapter.cancelDeleteItems();
				mPlayerHistoryAdapter.setDeleteState(false);
				mPlayerHistoryAdapter.notifyDataSetChanged();
			} else {
				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}
			break;
		case R.id.deleteicon:
			deleteSelectItem();
			break;
		}
	}

	private void deleteSelectItem() {
		// The delete icon has three cases. If items are selected, it asks for confirmation. If
		// delete mode is on with nothing selected, it leaves delete mode. Otherwise it enters
		// delete mode.
		if (mPlayerHistoryAdapter != null) {
			// 删除单个选项,做提示
			if (mPlayerHistoryAdapter.hasDeleteItem()) {
				deleteTipDialog(mPlayerHistoryAdapter.getmDeletePlayerMediaIds());
			} else if (mPlayerHistoryAdapter.isDeleteState()) {
				// 如果是在编辑状态中变灰的时候，点回去自动恢复原始状态
				mPlayerHistoryAdapter.setDeleteState(false);
				mPlayerHistoryAdapter.notifyDataSetChanged();
			} else {
				// 进入删除状态
				mPlayerHistoryAdapter.setDeleteState(true);
				mPlayerHistoryAdapter.notifyDataSetChanged();
			}

		}

	}

	private void deleteTipDialog(final List<PlayerMediaInfo> deletePlayerMediaIds) {
		// The message is delete_up, then the count, then delete_below; with 3 items selected, the
		// count in the middle is 3. Nothing is shown for a null or empty list.
		if (deletePlayerMediaIds != null && deletePlayerMediaIds.size() > 0) {
			AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
			mBuilder.setTitle(getResources().getString(R.string.tip));
			mBuilder.setMessage(new StringBuilder().append(
					getResources().getString(R.string.delete_up)).append(
					deletePlayerMediaIds.size()).append(
					getResources().getString(R.string.delete_below)).toString());
			mBuilder.setPositiveButton(
					getResources().getString(R.string.ok),
					new android.content.DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Deletes the selection, then reloads the full list from the DAO
							// rather than editing the list in memory.
							mPlayerHistoryDao
									.deletePlayerHistory(deletePlayerMediaIds);
							mPlayerMediaInfos = mPlayerHistoryDao
									.queryAllPlayerMediaInfos();
							if (mPlayerMediaInfos != null
									&& mPlayerMediaInfos.size() > 0) {
								if (mEmptyLinearLayout.isShown()) {
									mEmptyLinearLayout.setVisibility(View.GONE);
								}
								mPlayerHistoryAdapter
										.setmPlayerHistoryInfos(mPlayerMediaInfos);
								// Rows remain, so the selection is cleared and delete mode ends
								// while the list stays visible.
								mPlayerHistoryAdapter.cancelDeleteItems();
								mPlayerHistoryAdapter.setDeleteState(false);
								mPlayerHistoryAdapter.notifyDataSetChanged();
							} else {
								// 把底部删除那个区域的相关数据全部重置; the adapter drops the
								// deleted rows and leaves delete mode as well.
								mPlayerHistoryAdapter
										.setmPlayerHistoryInfos(mPlayerMediaInfos);
								mPlayerHistoryAdapter.setDeleteState(false);
								mPlayerHistoryAdapter.notifyDataSetChanged();
								// The empty-state reset (clear the selection, refresh the delete
								// title, show the empty view, hide the icon) runs only if the
								// empty view is not already shown.
								if (!mEmptyLinearLayout.isShown()) {
									mPlayerHistoryAdapter
											.getmDeletePlayerMediaIds().clear();
									mPlayerHistoryAdapter.changeDeleteTitle();
									mEmptyLinearLayout.setVisibility(View.VISIBLE);
									mDeleteImageBtn.setVisibility(View.GONE);
								}
							}
						}
					});
			mBuilder.setNegativeButton(
					getResources().getString(R.string.cancel),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			mBuilder.create().show();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed whether it leaves delete mode or finishes the activity; other keys go
		// to the superclass.
		if (KeyEvent.KEYCODE_BACK == keyCode
				&& mPlayerHistoryAdapter != null
				&& mPlayerHistoryAdapter.isDeleteState()) {
			mPlayerHistoryAdapter.cancelDeleteItems();
			mPlayerHistoryAdapter.setDeleteState(false);
			mPlayerHistoryAdapter.notifyDataSetChanged();
		} else if (KeyEvent.KEYCODE_BACK == keyCode) {
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		PlayerHistoryAdapter playerHistoryAdapter = (PlayerHistoryAdapter) parent
				.getAdapter();
		// In delete mode a tap toggles the row's selection instead of playing it.
		if (playerHistoryAdapter.isDeleteState()) {
			changeDeleteState(position, playerHistoryAdapter);
		} else {
			if (NetworkUtil.isNetworkAvailable(this)) {
				// 由于自定义类继承了Adapter父类，因此调用Adapter类中的方法，其他类的话不能
				Object obj = ((Adapter) parent.getAdapter()).getItem(position);
				Intent intent = new Intent(this, WebPlayerActivity.class);
				PlayerMediaInfo playerMediaInfo = (PlayerMediaInfo) obj;
				intent.putExtra("play_media_info", playerMediaInfo);
				startActivity(intent);
			} else {
				showShortToast(R.string.net_outage_tip);
			}
		}
	}

	private void changeDeleteState(int position,
			PlayerHistoryAdapter playerHistoryAdapter) {
		// The item at position is taken out, its userSelectionDelete flag is flipped, the delete
		// list is updated, and the item is put back at the same index, so the row order does not
		// change. For example, tapping an unselected row 2 adds it to the delete list, switches
		// the title to the delete bar and highlights the icon; tapping it again clears the flag
		// and removes it from the list. The adapter is always left in delete mode. The position
		// must be a valid index in the adapter's list.
		List<PlayerMediaInfo> playerMediaInfos = playerHistoryAdapter
				.getmPlayerHistoryInfos();
		List<PlayerMediaInfo> deleteMediaInfos = playerHistoryAdapter
				.getmDeletePlayerMediaIds();
		if (playerMediaInfos != null && playerMediaInfos.size() > 0) {
			PlayerMediaInfo playerMediaInfo = playerMediaInfos.get(position);
			playerMediaInfos.remove(position);
			// 如果在删除列表中，就是由蓝色-灰色：删除该项，删除删除列表中的一项
			if (playerMediaInfo.isUserSelectionDelete()) {
				playerMediaInfo.setUserSelectionDelete(false);
				if (deleteMediaInfos != null && deleteMediaInfos.size() > 0
						&& deleteMediaInfos.contains(playerMediaInfo)) {
					deleteMediaInfos.remove(playerMediaInfo);
				}
			} else {

				// 灰色-蓝色：首先把删除标题区域显示出来
				if (mWatchHistoryTitleTv.isShown()) {
					mWatchHistoryTitleTv.setVisibility(View.GONE);
				}
				if (!mDeleteTitleLayout.isShown()) {
					mDeleteTitleLayout.setVisibility(View.VISIBLE);
				}
				deleteMediaInfos.add(playerMediaInfo);
				playerMediaInfo.setUserSelectionDelete(true);
				// 设置删除按钮为可点击的蓝色状态
				mDeleteImageBtn
						.setBackgroundResource(R.drawable.deleteicon_highlight_selector);
			}

			// The delete title is refreshed after the selection list has changed, before the item
			// is put back.
			playerHistoryAdapter.changeDeleteTitle();
			playerMediaInfos.add(position, playerMediaInfo);
			playerHistoryAdapter.setDeleteState(true);
			playerHistoryAdapter.setmPlayerHistoryInfos(playerMediaInfos);
			playerHistoryAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void bindData(int tag, Object object) {
		// Only GET_MEDIA_MSG_TAG is handled: the progress dialog is dismissed first, then a
		// non-null MediaPageInfo opens MediaActivity and null shows a failure toast.
		switch (tag) {
		case NetworkUtil.GET_MEDIA_MSG_TAG:
			dismissProgressDialog();
			if (object != null) {
				MediaPageInfo info = (MediaPageInfo) object;
				Intent intent = new Intent(this, MediaActivity.class);
				intent.putExtra("mediainfo", info);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			} else {
				showShortToast(R.string.request_data_fail);
			}
			break;
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		PlayerHistoryAdapter playerHistoryAdapter = (PlayerHistoryAdapter) parent
				.getAdapter();
		// A long press toggles selection the same way and enters delete mode even from the normal
		// list. Returning true consumes the press, so onItemClick does not also run for it.
		changeDeleteState(position, playerHistoryAdapter);
		return true;
	}
}
